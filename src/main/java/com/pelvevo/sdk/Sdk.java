/*
 * Static entry point of the SDK. init stores the Application and its app_id manifest value.
 * Building an Sdk with an activity makes that instance the one getSdk returns. getUser reads the
 * stored user through a UserConfig built on the stored application. pay posts an order through
 * req_Now on a ThreadManager worker and reports the outcome by broadcast, so init must have run
 * before pay or getUser touch myApplication.
 */
package com.pelvevo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelvevo.sdk.user.SdkUser;
import com.pelvevo.sdk.user.UserConfig;
import com.pelvevo.sdk.utils.Http;
import com.pelvevo.sdk.utils.JFConstants;
import com.pelvevo.sdk.utils.Log;
import com.pelvevo.sdk.utils.SdkSetting;
import com.pelvevo.sdk.utils.ThreadManager;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Sdk {
    public static Application myApplication;
    public static String sdk_root_path;
    public static String app_id = "";
    public static boolean EasyToReturn = false;
    private static Sdk sdk;

    public Activity topActivity;

    public Sdk(Activity activity) {
        topActivity = activity;
        // The last instance constructed replaces any earlier one; getSdk returns null until an Sdk
        // has been built.
        sdk = this;
    }

    // Keeps the application and reads the app_id meta-data of its manifest.
    public static void init(Application application) {
        myApplication = application;
        try {
            // A manifest without any meta-data makes metaData null, so the call throws, is logged,
            // and app_id stays "". A bundle lacking the app_id key gives the text "null", because
            // String.valueOf receives a null object.
            app_id = String.valueOf(application.getPackageManager().getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA).metaData.get("app_id"));
        } catch (Exception e) {
            Log.e(e);
        }
    }

    public static Application app() {
        return myApplication;
    }

    public static Sdk getSdk() {
        return sdk;
    }

    public SdkUser getUser() {
        return new UserConfig(myApplication).getUser();
    }

    // Synchronous request to the SDK API; the reply body, or "" on failure.
    public String req_Now(String op, String data) {
        try {
            // Only data is URL-encoded; op goes into the form body as given, so it must not
            // contain & or =.
            return Http.http_post(SdkSetting.REQ_API, "op=" + op + "&data=" + URLEncoder.encode(data, "UTF-8"));
        } catch (Exception e) {
            return "";
        }
    }

    // Sends the order in the background, then broadcasts reqAction with its order and state.
    public void pay(final String order, final int price, final String reqAction, final String name, final String desc) {
        ThreadManager.init().exe(new Runnable() {
            @Override
            public void run() {
                // State starts as NO, so anything other than value.data.rst being true keeps it.
                // That includes "" from a failed req_Now, which makes new JSONObject throw.
                String state = JFConstants.NO;
                try {
                    JSONObject json = new JSONObject().put("order", order).put("price", price)
                            .put("name", name).put("desc", desc).put("userid", UserInfo.USERID);
                    String reply = req_Now(JFConstants.METHOD_PAY, json.toString());
                    if (new JSONObject(reply).getJSONObject("value").getJSONObject("data").getBoolean("rst")) {
                        state = JFConstants.YES;
                    }
                } catch (JSONException e) {
                    Log.e(e);
                }
                // The broadcast goes out after the request whatever its result, carrying the
                // caller's order so the receiver can match it.
                Intent intent = new Intent(reqAction);
                intent.putExtra("order", order);
                intent.putExtra("state", state);
                myApplication.sendBroadcast(intent);
            }
        });
    }
}
