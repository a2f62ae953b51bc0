/*
 * Real-name binding screen: the user types a name and an 18-digit ID number, which are checked
 * locally and then sent to the server on a worker thread. The reply's code is stored in Code, and
 * a handler message brings control back to the main thread, where back() toasts the outcome,
 * returns the code under result 123 and finishes. Closing the screen or pressing back first stores
 * an empty SdkUser in UserConfig. Layouts, views and drawables are looked up by name at runtime,
 * so the host app must ship resources with those names.
 */
package com.pelvevo.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.UserInfo;
import com.pelvevo.sdk.user.SdkUser;
import com.pelvevo.sdk.user.UserConfig;
import com.pelvevo.sdk.utils.ItemView;
import com.pelvevo.sdk.utils.JFConstants;
import com.pelvevo.sdk.utils.LimitInputTextWatcher;
import com.pelvevo.sdk.utils.ThreadManager;
import com.pelvevo.sdk.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class BindNameActivity extends Activity implements View.OnClickListener {

    private EditText nameET, numberET;
    private TextView sub, textCont;
    private View close;
    /**
     * Cleared in finish(); nothing in this class sets it to true.
     */
    public static boolean isShow = false;

    private int mNameLength;
    /**
     * Drawable ids resolved in onCreate, used as the submit button background in its enabled and
     * disabled states.
     */
    private int net1798_66ac33_1234_100_1_,
            net1798_ffffff_1234_10_1_;

    private UserConfig config;
    public static final int MSG_CODE = 1;

    /**
     * Server result code, -1 until a reply is parsed; back() treats only 0 as success. Written on
     * the worker thread and read on the main thread after the handler message.
     */
    public int Code = -1;

    /**
     * Puts the code in the result intent with request result 123 so the caller can read it in
     * onActivityResult.
     */
    private void back() {
        if (Code == 0) {
            toast("设置成功");
        } else {
            toast("设置失败");
        }
        Intent intent = new Intent();
        intent.putExtra("code", Code);
        setResult(123, intent);
        finish();
    }


    /**
     * Created while the activity is constructed on the main thread, so MSG_CODE from the worker is
     * handled on the UI thread, where back() may finish the activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE:
                    BindNameActivity.this.back();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == close) {
            SdkUser user = new SdkUser();
            new UserInfo();
            UserConfig userConfig = new UserConfig(getApplicationContext());
            userConfig.putUser(user);
            back();
        } else if (v == sub) {
            String name = nameET.getText().toString().trim();
            String nameNumber = numberET.getText().toString().trim();
            // The name must be at least two characters; a false Tool.IdCardNum result shows a
            // refusal toast, and a failed isValidate18Idcard check stops before any request is
            // sent.
            if (name.length() > 1) {
                if (!Tool.IdCardNum(nameNumber)) {
                    toast("未成年不可登录，快去学习！");
                } else {
                    if (!Tool.isValidate18Idcard(nameNumber)) {
                        toast("该身份证号码不存在");
                        return;
                    }
                    putDataThread(name, nameNumber);
                }
            } else {
                // With a name shorter than two characters, only an 18-character number gets a
                // toast; any other input makes the tap do nothing.
                if (nameNumber.length() == 18) {
                    toast("请输入正确的姓名");
                    return;
                }
            }
        }
    }

    /**
     * Sends userid, realname and idcard as JSON through req_Now and reads value.data.code from the
     * reply. On a JSONException Code keeps its earlier value and a failure toast shows, and
     * MSG_CODE is still sent afterwards so back() runs.
     */
    private void putDataThread(final String name, final String nameNumber) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("userid", config.getUser()._id);
                    body.put("realname", name);
                    body.put("idcard", nameNumber);
                    String rep = Sdk.getSdk().req_Now(JFConstants.REQ_OP_SET_USER_FCMINFO, body.toString());
                    JSONObject root = new JSONObject(rep);
                    JSONObject value = root.getJSONObject("value");
                    JSONObject data = value.getJSONObject("data");
                    Code = data.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("设置失败");
                }
                handler.sendEmptyMessage(MSG_CODE);
            }
        };
        // Runs on the ThreadManager pool because req_Now makes a network request, which must stay
        // off the main thread.
        ThreadManager.init().exe(runnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getResources().getIdentifier("net1798_name_number", "layout", getPackageName());
        net1798_66ac33_1234_100_1_ = getResources().getIdentifier("net1798_66ac33_1234_100_1_", "drawable", getPackageName());
        net1798_ffffff_1234_10_1_ = getResources().getIdentifier("net1798_ffffff_1234_10_1_", "drawable", getPackageName());
        setContentView(id);
        textCont = (TextView) findViewById(getResources().getIdentifier("text_content", "id", getPackageName()));
        nameET = (EditText) findViewById(getResources().getIdentifier("net1798_name", "id", getPackageName()));
        nameET.addTextChangedListener(new LimitInputTextWatcher(nameET) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mNameLength = s.length();
                // Submit becomes active only when the number passes both ID checks and the name is
                // non-empty.
                if (Tool.isValidate18Idcard(numberET.getText().toString().trim()) && nameET.getText().toString().trim().length() > 0 && Tool.IdentityNumber(numberET.getText().toString().trim())) {
                    sub.setClickable(true);
                    sub.setBackgroundResource(net1798_66ac33_1234_100_1_);
                    sub.setTextColor(0xff66AC33);
                } else {
                    sub.setClickable(false);
                    sub.setBackgroundResource(net1798_ffffff_1234_10_1_);
                    sub.setTextColor(Color.WHITE);
                }
            }
        });

        numberET = (EditText) findViewById(getResources().getIdentifier("net1798_namae_number", "id", getPackageName()));

        // The pattern matches any character other than digits, 'X', 'x' and '|'.
        numberET.addTextChangedListener(new LimitInputTextWatcher(numberET, "[^0-9|X|x]") {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the name watcher this one ignores the name, so submit may turn active
                // with an empty name; onClick rechecks the name length.
                if (Tool.isValidate18Idcard(numberET.getText().toString().trim()) && Tool.IdentityNumber(numberET.getText().toString().trim())) {
                    sub.setClickable(true);
                    sub.setBackgroundResource(net1798_66ac33_1234_100_1_);
                    sub.setTextColor(0xff66AC33);
                } else {
                    // Warns only at full length, so partial input while typing gives no toast.
                    if (numberET.getText().toString().trim().length() == 18)
                        toast("该身份证号码不存在");
                    sub.setClickable(false);
                    sub.setBackgroundResource(net1798_ffffff_1234_10_1_);
                    sub.setTextColor(Color.WHITE);
                }
            }
        });

        // Both watchers use sub, which is assigned here after they are attached; they run only on
        // later text changes.
        sub = (TextView) findViewById(getResources().getIdentifier("net1798_sub", "id", getPackageName()));
        close = findViewById(getResources().getIdentifier("net1798_close", "id", getPackageName()));
        sub.setOnClickListener(this);
        close.setOnClickListener(this);
        ItemView.TextViewDraw(textCont, getPackageName());
        config = new UserConfig(getBaseContext());
        // Must come after setOnClickListener, which makes the view clickable again; submit stays
        // inactive until a watcher enables it.
        sub.setClickable(false);
        length = getIntent().getIntExtra("length", 1);
    }

    private int length;

    /**
     * Resets the flag on every finish path, including the one through back().
     */
    @Override
    public void finish() {
        isShow = false;
        super.finish();
    }

    /**
     * Posts to the UI thread so the worker in putDataThread can also report errors.
     */
    private void toast(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                callToastShow(msg, Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Trims the text to 15 characters and inflates the custom toast layout found by name. For
     * example, a 20-character message shows only its first 15.
     */
    protected void callToastShow(String info, int toastLength) {
        if (info.length() > 15) {
            info = info.substring(0, 15);
        }
        String pkg = getPackageName();
        int toast_layout = getResources().getIdentifier("net1798_custom_toast", "layout", pkg);
        int toast_id_llToast = getResources().getIdentifier("llToast", "id", pkg);
        int toast_id_tvTextToast = getResources().getIdentifier("tvTextToast", "id", pkg);
        LayoutInflater inflater = getLayoutInflater();
        View custlay = inflater.inflate(toast_layout, (ViewGroup) findViewById(toast_id_llToast));
        TextView content = (TextView) custlay.findViewById(toast_id_tvTextToast);
        content.setText(info);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(toastLength);
        toast.setView(custlay);
        toast.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) stores an empty user and calls back();
        // super.onKeyDown still runs afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            SdkUser user = new SdkUser();
            new UserInfo();
            UserConfig userConfig = new UserConfig(getApplicationContext());
            userConfig.putUser(user);
            back();
        }
        return super.onKeyDown(keyCode, event);
    }
}
