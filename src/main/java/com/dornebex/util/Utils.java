/*
 * String helpers: an emptiness test, MD5 as hex, Base64 without line breaks, and UTF-8 URL
 * encoding.
 */
package com.dornebex.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * Only null and "" count as empty. A string of spaces does not, so callers that need that must
     * trim first.
     */
    public static boolean judgeStrNull(String str) {
        return str == null || str.length() == 0;
    }

    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // %032x pads with zeros to 32 hex digits, so a digest with leading zero bytes keeps
            // its full length. Signum 1 keeps the value positive.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getBase64(String str) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * null gives an empty string rather than throwing, and spaces become "+".
     */
    public static String toURLEncoded(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
