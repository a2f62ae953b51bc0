/*
 * Exposes a bridge object whose @JavascriptInterface methods let page script reach the SDK: start
 * a payment, show toasts, copy text, build signed query strings, make HTTP calls, read user fields
 * or public static fields, and send broadcasts. Each constructor call stores the new instance in a
 * static field that get() returns, and get() creates one against the SDK's top activity when none
 * exists yet. The Runnable given at construction runs when the page calls Ready(), until clear()
 * drops it. Most methods go through Sdk.getSdk() and Sdk.app(), so the SDK must be set up before
 * the page calls them.
 */
package com.pelvevo.sdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.pelvevo.sdk.broadcast.ListenAppBroadcast;
import com.pelvevo.sdk.user.UserConfig;
import com.pelvevo.sdk.utils.Http;
import com.pelvevo.sdk.utils.Md5;
import com.pelvevo.sdk.view.MyAlert;

import java.lang.reflect.Field;

public class JavaScript {
    /**
     * Last constructed instance; every constructor call overwrites it.
     */
    private static JavaScript javaScript;

    /**
     * After this, Ready() from the page does nothing.
     */
    public void clear() {
        this.runnable = null;
    }

    public JavaScript(Activity activity) {
        this(activity, null);
    }

    public JavaScript(Activity activity, Runnable runnable) {
        this.runnable = runnable;
        javaScript = this;
    }

    private Runnable runnable;

    /**
     * Constructing an instance fills the static field as a side effect, which is why the result of
     * new is not assigned. Still returns null when no instance exists and the SDK is not set up.
     */
    public static JavaScript get() {
        if (javaScript == null && Sdk.getSdk() != null) {
            new JavaScript(Sdk.getSdk().topActivity);
        }
        return javaScript;
    }

    /**
     * Builds a unique order id from the prefix plus the millisecond clock and passes price and
     * REQ_ACTION to the SDK's pay call; the UserConfig created first is discarded.
     */
    @JavascriptInterface
    public void Pay(int price) {
        new UserConfig(Sdk.app().getBaseContext());
        Sdk.getSdk().pay("HBALANCE_" + System.currentTimeMillis(), price, REQ_ACTION, "SDKH币充值", "SDKH币充值");
    }

    /**
     * Action string handed to pay() as the request action for bridge payments.
     */
    public static final String REQ_ACTION = "com.pelvevo.sdk.JavaScript";

    @JavascriptInterface
    public void Ready() {
        if (runnable != null)
            runnable.run();

    }

