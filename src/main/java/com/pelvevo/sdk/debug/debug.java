/*
 * Writes a debug-level line to logcat under JFConstants.SDK_NAME.
 */
package com.pelvevo.sdk.debug;

import com.pelvevo.sdk.utils.JFConstants;

public class debug {
    public static void out(String msg) {
        android.util.Log.d(JFConstants.SDK_NAME, msg);
    }
}
