package com.obsalor.qiutuijianand;

import static com.obsalor.qiutuijianand.Screens.click;
import static com.obsalor.qiutuijianand.Screens.follow;
import static com.obsalor.qiutuijianand.Screens.next;
import static com.obsalor.qiutuijianand.Screens.open;
import static com.obsalor.qiutuijianand.Screens.settle;
import static com.obsalor.qiutuijianand.Screens.shown;
import static com.obsalor.qiutuijianand.Screens.tap;
import static com.obsalor.qiutuijianand.Screens.toast;
import static com.obsalor.qiutuijianand.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.obsalor.qiutuijianand.activity.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ApiStandIn;

/** Jobs 17, 18, 19: the 我的 tab and its rows, my account, a withdrawal with a code, daily tasks and their points. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

    /**
     * Kept from StandIn.get so that the withdrawal test can read the last code sent to the number.
     */
    private ApiStandIn server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.get();
        StandIn.login(RuntimeEnvironment.getApplication(), "13200000001", "abcdef");
    }

    @Test
    public void memberTabRowsOpenTheirScreens() throws Exception {
        Activity me = Screens.tab(3);
        tap(me, "我的招聘");
        // next only reads the intent that the tap started; 委托记录 and 我的账户 use follow instead,
        // because their screens must actually open to be checked.
        assertEquals(DetailActivity.FRAGMENT_CREATE_COMPANY, next(me).getIntExtra("fragment_index", -1));
        tap(me, "我要求职");
        assertEquals(DetailActivity.FRAGMENT_UPDATA_MY_CV, next(me).getIntExtra("fragment_index", -1));
        tap(me, "委托记录");
        assertEquals(DetailActivity.FRAGMENT_MY_RESUME_DELEGAT, follow(me).getIntent().getIntExtra("fragment_index", -1));
        tap(me, "我的账户");
        assertEquals("0", Screens.text(follow(me), R.id.account_txt1));
    }

    @Test
    public void tasksDoneEarnPointsThatTurnIntoRedPacket() throws Exception {
        Activity me = Screens.tab(3);
        tap(me, "每日任务");
        DetailActivity tasks = follow(me);
        // Before any comment, the task list names the circle comment task and shows no 已完成.
        assertTrue(shown(tasks), shown(tasks).contains("评论一篇圈子文章") && !shown(tasks).contains("已完成"));
        tap(tasks, "去完成");
        assertEquals(DetailActivity.FRAGMENT_MAIN, next(tasks).getIntExtra("fragment_index", -1));

        // A comment on circle article key_id 1 completes the daily task; the task screen then
        // shows 5 points and 已完成.
        DetailActivity article = open(DetailActivity.FRAGMENT_CIRCLE_DETAOL, "key_id", "1");
        type(article, R.id.bar_edit_search, "很有用");
        click(article, R.id.bar_issueBtn);
        tasks = open(DetailActivity.FRAGMENT_MY_TASK);
        assertTrue(shown(tasks), shown(tasks).contains("我的积分：5分") && shown(tasks).contains("已完成")
                && shown(tasks).contains("每日任务：评论一篇圈子文章"));
        claim(tasks);
        // 5 points is under the 10 the claim needs, so it is refused.
        assertEquals("积分不足10分，无法兑换", toast());

        // A comment on a freshly posted position is the second scoring action, after which the
        // claim succeeds and pays 1元.
        PositionJobsTest.postPosition("运维工程师");
        DetailActivity job = open(DetailActivity.FRAGMENT_POSITION_DETAIL, "id", PositionJobsTest.jobId("运维工程师"));
        type(job, R.id.position_detail_edit, "需要值夜班吗");
        click(job, R.id.position_detail_sendBtn);
        claim(open(DetailActivity.FRAGMENT_MY_TASK));
        assertEquals("兑换成功，获得红包1元", toast());
        DetailActivity account = open(DetailActivity.FRAGMENT_MY_ACCOUNT);
        // The red packet appears in the second account field, and the third field stays at 0.
        assertEquals("1", Screens.text(account, R.id.account_txt2));
        assertEquals("0", Screens.text(account, R.id.account_txt3));
        tap(account, "红包账户");
        DetailActivity packets = follow(account);
        assertTrue(shown(packets), shown(packets).contains("1.0元") && shown(packets).contains("积分兑换"));
        // turned, the list screen is built again from its intent
        DetailActivity turned = org.robolectric.Robolectric.buildActivity(DetailActivity.class, packets.getIntent()).setup().recreate().get();
        // After recreate, settle lets the rebuilt list's request answer before the check that it
        // still shows 1.0元.
        settle();
        assertTrue(shown(turned), shown(turned).contains("1.0元"));
    }

    /**
     * Clicks task button 5 and confirms the dialog with its positive button, then settles so that
     * the answer's toast can be read.
     */
    private static void claim(DetailActivity tasks) throws Exception {
        click(tasks, R.id.task_btn5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void withdrawalNeedsTheCodeAndABalance() throws Exception {
        DetailActivity withdraw = open(DetailActivity.FRAGMENT_WITHDRAWAL);
        assertTrue(shown(withdraw), shown(withdraw).contains("可提现金额：0元"));
        type(withdraw, R.id.withdrawal_edt1, "100");
        type(withdraw, R.id.withdrawal_edt2, "6222000011112222");
        click(withdraw, R.id.register_edit_verify_txt);
        // The code is read only after the verify text was clicked, so it is the code sent for this
        // withdrawal.
        type(withdraw, R.id.withdrawal_edt3, server.lastCode("13200000001"));
        click(withdraw, R.id.withdrawal_btn);
        // 100 exceeds the 0 balance shown, so the withdrawal is refused even with the code and a
        // card number.
        assertEquals("可提现金额不足", toast());
    }
}
