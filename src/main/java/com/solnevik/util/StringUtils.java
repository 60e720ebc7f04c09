/*
 * Treats null and a zero-length string as empty; a string of spaces is not empty.
 */
package com.solnevik.util;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
