package com.obsalor.qiutuijianand;

import static com.obsalor.qiutuijianand.Screens.click;
import static com.obsalor.qiutuijianand.Screens.follow;
import static com.obsalor.qiutuijianand.Screens.open;
import static com.obsalor.qiutuijianand.Screens.result;
import static com.obsalor.qiutuijianand.Screens.shown;
import static com.obsalor.qiutuijianand.Screens.tap;
import static com.obsalor.qiutuijianand.Screens.toast;
import static com.obsalor.qiutuijianand.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.obsalor.qiutuijianand.activity.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 6, 16, 14, 15: an HR verifies with real name and a picture, shows on the HR tab, opens, is entrusted a resume that it suggests on, and the entrust is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class HrJobsTest {

    @Test
    public void verifiedHrIsListedOpensAndIsEntrustedThenCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.login(app, "13100000001", "abcdef");
        DetailActivity verify = open(DetailActivity.FRAGMENT_HR_VERIFY);
        type(verify, R.id.hr_verify_name, "赵六");
        type(verify, R.id.hr_verify_position, "招聘经理");
        // pickPicture taps the 证件照片 button and chooses 相册 in the dialog. It asserts that a gallery
        // intent was started, then hands back CompanyJobsTest.picked as the gallery result.
        Screens.pickPicture(verify, "证件照片", CompanyJobsTest.picked(app));
        // The industry pick is stored first, and then result delivers request code 2 to the form's
        // fragment, which reads the stored name as the industry list would return it. The
        // assertion that follows checks that the name landed in the experience field.
        com.obsalor.qiutuijianand.fragment.IndustrySelectFragment.storeData(verify, "Industry1_id", "30101");
        com.obsalor.qiutuijianand.fragment.IndustrySelectFragment.storeData(verify, "Industry1_name", "电子商务");
        result(verify, 2, null);
        assertEquals("电子商务", Screens.text(verify, R.id.hr_verify_experience));
        Screens.pickCity(verify, "440300", "深圳");
        click(verify, R.id.hr_verify_btn);
        assertEquals("提交成功", toast());

        // Tab 3 is the 我的 tab in Screens.tab's numbering.
        Activity me = Screens.tab(3);
        tap(me, "实名职业验证");
        DetailActivity mine = follow(me);
        tap(mine, "证件照片");
        // The photo tap's intent is read with a default of true for op_r, so the assertion passes
        // only if the extra is present and false.
        assertFalse("a verified HR's photo can't be deleted", Screens.next(mine).getBooleanExtra("op_r", true));

        StandIn.login(app, "13100000002", "abcdef");
        java.util.Map<String, String> resume = org.elnetra.utils.net.RequestObject.getParamsMap(app);
        resume.put("Name", "李雷");
        resume.put("Brief", "八年销售经验");
        StandIn.post(app, "PersonalResume/Post", resume);
        // Tab 1 is the HR tab; tapping 赵六 opens the verified HR's detail, whose texts shown
        // collects one per line.
        Activity main = Screens.tab(1);
        tap(main, "赵六");
        DetailActivity detail = follow(main);
        assertTrue(shown(detail), shown(detail).contains("赵六") && shown(detail).contains("招聘经理") && shown(detail).contains("深圳"));
        click(detail, R.id.hr_btn);
        assertEquals("提交成功", toast());
        // A successful entrust makes the detail screen finish itself.
        assertTrue(detail.isFinishing());

        StandIn.login(app, "13100000001", "abcdef");
        DetailActivity store = open(DetailActivity.FRAGMENT_MY_STORE);
        tap(store, "李雷");
        DetailActivity entrusted = follow(store);
        assertTrue(shown(entrusted), shown(entrusted).contains("八年销售经验"));
        tap(entrusted, "建议");
        DetailActivity suggest = follow(entrusted);
        type(suggest, R.id.comment_edit, "可以补充客户案例");
        click(suggest, R.id.comment_btn);
        StandIn.login(app, "13100000002", "abcdef");
        DetailActivity own = open(DetailActivity.FRAGMENT_MY_CVDETAILS);
        assertTrue(shown(own), shown(own).contains("可以补充客户案例"));

        // A fresh tab and detail are built each time, because the button's label is read when the
        // detail opens: 取消委托 while entrusted, and 委托 after the cancel answers 删除成功.
        main = Screens.tab(1);
        tap(main, "赵六");
        detail = follow(main);
        assertEquals("取消委托", Screens.text(detail, R.id.hr_btn));
        click(detail, R.id.hr_btn);
        assertEquals("删除成功", toast());
        main = Screens.tab(1);
        tap(main, "赵六");
        assertEquals("委托", Screens.text(follow(main), R.id.hr_btn));
    }
}
