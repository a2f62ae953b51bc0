package demo;

import android.app.Activity;

/**
 * The values MainActivity hands to the game script.
 */
public class JSBridge {
    /**
     * Static, so the values are shared by the whole process until overwritten.
     */
    public static Activity mMainActivity;
    public static int userid;
    public static String token;
    public static String nick;
    public static String sex;
    public static String account;
}
