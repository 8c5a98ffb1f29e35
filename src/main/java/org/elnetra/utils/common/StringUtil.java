package org.elnetra.utils.common;

/**
 * 字符串工具
 */
public class StringUtil {

    /** null、空串和 "null" 都算空 */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }
}
