/*
 * Static fields hold the logged-in user's identifiers and profile, and checkToken derives ISLOGIN
 * from USERID and TOKEN.
 */
package com.pelvevo.sdk;

import android.text.TextUtils;

// Session values of the current user, shared by the SDK screens.
public class UserInfo {
    public static String USERID = "";
    public static String TOKEN = "";
    public static String UID = "";
    public static String USER = "";
    public static String NICK = "";
    public static String NAME = "";
    public static String IDCARD = "";
    public static boolean RST;
    public static boolean ISLOGIN;
    public static int AGE;

    public static void checkToken() {
        // ISLOGIN is true only when both USERID and TOKEN are non-empty. TextUtils.isEmpty also
        // counts null as empty.
        ISLOGIN = !TextUtils.isEmpty(USERID) && !TextUtils.isEmpty(TOKEN);
    }
}
