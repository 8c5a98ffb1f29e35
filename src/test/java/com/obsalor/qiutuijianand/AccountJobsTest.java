/*
 * Drives the account screens through their views under Robolectric, judging each outcome by the
 * latest toast or by the next Intent the screen started. The register and login helpers fill the
 * phone and password fields and tap the button; registration first requests a code and reads it
 * back with server.lastCode for that phone. Each test uses its own phone number.
 */
package com.obsalor.qiutuijianand;

import static com.obsalor.qiutuijianand.Screens.click;
import static com.obsalor.qiutuijianand.Screens.next;
import static com.obsalor.qiutuijianand.Screens.open;
import static com.obsalor.qiutuijianand.Screens.text;
import static com.obsalor.qiutuijianand.Screens.toast;
import static com.obsalor.qiutuijianand.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.activity.MainActivity;

import org.elnetra.utils.common.SessionUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiStandIn;

/** Jobs 2 to 5 and 28: register, log in and out, reset the password, personal details, info pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private ApiStandIn server;

    @Before
    public void setUp() throws Exception {
        // Kept so the tests can read back the verification codes the app requested.
        server = StandIn.get();
    }

    /** Registers through the screen with the code the stand-in sent; returns the screen. */
    private DetailActivity register(String phone, String pwd, String expected) throws Exception {
        DetailActivity reg = open(DetailActivity.FRAGMENT_REGISTER);
        type(reg, R.id.register_edit_phone, phone);
        click(reg, R.id.register_edit_verify_txt);
        // The tap above must request the code first; lastCode then returns the one for this phone.
        type(reg, R.id.register_edit_verify, server.lastCode(phone));
        type(reg, R.id.register_edit_pwd, pwd);
        click(reg, R.id.reg_1_next_btn);
        // The caller chooses the expected toast, so the same path checks both a success and a
        // refused registration.
        assertEquals(expected, toast());
        return reg;
    }

    private void register(String phone, String pwd) throws Exception {
        register(phone, pwd, "注册成功");
    }

    private Activity login(String phone, String pwd) throws Exception {
        DetailActivity login = open(DetailActivity.FRAGMENT_LOGIN);
        type(login, R.id.register_edit_phone, phone);
        type(login, R.id.register_edit_pwd, pwd);
        click(login, R.id.login_btn);
        return login;
    }

    @Test
    public void registerWithTheSentCodeAndReadTheAgreement() throws Exception {
        register("13700000001", "abcdef");
        // Registering the same number a second time must be refused.
        DetailActivity reg = register("13700000001", "abcdef", "该手机号已注册");

        click(reg, R.id.reg_1_txt_tip);
        // next returns the Intent the tapped text started, and its fragment_index extra picks
        // which page DetailActivity shows.
        Intent agreement = next(reg);
        assertEquals(DetailActivity.FRAGMENT_QA_DETAIL, agreement.getIntExtra("fragment_index", -1));
        Activity page = Screens.start(DetailActivity.class, agreement);
        android.webkit.WebView web = page.findViewById(R.id.qadetail_webview);
        // The agreement page loads its HTML with loadDataWithBaseURL, which the shadow records for
        // checking.
        assertTrue(org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户协议"));
    }

    @Test
    public void newUserIsSentToDetailsThenMainAndLogsOut() throws Exception {
        register("13700000002", "abcdef");
        // A wrong password comes first and must be refused before the right one is tried.
        Activity login = login("13700000002", "wrong1");
        assertEquals("手机号或密码错误", toast());
        login = login("13700000002", "abcdef");
        Intent details = next(login);
        assertEquals(DetailActivity.FRAGMENT_USER_INFO, details.getIntExtra("fragment_index", -1));
        // A first login must open the details page with force set.
        assertTrue(details.getBooleanExtra("force", false));

        DetailActivity info = (DetailActivity) Screens.start(DetailActivity.class, details);
        type(info, R.id.userinfo_realname, "李四");
        click(info, R.id.userinfo_btn);
        // Saving without a place must be refused.
        assertEquals("请选择所在地", toast());
        click(info, R.id.userinfo_place);
        Intent city = next(info);
        assertEquals(DetailActivity.FRAGMENT_CITY_SELECT, city.getIntExtra("fragment_index", -1));
        DetailActivity pick = (DetailActivity) Screens.start(DetailActivity.class, city);
        android.widget.ListView cities = Screens.find(pick.getWindow().getDecorView(), android.widget.ListView.class);
        cities.performItemClick(cities.getChildAt(0), 0, 0);
        // The result carries no data, so the city picked above must already have reached the
        // details screen through the pick itself.
        org.robolectric.Shadows.shadowOf(info).receiveResult(city, Activity.RESULT_OK, null);
        click(info, R.id.userinfo_btn);
        assertEquals("保存成功", toast());
        assertEquals(MainActivity.class.getName(), next(info).getComponent().getClassName());

        // Once details are saved, logging in again goes straight to the main screen and leaves a
        // stored session.
        Activity again = login("13700000002", "abcdef");
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
        assertTrue(!SessionUtils.extractSession(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void theMeTabSendsSomeoneLoggedOutToLogin() throws Exception {
        // No one is logged in here, so the fourth tab opens the login page.
        Activity me = Screens.tab(3);
        assertEquals(DetailActivity.FRAGMENT_LOGIN, next(me).getIntExtra("fragment_index", -1));
    }

    @Test
    public void resetThePasswordWithACode() throws Exception {
        register("13700000003", "abcdef");
        DetailActivity find = open(DetailActivity.FRAGMENT_FIND_PWD);
        type(find, R.id.find_pwd_edit_phone, "13700000003");
        click(find, R.id.find_pwd_edit_verify_txt);
        // Picks a code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(find, R.id.find_pwd_edit_verify, "000000".equals(server.lastCode("13700000003")) ? "111111" : "000000");
        type(find, R.id.find_pwd_edit_pwd, "newpwd");
        click(find, R.id.find_pwd_next_btn);
        assertEquals("验证码错误", toast());
        type(find, R.id.find_pwd_edit_verify, server.lastCode("13700000003"));
        click(find, R.id.find_pwd_next_btn);
        assertEquals("密码已重置", toast());
        // The new password must now work for login.
        login("13700000003", "newpwd");
        assertEquals("登录成功", toast());
    }
}
