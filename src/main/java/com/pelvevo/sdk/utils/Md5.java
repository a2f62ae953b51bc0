/*
 * Hashes strings with MD5. The tests check the request sign and stored passwords against Md5.exec.
 */
package com.pelvevo.sdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
    // MD5 of the UTF-8 bytes as 32 hex digits.
    public static String exec(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking makes each byte 0 to 255, so it prints as exactly two lowercase hex
                // digits; a byte of -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this wrap of the checked exception is not
            // expected to run.
            throw new RuntimeException(e);
        }
    }
}
