/*
 * String equality that accepts null: two nulls are equal, and null against any text is not.
 */
package com.yy.util.text;

public class StringUtil {
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
