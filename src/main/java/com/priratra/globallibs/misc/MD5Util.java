/*
 * Turns a string into its MD5 digest as lowercase hex text.
 */
package com.priratra.globallibs.misc;

import com.priratra.globallibs.AppUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex chars, e.g. "abc" gives
     * "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff widens the signed byte to 0-255; e.g. -112 becomes 144 and prints "90",
                // the first pair for "abc".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            AppUtil.e(e);
        }
        // Reached only if MD5 is unavailable, after logging; the caller then gets "" instead of a
        // digest.
        return "";
    }
}
