package com.obsalor.qiutuijianand;

import android.content.Context;
import android.os.Looper;

import org.elnetra.utils.common.DES;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.NetUtil;
import org.elnetra.utils.net.RequestObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: one API stand-in for the JVM, and waiting on the main looper. */
public final class StandIn {

    private static ApiStandIn server;

    private StandIn() {
    }

    /** Starts the stand-in once and points the proxy setting at it. */
    public static synchronized ApiStandIn get() throws IOException {
        if (server == null) {
            server = new ApiStandIn(0);
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** Posts a form to the stand-in the way the app does, and returns the answer. */
    public static JsonBaseBean post(Context context, String path, Map<String, String> params) throws Exception {
        RequestObject ro = new RequestObject(context, "http://api.example/Api/" + path, params);
        return NetUtil.post(ro, new JsonBaseBean(), null);
    }

    /** Asks the stand-in the way the app does, and returns the answer. */
    public static JsonBaseBean get(Context context, String path, Map<String, String> params) {
        RequestObject ro = new RequestObject(context, "http://api.example/Api/" + path, params);
        return (JsonBaseBean) NetUtil.requestGet(context, ro, new JsonBaseBean(), false, NetUtil.METHOD_GET);
    }

    /** Registers the number with the code the stand-in sent, and logs in: the app's session holds the ticket. */
    public static void login(Context context, String phone, String password) throws Exception {
        get();
        Map<String, String> p = RequestObject.getParamsMap(context);
        p.put("phone", phone);
        post(context, "Register/VaildateCode", p);
        p = RequestObject.getParamsMap(context);
        p.put("LoginName", phone);
        p.put("LoginPassword", DES.encryptDES(password));
        p.put("VerificationCode", server.lastCode(phone));
        post(context, "Register/Post", p);
        p.remove("VerificationCode");
        JsonBaseBean login = post(context, "Login/Post", p);
        SessionUtils.storeData(context, "LoginName", phone);
        SessionUtils.storeSession(context, login.getJsonObject().getJSONObject("data").getString("Ticke"));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
