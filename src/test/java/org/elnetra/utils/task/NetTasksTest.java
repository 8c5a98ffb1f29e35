/*
 * Runs NetPostTask and NetGetTask against the server started by StandIn.get, which points the
 * JVM's http proxy properties at it; this is why the URLs can use different hosts. The post and
 * get helpers start a task, capture the callback's datas in an AtomicReference and wait through
 * StandIn.await until it is set. The tests cover a ticket that UserInfo/Get accepts, refusal of a
 * wrong password or a missing ticket, a connection fault that shows a toast instead of calling
 * back, and the difference between cached and network reads.
 */
package org.elnetra.utils.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obsalor.qiutuijianand.StandIn;

import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.elnetra.utils.common.DES;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The network layer through NetPostTask / NetGetTask against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetTasksTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Only starts the server; each test logs in with its own phone number as it needs.
        StandIn.get();
    }

    private JsonBaseBean post(String url, Map<String, String> params) throws Exception {
        AtomicReference<JsonBaseBean> got = new AtomicReference<>();
        new NetPostTask(app).doTask(new RequestObject(app, url, params), new JsonBaseBean(), "",
                (data, type) -> got.set((JsonBaseBean) data.datas));
        // await idles the main looper until the callback has run, so a callback that never fires
        // fails with "timed out" after ten seconds.
        StandIn.await(() -> got.get() != null);
        return got.get();
    }

    private JsonBaseBean get(String url, Map<String, String> params, SimpleTask.CacheMode mode) throws Exception {
        AtomicReference<JsonBaseBean> got = new AtomicReference<>();
        new NetGetTask(app).doTask(new RequestObject(app, url, params), new JsonBaseBean(), "",
                (data, type) -> got.set((JsonBaseBean) data.datas), mode);
        StandIn.await(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void loginTicketIsAcceptedByUserInfoGet() throws Exception {
        StandIn.login(app, "13900000002", "secret2");
        // Clearing the session means the ticket used below comes only from the login made through
        // NetPostTask.
        SessionUtils.clearSession(app);
        Map<String, String> p = RequestObject.getParamsMap(app);
        p.put("LoginName", "13900000002");
        p.put("LoginPassword", DES.encryptDES("secret2"));
        JsonBaseBean login = post("http://api.jobsite.example/Api/Login/Post", p);
        assertEquals(0, login.getRet());
        SessionUtils.storeSession(app, login.getJsonObject().getJSONObject("data").getString("Ticke"));

        // The LoginName in the answer must equal the phone number, which shows the stored ticket
        // identifies that user.
        JsonBaseBean info = get("http://api.service.example/Api/UserInfo/Get", RequestObject.getParamsMap(app),
                SimpleTask.CacheMode.ONLY_NETWORK);
        assertEquals(0, info.getRet());
        assertEquals("13900000002", info.getJsonObject().getJSONObject("data").getString("LoginName"));
    }

    @Test
    public void standInRefusesWrongPasswordAndMissingTicket() throws Exception {
        StandIn.login(app, "13900000003", "secret3");
        Map<String, String> p = RequestObject.getParamsMap(app);
        p.put("LoginName", "13900000003");
        p.put("LoginPassword", DES.encryptDES("wrong!"));
        JsonBaseBean login = post("http://api.example/Api/Login/Post", p);
        assertTrue(login.getRet() != 0);

        // With no ticket, UserInfo/Get must answer exactly ret 10002.
        SessionUtils.clearSession(app);
        JsonBaseBean info = get("http://api.example/Api/UserInfo/Get", RequestObject.getParamsMap(app),
                SimpleTask.CacheMode.ONLY_NETWORK);
        assertEquals(10002, info.getRet());
    }

    @Test
    public void connectFaultGoesToResultRemindNotToCallback() throws Exception {
        // The real proxy port is saved so the finally block can restore it and later tests still
        // reach the server.
        String port = System.getProperty("http.proxyPort");
        int closed;
        // The socket is closed as soon as its port is read, so nothing is listening there and the
        // connection attempt fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            AtomicReference<JsonBaseBean> got = new AtomicReference<>();
            new NetPostTask(app).doTask(new RequestObject(app, "http://api.example/Api/Login/Post",
                    RequestObject.getParamsMap(app)), new JsonBaseBean(), "",
                    (data, type) -> got.set((JsonBaseBean) data.datas));
            // Waits for the toast rather than the callback, then checks that the callback never
            // ran.
            StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
            assertNull(got.get());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void onlyCacheReadsTheStoredAnswerAndCycleExpires() throws Exception {
        StandIn.login(app, "13900000004", "secret4");
        String url = "http://api.example/Api/UserInfo/Get";
        Map<String, String> p = RequestObject.getParamsMap(app);
        // Before the change, ONLY_CACHE answers with an empty RealName.
        assertEquals("", get(url, p, SimpleTask.CacheMode.ONLY_CACHE).getJsonObject().getJSONObject("data")
                .getString("RealName"));

        Map<String, String> change = RequestObject.getParamsMap(app);
        change.put("RealName", "张三");
        assertEquals(0, post("http://api.example/Api/UserInfo/Post", change).getRet());

        // the cached answer still holds the old name; the network has the new one
        assertEquals("", get(url, p, SimpleTask.CacheMode.ONLY_CACHE).getJsonObject().getJSONObject("data")
                .getString("RealName"));
        assertEquals("张三", get(url, p, SimpleTask.CacheMode.ONLY_NETWORK).getJsonObject()
                .getJSONObject("data").getString("RealName"));

        // a cycle of 0 s is always expired, so the network answers
        AtomicReference<JsonBaseBean> got = new AtomicReference<>();
        // This overload takes the bean class instead of an instance, and a cycle length in seconds
        // in place of a cache mode.
        new NetGetTask(app).doTask(new RequestObject(app, url, p), JsonBaseBean.class, "",
                (data, type) -> got.set((JsonBaseBean) data.datas), 0);
        StandIn.await(() -> got.get() != null);
        assertEquals("张三", got.get().getJsonObject().getJSONObject("data").getString("RealName"));
    }
}
