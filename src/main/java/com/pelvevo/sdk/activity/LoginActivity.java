package com.pelvevo.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevo.sdk.RetCode;
import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.UserInfo;
import com.pelvevo.sdk.broadcast.ListenAppBroadcast;
import com.pelvevo.sdk.core.service;
import com.pelvevo.sdk.user.SdkUser;
import com.pelvevo.sdk.user.UserConfig;
import com.pelvevo.sdk.utils.JFConstants;
import com.pelvevo.sdk.utils.Log;
import com.pelvevo.sdk.utils.Md5;
import com.pelvevo.sdk.utils.ThreadManager;
import com.pelvevo.sdk.utils.Tool;
import com.pelvevo.sdk.view.MyAlert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private static boolean isShowActivity;

    public static boolean isShowActivity() {
        return isShowActivity;
    }

    public static final int IS_SDK = 0;
    public static final int RESULT_CODE = 1500;
    private static final int LOGIN_CODE_REQ = 3;
    private static final int USED_APP_LOGIN = 2;

    private View checkUsedUser;
    private View checkUsedPhone;
    private View moreLogin;

    private TextView sendCode;

    private TextView userTitle;
    private EditText username;
    private View usernameClean;

    private TextView passTitle;
    private EditText userpass;
    private ImageView pwdState;

    private View buttonReqPass;
    private View buttonGoregist;
    private ImageView passRemember;
    private View passRememberClick;
    private TextView buttonLogin;

    private View net1798Support;

    private int writeLine3Draw, unRememberDraw, rememberDraw, green_1234_1000Draw, gray_1234_1000Draw;
    private boolean isShowPass;

    private int codeTime = 3 * 60;

    private static final int HANDLER_COUNTDOWN = 1;
    private static final int START_FLOAT_SERVER = 4;
    private static final int LOGIN = 5;

    private static final int SHOWTYPE_ACCOUNT = 1;
    private static final int SHOWTYPE_PHONE = 2;
    private int showType = SHOWTYPE_ACCOUNT;

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case HANDLER_COUNTDOWN:
                    msg.arg1--;
                    if (msg.arg1 < 0) {
                        sendCode.setBackgroundResource(green_1234_1000Draw);
                        sendCode.setClickable(true);
                        sendCode.setText("发送验证码");
                    } else {
                        sendCode.setText(msg.arg1 + "S");
                        sendMessageDelayed(Message.obtain(msg), 1000);
                    }
                    break;
                case USED_APP_LOGIN:
                    if (!ListenAppBroadcast.AppReq) {
                        toast("请保证我去玩App正在运行 在进行操作");
                    }
                    break;
                case START_FLOAT_SERVER:
                    startService(new Intent(LoginActivity.this, service.class));
                    break;
                case LOGIN:
                     returnCodeNext();
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkCode(context);
        }
    };

    private void checkCode(Context context) {
        String code = "";
        long date_max = 0;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://sms/inbox");
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            while (cursor.moveToNext()) {
                long date_sms;
                String body = cursor.getString(cursor.getColumnIndex("body"));
                if (body.indexOf("飓风网络") != -1) {
                    date_sms = cursor.getLong(cursor.getColumnIndex("date"));
                    if (date_max <= date_sms) {
                        Matcher matcher = Pattern.compile("[0-9]{6}").matcher(body);//正则表达式，验证是否为6位的数字
                        if (matcher.find()) {
                            code = matcher.group();//如果有就获取验证码
                            date_max = date_sms;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        if ((date_max == 0) || (System.currentTimeMillis() - date_max >= 1000 * codeTime) || showType != SHOWTYPE_PHONE) {
            return;
        }
        userpass.setText(code);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getIdentifier("net1798_login", "layout"));
        registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        checkUsedUser = findViewById(getIdentifier("net1798_check_used_user", "id"));
        checkUsedPhone = findViewById(getIdentifier("net1798_check_used_phone", "id"));
        moreLogin = findViewById(getIdentifier("more_login", "id"));

        userTitle = (TextView) findViewById(getIdentifier("user_title", "id"));
        username = (EditText) findViewById(getIdentifier("username", "id"));
        usernameClean = findViewById(getIdentifier("username_clean", "id"));

        passTitle = (TextView) findViewById(getIdentifier("pass_title", "id"));
        userpass = (EditText) findViewById(getIdentifier("userpass", "id"));
        sendCode = (TextView) findViewById(getIdentifier("send_code", "id"));
        pwdState = (ImageView) findViewById(getIdentifier("pwd_state", "id"));

        buttonReqPass = findViewById(getIdentifier("button_req_pass", "id"));
        buttonGoregist = findViewById(getIdentifier("button_goregist", "id"));
        passRememberClick = findViewById(getIdentifier("pass_remember_click", "id"));
        net1798Support = findViewById(getIdentifier("net1798_support", "id"));
        buttonLogin = (TextView) findViewById(getIdentifier("button_login", "id"));
        passRemember = (ImageView) findViewById(getIdentifier("pass_remember", "id"));

        checkUsedUser.setOnClickListener(this);
        checkUsedPhone.setOnClickListener(this);
        moreLogin.setOnClickListener(this);
        usernameClean.setOnClickListener(this);
        sendCode.setOnClickListener(this);
        pwdState.setOnClickListener(this);
        buttonReqPass.setOnClickListener(this);
        buttonGoregist.setOnClickListener(this);
        buttonLogin.setOnClickListener(this);
        passRememberClick.setOnClickListener(this);
        net1798Support.setOnClickListener(this);

        writeLine3Draw = getIdentifier("net1798_write_line_3", "drawable");
        unRememberDraw = getIdentifier("net1798_pass_un_remember", "drawable");
        rememberDraw = getIdentifier("net1798_pass_remember", "drawable");
        green_1234_1000Draw = getIdentifier("net1798_green_1234_1000", "drawable");
        gray_1234_1000Draw = getIdentifier("net1798_gray_1234_1000", "drawable");

        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    usernameClean.setVisibility(View.VISIBLE);
                } else {
                    usernameClean.setVisibility(View.GONE);
                }
                switch (showType) {
                    case SHOWTYPE_ACCOUNT:
                        if (s.length() > 19)
                            username.setText(s.subSequence(0, 19));
                        break;
                    case SHOWTYPE_PHONE:
                        if (s.length() > 11)
                            username.setText(s.subSequence(0, 11));

                        if (s.length() >= 11 && !handler.hasMessages(HANDLER_COUNTDOWN)) {
                            sendCode.setBackgroundResource(green_1234_1000Draw);
                            sendCode.setClickable(true);
                        } else {
                            sendCode.setBackgroundResource(gray_1234_1000Draw);
                            sendCode.setClickable(false);
                        }
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        userpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    isShowPass = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ThreadManager.init().exe(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> map = getLoginInfoMap();
                //登陆配置初始化 可以在这里读配置
                if (autoLogin(map)) {
                    //登录成功
                    returnCode(RetCode.login_succeed.getCode());
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            username.setText(map.get(JFConstants.ACCOUNT_NAME));
                            //读取是否记住密码
                            if ("0".equals(map.get(JFConstants.ACCOUNT_REMEMBER))) {
                                isShowPass = true;
                                passRemember.setImageResource(unRememberDraw);
                            } else {
                                isShowPass = false;
                                userpass.setText(map.get(JFConstants.ACCOUNT_INPUT_PWD));
                                passRemember.setImageResource(rememberDraw);
                            }
                        }
                    });
                }
            }
        });
    }

    @NonNull
    private Map<String, String> getLoginInfoMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(JFConstants.AUTO_LOGIN, JFConstants.NO);
        map.put(JFConstants.ACCOUNT_NAME, "");
        map.put(JFConstants.ACCOUNT_PWD, "");
        map.put(JFConstants.ACCOUNT_REMEMBER, "0");
        map.put(JFConstants.ACCOUNT_PHONE, "");
        map.put(JFConstants.ACCOUNT_INPUT_PWD, "");
        Tool.ReadSetting(map);
        return map;
    }

    private void getLoginInfoMap(Map<String, String> map) {
        Tool.ReadSetting(map);
    }

    private void setLoginInfoMap(Map<String, String> map) {
        Tool.SaveSetting(map);
    }

    private boolean autoLogin(Map<String, String> map) {

        if (JFConstants.YES.equals(map.get(JFConstants.AUTO_LOGIN))) {
            toast("自动登录中");
            String name = map.get(JFConstants.ACCOUNT_NAME);
            JSONObject jsonObject = new JSONObject();

            if (!TextUtils.isEmpty(name)) {
                try {
                    jsonObject.put("user", name);
                    jsonObject.put("pass", map.get(JFConstants.ACCOUNT_PWD));
                    String sb = Sdk.getSdk().req_Now(JFConstants.REQ_OP_USER_LOGIN, jsonObject.toString());
                    JSONObject jsonObjectR = new JSONObject(sb);
                    jsonObjectR = jsonObjectR.getJSONObject("value");
                    jsonObjectR = jsonObjectR.getJSONObject("data");
                    if (jsonObjectR.getBoolean("rst")) {
                        setUserConfigData(jsonObjectR, false);
                        LoginMap.put(JFConstants.ACCOUNT_NAME, map.get(JFConstants.ACCOUNT_NAME));
                        LoginMap.put(JFConstants.ACCOUNT_PWD, map.get(JFConstants.ACCOUNT_PWD));
                        return true;
                    }
                } catch (JSONException e) {
                    Log.e(e);
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        handler.removeMessages(HANDLER_COUNTDOWN);
    }

    private int getIdentifier(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }


    //手机快捷另登
    private void phoneReq(String phone, String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("telnum", phone);
            jsonObject.put("code", code);
        } catch (JSONException e) {

        }
        String s = Sdk.getSdk().req_Now("quick_login", jsonObject.toString());
        try {
            JSONObject jsonObjectR = new JSONObject(s);
            jsonObjectR = jsonObjectR.getJSONObject("value");
            jsonObjectR = jsonObjectR.getJSONObject("data");
            if (jsonObjectR.getBoolean("rst")) {
                setUserConfigData(jsonObjectR, false);
                returnCode(RetCode.login_succeed.getCode());
            } else {
                toast("手机号未绑定,请注册后再登录");
            }
        } catch (JSONException e) {
            toast("登录失败");
        }
    }

    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callToastShow(text, Toast.LENGTH_SHORT);
            }
        });
    }

    protected void callToastShow(String text, int duration) {
        String text15;
        if (text.length() > 15) {
            text15 = text.substring(0, 15);
        } else {
            text15 = text;
        }
        String packageName = getPackageName();
        int toastId = getResources().getIdentifier("net1798_custom_toast", "layout", packageName);
        int llToastId = getResources().getIdentifier("llToast", "id", packageName);
        int tvTextToastId = getResources().getIdentifier("tvTextToast", "id", packageName);


        View view = getLayoutInflater().inflate(toastId, (ViewGroup) findViewById(llToastId));
        TextView tvToast = (TextView) view.findViewById(tvTextToastId);
        tvToast.setText(text15);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }

    //常规账号密码登录验证
    private void loginFun(String user, String pass, boolean isStored) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", user);
            jsonObject.put("pass", pass);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String s = Sdk.getSdk().req_Now(JFConstants.REQ_OP_USER_LOGIN, jsonObject.toString());
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject jsonObjectR = new JSONObject(s);
                jsonObjectR = jsonObjectR.getJSONObject("value");
                jsonObjectR = jsonObjectR.getJSONObject("data");
                if (jsonObjectR.getBoolean("rst")) {
                    setUserConfigData(jsonObjectR, false);

                    if (isStored) {
                        //保存账号密码
                        LoginMap.put(JFConstants.ACCOUNT_NAME, user);
                        LoginMap.put(JFConstants.ACCOUNT_PWD, pass);
                    }
                    returnCode(RetCode.login_succeed.getCode());
                } else {
                    toast("用户名或密码错误");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                toast("登录错误");
            }
        } else {
            toast("网络连接错误");
        }
    }

    //第三方登录
    private void threeLoginFun(String user, String ltoken, String userid, String request, boolean isStored) {
        if (!TextUtils.isEmpty(request)) {
            try {
                JSONObject jsonObjectR = new JSONObject(request);
                jsonObjectR = jsonObjectR.getJSONObject("value");
                jsonObjectR = jsonObjectR.getJSONObject("data");
                if (jsonObjectR.getBoolean("rst")) {
                    setUserConfigData(jsonObjectR, false);
                    returnCode(RetCode.login_succeed.getCode());
                } else {
                    toast("登录过期");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                toast("登录错误");
            }
        } else {
            toast("网络连接错误");
        }
    }

    @Override
    public void onClick(View v) {

        if (checkUsedUser == v && showType != SHOWTYPE_ACCOUNT) {
            showUserLogin();
        } else if (checkUsedPhone == v && showType != SHOWTYPE_PHONE) {
            showPhoneLogin();
        } else if (v == moreLogin) {
            Intent intent = new Intent();
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setClassName("com.pelvevo.q5w.game.app", "com.pelvevo.q5w.game.app.activity.AuthorizedLogin");
            try {
                startActivityForResult(intent, USED_APP_LOGIN);
            } catch (Exception e) {
                e.printStackTrace();
                toast("请安装我去玩游戏盒");
            }
        } else if (usernameClean == v) {
            username.setText("");
            userpass.setText("");
        } else if (sendCode == v) {

            sendCode.setClickable(false);
            sendCode.setBackgroundResource(gray_1234_1000Draw);
            ThreadManager.init().exe(new Runnable() {
                @Override
                public void run() {
                    sendPhoneCode();
                }
            });

        } else if (pwdState == v) {
            if (isShowPass) {
                Object tag = v.getTag();
                if (tag != null && !((Boolean) tag)) {
                    v.setTag(true);
                    pwdState.setImageResource(getResources().getIdentifier("net1798_login_pwd_hidden", "drawable", getPackageName()));
                    userpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    v.setTag(false);
                    userpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdState.setImageResource(getResources().getIdentifier("net1798_login_pwd_show", "drawable", getPackageName()));
                }
            } else {
                toast("历史密码不可显示");
            }

        } else if (buttonReqPass == v) {
            startActivity(new Intent(this, PwdReqActivity.class));
        } else if (net1798Support == v) {
            startActivity(new Intent(this, ShowServiceActivity.class));
        } else if (passRememberClick == v) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(JFConstants.ACCOUNT_REMEMBER, "0");
            getLoginInfoMap(map);
            if ("0".equals(map.get(JFConstants.ACCOUNT_REMEMBER))) {
                map.put(JFConstants.ACCOUNT_REMEMBER, "1");
                passRemember.setImageResource(rememberDraw);

            } else {
                map.put(JFConstants.ACCOUNT_REMEMBER, "0");
                passRemember.setImageResource(unRememberDraw);
            }
            setLoginInfoMap(map);
        } else if (buttonGoregist == v) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivityForResult(intent, 100);
        } else if (buttonLogin == v) {
            if (showType == SHOWTYPE_ACCOUNT) {
                if (username.getText().length() == 0) {
                    toast("用户名不能为空");
                    return;
                }

                if (userpass.getText().length() < 6) {
                    toast("登录失败");
                    return;
                }
                v.setClickable(false);

                Map<String, String> map = new HashMap<String, String>();
                map.put(JFConstants.ACCOUNT_REMEMBER, "0");
                getLoginInfoMap(map);
                if (!"0".equals(map.get(JFConstants.ACCOUNT_REMEMBER))) {
                    LoginMap.put(JFConstants.ACCOUNT_INPUT_PWD, userpass.getText().toString());
                } else {
                    LoginMap.put(JFConstants.ACCOUNT_INPUT_PWD, "");
                }

                ThreadManager.init().exe(new Runnable() {
                    @Override
                    public void run() {
                        loginFun(username.getText().toString(), Md5.exec(userpass.getText().toString()).toLowerCase(), true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buttonLogin.setClickable(true);
                            }
                        });

                    }
                });

            } else if (showType == SHOWTYPE_PHONE) {
                if (username.getText().length() != 11) {
                    toast("手机号错误");
                    return;
                }

                if (userpass.getText().length() != 6) {
                    toast("验证码错误");
                    return;
                }

                if (sendCode.isClickable()) {
                    toast("验证码超时");
                    return;
                }

                buttonLogin.setClickable(false);
                LoginMap.put(JFConstants.ACCOUNT_PHONE, username.getText().toString());
                ThreadManager.init().exe(new Runnable() {
                    @Override
                    public void run() {
                        phoneReq(username.getText().toString(), userpass.getText().toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buttonLogin.setClickable(true);
                            }
                        });
                    }
                });
            }
        }

    }

    private void sendPhoneCode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("telnum", username.getText().toString());
            //login 验证码 类型固定为1
            jsonObject.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String s = Sdk.getSdk().req_Now("get_verify_code", jsonObject.toString());
        try {
            JSONObject jsonObjectR = new JSONObject(s);
            jsonObjectR = jsonObjectR.getJSONObject("value");
            jsonObjectR = jsonObjectR.getJSONObject("data");
            final int rst = jsonObjectR.getInt("code");
            int codeTime = 0;
            if (rst == 3) {
                codeTime = LoginActivity.this.codeTime;
            } else if (rst == 2) {
                codeTime = jsonObjectR.getInt("time");
            } else if (rst == 1) {
                toast("请输入正确的手机号");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendCode.setBackgroundResource(green_1234_1000Draw);
                        sendCode.setClickable(true);
                    }
                });
                return;
            } else {
                toast("发送失败");
            }
            final int codeTime2 = codeTime;
            final int isReg = jsonObjectR.getInt("bang");
            //(bang: 0表示未注册,1表示已注册）
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (codeTime2 == 0) {
                        sendCode.setBackgroundResource(green_1234_1000Draw);
                        sendCode.setClickable(true);
                    } else {
                        handler.removeMessages(HANDLER_COUNTDOWN);
                        sendCode.setText(codeTime2 + "S");
                        Message msg = Message.obtain(handler, HANDLER_COUNTDOWN, codeTime2, 1);
                        handler.sendMessageDelayed(msg, 1000);
                        if (sendCode.isClickable()) {
                            sendCode.setBackgroundResource(gray_1234_1000Draw);
                            sendCode.setClickable(false);
                        }
                    }
                }
            });

            if (isReg == 0) {
                Intent intent = new Intent(getBaseContext(), RegisterActivity.class);
                intent.putExtra("phone", username.getText().toString());
                startActivityForResult(intent, 100);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            toast("请求失败");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendCode.setBackgroundResource(green_1234_1000Draw);
                    sendCode.setClickable(true);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowActivity = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowActivity = false;
    }

    private void showPhoneLogin() {
        showType = SHOWTYPE_PHONE;
        handler.removeCallbacksAndMessages(null);
        checkUsedPhone.setBackgroundResource(writeLine3Draw);
        checkUsedUser.setBackgroundResource(android.R.color.transparent);
        moreLogin.setVisibility(View.GONE);
        userTitle.setText("手机号");
        username.setInputType(InputType.TYPE_CLASS_PHONE);

        passTitle.setText("验证码");
        userpass.setInputType(InputType.TYPE_CLASS_NUMBER);
        userpass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        usernameClean.setVisibility(View.GONE);
        sendCode.setVisibility(View.VISIBLE);
        pwdState.setVisibility(View.GONE);
        passRememberClick.setVisibility(View.GONE);

        Map<String, String> map = getLoginInfoMap();
        String phone = map.get(JFConstants.ACCOUNT_PHONE);
        username.setText(phone);
        userpass.setText("");
        sendCode.setText("发送验证码");
        if (!TextUtils.isEmpty(phone)) {
            sendCode.setBackgroundResource(green_1234_1000Draw);
            sendCode.setClickable(true);
        } else {
            sendCode.setBackgroundResource(gray_1234_1000Draw);
            sendCode.setClickable(false);
        }
    }

    private void showUserLogin() {
        showType = SHOWTYPE_ACCOUNT;
        checkUsedPhone.setBackgroundResource(android.R.color.transparent);
        checkUsedUser.setBackgroundResource(writeLine3Draw);
        moreLogin.setVisibility(View.VISIBLE);
        userTitle.setText("账号");
        username.setHint("用户名/手机号");
        username.setInputType(InputType.TYPE_CLASS_TEXT);
        passTitle.setText("密码");
        userpass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        userpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        usernameClean.setVisibility(View.GONE);
        sendCode.setVisibility(View.GONE);
        pwdState.setVisibility(View.VISIBLE);
        pwdState.setTag(true);
        pwdState.setImageResource(getResources().getIdentifier("net1798_login_pwd_hidden", "drawable", getPackageName()));
        passRememberClick.setVisibility(View.VISIBLE);


        Map<String, String> map = getLoginInfoMap();
        username.setText(map.get(JFConstants.ACCOUNT_NAME));
        //初始化为是否记住密码
        if (!"0".equals(map.get(JFConstants.ACCOUNT_REMEMBER))) {
            //记住密码
            isShowPass = false;
            userpass.setText(map.get(JFConstants.ACCOUNT_INPUT_PWD));
        } else {
            isShowPass = true;
            userpass.setText("");
        }
    }

    private Map<String, String> LoginMap = new HashMap<String, String>();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回回来的登录数据
        if (requestCode == USED_APP_LOGIN && resultCode == 2494) {
            if (data == null) {
                return;
            }

            if (data.getIntExtra("code", -1) != 0) {
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        JSONObject jsonObject = new JSONObject();
                        if ("account".equals(data.getStringExtra("login_type"))) {
                            jsonObject.put("user", data.getStringExtra("account"));
                            jsonObject.put("pass", data.getStringExtra("mystr"));
                            jsonObject.put("userid", data.getStringExtra("userid"));
                            if (data.getStringExtra("mystr").contains("_")) {
                                //第3方登陆
                                threeLoginFun(data.getStringExtra("account"), data.getStringExtra("ltoken"), data.getStringExtra("userid"), data.getStringExtra("request"), false);
                            } else
                                //否则为普通登录
                                loginFun(data.getStringExtra("account"), data.getStringExtra("mystr"), false);
                        }
                    } catch (JSONException e) {

                    }
                }
            }).start();

        } else if (requestCode == 100 && resultCode == 100 && data != null) {
            String s = data.getStringExtra("data");
            try {
                JSONObject jsonObjectR = new JSONObject(s);
                if (jsonObjectR.getBoolean("rst")) {
                    setUserConfigData(jsonObjectR, false);
                    returnCode(RetCode.login_succeed.getCode(), false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestCode == 111 && resultCode == 123 && data != null) {
            int code = data.getIntExtra("code", -1);
            if (code == 0) {
                returnCode(RetCode.login_succeed.getCode(), true);
            } else {
                returnCode(RetCode.login_error.getCode(), false);
            }
        }
    }


    private void setUserConfigData(JSONObject jsonObjectR, boolean isVisitor) throws JSONException {
        SdkUser sdkUser = new SdkUser(jsonObjectR.getInt("userid"), jsonObjectR.getString("user"), true, isVisitor);
        UserInfo.RST = jsonObjectR.getBoolean("rst");
        UserInfo.TOKEN = jsonObjectR.getString("token");
        UserInfo.USERID = jsonObjectR.getString("userid");
        UserInfo.UID = jsonObjectR.getString("uid");
        UserInfo.USER = jsonObjectR.getString("user");
        UserInfo.NICK = jsonObjectR.optString("nick");
        UserConfig userConfig = new UserConfig(getApplicationContext());
        userConfig.putUser(sdkUser);
    }

    private void returnCode(int code, boolean isCheck) {
        if (Sdk.EasyToReturn) {
            if (code == RetCode.login_succeed.getCode() || code == RetCode.visitor_succeed.getCode()
                    || code == RetCode.register_succeed.getCode() || code == RetCode.start_game.getCode()) {
                code = RetCode.login_succeed.getCode();
            } else {
                code = RetCode.login_error.getCode();
            }
        }

        // 登录失败
        if (code == RetCode.login_error.getCode()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(JFConstants.UserActivity_Result_Code, code);
            intent.putExtra(JFConstants.UserActivity_Result_BUNDLE, bundle);
            setResult(RESULT_CODE, intent);
            Intent intent2 = new Intent(JFConstants.BROAD_REQ_LOGIN_STATE);
            intent2.putExtra(JFConstants.UserActivity_Result_Code, code);
            sendBroadcast(intent2);
            finish();
            return;
        }
        if (isCheck && (code == RetCode.login_succeed.getCode() || code == RetCode.start_game.getCode() || code == RetCode.register_succeed.getCode())) {
            handler.sendEmptyMessage(START_FLOAT_SERVER);
        }
        if (code == RetCode.login_succeed.getCode()) {
            Tool.SaveSetting(LoginMap);
        }
        prepareThread();
    }

    private void returnCodeNext() {
        if (TextUtils.isEmpty(UserInfo.IDCARD) || TextUtils.isEmpty(UserInfo.NAME)) {
            BindNameActivity.isShow = true;
            Intent intent = new Intent(this, BindNameActivity.class);
            startActivityForResult(intent, 111);
        } else {
            final int code = RetCode.login_succeed.getCode();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(JFConstants.UserActivity_Result_Code, code);
            intent.putExtra(JFConstants.UserActivity_Result_BUNDLE, bundle);
            setResult(RESULT_CODE, intent);
            Intent intent2 = new Intent(JFConstants.BROAD_REQ_LOGIN_STATE);
            intent2.putExtra(JFConstants.UserActivity_Result_Code, code);
            sendBroadcast(intent2);

            toast("登录成功");

            try {
                FileReader frdClip = new FileReader(Sdk.sdk_root_path + "/videInfo");
                BufferedReader brdClip = new BufferedReader(frdClip);
                StringBuffer temp = new StringBuffer();
                String thisLine = brdClip.readLine();
                while (null != thisLine) {
                    if ("::::::".equals(thisLine)) {
                        temp.append("\u0003\u0003");
                    } else
                        temp.append(Uri.decode(thisLine));
                    thisLine = brdClip.readLine();
                }
                brdClip.close();
                final String[] split = temp.toString().split("\u0003\u0003");
                if (split.length == 4 && service.pthis != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyAlert.init(LoginActivity.this, "net1798_alert_push_req", "\"陛下\"前次退朝未及时给\"朝臣们\"发布亲身示范，请\"陛下\"批示是否发布", "即刻发布", "取消发布",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            service.pthis.UpFileToVideo(split[0], split[1], split[2], split[3]);
                                            finish();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new File(Sdk.sdk_root_path + "/videInfo").delete();
                                            finish();
                                        }
                                    });
                        }
                    });
                    return;
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            finish();
        }
    }

    private void prepareThread() {
        ThreadManager.init().exe(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userid", UserInfo.USERID);
                    String s = Sdk.getSdk().req_Now(JFConstants.REQ_OP_USER_FCMINFO, jsonObject.toString());
                    jsonObject = new JSONObject(s).getJSONObject("value").getJSONObject("data");
                    UserInfo.NAME = jsonObject.getString("realname");
                    UserInfo.IDCARD = jsonObject.getString("idcard");

                    if (!TextUtils.isEmpty(UserInfo.IDCARD)) {
                        UserInfo.AGE = jsonObject.getInt("age");
                        UserInfo.checkToken();
                    }
                    handler.sendEmptyMessage(LOGIN);
                } catch (JSONException e) {
                    Log.p("Login obtain FCM error");
                    returnCode(RetCode.login_error.getCode(), false);
                }
            }
        });
    }

    private void returnCode(int code) {
        returnCode(code, true);
    }

}
