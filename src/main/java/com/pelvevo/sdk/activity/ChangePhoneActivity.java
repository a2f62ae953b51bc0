/*
 * Shows a screen that binds a new phone number or unbinds the current one, chosen by the "type"
 * intent extra, and posts each request to the SDK server on a worker thread. initView looks up
 * every view by resource name at runtime, so the layout must define those ids. One text watcher on
 * both fields turns the send-code and submit buttons on or off. Tapping send-code posts a request
 * and, on success, starts a once-per-second Handler countdown that keeps send-code disabled.
 * Submitting posts the entered code and closes the screen only when the server answers with code
 * 0.
 */
package com.pelvevo.sdk.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevo.sdk.JavaScript;
import com.pelvevo.sdk.utils.Http;
import com.pelvevo.sdk.utils.ItemView;
import com.pelvevo.sdk.utils.ThreadManager;

import org.json.JSONObject;

public class ChangePhoneActivity extends Activity implements View.OnClickListener {
    public static final int IS_SDK = 0;



    private int contentlayout;
    private JavaScript javaScript;
    private View titleBack;
    private TextView sendCodeTV;
    private TextView phone_sub;
    private ClipboardManager clipboardManager;
    private EditText phoneET;
    private EditText phoneCodeET;

    private int green_1234_5Draw;
    private int gray_1234_5Draw;

    private int bindType;//绑定手机为1 解绑手机为2
    private static final int BIND_PHONE = 1;
    private static final int UNBIND_PHONE = 2;
    /**
     * Countdown length in seconds; it becomes arg1 of the first countdown message and is shown on
     * the button before the first tick.
     */
    private int sendTime = 180;

