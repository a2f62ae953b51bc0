/*
 * Plain data holder for one SDK user: a numeric id, an account name, and login and visitor flags.
 * Constructors take the id and name and set to false whichever flags they are not given, and
 * toString prints every field for logging.
 */
package com.pelvevo.sdk.user;

public class SdkUser {
    /**
     * 用户编号
     */
    public int _id;
    /**
     * 登录的账号名 游客时为空
     */
    public String name;


    /**
     * 是否登录变量
     */
    public boolean isLogin;

    /**
     * Every constructor leaves this false unless it is passed in, whereas UserConfig.getUser reads
     * true when nothing has been stored yet.
     */
    public boolean isVisitor;


    public SdkUser() {
    }

    public SdkUser(int id, String name) {
        this._id = id;
        this.name = name;
        this.isLogin = false;
        this.isVisitor = false;
    }

    public SdkUser(int id, String name, boolean isLogin) {
        this._id = id;
        this.name = name;
        this.isLogin = isLogin;
        this.isVisitor = false;
    }

    public SdkUser(int id, String name, boolean isLogin, boolean isVisitor) {
        this._id = id;
        this.name = name;
        this.isLogin = isLogin;
        this.isVisitor = isVisitor;
    }

    @Override
    public String toString() {
        return "SdkUser{" +
                "_id=" + _id +
                ", name='" + name + '\'' +
                ", isLogin=" + isLogin +
                ", isVisitor=" + isVisitor +
                '}';
    }
}
