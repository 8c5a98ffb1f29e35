package com.obsalor.qiutuijianand;

import static com.obsalor.qiutuijianand.Screens.click;
import static com.obsalor.qiutuijianand.Screens.open;
import static com.obsalor.qiutuijianand.Screens.shown;
import static com.obsalor.qiutuijianand.Screens.toast;
import static com.obsalor.qiutuijianand.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obsalor.qiutuijianand.activity.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ApiStandIn;

/** Jobs 17, 18, 19: my account, a withdrawal with a code, the daily tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class MemberJobsTest {

    private ApiStandIn server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.get();
        StandIn.login(RuntimeEnvironment.getApplication(), "13200000001", "abcdef");
    }

    @Test
    public void accountShowsBalancesAndTasksAreListed() throws Exception {
        DetailActivity account = open(DetailActivity.FRAGMENT_MY_ACCOUNT);
        assertEquals("0", Screens.text(account, R.id.account_txt1));
        DetailActivity tasks = open(DetailActivity.FRAGMENT_MY_TASK);
        assertTrue(shown(tasks), shown(tasks).contains("浏览职位") && shown(tasks).contains("完成每日任务可获得积分"));
    }

    @Test
    public void withdrawalNeedsTheCodeAndABalance() throws Exception {
        DetailActivity withdraw = open(DetailActivity.FRAGMENT_WITHDRAWAL);
        assertTrue(shown(withdraw), shown(withdraw).contains("可提现金额：0元"));
        type(withdraw, R.id.withdrawal_edt1, "100");
        type(withdraw, R.id.withdrawal_edt2, "6222000011112222");
        click(withdraw, R.id.register_edit_verify_txt);
        type(withdraw, R.id.withdrawal_edt3, server.lastCode("13200000001"));
        click(withdraw, R.id.withdrawal_btn);
        assertEquals("可提现金额不足", toast());
    }
}