    private static final int HANDLER_CODE = 1;
    /**
     * Each HANDLER_CODE message carries the seconds left in arg1. A tick decrements it and, while
     * it is still positive, posts a copy one second later, so the button reads 179S, 178S and so
     * on down to 1S. When arg1 reaches 0 the button is restored to green and clickable. Because
     * only one tick is queued at a time, hasMessages(HANDLER_CODE) stays true for the whole
     * countdown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_CODE) {
                msg.arg1--;
                if (msg.arg1 > 0) {
                    sendCodeTV.setText(msg.arg1 + "S");
                    if (sendCodeTV.isClickable()) {
                        sendCodeTV.setTextColor(0xff999999);
                        sendCodeTV.setBackgroundResource(gray_1234_5Draw);
                        sendCodeTV.setClickable(false);
                    }
                    // A copy is sent because the handled message is still in dispatch and is
                    // recycled by the Looper afterwards; the copy keeps the already-decremented
                    // arg1.
                    handler.sendMessageDelayed(Message.obtain(msg), 1000);
                } else {
                    sendCodeTV.setText("发送验证码");
                    sendCodeTV.setTextColor(0xff66ac33);
                    sendCodeTV.setBackgroundResource(green_1234_5Draw);
                    sendCodeTV.setClickable(true);
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        javaScript = new JavaScript(this);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // getIdentifier resolves drawables by name at runtime and returns 0 when no resource has
        // that name.
        green_1234_5Draw = getResources().getIdentifier("net1798_66ac33_1234_100_1", "drawable", getPackageName());
        gray_1234_5Draw = getResources().getIdentifier("net1798_999999_1234_100_1", "drawable", getPackageName());

        //从布局文件中获取名称为net1798_float_change_phone的布局
        contentlayout = getResources().getIdentifier("net1798_float_change_phone", "layout", getPackageName());
        setContentView(contentlayout);
        //初始化界面
        initView();
    }

    private void initView() {
        //标题返回键和标题名
        titleBack = findViewById(getResources().getIdentifier("net1798_float_setting_title_back", "id", getPackageName()));
        TextView titleCont = (TextView) findViewById(getResources().getIdentifier("net1798_float_setting_title_cont", "id", getPackageName()));
        TextView titleBtn = (TextView) findViewById(getResources().getIdentifier("net1798_float_setting_title_btn", "id", getPackageName()));
        titleBack.setOnClickListener(this);
        titleBtn.setVisibility(View.GONE);

        TextView phonePrompt = (TextView) findViewById(getResources().getIdentifier("net1798_float_phone_title_prompt", "id", getPackageName()));
        // The number and its listener are passed together to ItemView.SetTextClickTextViewDraw at
        // the end of this method; the listener copies the same number to the clipboard and
        // confirms with a toast.
        final String[] clickTexts = {"4001234567"};
        View.OnClickListener[] clickListeners = new View.OnClickListener[]{new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText("text", "4001234567"));
                toast("成功复制QQ号");
            }
        }};

        View phoneItem = findViewById(getResources().getIdentifier("net1798_float_change_phone_cont", "id", getPackageName()));
        View codeItem = findViewById(getResources().getIdentifier("net1798_float_change_phone_code", "id", getPackageName()));
        phone_sub = (TextView) findViewById(getResources().getIdentifier("net1798_float_change_phone_sub", "id", getPackageName()));

        phoneET = (EditText) phoneItem.findViewById(getResources().getIdentifier("net1798_input_item_cont", "id", getPackageName()));
        phoneCodeET = (EditText) codeItem.findViewById(getResources().getIdentifier("net1798_input_item_cont", "id", getPackageName()));
        sendCodeTV = (TextView) codeItem.findViewById(getResources().getIdentifier("net1798_input_item_send_code", "id", getPackageName()));
        ItemView.SetInputItemTitle(codeItem, "验证码", InputType.TYPE_CLASS_PHONE, false, true, getPackageName());

        final String type = getIntent().getStringExtra("type");
        // Unbind mode hides the phone field but fills it with an 11-character placeholder, so the
        // watcher's length check and checkPhoneCode both pass, and sendCodeFun posts this
        // placeholder as tel. Send-code starts enabled here because no keystroke has yet run
        // checkPhoneCode.
        if ("change".equals(type)) {
            bindType = UNBIND_PHONE;
            titleCont.setText("解绑手机");
            phoneET.setText("00000000000");
            phoneItem.setVisibility(View.GONE);
            sendCodeTV.setText("发送验证码");
            sendCodeTV.setTextColor(0xff66ac33);
            sendCodeTV.setBackgroundResource(green_1234_5Draw);
            sendCodeTV.setClickable(true);
            phone_sub.setText("解绑");
            phonePrompt.setText("[*]为了你的账户安全,需要验证手机\n[*]暂时只支持中国大陆手机号\n[*]更多问题请联系客服QQ:4001234567");
        } else {
            // In bind mode both buttons keep the look the layout gives them until the first
            // keystroke runs the watcher.
            bindType = BIND_PHONE;
            titleCont.setText("绑定手机");
            ItemView.SetInputItemTitle(phoneItem, "手机号", InputType.TYPE_CLASS_PHONE, false, false, getPackageName());
            phone_sub.setText("绑定");
            phonePrompt.setText("[*]暂时只支持中国大陆手机号\n[*]更多问题请联系客服QQ:4001234567");
        }

        ItemView.SetTextClickTextViewDraw(phonePrompt, getPackageName(), clickTexts, clickListeners);

        //输入框字符监听器
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both fields share this watcher, so editing either one updates both buttons.
                // Submit is clickable only with exactly 6 code characters and 11 phone characters;
                // a 10-digit phone with a 6-digit code stays gray. This phone length is untrimmed,
                // while checkPhoneCode trims.
                checkPhoneCode();
                if (phoneCodeET.length() == 6 && phoneET.length() == 11) {
                    phone_sub.setBackgroundResource(green_1234_5Draw);
                    phone_sub.setTextColor(0xff66ac33);
                    phone_sub.setClickable(true);
                } else {
                    phone_sub.setBackgroundResource(gray_1234_5Draw);
                    phone_sub.setTextColor(0xff999999);
                    phone_sub.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        phoneET.addTextChangedListener(textWatcher);
        phoneCodeET.addTextChangedListener(textWatcher);

        //按钮监听器
        phone_sub.setOnClickListener(this);
        sendCodeTV.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued countdown tick so the handler stops touching views after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Posts to the UI thread so worker threads can call it as well.
     */
    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fillView() {

    }

