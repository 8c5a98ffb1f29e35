/*
 * Covers a candidate's resume in three tests. The first fills the 我要求职 form with three pictures,
 * deletes one, submits, edits with a second deletion, toggles the resume in and out of the pool,
 * and checks that another number's form starts empty. The second checks that each industry slot
 * clears only its own pick, even when the list fails to load. The third submits the candidate
 * verification form and finds it as the resume. Picks reach the forms through Screens.result with
 * the pickers' request codes, and deletions go through deleteFirst.
 */
package com.obsalor.qiutuijianand;

import static com.obsalor.qiutuijianand.Screens.click;
import static com.obsalor.qiutuijianand.Screens.follow;
import static com.obsalor.qiutuijianand.Screens.open;
import static com.obsalor.qiutuijianand.Screens.result;
import static com.obsalor.qiutuijianand.Screens.settle;
import static com.obsalor.qiutuijianand.Screens.shown;
import static com.obsalor.qiutuijianand.Screens.tap;
import static com.obsalor.qiutuijianand.Screens.text;
import static com.obsalor.qiutuijianand.Screens.toast;
import static com.obsalor.qiutuijianand.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.obsalor.qiutuijianand.activity.DetailActivity;

import com.obsalor.qiutuijianand.fragment.IndustrySelectFragment;

import org.elnetra.utils.fragment.UpLoadingBitmapFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 7 and 15: candidate verification with a picture; a candidate's own resume with pictures from the 我的 tab (one deleted before upload), its details, edited with its picks kept, into the pool and out again; another user's form starts empty. */
@RunWith(RobolectricTestRunner.class)
public class ResumeJobsTest {

    @Test
    public void ownResumeIsUploadedEditedWithItsPicksAndSwitchedInAndOutOfThePool() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.login(app, "13000000001", "abcdef");
        android.app.Activity me = Screens.tab(3);
        tap(me, "我要求职");
        DetailActivity upload = follow(me);
        type(upload, R.id.cv_verify_name, "孙七");
        type(upload, R.id.cv_verify_salarymin, "8000");
        type(upload, R.id.cv_verify_salarymax, "12000");
        type(upload, R.id.cv_verify_brief, "五年测试经验");
        Screens.pickCity(upload, "440300", "深圳");
        Screens.pickJava(upload);
        // Three gallery results with widths 7, 8 and 9 are delivered under the gallery request
        // code, so each picture can later be told apart by its bitmap width.
        for (int width = 7; width <= 9; width++) {
            result(upload, UpLoadingBitmapFragment.REQUEST_CODE_GALLERY, CompanyJobsTest.picked(app, width));
        }
        // the first picture is opened and deleted; the other two are uploaded
        android.widget.LinearLayout row = upload.findViewById(R.id.linearlayout_add_bitmap);
        // Child 0 of the row is the add button, so deleteFirst removes the width-7 picture; the
        // button plus two pictures makes 3 children.
        deleteFirst(upload, row);
        assertEquals(3, row.getChildCount());
        click(upload, R.id.cv_verify_btn);
        assertEquals("提交成功", toast());

        me = Screens.tab(3);
        tap(me, "我要求职");
        DetailActivity mine = follow(me);
        assertTrue(shown(mine), shown(mine).contains("孙七") && shown(mine).contains("深圳") && shown(mine).contains("Java"));
        // the second picture is at hand and the first is not, so the second finishes loading first
        org.json.JSONArray photos = StandIn.get(app, "PersonalResume/Get", org.elnetra.utils.net.RequestObject.getParamsMap(app))
                .getJsonObject().getJSONObject("data").getJSONArray("Photo");
        // Only the first photo's cache is cleared and only the second is displayed, so the second
        // loads first; the edit form must still show the posted order [8, 9].
        ImageLoader loader = ImageLoader.createImageLoader(app);
        loader.clearMemoryCache(photos.getString(0));
        loader.displayImage(photos.getString(1), new android.widget.ImageView(app), 0);
        settle();
        tap(mine, "修改");
        DetailActivity edit = follow(mine);
        assertTrue(shown(edit), shown(edit).contains("深圳") && shown(edit).contains("Java"));
        row = edit.findViewById(R.id.linearlayout_add_bitmap);
        assertEquals("[8, 9]", widths(row));
        // Deleting the first picture in the edit form removes width 8, so after the submit the
        // reopened form shows only [9].
        deleteFirst(edit, row);
        type(edit, R.id.cv_verify_brief, "六年测试经验");
        click(edit, R.id.cv_verify_btn);
        mine = open(DetailActivity.FRAGMENT_MY_CVDETAILS);
        assertTrue(shown(mine), shown(mine).contains("六年测试经验") && shown(mine).contains("深圳") && shown(mine).contains("Java"));
        tap(mine, "修改");
        assertEquals("[9]", widths(follow(mine).findViewById(R.id.linearlayout_add_bitmap)));

        // The pool button's label flips after a click: 激活简历 before it, 暂停简历 on a freshly opened
        // detail afterwards.
        assertEquals("激活简历", text(mine, R.id.cvdetails_alter1));
        click(mine, R.id.cvdetails_alter1);
        DetailActivity again = open(DetailActivity.FRAGMENT_MY_CVDETAILS);
        assertEquals("暂停简历", text(again, R.id.cvdetails_alter1));

