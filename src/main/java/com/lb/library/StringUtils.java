/*
 * Reports whether text is empty after trimming; null counts as not empty and returns false.
 */
package com.lb.library;

public class StringUtils {
    public static boolean isCharSequenceEmpty(CharSequence text) {
        return text != null ? "".equals(text.toString().trim()) : false;
    }

    public static boolean isStringEmpty(String text) {
        return text != null ? "".equals(text.trim()) : false;
    }
}
