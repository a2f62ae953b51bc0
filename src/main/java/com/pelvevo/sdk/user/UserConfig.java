/*
 * Saves and loads one SdkUser in a private SharedPreferences file named by NAME, under the keys
 * id, name, isLogin and isVisitor. putUser also empties the static session fields in UserInfo when
 * the user's id is 0, so storing a user with id 0 works as a logout.
 */
package com.pelvevo.sdk.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvevo.sdk.UserInfo;

/**
 * 用户管理类
 */
public class UserConfig {

    /**
     * 文件名
     */
    public static final String NAME = "com.pelvevo.sdk.user_token";


    private Context mContext;

    public UserConfig(Context context) {
        mContext = context;
    }


    public SdkUser getUser() {
        SharedPreferences sp = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        // With nothing stored, the result is id 0, an empty name, not logged in, and a visitor.
        SdkUser user = new SdkUser();
        user._id = sp.getInt("id", 0);
        user.name = sp.getString("name", "");
        user.isLogin = sp.getBoolean("isLogin", false);
        user.isVisitor = sp.getBoolean("isVisitor", true);
        return user;
    }

    public void putUser(SdkUser user) {
        SharedPreferences sp = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("id", user._id);
        edit.putString("name", user.name);
        edit.putBoolean("isLogin", user.isLogin);
        edit.putBoolean("isVisitor", user.isVisitor);
        // commit writes the values to storage before it returns, so a getUser call right after
        // this one reads them back.
        edit.commit();
        if (user._id == 0){
            UserInfo.USERID = "";
            UserInfo.TOKEN = "";
            UserInfo.UID = "";
            UserInfo.USER = "";
            UserInfo.RST = false ;
        }
    }
}
