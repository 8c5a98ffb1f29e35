/*
 * Turns a RequestObject into request addresses. For GET, the form-encoded parameters are appended
 * to the URL. For POST, only a timestamp is appended and the parameters stay in the map for the
 * body. When the static signing switch is on, both paths add a sign value: the lowercase hex MD5
 * of the parameters, concatenated in key order. The switch is process-wide, so setting it affects
 * every request built afterwards.
 */
package org.elnetra.utils.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 地址构造: GET 的参数拼进地址; 签名开启时附加 sign(按键排序的参数的 MD5)
 */
public class UrlConstructor {

    /**
     * Shared by every caller and on by default.
     */
    private static boolean isSignature = true;

    /** 之后的请求是否签名 */
    public static void configurationIsSignature(boolean signature) {
        isSignature = signature;
    }

    /** GET 请求的完整地址 */
    public static String obtainUrl(RequestObject ro) {
        StringBuilder url = new StringBuilder(ro.getUrl());
        url.append(ro.getUrl().contains("?") ? '&' : '?');
        url.append(encode(ro.getSimpleParams()));
        if (isSignature) {
            url.append("&sign=").append(sign(ro.getSimpleParams()));
        }
        return url.toString();
    }

    /** POST 请求: 参数在请求体, 地址带上查询串(时间戳, 签名开启时还有 sign) */
    public static void SignToPost(RequestObject ro) {
        StringBuilder url = new StringBuilder(ro.getUrl());
        url.append(ro.getUrl().contains("?") ? '&' : '?');
        // The timestamp goes only into the URL, not the parameter map, so it is not part of the
        // signed text.
        url.append("timestamp=").append(System.currentTimeMillis());
        if (isSignature) {
            url.append("&sign=").append(sign(ro.getSimpleParams()));
        }
        ro.setUrl(url.toString());
    }

    /** 参数按 application/x-www-form-urlencoded 编码 */
    public static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as an empty value, so {imei=null} encodes to imei=.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys by natural String order, so {b=2, a=1} signs the text a1b2. Keys and
        // values are joined with no separator and without URL encoding.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            sb.append(e.getKey()).append(e.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two lowercase hex digits, so the 16-byte MD5 digest
                // becomes 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
