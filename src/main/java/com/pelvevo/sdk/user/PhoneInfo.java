/*
 * Static holders for three phone identifier strings, null by default.
 */
package com.pelvevo.sdk.user;

public class PhoneInfo {
    public static String DeviceId = null;
    public static String getSubscriberId = null;
    public static String Line1Number = null;
}
