/*
 * Thin wrappers over android.util.Log. i logs at info level, p at debug level, and e logs a
 * throwable's stack at error level with an empty message.
 */
package com.pelvevo.sdk.utils;

// SDK log lines under the tag JFConstants.SDK_NAME.
public class Log {
    public static void i(String msg) {
        android.util.Log.i(JFConstants.SDK_NAME, msg);
    }

    public static void e(Throwable e) {
        android.util.Log.e(JFConstants.SDK_NAME, "", e);
    }

    public static void p(String msg) {
        android.util.Log.d(JFConstants.SDK_NAME, msg);
    }
}