    /**
     * Bridge calls arrive on a background thread, and a toast needs a looper thread, so off the
     * main thread the toast is posted to the top activity's UI thread.
     */
    @JavascriptInterface
    public void Toast(final String msg) {
        if (Looper.myLooper() != Looper.getMainLooper())
            Sdk.getSdk().topActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(Sdk.app().getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        else
            Toast.makeText(Sdk.app().getBaseContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void CopyClipBoard(String Code) {
        CopyClip("成功复制礼包码:", Code);

    }

    /**
     * Trims the code, puts it on the clipboard as plain text with the same string as label, then
     * toasts the message followed by the trimmed code. Below API 16 nothing is copied or shown.
     */
    private void CopyClip(String MSG, String Code) {
        Code = Code.trim();
        ClipboardManager myClipboard = (ClipboardManager) Sdk.app().getSystemService(Context.CLIPBOARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ClipData myClip = ClipData.newPlainText(Code, Code);
            myClipboard.setPrimaryClip(myClip);
            Toast(MSG + Code);
        }
    }

    /**
     * Signs with the lowercase MD5 of action, millisecond time, package, user id and token
     * concatenated in that order, so the server must rebuild the same string. Example: action "a",
     * time 1000, package "p", user id "7", token "t" hashes "a1000p7t".
     */
    @JavascriptInterface
    public String JsonPar(String _action) {
        String stime = "" + System.currentTimeMillis();
        String package_app = Sdk.app().getPackageName();
        String md5_str = _action + stime + package_app + UserInfo.USERID + UserInfo.TOKEN;
        String sign = Md5.exec(md5_str).toLowerCase();
        return "action=" + _action + "&stime=" + stime + "&user_id=" + UserInfo.USERID + "&token=" + UserInfo.TOKEN + "&package=" + package_app + "&sign=" + sign;
    }

    public void classRep(String className, String classMethod) {

    }

    /**
     * The alert's HTML message shows the support number, and its button copies that same number
     * through CopyClip.
     */
    @JavascriptInterface
    public void AlertCopyQQ() {
        final String QQ = "123456789";
        MyAlert.init2(Sdk.getSdk().topActivity, "net1798_alert_err", "订单异常，可联系客服进行处理；<br/>客服QQ：<font color=\"#6bdd03\"><u>" + QQ + "</u></font>", "复制客服QQ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyClip("客服QQ复制成功:", QQ);
            }
        });

    }

    /**
     * Returns the response body, or an empty string when Http.http_post throws; the exception is
     * only printed.
     */
    @JavascriptInterface
    public String HttpPost(String url, String message) {
        String out = "";
        try {
            out = Http.http_post(url, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Uses seconds rather than milliseconds: plat_key is the MD5 of plat, and sign is the MD5 of
     * plat + action + time + plat_key, both lowercased and appended to the URL with the fixed plat
     * id and name. Failures yield an empty string without logging.
     */
    @JavascriptInterface
    public String DT_Post(String action, String message) {
        long time = System.currentTimeMillis()/1000;
        String plat = "YOUR_PLAT_SECRET";
        String plat_key = Md5.exec(plat).toLowerCase();
        String sign = Md5.exec(plat + action + time + plat_key).toLowerCase();
        String url = "https://dtapi.example/index.php?action=" + action + "&time=" + time + "&plat_id=1&plat=demoplat" + "&plat_key=" + plat_key + "&sign=" + sign;
        String out = "";
        try {
            out = Http.http_post(url, message);
        } catch (Exception e) {
        }
        return out;
     }

    @JavascriptInterface
    public String HttpPost(String message) {
        return HttpPost("https://sdk.example/sdkapi.php", message);
    }

    @JavascriptInterface
    public void Main(Runnable runnable) {
        Sdk.getSdk().topActivity.runOnUiThread(runnable);
    }

    @JavascriptInterface
    public String HttpGet(String message) {
        return HttpGet("https://sdk.example/sdkapi.php", message);
    }

    /**
     * The message is appended unchanged after '?', so it should already be a query string such as
     * the output of JsonPar.
     */
    @JavascriptInterface
    public String HttpGet(String url, String message) {
        String out = "";
        try {
            out = Http.http_get(url + "?" + message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    @JavascriptInterface
    public void CommentRep(String js_method, String js_type) {
        classRep(js_method, js_type);
    }

    @JavascriptInterface
    public String GetUNick() {
        return UserInfo.NICK;
    }

    @JavascriptInterface
    public String GetUUser() {
        return UserInfo.USER;
    }

    @JavascriptInterface
    public String GetUUserId() {
        return UserInfo.USERID;
    }

    @JavascriptInterface
    public String GetUUid() {
        return UserInfo.UID;
    }

    /**
     * Exposes the static flag kept by ListenAppBroadcast.
     */
    @JavascriptInterface
    public boolean GetAppState() {
        return ListenAppBroadcast.AppReq;
    }

    /**
     * Sends an implicit broadcast with a fixed action, carrying name as extra "type" and st as
     * extra "data".
     */
    @JavascriptInterface
    public void SendBroder(String name, String st) {
        Intent intent = new Intent("com.pelvevo.q5w.game.app.receiver.SdkBroadcast");
        intent.putExtra("type", name);
        intent.putExtra("data", st);
        Sdk.getSdk().topActivity.sendBroadcast(intent);
    }

    /**
     * Finds the class by full name and its public field through getField, then reads it with the
     * Class object as target, which Field.get ignores for static fields. Returns String.valueOf of
     * the value ("null" for null), or "undefine" when the class or field is missing or access
     * fails.
     */
    @JavascriptInterface
    public String GetSdkStaticValue(String className, String name) {
        String val = "undefine";
        try {
            Class cls = Class.forName(className);
            //获取单个字段
            Field field = cls.getField(name);
            field.setAccessible(true);
            Object obt = field.get(cls);
            try {
                val = String.valueOf(obt);
            } catch (Exception e) {
                val = "type is not String";
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return val;
    }
}
