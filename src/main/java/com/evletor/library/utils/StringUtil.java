/*
 * String checks: a blank test, a regex match for phone numbers, and the current time in
 * milliseconds as text.
 */
package com.evletor.library.utils;

public class StringUtil {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * 验证手机号
     */
    public static boolean isMobileNO(String mobile, String regex) {
        // String.matches must match the whole string, and a null mobile gives false.
        return mobile != null && mobile.matches(regex);
    }

    public static String getTimeStame() {
        return String.valueOf(System.currentTimeMillis());
    }
}
