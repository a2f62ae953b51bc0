package com.pelvevo.sdk.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.pelvevo.sdk.JavaScript;
import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.UserInfo;
import com.pelvevo.sdk.utils.Http;
import com.pelvevo.sdk.utils.Log;
import com.pelvevo.sdk.utils.SdkSetting;
import com.pelvevo.sdk.utils.ThreadManager;
import com.pelvevo.sdk.utils.Tool;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The SDK's background service, started after login; uploads and publishes the user's media.
public class service extends Service {
    public static service pthis;

    @Override
    public void onCreate() {
        super.onCreate();
        pthis = this;
    }

    @Override
    public void onDestroy() {
        pthis = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Puts the active network's kind in Config.net_type: "", "WIFI", or the APN upper-cased for mobile.
    public static void net_type() {
        if (Sdk.myApplication == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) Sdk.myApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        String type = "";
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = "WIFI";
        } else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.getExtraInfo() != null) {
            type = info.getExtraInfo().toUpperCase();
        }
        Config.net_type = type;
    }

    // Uploads the bytes and returns the key of the reply, "" on any failure.
    public String UpFileToImage(byte[] bytes) {
        String reply = Http.postBytes(SdkSetting.RequestUrl_DT,
                "action=upload&user_id=" + UserInfo.USERID + "&token=" + UserInfo.TOKEN, bytes);
        try {
            return new JSONObject(reply).getString("key");
        } catch (JSONException e) {
            return "";
        }
    }

    public String UpFileToImage(String path) {
        try {
            return UpFileToImage(Tool.ReadFile(path));
        } catch (IOException e) {
            return "";
        }
    }

    // Saves the values to videInfo (read back by LoginActivity.returnCodeNext), uploads the video
    // and publishes it; videInfo is deleted only once the publish succeeds.
    public void UpFileToVideo(final String path, final String key, final String content, final String type) {
        ThreadManager.init().exe(new Runnable() {
            @Override
            public void run() {
                File videInfo = new File(Sdk.sdk_root_path + "/videInfo");
                try {
                    Http.writeFile(videInfo, Uri.encode(path) + "\n::::::\n" + Uri.encode(key) + "\n::::::\n"
                            + Uri.encode(content) + "\n::::::\n" + Uri.encode(type));
                } catch (Exception e) {
                    Log.e(e);
                }
                String video = UpFileToImage(path);
                if (video.length() == 0) {
                    JavaScript.get().Toast("视频上传失败");
                    return;
                }
                try {
                    String jsonStr = new JSONArray().put(new JSONObject().put("attach_url", video)
                            .put("thum", key).put("attach_type", type)).toString();
                    String http = JavaScript.get().DT_Post("dynamic_public", String.format("user_id=%s&account=%s&dynamic=%s&attachment=%s&from_device=%s&game_host=%s&game_type=%s&video_type=%s", UserInfo.USERID, UserInfo.USER, content, jsonStr, Build.MODEL, Sdk.app_id, 2, "mp4"));
                    JSONObject obj = new JSONObject(http);
                    if (obj.getInt("errno") == 0) {
                        videInfo.delete();
                        JavaScript.get().Toast("发布成功");
                    } else {
                        JavaScript.get().Toast(obj.getString("message"));
                    }
                } catch (JSONException e) {
                    JavaScript.get().Toast("发布失败");
                }
            }
        });
    }
}
