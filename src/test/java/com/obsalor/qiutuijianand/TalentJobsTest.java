/*
 * Drives the app's screens end to end through the Screens helpers, switching between phone-number
 * logins to play the company that publishes a position and the user who recommends talents to it.
 * The first test uploads a resume, then edits it, recommends it, searches, deletes and re-sends
 * the recommendation, scores the position, lets the publisher score the resume, filters by state
 * and deletes the resume from the store. It ends by checking that a talent added while the
 * recommend screen was away shows up when that screen gets its result. The second test posts 21
 * recommendations straight to the API and checks that the list pages in 20s and keeps its count
 * after a reload.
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
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obsalor.qiutuijianand.activity.DetailActivity;

import org.elnetra.utils.fragment.UpLoadingBitmapFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13, 11, 12: a talent's resume into the store and edited, recommended to a position, withdrawn and recommended again, the position scored by the recommender, the resume scored by the publisher, found by its state in my recommendations, deleted from the store. */
@RunWith(RobolectricTestRunner.class)
public class TalentJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test starts logged in as this user. Because StandIn.login re-registers and stores a
        // new ticket, a later login call is all it takes to switch users.
        StandIn.login(app, "13300000001", "abcdef");
    }

    @Test
    public void talentEditedRecommendedScoredByThePublisherAndFoundByStateAndThePositionScored() throws Exception {
        // The second user acts as publisher: it creates a company and a position, whose title
        // "后端工程师" later steps tap by its text.
        StandIn.login(app, "13300000002", "abcdef");
        CompanyJobsTest.createCompany(app, "远航网络", "30101", "电子商务");
        PositionJobsTest.postPosition("后端工程师");
        StandIn.login(app, "13300000001", "abcdef");
        DetailActivity upload = open(DetailActivity.FRAGMENT_UPDATA_CV);
        type(upload, R.id.cv_verify_name, "王五");
        long t = SystemClock.uptimeMillis();
        // The sex field reacts to a raw touch, so an ACTION_DOWN at (1,1) is dispatched with down
        // time and event time both set to t. settle then lets the gender dialog appear.
        upload.findViewById(R.id.cv_verify_sex).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
        ShadowDialog.getLatestDialog().findViewById(com.pridato.library_main.R.id.gender_select_m).performClick();
        Screens.pickCity(upload, "110100", "北京");
        Screens.pickJava(upload);
        // Delivers a gallery pick to the upload screen under UpLoadingBitmapFragment's request
        // code, using the picture from CompanyJobsTest.picked.
        result(upload, UpLoadingBitmapFragment.REQUEST_CODE_GALLERY, CompanyJobsTest.picked(app));
        click(upload, R.id.cv_verify_btn);
        assertEquals("提交成功", toast());

        DetailActivity store = open(DetailActivity.FRAGMENT_MY_STORE);
        // The online option on the long-press dialog is what leads to the edit screen that follow
        // picks up.
        operate(store, R.id.gender_select_online);
        DetailActivity edit = follow(store);
        assertTrue(shown(edit), shown(edit).contains("北京") && shown(edit).contains("Java"));
        type(edit, R.id.cv_verify_brief, "三年Java经验");
        click(edit, R.id.cv_verify_btn);
        assertEquals("修改成功", toast());
        // Reopening the store after the edit checks that the list reloads with the city still
        // shown.
        assertTrue(shown(open(DetailActivity.FRAGMENT_MY_STORE)).contains("北京"));

        recommend();
        android.app.Activity me = Screens.tab(3);
        // Tab 3 holds the entry for the recommendation records.
        tap(me, "推荐记录");
        DetailActivity mine = follow(me);
        assertTrue(shown(mine), shown(mine).contains("王五") && shown(mine).contains("未查看") && shown(mine).contains("状态"));
        // searched by the company's name, as its row shows it
        type(mine, R.id.bar_edit_search, "蓝海");
        tap(mine, "搜索");
        assertTrue(shown(mine), !shown(mine).contains("王五"));
        type(mine, R.id.bar_edit_search, "远航");
        tap(mine, "搜索");
        assertTrue(shown(mine), shown(mine).contains("王五"));
        // Deleting the recommendation removes it from FRAGMENT_MY_DELEGAT, and recommend() then
        // sends it again so the scoring steps have a row.
        tap(mine, "删除");
        assertEquals("删除成功", toast());
        assertTrue(shown(open(DetailActivity.FRAGMENT_MY_DELEGAT)).indexOf("王五") < 0);
        recommend();
        // having recommended to the position, the recommender scores it once
        mine = open(DetailActivity.FRAGMENT_MY_DELEGAT);
        tap(mine, "后端工程师");
        DetailActivity job = follow(mine);
        // The image ids choose the scores: img1_4 gives 4 and img2_5 gives 5, which is why the
        // reopened detail reads "4分" and "5分".
        click(job, R.id.position_detail_score_img1_4);
        click(job, R.id.position_detail_score_img2_5);
        click(job, R.id.position_detail_score_btn);
        assertEquals("提交成功", toast());
        // The detail is opened again from the same list, without reopening the list, to read back
        // the saved scores.
        tap(mine, "后端工程师");
        job = follow(mine);
        assertEquals("4分", Screens.text(job, R.id.position_detail_score_txt1));
        assertEquals("5分", Screens.text(job, R.id.position_detail_score_txt2));
        // Once scored, the detail no longer offers "提交评分", so the position can be scored only
        // once.
        assertTrue(shown(job), !shown(job).contains("提交评分"));

        StandIn.login(app, "13300000002", "abcdef");
        DetailActivity released = open(DetailActivity.FRAGMENT_CORP_RELEASED);
        // Taps the first released position by its own shown text, which expands it so the talent's
        // row can be tapped.
        tap(released, Screens.text(released, R.id.corp_released_txt1));
        tap(released, "王五 后端工程师");
        DetailActivity resume = follow(released);
        // The publisher sees the brief with its "简历摘要：" prefix and no "修改" entry, because the
        // resume is not theirs to edit.
        assertTrue(shown(resume), shown(resume).contains("北京") && shown(resume).contains("简历摘要：三年Java经验")
                && !shown(resume).contains("修改"));
        // The publisher gives three scores: 3, 5 and 1. item_txt6 later shows "3", the first of
        // them.
        click(resume, R.id.position_detail_score_img1_3);
        click(resume, R.id.position_detail_score_img2_5);
        click(resume, R.id.position_detail_score_img3_1);
        click(resume, R.id.position_detail_score_btn);
        assertEquals("评分成功", toast());

        StandIn.login(app, "13300000001", "abcdef");
        mine = open(DetailActivity.FRAGMENT_MY_DELEGAT);
        // The state behind gender_select_w hides the scored row; gender_select_w1 shows it, and
        // without a delete entry.
        byState(mine, R.id.gender_select_w);
        assertTrue(shown(mine), shown(mine).indexOf("王五") < 0);
        byState(mine, R.id.gender_select_w1);
        assertTrue(shown(mine), shown(mine).contains("王五") && !shown(mine).contains("删除"));
        assertEquals("3", Screens.text(mine, R.id.item_txt6));

        store = open(DetailActivity.FRAGMENT_MY_STORE);
        // The esc option on the same long-press dialog deletes the talent from the store.
        operate(store, R.id.gender_select_esc);
        assertEquals("删除成功", toast());
        assertTrue(shown(open(DetailActivity.FRAGMENT_MY_STORE)).indexOf("王五") < 0);

        // a talent uploaded from the recommend list shows there once its screen returns
        android.app.Activity main = Screens.tab(0);
        tap(main, "后端工程师");
        job = follow(main);
        tap(job, "推荐人才");
        DetailActivity pick = follow(job);
        tap(pick, "上传简历  ");
        // Screens.next takes the intent the upload entry started without running that screen. The
        // talent is posted straight to the API instead, and receiveResult then hands RESULT_OK
        // back so the pick list reloads.
        android.content.Intent uploadNew = Screens.next(pick);
        java.util.Map<String, String> talent = org.elnetra.utils.net.RequestObject.getParamsMap(app);
        talent.put("Name", "孙七");
        StandIn.post(app, "HrResume/Post", talent);
        org.robolectric.Shadows.shadowOf(pick).receiveResult(uploadNew, android.app.Activity.RESULT_OK, null);
        settle();
        settle();
        assertTrue(shown(pick), shown(pick).contains("孙七"));
    }

    @Test
    public void recommendationsPageOnAndKeepTheirPageAfterAReload() throws Exception {
        StandIn.login(app, "13300000003", "abcdef");
        // 21 rows is one more than the page size of 20, so reaching the end of the list fetches a
        // second page holding a single row.
        for (int i = 0; i < 21; i++) {
            java.util.Map<String, String> rec = org.elnetra.utils.net.RequestObject.getParamsMap(app);
            rec.put("JobsId", "0");
            rec.put("Name", "候选人" + i);
            StandIn.post(app, "ResumeRecommend/Post", rec);
        }
        DetailActivity mine = open(DetailActivity.FRAGMENT_MY_DELEGAT);
        android.widget.ListView list = Screens.find(mine.getWindow().getDecorView(), android.widget.ListView.class);
        assertEquals(20, list.getAdapter().getCount());
        toEnd(list);
        assertEquals(21, list.getAdapter().getCount());
        // back from a position: the shown rows reload as one page, and the end asks for page 3
        mine.getSupportFragmentManager().getFragments().get(0).onActivityResult(1, android.app.Activity.RESULT_OK, null);
        settle();
        toEnd(list);
        // The count stays 21 after the reload and another end-of-list fetch, so no row is either
        // duplicated or lost.
        assertEquals(21, list.getAdapter().getCount());
    }

    private static void toEnd(android.widget.ListView list) throws Exception {
        // Selecting the last row is what triggers the list's end-of-list loading; the two settles
        // let the request and its rows arrive.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
        settle();
    }

    /** From the position, as another user sees it: the store's talent recommended to it. */
    private void recommend() throws Exception {
        // recommend() expects the talent to be offered in the pick list, sends the recommendation
        // with a note, and expects the "提交成功" toast.
        android.app.Activity main = Screens.tab(0);
        tap(main, "后端工程师");
        DetailActivity job = follow(main);
        tap(job, "推荐人才");
        DetailActivity pick = follow(job);
        assertTrue(shown(pick), shown(pick).contains("王五"));
        tap(pick, "推荐");
        DetailActivity confirm = follow(pick);
        type(confirm, R.id.rec_edit, "熟悉分布式");
        click(confirm, R.id.rec_btn);
        assertEquals("提交成功", toast());
    }

    /** Long-presses the store's first talent and picks an operation. */
    private static void operate(DetailActivity store, int button) throws Exception {
        android.widget.ListView list = Screens.find(store.getWindow().getDecorView(), android.widget.ListView.class);
        // Calls the long-click listener directly for position 0 with the first child view and id
        // 0, then presses the chosen option in the dialog that opens.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle();
    }

    private static void byState(DetailActivity mine, int state) throws Exception {
        // The frame opens a dialog of states; pressing one filters the list, and settle waits for
        // the reload.
        click(mine, R.id.frag_hr_choose_frame);
        ShadowDialog.getLatestDialog().findViewById(state).performClick();
        settle();
    }
}