    /**
     * Enables send-code only when the trimmed phone text is exactly 11 characters long; 11 digits
     * with surrounding spaces still count. Skipping during a countdown keeps typing from
     * re-enabling the button before the countdown ends.
     */
    private void checkPhoneCode() {
        // A non-null tag would stop this method from changing the button; this class never sets
        // one, so only a running countdown stops the check.
        if (sendCodeTV.getTag() == null && !handler.hasMessages(HANDLER_CODE)) {
            if (phoneET.getText().toString().trim().length() == 11) {
                sendCodeTV.setBackgroundResource(green_1234_5Draw);
                sendCodeTV.setTextColor(0xff66ac33);
                sendCodeTV.setClickable(true);
            } else {
                sendCodeTV.setBackgroundResource(gray_1234_5Draw);
                sendCodeTV.setTextColor(0xff999999);
                sendCodeTV.setClickable(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleBack) {
            finish();
        } else if (v == sendCodeTV) {
            // "bin" and "rel" are the mod values the server expects for bind and unbind.
            if (bindType == BIND_PHONE) {
                sendCodeFun("bin");
            } else {
                sendCodeFun("rel");
            }
        } else if (v == phone_sub) {
            if (bindType == BIND_PHONE) {
                phoneSubFun("bin");
            } else {
                phoneSubFun("rel");
            }
        }
    }

    /**
     * Posts the trimmed code and mod to the verify action, on top of the base parameters built by
     * javaScript.JsonPar. A network error or a reply that is not JSON with an int code lands in
     * the catch and gets the same failure toast as a non-zero code. On success finish() is called
     * from this worker thread.
     */
    private void phoneSubFun(final String mod) {
        final String originStr = phoneCodeET.getText().toString().trim();
        ThreadManager.init().exe(new Runnable() {
            @Override
            public void run() {
                try {
                    String http = Http.http_post("https://api.portal.example/sdkapi.php", javaScript.JsonPar("verify_phone_code") + "&mod=" + mod + "&code=" + originStr);

                    JSONObject jsonObject = new JSONObject(http);
                    // getInt throws JSONException when "code" is missing or not a number, which
                    // the catch below reports as failure.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        if (bindType == BIND_PHONE) {
                            javaScript.Toast("绑定成功");
                        } else {
                            javaScript.Toast("解绑成功");
                        }
                        finish();
                    } else {
                        if (bindType == BIND_PHONE) {
                            javaScript.Toast("绑定失败");
                        } else {
                            javaScript.Toast("解绑失败");
                        }
                    }
                } catch (Exception e) {
                    if (bindType == BIND_PHONE) {
                        javaScript.Toast("绑定失败");
                    } else {
                        javaScript.Toast("解绑失败");
                    }
                }

            }
        });
    }

    /**
     * Posts the trimmed phone text and mode to the send action. On code 0 the button switches to
     * its disabled "180S" look on the UI thread, and the first tick is queued for one second
     * later; otherwise the server's info text is toasted. getString("info") runs before the code
     * check, so a reply without info ends in the generic send-error toast even when code is 0.
     */
    private void sendCodeFun(final String mode) {
        final String originStr = phoneET.getText().toString().trim();
        ThreadManager.init().exe(new Runnable() {
            @Override
            public void run() {
                try {
                    String http = Http.http_post("https://api.portal.example/sdkapi.php", javaScript.JsonPar("send_phone_code") + "&mod=" + mode + "&tel=" + originStr);
                    JSONObject jsonObject = new JSONObject(http);
                    int code = jsonObject.getInt("code");
                    String info = jsonObject.getString("info");
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendCodeTV.setText(sendTime + "S");
                                sendCodeTV.setTextColor(0xff999999);
                                sendCodeTV.setBackgroundResource(gray_1234_5Draw);
                                sendCodeTV.setClickable(false);
                            }
                        });

                        // obtainMessage puts sendTime into arg1, the count the handler decrements.
                        // Posting from this worker thread works because the handler was created on
                        // the main thread and runs there.
                        Message message = handler.obtainMessage(HANDLER_CODE, sendTime, 0);
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        javaScript.Toast(info);
                    }
                } catch (Exception e) {
                    javaScript.Toast("发送错误");
                }

            }
        });
    }
}
