/*
 * Covers company creation and management as a logged-in user, with helpers other tests share.
 * createCompany walks the creation form: it submits once without an industry to see the refusal,
 * stores the industry with IndustrySelectAloneFragment.storeData, picks a city, a size and a
 * licence picture, then submits again. The tests move between screens by tapping texts and
 * following the Intent each tap started, and judge pages by their visible text and outcomes by
 * toasts.
 */
package com.obsalor.qiutuijianand;

import static com.obsalor.qiutuijianand.Screens.click;
import static com.obsalor.qiutuijianand.Screens.follow;
import static com.obsalor.qiutuijianand.Screens.open;
import static com.obsalor.qiutuijianand.Screens.result;
import static com.obsalor.qiutuijianand.Screens.settle;
import static com.obsalor.qiutuijianand.Screens.shown;
import static com.obsalor.qiutuijianand.Screens.tap;
import static com.obsalor.qiutuijianand.Screens.toast;
import static com.obsalor.qiutuijianand.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.fragment.IndustrySelectAloneFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 20 to 25: a company with its licence picture, its page and admins, its account, a top-up that stays unpaid, no invoice without spending, its released positions. */
@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.login(app, "13500000001", "abcdef");
    }

    /** A picture picked from the gallery, as the gallery hands it back. */
    static Intent picked(Application app) throws Exception {
        // Width 8 gives a small valid picture; callers needing another size use the overload.
        return picked(app, 8);
    }

    /** A square picture of that width, picked from the gallery. */
    static Intent picked(Application app, int width) throws Exception {
        // The width in the file name keeps pictures of different sizes from overwriting each
        // other.
        File file = new File(app.getCacheDir(), "picture" + width + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the data Uri is set, the form a gallery result takes.
        return new Intent().setData(Uri.fromFile(file));
    }

    /** Creates a company through its screen, as the logged-in user. */
    static void createCompany(Application app, String name, String industryId, String industry) throws Exception {
        DetailActivity create = open(DetailActivity.FRAGMENT_CREATE_COMPANY, "is_create", "true");
        type(create, R.id.create_company_name, name);
        type(create, R.id.create_company_introduce, "做移动应用");
        click(create, R.id.create_company_btn);
        // The first submit has no industry yet and must be refused.
        assertEquals("请选择公司所属行业", toast());
        IndustrySelectAloneFragment.storeData(app, "Industry1_id", industryId);
        IndustrySelectAloneFragment.storeData(app, "Industry1_name", industry);
        // A result is delivered in place of opening the selector, after the industry was stored
        // above.
        result(create, 2, null);
        Screens.pickCity(create, "110100", "北京");
        click(create, R.id.create_company_scale);
        ListView sizes = ShadowDialog.getLatestDialog().findViewById(com.pridato.library_main.R.id.dialog_list);
        // Position 1 is the second size in the dialog's list; no row view is needed for the click.
        sizes.performItemClick(null, 1, 1);
        settle();
        Screens.pickPicture(create, "营业执照", picked(app));
        click(create, R.id.create_company_btn);
        assertEquals("提交成功", toast());
    }

    @Test
    public void createCompanyThenManageTopUpUnpaidAndApplyForInvoice() throws Exception {
        createCompany(app, "星辰科技", "30101", "电子商务");
        android.app.Activity me = Screens.tab(3);
        tap(me, "我的招聘");
        DetailActivity manage = follow(me);
        // The manage page must show the company name along with its resume and position entries.
        assertTrue(shown(manage), shown(manage).contains("星辰科技") && shown(manage).contains("收到的简历") && shown(manage).contains("职位管理"));

        tap(manage, "公司账户");
        DetailActivity account = follow(manage);
        assertTrue(shown(account), shown(account).contains("0元"));
        tap(account, "首页");
        Intent home = Screens.next(account);
        // The account page's home button leads to MainActivity with goto 0.
        assertTrue(home.getComponent().getClassName().endsWith("MainActivity") && home.getIntExtra("goto", -1) == 0);
        click(account, R.id.account_top_btn);
        DetailActivity topUp = follow(account);
        tap(topUp, "支付宝");
        click(topUp, R.id.corp_account_topup_btn);
        DetailActivity pay = follow(topUp);
        assertEquals(DetailActivity.FRAGMENT_PAY, pay.getIntent().getIntExtra("fragment_index", -1));
        type(pay, R.id.corp_account_topup_money, "100");
        tap(pay, "确认充值");
        // Gives the payment call time to fail before settling and reading the toast.
        Thread.sleep(300);
        settle();
        assertEquals("支付失败", toast());
        // Counted first so that only toasts caused by the Enter key are measured.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        Screens.enter(pay, R.id.corp_account_topup_money);
        // Enter in the amount field must start exactly one payment.
        assertEquals("Enter asks to pay once", 1, org.robolectric.shadows.ShadowToast.shownToastCount() - toasts);

        tap(manage, "发票管理");
        DetailActivity invoice = follow(manage);
        type(invoice, R.id.corp_invoice_edit1, "星辰科技");
        type(invoice, R.id.corp_invoice_edit2, "张三");
        type(invoice, R.id.corp_invoice_edit3, "13500000001");
        type(invoice, R.id.corp_invoice_edit4, "北京市朝阳区");
        click(invoice, R.id.corp_invoice_btn);
        // With no spending yet, the invoice request is refused.
        assertEquals("亲，贵司暂无未开发票的消费记录。如有疑问，欢迎联系我们。", toast());
    }

    @Test
    public void adminsAreAddedAndReleasedPositionsListed() throws Exception {
        // The account later added as admin logs in once before the test switches to the one that
        // creates the company.
        StandIn.login(app, "13500000003", "abcdef");
        StandIn.login(app, "13500000002", "abcdef");
        createCompany(app, "星辰科技", "30101", "电子商务");
        DetailActivity admins = open(DetailActivity.FRAGMENT_CORP_ADMIN_LIST, "id", "1");
        assertTrue(shown(admins), shown(admins).contains("亲，暂无数据哟~"));
        type(admins, R.id.corp_admin_edit_phone, "13500000003");
        click(admins, R.id.corp_admin_add);
        assertEquals("提交成功", toast());
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // The list must now show today's date and no longer the empty-list message.
        assertTrue(shown(admins), shown(admins).contains(today) && !shown(admins).contains("亲，暂无数据哟~"));

        // Uses PositionJobsTest's helper to post the position.
        PositionJobsTest.postPosition("测试工程师");
        DetailActivity released = open(DetailActivity.FRAGMENT_CORP_RELEASED);
        String listed = shown(released);
        // indexOf equal to lastIndexOf means the post-new-position text appears at most once in
        // the list.
        assertTrue(listed, listed.contains("测试工程师") && listed.indexOf("发布新职位") == listed.lastIndexOf("发布新职位"));
    }
}
