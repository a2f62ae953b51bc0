/*
 * Runs the app's startup chain and then hosts the game engine: it shows a splash and an agreement
 * overlay, starts the login SDK, and opens a permissions screen whose result opens the login
 * screen. A successful login stores the user id and token on JSBridge, then a background thread
 * fetches the profile through an encrypted POST. The update check runs next, and then the engine
 * starts. Each step's result comes back through onActivityResult or a callback. The request codes
 * (4000, REQUEST_CODE and AR_CHECK_UPDATE) decide which step runs next.
 */
package demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.muzai.mzlxj.jufeng.R;
import com.pelvevo.sdk.RetCode;
import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.UserInfo;
import com.pelvevo.sdk.activity.LoginActivity;
import com.pelvevo.sdk.activity.PermissionsActivity;
import com.pelvevo.sdk.user.SdkUser;
import com.pelvevo.sdk.utils.JFConstants;

import java.io.IOException;
import java.io.InputStream;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    SdkBroadcastReceiver receiver;
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;
    /**
     * Becomes true only at the end of initEngine; the lifecycle methods check it because mPlugin
     * stays null until then.
     */
    boolean isLoad = false;
    boolean isExit = false;
    FrameLayout mainview;
    private static final int REQUEST_CODE = 1000;
    /**
     * Set by checkLogin on a successful login and read by the background profile request in
     * requestAndIntent.
     */
    int userid;


    /**
     * Agreement overlay: hidden by the cancel text and shown again, on top of everything, by the
     * floating button added in initEngine.
     */
    LinearLayout safe_lay;
    TextView cancel, agree_content;

    public static SplashDialog mSplashDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置全屏
        Window window = getWindow();
        // Android only accepts requestFeature before content is set, so this comes before
        // setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Gives JSBridge a reference to this activity.
        JSBridge.mMainActivity = this;

        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();

        mainview = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.main_blank_layout, null);
        setContentView(mainview);

        safe_lay = (LinearLayout) findViewById(R.id.safe_lay);
        cancel = (TextView) findViewById(com.pelvevo.sdk.R.id.cancel);
        agree_content = (TextView) findViewById(R.id.agree_content);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                safe_lay.setVisibility(View.GONE);
            }
        });
        // Builds two clickable links in one text block; each span is placed by the offset of its
        // opening bracket.
        SpannableStringBuilder style = new SpannableStringBuilder();

        //设置文字
        style.append("《用户服务协议》\n《隐私政策》");

        //设置部分文字点击事件
        int index = "《用户服务协议》\n《隐私政策》".indexOf("《");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(MainActivity.this, RegistAgreeActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //设置文字的颜色
                ds.setColor(Color.parseColor("#00BFFF"));
                //去掉下划线
                ds.setUnderlineText(false);
            }
        };
        // Span 0 to 8 covers the eight characters of the first bracketed title, from the first
        // bracket through its closing bracket.
        style.setSpan(clickableSpan, index, index + 8, 0);

        int index1 = "《用户服务协议》\n《隐私政策》".lastIndexOf("《");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //设置文字的颜色
                ds.setColor(Color.parseColor("#00BFFF"));
                //去掉下划线
                ds.setUnderlineText(false);
            }
        };
        // The second bracket sits at 9 (8 title characters plus the newline), so 9 to 15 covers
        // the six-character second title.
        style.setSpan(clickableSpan1, index1, index1 + 6, 0);

        // Without LinkMovementMethod the ClickableSpans would draw but not respond to taps.
        agree_content.setMovementMethod(LinkMovementMethod.getInstance());
        agree_content.setText(style, TextView.BufferType.SPANNABLE);

        // Login starts at once, while the splash and the agreement overlay are still on screen.
        startLogin();
    }

    /**
     * Request code for the network settings screen; when that screen returns, onActivityResult
     * runs the update check again.
     */
    public static final int AR_CHECK_UPDATE = 1;

    /**
     * Sets up the SDK and the receiver, then starts the permission screen with request code 4000;
     * onActivityResult opens login only when that screen returns result 4000.
     */
    public void startLogin() {
        PermissionUtils.isGrantExternalRW(this, 1);
        Sdk.init(getApplication());//SDK初始化
        new Sdk(this);//SDK入口
        receiver = new SdkBroadcastReceiver();
        IntentFilter filter = new IntentFilter(SDK_PAYEND_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        // Registered here and unregistered in onDestroy, so each onCreate pairs with one
        // onDestroy.
        registerReceiver(receiver, filter);

        //初始化成功后运行权限界面, 其结果再打开登录界面
        startActivityForResult(new Intent(MainActivity.this, PermissionsActivity.class), 4000);
    }

    /**
     * Last step of the startup chain, reached only through the update callback with value 1. The
     * runtime proxy is set before game_plugin_init, and the game view is added before the floating
     * button so the button draws above it.
     */
    public void initEngine() {

        mProxy = new RuntimeProxy(this);
        mPlugin = new GameEngine(this);
        mPlugin.game_plugin_set_runtime_proxy(mProxy);

        mPlugin.game_plugin_set_option("localize", "true");
        mPlugin.game_plugin_set_option("gameUrl", "http://stand.alone.version/index.js");

        mPlugin.game_plugin_init(3);
        View gameView = mPlugin.game_plugin_get_view();
        // The game view is added after safe_lay, so it covers the overlay; the button below calls
        // bringChildToFront before showing it.
        mainview.addView(gameView);

        //添加悬浮框
        ImageView floatView = new ImageView(this);
        // A 100 by 100 pixel button, vertically centred at the left edge because the gravity sets
        // no horizontal flag.
        FrameLayout.LayoutParams floatViewParams = new FrameLayout.LayoutParams(100, 100);
        floatViewParams.gravity = Gravity.CENTER_VERTICAL;
        floatView.setLayoutParams(floatViewParams);
        floatView.setBackgroundResource(com.pelvevo.sdk.R.drawable.net1798_float_big_center);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainview.bringChildToFront(safe_lay);
                safe_lay.setVisibility(View.VISIBLE);
            }
        });
        mainview.addView(floatView);

        isLoad = true;
    }

    /**
     * Returns true without querying the system when the config turns network checking off;
     * otherwise it needs an active network that is both available and connected.
     */
    public boolean isOpenNetwork(Context context) {
        if (!config.GetInstance().m_bCheckNetwork)
            return true;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager.getActiveNetworkInfo() != null)
            return connManager.getActiveNetworkInfo().isAvailable() &&
                    connManager.getActiveNetworkInfo().isConnected();
        else {
            return false;
        }
    }

    /**
     * Asks the user to open network settings. "Yes" starts the settings screen with requestCode,
     * so onActivityResult can retry. "No" closes the activity. Touching outside does not dismiss
     * the dialog.
     */
    public void settingNetwork(final Context context, final int requestCode) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = null;
                    // Build.VERSION.SDK is the API level as a string; above 10 the settings action
                    // is used, below that an explicit settings component.
                    if (Integer.valueOf(android.os.Build.VERSION.SDK) > 10) {
                        intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                    }

                    ((Activity) context).startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
                ((Activity) context).finish();

            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    // 检查是否需要更新
    public void checkApkUpdate(final Context context, final ValueCallback<Integer> callback) {
        // Without a network nothing is checked; the settings dialog runs instead and the check
        // repeats when it returns.
        if (isOpenNetwork(context)) {
            final String strNoUpdate = "0";
            // An IsHandleUpdateAPK value of "0", or no value at all, skips the updater and reports
            // 1 at once, so the engine starts.
            if (!strNoUpdate.equals(config.GetInstance().getProperty("IsHandleUpdateAPK", strNoUpdate))) {
                Log.e(strNoUpdate, "==============Java流程 checkApkUpdate");
                new AutoUpdateAPK(context, new ValueCallback<Integer>() {
                    public void onReceiveValue(Integer ret) {
                        Log.e("", ">>>>>>>>>>>>>>>>>>");
                        callback.onReceiveValue(ret);
                    }
                });
            } else {
                Log.e(strNoUpdate, "==============Java流程 checkApkUpdate 不许要自己管理update");
                callback.onReceiveValue(1);
            }
        } else {
            settingNetwork(context, AR_CHECK_UPDATE);
        }
    }

    /**
     * Loads assets/config.ini into the shared config before checking, so isOpenNetwork and the
     * IsHandleUpdateAPK lookup see its values. A result of 1 starts the engine and any other value
     * finishes the activity.
     */
    public void checkApkUpdate(final Context context) {
        InputStream is = this.getClass().getResourceAsStream("/assets/config.ini");
        config.GetInstance().init(is);
        final ValueCallback<Integer> callback = new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer integer) {
                if (integer == 1) {
                    initEngine();
                } else {
                    finish();
                }
            }
        };
        checkApkUpdate(context, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is matched against every branch below, because the request codes 1, 1000 and
        // 4000 are handled independently.
        Log.e("LZW", "requestCode" + requestCode + "resultCode" + resultCode);
        switch (requestCode) {
            case AR_CHECK_UPDATE:
                checkApkUpdate(this);
                break;
            default:
                break;
        }
        // Only the login screen's RESULT_CODE carries the bundle; its inner code is passed to
        // checkLogin.
        if (requestCode == REQUEST_CODE && resultCode == LoginActivity.RESULT_CODE) {
            //获取登录成功后的UserActivity.Result_Code
            Bundle resultBundle = data.getBundleExtra(JFConstants.UserActivity_Result_BUNDLE);
            int resultCode2 = resultBundle.getInt(JFConstants.UserActivity_Result_Code);
            checkLogin(resultCode2);
        } else if (requestCode == REQUEST_CODE && resultCode == 0) {
            finish();
        }

        // Only a 4000 result from the permission screen continues to login; any other result
        // leaves the activity waiting.
        if (requestCode == 4000 && resultCode == 4000) {
            Log.i("MainActivity", "onActivityResult: " + data.getIntExtra(JFConstants.START_CODE, 0));
            Intent gotoLoginIntent = new Intent(MainActivity.this, LoginActivity.class);
            startActivityForResult(gotoLoginIntent, REQUEST_CODE);
        }
    }

    /**
     * Forwarded to the engine only after initEngine has created it.
     */
    protected void onPause() {
        super.onPause();
        if (isLoad)
            mPlugin.game_plugin_onPause();
    }

    protected void onResume() {
        super.onResume();
        if (isLoad)
            mPlugin.game_plugin_onResume();
    }

    /**
     * Unregisters the receiver registered in startLogin before tearing down the engine.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        if (isLoad)
            mPlugin.game_plugin_onDestory();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Listens for SDK_PAYEND_ACTION with the highest priority; a matching broadcast currently
     * triggers no action.
     */
    class SdkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SDK_PAYEND_ACTION.equals(action)) {
            }
        }
    }

    public static final String SDK_PAYEND_ACTION = "com.pelvevo.sdk.test_pay";

    /**
     * 检查登录结果
     */
    private void checkLogin(int resultCode) {
        if (RetCode.login_succeed.getCode() == resultCode) {//登录成功
            SdkUser user = Sdk.getSdk().getUser();
            Log.e("MainActivity", "id:" + user._id);
            Log.e("MainActivity", "name:" + user.name);
            Log.e("MainActivity", "nick:" + UserInfo.NICK);
            Log.e("MainActivity", "onActivityResult:登录成功");

            // The id and token must be stored before requestAndIntent, which reads them for the
            // request body.
            userid = user._id;
            JSBridge.userid = user._id;
            JSBridge.token = UserInfo.TOKEN;

            requestAndIntent();

        } else if (RetCode.login_error.getCode() == resultCode) {//登录失败
            Log.e("MainActivity", "onActivityResult:登录失败");
        } else if (RetCode.visitor_succeed.getCode() == resultCode) {//游客登录成功
            Log.e("MainActivity", "onActivityResult:游客登录成功");
        } else if (RetCode.visitor_error.getCode() == resultCode) {//游客登录失败
            Log.e("MainActivity", "onActivityResult:游客登录失败");
        } else if (RetCode.register_succeed.getCode() == resultCode) {//注册成功
            Log.e("MainActivity", "onActivityResult:注册成功");
        } else if (RetCode.register_error.getCode() == resultCode) {//注册失败
            Log.e("MainActivity", "onActivityResult:注册失败");
        } else if (RetCode.start_game.getCode() == resultCode) {
            Log.e("MainActivity", "onActivityResult:开始游戏");
        } else if (RetCode.end_error.getCode() == resultCode) {
            Log.e("MainActivity", "onActivityResult:失败");
        }
    }

    /**
     * Runs the blocking HTTP call on a new thread and posts the update check back to the UI
     * thread. Success fills nick, sex and account from the decrypted data object. A non-zero code,
     * an empty response, or any parse or field error falls back to a default nick and sex "0".
     * Either way the chain goes on.
     */
    private void requestAndIntent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = encryptionPost("User", "getUserInfo", "user_id=" + userid);
                try {
                    JSONObject jon = new JSONObject(json);
                    if (jon.getInt("code") == 0) {
                        String ret_data = jon.getString("data");
                        // getString on a nested object returns its JSON text, so it is parsed
                        // again here.
                        JSONObject data = new JSONObject(ret_data);

                        String nick = data.getString("nick");
                        String idcard = data.getString("idcard");
                        String account = data.getString("account");

                        JSBridge.nick = nick;
                        JSBridge.sex = getSex(idcard);
                        JSBridge.account = account;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkApkUpdate(MainActivity.this);
                            }
                        });
                    } else {
                        throw new JSONException(jon.optString("msg"));
                    }
                } catch (Exception e) {
                    JSBridge.nick = "社区玩家";
                    JSBridge.sex = "0";

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkApkUpdate(MainActivity.this);
                        }
                    });
                }


            }
        }).start();

    }

    /**
     * Reads the second-to-last character of the id number and returns "0" when it is even, "1"
     * when odd; an empty or null id gives "1". Example: an id ending in "31" gives 3 % 2 = 1, so
     * "1".
     */
    public String getSex(String idcard) {
        if (TextUtils.isEmpty(idcard)) {
            return "1";
        }
        //身份证的倒数第二位为性别,奇数为男性,偶数为女性
        int sex = Integer.valueOf(idcard.substring(idcard.length() - 2, idcard.length() - 1)) % 2;
        if (sex == 0) {
            return "0";
        } else {
            return "1";
        }
    }

    /**
     * Sends a GET with the user id in the query string on a background thread and only logs the
     * response body.
     */
    private void OkHttpGet(String userid) {
        String url = "https://api.gamehost.example/appclient/app_getinfo.php?sign=GetUserInfo&userid=" + userid + "&mystr=YOUR_MYSTR&key=YOUR_KEY&channel=demo_demo";
        Log.d("MainActivity", "run: " + url);

        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();

        final Call call = client.newCall(request);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = call.execute();
                    String result = response.body().string();
                    Log.d("MainActivity", "run: " + result);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * One shared client for every encrypted POST.
     */
    private static OkHttpClient mBuild = new OkHttpClient().newBuilder().build();

    // 此方法使用的接口加密, 得到的都是解密后的
    private String encryptionPost(String baseClass, String baseFuc, String param) {
        // 对post请求参数加密
        String decryptString = "";
        try {
            // 发起post请求: post的请求参数是被加密的
            decryptString = OkHttpPost("https://api.gamehost.example/appclient/entrance.php?c=" + baseClass + "&a=" + baseFuc,
                    "{\"data\":\"" + AESUtils.encryptParam(param) + "\", \"token\":\"" + UserInfo.TOKEN + "\"}");
            Log.e("MainActivity", "https://api.gamehost.example/appclient/entrance.php?c=" + baseClass + "&a=" + baseFuc + param + "{\"data\":\"" + AESUtils.encryptParam(param) + "\"}");
        } catch (Exception e) {
            return "";
        }

        // 返回数据的data字段是加密的, 要先解密
        try {
            JSONObject decryptJsonObj = new JSONObject(decryptString);
            if ("1".equals(decryptJsonObj.getString("is_encryption"))) {
                // 解密
                String orginString = AESUtils.decryptParam(decryptJsonObj.getString("data"));
                // 将解密后的参数字符串, 转换成json, 作为新的data字段
                JSONObject jsonObject = new JSONObject();
                // Each pair splits at its first "=" only, so values may contain "="; a piece
                // without "=" becomes an empty value. Example: "nick=Tom&idcard=&sign=ab" becomes
                // {"nick":"Tom","idcard":""}.
                String[] orginStringObj = orginString.split("&");
                for (String param2 : orginStringObj) {
                    String[] tempParam = param2.split("=", 2);
                    if (tempParam.length <= 2) {
                        if (tempParam.length == 2) {
                            jsonObject.put(tempParam[0], tempParam[1]);
                        } else if (tempParam.length == 1) {
                            jsonObject.put(tempParam[0], "");
                        }
                    }
                    // Removes any "sign" key, so it never reaches the new data object whichever
                    // position it had.
                    jsonObject.remove("sign");
                }
                // reset data
                decryptJsonObj.put("data", jsonObject);

                // The returned text now holds plain JSON data, which callers read with
                // getString("data") and parse again.
                decryptString = decryptJsonObj.toString();
            }
            decryptJsonObj.getString("token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("MainActivity", "加密接口数据返回 - 已处理: " + decryptString);
        return decryptString;
    }

    /**
     * Blocks until the response arrives, so it must run off the main thread; the body is sent with
     * a text/html content type and returned as a string.
     */
    private String OkHttpPost(String postUrl, String json) throws IOException {
        RequestBody body = RequestBody.create(
                MediaType.parse("text/html; charset=UTF-8"), json);
        Request request = new Request.Builder()
                .url(postUrl)
                .post(body)
                .build();
        Response response = mBuild.newCall(request).execute();
        String result = response.body().string();
        return result;
    }
}
