/*
 * URL-encodes each value and joins them with commas, with null giving an empty entry: {"a b",
 * null} gives "a+b,".
 */
package com.dornebex.util;

public class RSAUtils {

    public static String getURLEncoded(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(Utils.toURLEncoded(values[i]));
        }
        return sb.toString();
    }
}
