/*
 * Keeps the login ticket and other string values in one private SharedPreferences file named
 * "session". Each write is committed synchronously.
 */
package org.elnetra.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 会话工具: 登录票据和其他键值保存在 SharedPreferences
 */
public class SessionUtils {

    private static final String PREFS = "session";
    private static final String KEY_TICKET = "ticket";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 保存登录票据 */
    public static void storeSession(Context context, String ticket) {
        // commit writes to disk before returning, so a read right after sees the new value.
        prefs(context).edit().putString(KEY_TICKET, ticket).commit();
    }

    /** 当前票据, 未登录时为空串 */
    public static String extractSession(Context context) {
        // An empty string, not null, means no login.
        return prefs(context).getString(KEY_TICKET, "");
    }

    /** 退出登录: 清除票据 */
    public static void clearSession(Context context) {
        prefs(context).edit().remove(KEY_TICKET).commit();
    }

    public static void storeData(Context context, String key, String value) {
        // Shares the file with the ticket, so storing under key "ticket" replaces the login
        // ticket.
        prefs(context).edit().putString(key, value).commit();
    }

    public static String extractData(Context context, String key) {
        // A missing key reads as an empty string.
        return prefs(context).getString(key, "");
    }
}
