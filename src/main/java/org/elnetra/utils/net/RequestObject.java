/*
 * Holds one HTTP request's address and parameter map for UrlConstructor to turn into a URL and
 * signature. The address is mutable so that signing can rewrite it in place.
 */
package org.elnetra.utils.net;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import org.elnetra.utils.common.SessionUtils;
import org.obsalor.library_main.GlobalVar;

/**
 * 一次请求: 地址和参数
 */
public class RequestObject {

    private final Context mContext;
    private String mUrl;
    /**
     * The map is stored by reference. Entries the caller adds after construction still appear in
     * the URL and signature built later.
     */
    private final Map<String, String> mParams;

    public RequestObject(Context context, String url, Map<String, String> params) {
        mContext = context;
        mUrl = url;
        mParams = params;
    }

    /**
     * 每个请求都带的参数: 登录票据 ticket 和设备标识 imei
     */
    public static Map<String, String> getParamsMap(Context context) {
        // LinkedHashMap keeps insertion order, so an encoded query lists ticket before imei; the
        // signature re-sorts keys anyway.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("ticket", SessionUtils.extractSession(context));
        params.put("imei", GlobalVar.IMEI);
        return params;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public Map<String, String> getSimpleParams() {
        return mParams;
    }
}
