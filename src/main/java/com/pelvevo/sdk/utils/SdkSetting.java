/*
 * Holds string constants for the SDK: two API endpoints, a web address, and the package, activity
 * and broadcast receiver class names of a companion app.
 */
package com.pelvevo.sdk.utils;

/**
 * 发送Sdk全局设置
 */

public class SdkSetting {
     public static final String REQ_API = "https://sdk.gamesdk.example/sdkapi.php";
    public static final String WEB = "https://www.gamesdk.example/sy/temporary_sdk_aixi/";
    public static final String QWAN_PACKAGE = "com.pelvevo.q5w.game.app";
    public static final String OPEN_QWAN_APP= "com.pelvevo.q5w.app.main.MainActivity";
    public static final String RequestUrl_DT = "https://dtapi.gamesdk.example/index.php";
    public static final String SEND_TO_Q5WAN_APP = "com.pelvevo.q5w.game.app.receiver.SdkBroadcast";
}
