/*
 * A started service that draws a 100-by-100 pixel overlay button opening the settings screen, plus
 * helpers that classify the network and send files to SdkSetting.RequestUrl_DT. onCreate records
 * the running instance in pthis, and onDestroy removes the button before clearing pthis. Uploads
 * read UserInfo.USERID and TOKEN at call time, so they need a logged-in user. UpFileToVideo runs
 * the save, upload and publish chain on a ThreadManager worker and reports each outcome as a toast
 * through JavaScript.get().
 */
package com.pelvevo.sdk.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelvevo.sdk.JavaScript;
import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.UserInfo;
import com.pelvevo.sdk.activity.SettingActivity;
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

// The SDK's float server, started after login: shows the float button that opens the settings,
// and uploads and publishes the user's media.
public class service extends Service {
    public static service pthis;
    private ImageView floatView;

    @Override
    public void onCreate() {
        super.onCreate();
        pthis = this;
        // Without overlay permission on API 23 and later, onCreate returns early. floatView stays
        // null, so closeFloat does nothing, while pthis is still set.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            return;
        }
        floatView = new ImageView(this);
        // The drawable is looked up by name at run time. getIdentifier gives 0 when the app has no
        // such drawable, which leaves the button without a background.
        floatView.setBackgroundResource(getResources().getIdentifier("net1798_float_big_center", "drawable", getPackageName()));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A Service context has no task, so FLAG_ACTIVITY_NEW_TASK is required to start an
                // activity. setPackage limits resolution of the action to this app.
                startActivity(new Intent(SettingActivity.Req_Action).setPackage(getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        // API 26 and later only accept TYPE_APPLICATION_OVERLAY for app overlays, so older levels
        // use TYPE_PHONE. FLAG_NOT_FOCUSABLE keeps key input going to the window behind.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(100, 100,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(floatView, params);
    }

    // Removes the float button for the rest of this run; the service goes on.
    public void closeFloat() {
        if (floatView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(floatView);
            // Nulling the field makes a later call, such as the one in onDestroy, skip removeView.
            // WindowManager throws for a view that is no longer attached.
            floatView = null;
        }
    }

    @Override
    public void onDestroy() {
        closeFloat();
        // Cleared after the button is gone, so code reading pthis sees null once the service is
        // destroyed.
        pthis = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started; a bindService client receives no interface.
        return null;
    }

    // Puts the active network's kind in Config.net_type: "", "WIFI", or the APN upper-cased for mobile.
    public static void net_type() {
        if (Sdk.myApplication == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) Sdk.myApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no connection, which leaves type as "".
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
            // A reply that is not JSON, or has no key field, throws JSONException and maps to "".
            return new JSONObject(reply).getString("key");
        } catch (JSONException e) {
            return "";
        }
    }

    public String UpFileToImage(String path) {
        try {
            // An IOException from reading the file gives "" without attempting an upload.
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
                    // Each value is URI-encoded, which escapes newlines and colons. This keeps the
                    // four values separable by the "\n::::::\n" delimiter.
                    Http.writeFile(videInfo, Uri.encode(path) + "\n::::::\n" + Uri.encode(key) + "\n::::::\n"
                            + Uri.encode(content) + "\n::::::\n" + Uri.encode(type));
                } catch (Exception e) {
                    // A failed save is only logged; the upload still proceeds.
                    Log.e(e);
                }
                String video = UpFileToImage(path);
                // An empty key means the upload failed. The method returns before publishing, so
                // videInfo is kept.
                if (video.length() == 0) {
                    JavaScript.get().Toast("视频上传失败");
                    return;
                }
                try {
                    // Attachment is a one-element JSON array. It holds the uploaded file's key as
                    // attach_url, the key argument as thum, and type as attach_type, and is
                    // URI-encoded into the form below.
                    String jsonStr = new JSONArray().put(new JSONObject().put("attach_url", video)
                            .put("thum", key).put("attach_type", type)).toString();
                    // game_type is fixed at 2 and video_type at mp4, and the game host is
                    // Sdk.app_id as read by Sdk.init.
                    String http = JavaScript.get().DT_Post("dynamic_public", String.format("user_id=%s&account=%s&dynamic=%s&attachment=%s&from_device=%s&game_host=%s&game_type=%s&video_type=%s", UserInfo.USERID, UserInfo.USER, Uri.encode(content), Uri.encode(jsonStr), Build.MODEL, Sdk.app_id, 2, "mp4"));
                    JSONObject obj = new JSONObject(http);
                    if (obj.getInt("errno") == 0) {
                        videInfo.delete();
                        JavaScript.get().Toast("发布成功");
                    } else {
                        // A non-zero errno shows the server's message, and videInfo stays on disk.
                        JavaScript.get().Toast(obj.getString("message"));
                    }
                } catch (JSONException e) {
                    // Reached for a reply that is not JSON, or that lacks errno, or a failure
                    // without a message field.
                    JavaScript.get().Toast("发布失败");
                }
            }
        });
    }
}
