/*
 * Sends HTTP requests with HttpURLConnection and feeds the reply text into a JsonBaseBean.
 * requestGet builds the URL from a RequestObject, may answer from JsonFileCache keyed by that URL,
 * and caches GET replies that parse. post sends form parameters and reports the raw text to a
 * listener. Both use send, which accepts only 2xx statuses and reads the body as UTF-8.
 */
package org.elnetra.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.elnetra.utils.cache.JsonFileCache;
import org.elnetra.utils.common.FileUtil;
import org.elnetra.utils.json.JsonBaseBean;

/**
 * HTTP 请求。经由 java.net.HttpURLConnection, 所以标准代理设置(http.proxyHost/http.proxyPort)对它有效。
 */
public class NetUtil {

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";

    /** requestGet 使用的方法, 由发起请求的任务设置 */
    public static String HTTP_METHOD = METHOD_GET;

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /** 取得成功应答时回调原文 */
    public interface Resultlistener {
        void onSucceed(String result);
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 解析应答到 bean, 成功返回 1 */
    public static int analysisJson(String json, JsonBaseBean bean) {
        return bean.analysisJson(json);
    }

    /** 以 clazz 的新实例保存应答 */
    public static Object requestGet(Context context, RequestObject ro, Class<?> clazz, boolean readCache, String method) {
        try {
            // clazz must be a JsonBaseBean subclass with an accessible no-argument constructor;
            // instantiation errors become IllegalArgumentException.
            return requestGet(context, ro, (JsonBaseBean) clazz.newInstance(), readCache, method);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 按 method 请求 obtainUrl(ro)。readCache 为 true 且有缓存时读缓存, 否则请求网络, 成功的应答存入缓存。
     */
    public static Object requestGet(Context context, RequestObject ro, JsonBaseBean bean, boolean readCache, String method) {
        String url = UrlConstructor.obtainUrl(ro);
        // The cache is used only if it exists and parses. A cached body that fails to parse sets
        // ANALYSIS_FAULT, then the network is tried, and a good reply there resets the type to
        // SUCCEED.
        if (readCache && JsonFileCache.isExistData(context, url)
                && bean.analysisJson(JsonFileCache.extractData(context, url)) == 1) {
            return bean;
        }
        try {
            String body = request(url, method, null);
            // Only GET replies that parse are cached, so POST, PUT and DELETE replies never become
            // cached answers.
            if (bean.analysisJson(body) == 1 && METHOD_GET.equals(method)) {
                JsonFileCache.storeData(context, url, body);
            }
        } catch (IOException | GetHttpClientException e) {
            // Network errors and non-2xx statuses are reported through the bean's response type
            // instead of being thrown.
            bean.setResponseType(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT);
        }
        return bean;
    }

    /** 以表单 POST ro 的参数 */
    public static JsonBaseBean post(RequestObject ro, JsonBaseBean bean, Resultlistener listener)
            throws ClientProtocolException, GetHttpClientException, IOException {
        // The URL is taken from ro.getUrl() as is, and the parameters go url-encoded in the body;
        // unlike requestGet, failures propagate to the caller.
        String body = request(ro.getUrl(), METHOD_POST, UrlConstructor.encode(ro.getSimpleParams()).getBytes("UTF-8"));
        if (bean.analysisJson(body) == 1 && listener != null) {
            listener.onSucceed(body);
        }
        return bean;
    }

    /** 发出请求, 返回应答正文; form 不为空时作为表单正文发送 */
    static String request(String url, String method, byte[] form) throws IOException, GetHttpClientException {
        // The form content type is set only when form is not null, because send adds the header
        // only with a body.
        return send(url, method, "application/x-www-form-urlencoded", form);
    }

    /** 发出请求, 返回应答正文 */
    public static String send(String url, String method, String contentType, byte[] body)
            throws IOException, GetHttpClientException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            // With no body, neither output nor Content-Type is set, which suits GET and DELETE.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode sends the request if needed and waits for the status line.
            int code = conn.getResponseCode();
            // Example: a 404 throws GetHttpClientException with the message "HTTP 404 " followed
            // by the url, and the body is never read.
            if (code < 200 || code >= 300) {
                throw new GetHttpClientException("HTTP " + code + " " + url);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            FileUtil.copy(conn.getInputStream(), bytes);
            // The body is decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            // The connection is released on success and on every thrown error.
            conn.disconnect();
        }
    }
}