        // another user's new resume starts empty
        StandIn.login(app, "13000000003", "abcdef");
        me = Screens.tab(3);
        tap(me, "我要求职");
        DetailActivity other = follow(me);
        assertEquals("", text(other, R.id.cv_verify_name));
        assertEquals("", text(other, R.id.cv_verify_sex));
        // An empty form's picture row holds only the add button.
        assertEquals(1, ((android.widget.LinearLayout) other.findViewById(R.id.linearlayout_add_bitmap)).getChildCount());
    }

    /** Opens the row's first picture and deletes it in its picture screen. */
    private static void deleteFirst(DetailActivity form, android.widget.LinearLayout row) throws Exception {
        // Child 1 is the first picture, because child 0 is the add button.
        row.getChildAt(1).performClick();
        DetailActivity picture = follow(form);
        Screens.find(picture.getWindow().getDecorView(), android.widget.Button.class).performClick();
        // The picture screen's result intent goes back to the form under request code 200, the way
        // its activity would pass it on.
        result(form, 200, shadowOf(picture).getResultIntent());
    }

    /** The widths of the pictures a row shows, after its add button. */
    private static String widths(android.view.View row) {
        java.util.List<Integer> widths = new java.util.ArrayList<>();
        // Starts at 1 to skip the add button; for example, a row of button, 8 and 9 yields "[8,
        // 9]".
        for (int i = 1; i < ((android.widget.LinearLayout) row).getChildCount(); i++) {
            widths.add(Screens.pictureWidth(((android.widget.LinearLayout) row).getChildAt(i)));
        }
        return widths.toString();
    }

    @Test
    public void industrySlotsRemoveOnlyTheirOwnPick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.get();
        // Three picks fill slots Industry1 to Industry3 in this order.
        String[][] picks = {{"30101", "电子商务"}, {"30102", "游戏"}, {"30201", "银行"}};
        for (int i = 0; i < 3; i++) {
            IndustrySelectFragment.storeData(app, "Industry" + (i + 1) + "_id", picks[i][0]);
            IndustrySelectFragment.storeData(app, "Industry" + (i + 1) + "_name", picks[i][1]);
        }
        android.content.Intent intent = new android.content.Intent(app, DetailActivity.class)
                .putExtra("fragment_index", DetailActivity.FRAGMENT_INDUSTRY_SELECT).putExtra("title", "行业选择")
                .putExtra("data_type", 1).putExtra("data_id", "0");
        // with the network down the list doesn't load; a slot tapped then still gives up its pick
        String port = System.getProperty("http.proxyPort");
        // Port 1 makes the list request fail while the picker opens. The old port is restored
        // right after settle, so later requests go through.
        System.setProperty("http.proxyPort", "1");
        org.robolectric.android.controller.ActivityController<DetailActivity> picker =
                org.robolectric.Robolectric.buildActivity(DetailActivity.class, intent).setup();
        settle();
        System.setProperty("http.proxyPort", port);
        // Tapping slot 1 drops 电子商务 and the rest move up: 电子商务, 游戏, 银行 becomes 游戏, 银行, so slot 1
        // now reads 游戏.
        picker.get().findViewById(R.id.industry_select_txt1).performClick();
        assertEquals("游戏", IndustrySelectFragment.extractData(app, "Industry1_name"));
        settle();
        // 游戏 is taken off on the next level's screen: back here, its slot empties and does nothing
        IndustrySelectFragment.storeData(app, "Industry1_id", "30201");
        IndustrySelectFragment.storeData(app, "Industry1_name", "银行");
        IndustrySelectFragment.storeData(app, "Industry2_id", "");
        IndustrySelectFragment.storeData(app, "Industry2_name", "");
        picker.pause().resume();
        picker.get().findViewById(R.id.industry_select_txt2).performClick();
        assertEquals("银行", IndustrySelectFragment.extractData(app, "Industry1_name"));
    }

    @Test
    public void candidateVerificationWithAPictureBecomesTheResume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.login(app, "13000000002", "abcdef");
        DetailActivity verify = open(DetailActivity.FRAGMENT_CV_VERIFY);
        type(verify, R.id.cv_verify_name, "钱十");
        type(verify, R.id.cv_verify_brief, "两年运维经验");
        Screens.pickCity(verify, "440300", "深圳");
        Screens.pickJava(verify);
        // A single gallery picture is attached through the gallery request code.
        result(verify, UpLoadingBitmapFragment.REQUEST_CODE_GALLERY, CompanyJobsTest.picked(app));
        click(verify, R.id.cv_verify_btn);
        assertEquals("提交成功", toast());
        // The resume detail screen shows the verification's name, brief, city and job type, so the
        // verification has become the resume.
        DetailActivity mine = open(DetailActivity.FRAGMENT_MY_CVDETAILS);
        assertTrue(shown(mine), shown(mine).contains("钱十") && shown(mine).contains("两年运维经验")
                && shown(mine).contains("深圳") && shown(mine).contains("Java"));
    }
}
