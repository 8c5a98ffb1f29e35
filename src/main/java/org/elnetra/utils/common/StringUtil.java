/*
 * String helpers that treat null, blank text and the literal "null" alike as empty.
 */
package org.elnetra.utils.common;

/**
 * 字符串工具
 */
public class StringUtil {

    /** null、空串和 "null" 都算空 */
    public static boolean isEmpty(String str) {
        // Only the exact text "null" counts; " null" with spaces is not empty.
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    /** 以 sep 连接不为空的各段 */
    public static String join(String sep, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!isEmpty(part)) {
                // The separator goes only between kept parts; join(",", "a", null, " ", "b") gives
                // "a,b".
                sb.append(sb.length() > 0 ? sep : "").append(part);
            }
        }
        return sb.toString();
    }
}
