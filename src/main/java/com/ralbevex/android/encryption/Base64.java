package com.ralbevex.android.encryption;

public class Base64 {
    // MIME Base64: lines of 76 characters ended by CRLF.
    public static String encodeLines(byte[] data) {
        // Unlike NO_WRAP output, the result also ends with a CRLF.
        return android.util.Base64.encodeToString(data, android.util.Base64.CRLF);
    }
}
