/*
 * Drives a registration screen with two modes: a username with a password typed twice, or a phone
 * number with an SMS code. The showType flag decides which fields are shown, how input is limited
 * and which request the main button sends; all views and drawables are looked up by resource name
 * at runtime. Sending a code starts a countdown run by a Handler, and the send button's enabled
 * state doubles as the "code still valid" check before phone submission. An SMS broadcast receiver
 * scans the inbox to fill in the code. Each request builds a JSON body, passes it to req_Now and
 * reads value.data; success returns that data with result code 100 and closes, and failures show a
 * short custom toast.
 */
package com.pelvevo.sdk.activity;

import android.annotation.SuppressLint;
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
import android.text.Editable;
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

import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.UserInfo;
import com.pelvevo.sdk.utils.JFConstants;
import com.pelvevo.sdk.utils.LimitInputTextWatcher;
import com.pelvevo.sdk.utils.Log;
import com.pelvevo.sdk.utils.Md5;
import com.pelvevo.sdk.utils.ThreadManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	public static final int IS_SDK=0;

	/**
	 * Values stored in showType: ACCOUNT (1) is the starting mode, and PHONE (2) is set only by
	 * showViewPhone.
	 */
	private static final int SHOWTYPE_PHONE=2;
	private static final int SHOWTYPE_ACCOUNT=1;
	/**
	 * Runs checkCode on each SMS_RECEIVED broadcast while registered, that is, between onCreate
	 * and onDestroy.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			checkCode(context);
		}
	};
	private View support;
	private View check_used_user;
	private View check_used_phone;
	private TextView user_title;
	private EditText username;
	private View username_clean;
	private TextView pass_title;
	private EditText userpass;
	private TextView send_code;
	private View pass_req_cont;
	private ImageView pwd_state;
	private ImageView pwd_req_state;
	private TextView userpass_req_title;
	private EditText userpass_req;
	private TextView button_regist_new;
	private TextView button_regist_old;
	private View button_goregist;

	/**
	 * Drawable ids resolved by name in onCreate; they stay 0 until then, so the handler and click
	 * code depend on onCreate having run.
	 */
	private int writeLine3Draw;
	private int green_1234_1000Draw;
	private int gray_1234_1000Draw;
	/**
	 * Message what-code for countdown ticks; arg1 of each tick carries the seconds left.
	 */
	private static final int HANDLER_COUNTDOWN =1;
	/**
	 * Seconds a code counts as valid: it is the countdown start value and, in checkCode, the age
	 * limit of an accepted SMS (180 * 1000 = 180000 ms).
	 */
	private int codeTime=180;
	private int showType=SHOWTYPE_ACCOUNT;
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_COUNTDOWN:
				// The count lives in the message, not a field: each tick decrements arg1 and posts
				// a copy one second later. Starting at 180, ticks show 179S down to 0S, and the
				// tick that reaches -1 re-enables the button about 181 seconds after the start.
				msg.arg1--;
				if (msg.arg1<0) {
					send_code.setBackgroundResource(green_1234_1000Draw);
					send_code.setEnabled(true);
					send_code.setText("发送验证码");
				}else{
					send_code.setText(msg.arg1+"S");
					sendMessageDelayed(Message.obtain(msg), 1000);
					// Only the first tick that finds the button still enabled greys and disables
					// it; later ticks just update the text.
					if (send_code.isEnabled()) {
						send_code.setBackgroundResource(gray_1234_1000Draw);
						send_code.setEnabled(false);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// 在收件箱中查找最新的含六位验证码的短信
	private void checkCode(Context context) {
		// Among inbox rows whose body contains the fixed marker string, the newest date wins (ties
		// go to the later row). The code is the first run of six digits, so a body with "1234567"
		// yields "123456".
		String code="";
		long smsTime=0;
		Cursor c=null;
		try {
			Uri inboxUri = Uri.parse("content://sms/inbox");
			c = context.getContentResolver().query(inboxUri, null, null, null, null);
			while (c.moveToNext()) {
				int index_Body = c.getColumnIndex("body"); // 短信正文的索引值
				int index_Date = c.getColumnIndex("date");
				String body = c.getString(index_Body);
				if(-1!=body.indexOf("飓风网络")){
					long vaDate=c.getLong(index_Date);
					if(smsTime<=vaDate){
						Matcher m = Pattern.compile("[0-9]{6}").matcher(body);
						if (m.find()) {
							code=m.group();
							smsTime=vaDate;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c!=null) c.close();
		}
		// smsTime 0 means no row matched; otherwise the match must be dated within the last
		// codeTime seconds. The code goes into userpass only in phone mode, where that field holds
		// the verification code.
		if (smsTime!=0&&smsTime>(System.currentTimeMillis()-1000*codeTime)) {
			if (showType==SHOWTYPE_PHONE) {
				userpass.setText(code);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getIdentifier("net1798_register", "layout"));
		// Unregistered in onDestroy; if the inbox query fails, the exception is caught inside
		// checkCode and nothing is filled in.
		registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		support=findViewById(getIdentifier("net1798_support", "id"));
		check_used_user=findViewById(getIdentifier("net1798_check_used_user","id"));
		check_used_phone=findViewById(getIdentifier("net1798_check_used_phone","id"));
		user_title=(TextView)findViewById(getIdentifier("user_title","id"));
		username=(EditText)findViewById(getIdentifier("username", "id"));
		username_clean=findViewById(getIdentifier("username_clean","id"));
		pass_title=(TextView)findViewById(getIdentifier("pass_title","id"));
		userpass=(EditText)findViewById(getIdentifier("userpass","id"));
		send_code=(TextView)findViewById(getIdentifier("send_code","id"));
		pass_req_cont=findViewById(getIdentifier("pass_req_cont","id"));
		pwd_state=(ImageView)findViewById(getIdentifier("pwd_state","id"));
		pwd_req_state=(ImageView)findViewById(getIdentifier("pwd_req_state","id"));
		userpass_req_title=(TextView)findViewById(getIdentifier("userpass_req_title","id"));
		userpass_req=(EditText)findViewById(getIdentifier("userpass_req","id"));
		button_regist_new=(TextView)findViewById(getIdentifier("button_regist_new", "id"));
		button_regist_old=(TextView)findViewById(getIdentifier("button_regist_old", "id"));
		button_goregist=findViewById(getIdentifier("button_goregist","id"));

		// Every clickable view shares onClick, which dispatches by comparing the view reference.
		support.setOnClickListener(this);
		check_used_user.setOnClickListener(this);
		check_used_phone.setOnClickListener(this);
		username_clean.setOnClickListener(this);
		send_code.setOnClickListener(this);
		pwd_state.setOnClickListener(this);
		pwd_req_state.setOnClickListener(this);
		button_regist_new.setOnClickListener(this);
		button_regist_old.setOnClickListener(this);
		button_goregist.setOnClickListener(this);

		// Sets UserInfo.ISLOGIN to false each time this screen is created.
		UserInfo.ISLOGIN=false;

		writeLine3Draw=getIdentifier("net1798_write_line_3", "drawable");
		green_1234_1000Draw=getIdentifier("net1798_green_1234_1000", "drawable");
		gray_1234_1000Draw=getIdentifier("net1798_gray_1234_1000", "drawable");
		// The pattern goes to LimitInputTextWatcher; the overrides add length limits and
		// clear-button visibility, then defer to it.
		username.addTextChangedListener(new LimitInputTextWatcher(username, "[^a-z|0-9|_]") {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				super.beforeTextChanged(s, start, count, after);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0) {
					username_clean.setVisibility(View.VISIBLE);
				}else{
					username_clean.setVisibility(View.GONE);
				}

				// Account names are capped at 19 characters and phone numbers at 11, by writing
				// back the shortened text. In phone mode the send button's background and
				// clickability follow whether 11 characters are present.
				if (showType==SHOWTYPE_ACCOUNT&&s.length()>19) {
					username.setText(s.subSequence(0, 19));
				}else if(showType==SHOWTYPE_PHONE){
					if (s.length()>11) {
						username.setText(s.subSequence(0, 11));
					}
					if (s.length()>=11) {
						send_code.setBackgroundResource(green_1234_1000Draw);
						send_code.setClickable(true);
					}else{
						send_code.setBackgroundResource(gray_1234_1000Draw);
						send_code.setClickable(false);
					}
				}
				super.onTextChanged(s, start, before, count);
			}
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
			}
		});
		userpass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				s.length();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		userpass_req.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				s.length();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// A phone extra opens the screen in phone mode with the countdown already running, as if a
		// code was just sent. showViewPhone must run first, because it clears username and removes
		// pending handler messages; a prefill or countdown set up before it would be lost.
		String phone=getIntent().getStringExtra("phone");
		if (!TextUtils.isEmpty(phone)) {
			showViewPhone();
			username.setText(phone);
			button_regist_old.setText("注册");
			send_code.setText(codeTime+"S");
			Message temp=Message.obtain(handler, HANDLER_COUNTDOWN, codeTime, 1);
			handler.sendMessageDelayed(temp, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregister the receiver and drop pending ticks so no countdown message touches views
		// after destruction.
		unregisterReceiver(receiver);
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Looks a resource up by name in this app's package; Resources.getIdentifier returns 0 for an
	 * unknown name.
	 */
	private int getIdentifier(String lab,String type){
		return getResources().getIdentifier(lab, type, getPackageName());
	}

	@Override
	public void onClick(View v) {
		if (v==support) {
			startActivity(new Intent(this, ShowServiceActivity.class));
		}else if (v==check_used_user) {
			// Switching back to account mode clears the fields, restores the confirm row and
			// reapplies each eye icon's saved visibility.
			if (showType==SHOWTYPE_PHONE) {
				showType=SHOWTYPE_ACCOUNT;
				check_used_user.setBackgroundResource(writeLine3Draw);
				check_used_phone.setBackgroundResource(android.R.color.transparent);
				user_title.setText("账号");
				username.setHint("用户名");
				username.setText("");
				username.setInputType(InputType.TYPE_CLASS_TEXT);
				pass_title.setText("密码");
				userpass.setText("");

				pwd_state.setVisibility(View.VISIBLE);
				// Tag encoding shared with the eye-icon click branches: null or true means masked,
				// false means shown.
				Object obj=pwd_state.getTag();
				if (obj!=null&&!(Boolean)obj) {
					userpass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					pwd_state.setImageResource(getResources().getIdentifier("net1798_login_pwd_show", "drawable",
							getPackageName()));
				}else{
					pwd_state.setImageResource(getResources().getIdentifier("net1798_login_pwd_hidden", "drawable",
							getPackageName()));
					userpass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

				obj=pwd_req_state.getTag();
				if (obj!=null&&!(Boolean)obj) {
					userpass_req.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					pwd_req_state.setImageResource(getResources().getIdentifier("net1798_login_pwd_show", "drawable",
							getPackageName()));
				}else{
					pwd_req_state.setImageResource(getResources().getIdentifier("net1798_login_pwd_hidden", "drawable",
							getPackageName()));
					userpass_req.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

				send_code.setVisibility(View.GONE);
				pass_req_cont.setVisibility(View.VISIBLE);
				userpass_req.setText("");
				button_regist_new.setVisibility(View.GONE);
				button_regist_old.setText("注册");
			}
		}else if (v==check_used_phone) {
			// Guard so tapping the tab that is already active does not wipe the entered number.
			if (showType!=SHOWTYPE_PHONE) {
				showViewPhone();
			}
		}
		else if (v==username_clean) {
			username.setText("");
		}else if (v==send_code) {
			// Disabled at once so repeat taps send nothing more; sendPhoneCode then starts the
			// countdown or re-enables the button.
			send_code.setBackgroundResource(gray_1234_1000Draw);
			send_code.setEnabled(false);
			ThreadManager.init().exe(new Runnable() {
				@Override
				public void run() {
					sendPhoneCode();
				}
			});
		}else if (v==pwd_state) {
			// Toggle: null (initial, masked) becomes false (shown), false becomes true (masked),
			// and true becomes false.
			Object obj=pwd_state.getTag();
			if (obj!=null) {
				if (!(Boolean)obj) {
					v.setTag(true);
					pwd_state.setImageResource(getResources().getIdentifier("net1798_login_pwd_hidden", "drawable",
							getPackageName()));
					userpass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					v.setTag(false);
					userpass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					pwd_state.setImageResource(getResources().getIdentifier("net1798_login_pwd_show", "drawable",
							getPackageName()));
				}
			}else{
				v.setTag(false);
				userpass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				pwd_state.setImageResource(getResources().getIdentifier("net1798_login_pwd_show", "drawable",
						getPackageName()));
			}
		}else if (v==pwd_req_state) {
			// Same toggle and tag encoding as the pwd_state branch above, applied to the confirm
			// field.
			Object obj=pwd_req_state.getTag();
			if (obj!=null) {
				if (!(Boolean)obj) {
					v.setTag(true);
					pwd_req_state.setImageResource(getResources().getIdentifier("net1798_login_pwd_hidden", "drawable",
							getPackageName()));
					userpass_req.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					v.setTag(false);
					pwd_req_state.setImageResource(getResources().getIdentifier("net1798_login_pwd_show", "drawable",
							getPackageName()));
					userpass_req.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}else{
				v.setTag(false);
				pwd_req_state.setImageResource(getResources().getIdentifier("net1798_login_pwd_show", "drawable",
						getPackageName()));
				userpass_req.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		}else if (v==button_regist_new) {
			// Requires 11 characters, a 6-character code and a disabled send button; an enabled
			// button means the countdown ended or no code was requested.
			if (username.getText().length()!=11) {
				toast("请输入正确的手机号");
				return;
			}
			if (userpass.getText().length()!=6) {
				toast("验证码错误");
				return;
			}
			if (send_code.isEnabled()) {
				toast("验证码超时");
				return;
			}

			// The listener is removed before the request and put back by the same runnable after
			// the request returns, so taps in between are ignored.
			button_regist_new.setOnClickListener(null);
			ThreadManager.init().exe(new Runnable() {
				@Override
				public void run() {
					unBangRegist(username.getText().toString(),userpass.getText().toString());
					button_regist_new.setOnClickListener(RegisterActivity.this);
				}
			});
		}else if (v==button_regist_old) {
			// Checks run in order: empty name, password under 6 characters, mismatch with the
			// confirm field; the first failure toasts and stops.
			if (showType==SHOWTYPE_ACCOUNT) {
				if (username.getText().length()==0) {
					toast("请输入用户名");
					return;
				}else if (userpass.getText().length()<6) {
					toast("密码不能少于6位");
					return;
				}else if (!userpass.getText().toString().equals(userpass_req.getText().toString())) {
					toast("两次密码不同");
					return;
				}

				button_regist_old.setOnClickListener(null);
				ThreadManager.init().exe(new Runnable() {
					@Override
					public void run() {
						registerFun(username.getText().toString(), userpass.getText().toString());
						button_regist_old.setOnClickListener(RegisterActivity.this);
					}
				});
			}else if (showType==SHOWTYPE_PHONE) {
				// Same preconditions as the button_regist_new branch.
				if (username.getText().length()!=11) {
					toast("请输入正确的手机号");
					return;
				}
				if (userpass.getText().length()!=6) {
					toast("验证码错误");
					return;
				}

				if (send_code.isEnabled()) {
					toast("验证码超时");
					return;
				}

				button_regist_old.setOnClickListener(null);
				ThreadManager.init().exe(new Runnable() {
					@Override
					public void run() {
						// The label picks the request: sendPhoneCode sets it to the login text
						// when bang is 1, so a number with bang 1 goes to phoneReq, and any other
						// goes to phoneRegist.
						if ("直接登录".equals(button_regist_old.getText())) {
							phoneReq(username.getText().toString(), userpass.getText().toString());
						}else{
							phoneRegist(username.getText().toString(), userpass.getText().toString());
						}
						button_regist_old.setOnClickListener(RegisterActivity.this);
					}
				});
			}
		}else if (v==button_goregist) {finish();}
	}

	/**
	 * Also cancels any countdown still pending, since all handler messages are removed.
	 */
	private void showViewPhone() {
		showType=SHOWTYPE_PHONE;
		handler.removeCallbacksAndMessages(null);
		check_used_phone.setBackgroundResource(writeLine3Draw);
		check_used_user.setBackgroundResource(android.R.color.transparent);
		user_title.setText("手机号");
		username.setText("");
		username.setHint("");
		username.setInputType(InputType.TYPE_CLASS_PHONE);

		pass_title.setText("验证码");
		// Codes are entered as plain text, so the eye icon is hidden in this mode.
		userpass.setInputType(InputType.TYPE_CLASS_TEXT);
		userpass.setText("");
		pwd_state.setVisibility(View.GONE);

		send_code.setVisibility(View.VISIBLE);
		pass_req_cont.setVisibility(View.GONE);
		button_regist_new.setVisibility(View.GONE);
		button_regist_old.setText("注册");
	}

	/**
	 * Posts telnum and code under quick_unbund. On rst true, value.data is returned as a string
	 * with result code 100 and the screen closes; rst false or a parse failure falls through to
	 * the failure toast.
	 */
	private void unBangRegist(String telnum,String code) {
		JSONObject req=new JSONObject();
		try {
			req.put("telnum", telnum);
			req.put("code", code);
		} catch (JSONException e) {e.printStackTrace();}

		String rst_info=Sdk.getSdk().req_Now("quick_unbund", req.toString());
		try {
			JSONObject data=new JSONObject(rst_info);
			data=data.getJSONObject("value").getJSONObject("data");
			if (data.getBoolean("rst")) {
				Intent intent=new Intent();
				intent.putExtra("data", data.toString());
				setResult(100, intent);
				finish();
				return;
			}
		} catch (JSONException e) {
			Log.i(rst_info);
		}
		toast("注册失败");
	}

	/**
	 * 注册请求"telnum":"手机号","code":"验证码"
	 */
	private void phoneRegist(String telnum ,String code) {
		JSONObject req=new JSONObject();
		try {
			req.put("telnum", telnum);
			req.put("code", code);
		} catch (JSONException e) {
		}

		// Unlike unBangRegist, rst false shows the server's msg; only a parse failure reaches the
		// generic toast.
		String rst_info=Sdk.getSdk().req_Now("quick_regist", req.toString());
		try {
			JSONObject data=new JSONObject(rst_info);
			data=data.getJSONObject("value").getJSONObject("data");
			if (data.getBoolean("rst")) {
				Intent intent=new Intent();
				intent.putExtra("data", data.toString());
				setResult(100, intent);
				finish();
				return;
			}else{
				toast(data.getString("msg"));
				return;
			}
		} catch (JSONException e) {
			Log.i(rst_info);
		}
		toast("注册失败");
	}

	/**
	 * 登录请求"telnum":"手机号","code":"验证码"
	 */
	private void phoneReq(String telnum,String code) {
		JSONObject req=new JSONObject();
		try {
			req.put("telnum", telnum);
			req.put("code", code);
		} catch (JSONException e) {
		}

		// Same flow under quick_login; rst false and parse failures both end in the login-failure
		// toast.
		String rst_info=Sdk.getSdk().req_Now("quick_login", req.toString());
		try {
			JSONObject data=new JSONObject(rst_info);
			data=data.getJSONObject("value").getJSONObject("data");
			if (data.getBoolean("rst")) {
				Intent intent=new Intent();
				intent.putExtra("data", data.toString());
				setResult(100, intent);
				finish();
				return;
			}
		} catch (JSONException e) {
			Log.i(rst_info);
		}
		toast("登录失败");
	}


	/**
	 * 发送手机验证码
	 */
	private void sendPhoneCode() {
		// The number is read from username at send time; type is sent as the string "2".
		JSONObject req=new JSONObject();
		try {
			req.put("telnum", username.getText().toString());
			req.put("type", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rst_info=Sdk.getSdk().req_Now("get_verify_code", req.toString());
		try {
			JSONObject data=new JSONObject(rst_info);
			data=data.getJSONObject("value").getJSONObject("data");
			// Only code 3 starts the countdown; any other value leaves time at 0 and shows a
			// send-failure toast.
			final int code=data.getInt("code");
			final int bang=data.getInt("bang");

			int time=0;
			if (code==3) time=codeTime;
			else{
				toast("发送失败");
			}
			final int finalTime=time;
			// View changes are posted to the UI thread. Old ticks are removed before restarting
			// from codeTime, so a resend never runs two countdowns at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (finalTime!=0) {
						handler.removeMessages(HANDLER_COUNTDOWN);
						send_code.setText(finalTime+"S");
						Message temp=Message.obtain(handler, HANDLER_COUNTDOWN, finalTime, 1);
						handler.sendMessageDelayed(temp, 1000);
					}else{
						send_code.setBackgroundResource(green_1234_1000Draw);
						send_code.setEnabled(true);
					}
					// bang 0 keeps the register label; bang 1 shows button_regist_new and switches
					// the label to the login text checked in onClick; other values change neither
					// button.
					if (bang==0) {
						button_regist_old.setText("注册");
					}else if(bang==1){
						button_regist_new.setVisibility(View.VISIBLE);
						button_regist_old.setText("直接登录");
						toast("已绑定账户");
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			toast("请求失败");
			// On a parse failure the button is re-enabled so the user can request again.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					send_code.setBackgroundResource(green_1234_1000Draw);
					send_code.setEnabled(true);
				}
			});
		}
	}

	/**
	 *
	 * 注册请求,user=用户名,pass=密码md5
	 */
	private void registerFun(String user,String pass) {
		JSONObject req=new JSONObject();
		try {
			req.put("user", user);
			// The password is sent as the lowercase Md5.exec hash, not as typed.
			req.put("pass", Md5.exec(pass).toLowerCase());

			String rst_info=Sdk.getSdk().req_Now(JFConstants.REQ_OP_USER_REGIST, req.toString());
			JSONObject data=new JSONObject(rst_info);
			data=data.getJSONObject("value").getJSONObject("data");
			// With rst true, code 5 additionally shows msg, and a missing code is caught and
			// ignored; either way the data is returned with result code 100.
			if (data.getBoolean("rst")) {
				try{
					int code=data.getInt("code");
					if (code==5) {
						toast(data.getString("msg"));
					}
				}catch (org.json.JSONException e) {}
				Intent intent=new Intent();
				intent.putExtra("data", data.toString());
				setResult(100, intent);
				finish();
			}else{
				// On failure the code is read as a string: "3" or "4" give the already-registered
				// message, and any other value is shown in parentheses in the generic failure
				// text.
				String code=data.getString("code");
				if (code.equals("4")||code.equals("3")) {
					toast("用户名已被注册,请登录("+code+")");
				}else{
					toast("注册失败("+code+")");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast("账户注册失败");
		}

	}

	/**
	 * Posts to the UI thread so the request methods can call it from the work passed to
	 * ThreadManager.
	 */
	private void toast(final String message){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callToastShow(message, Toast.LENGTH_SHORT);
			}
		});
	}

	protected void callToastShow(String string,int duration){
		// Text is cut to 15 characters, so a 20-character message loses its last 5.
		final String info=string.length()>15?string.substring(0, 15):string;
		String pkgName=getPackageName();
		// Inflates the custom toast layout by name, using the llToast view as parent, and shows it
		// centered on screen.
		View customRoot = getLayoutInflater().inflate(getResources().getIdentifier(
				"net1798_custom_toast", "layout", pkgName),
				(ViewGroup)findViewById(getResources().getIdentifier("llToast", "id", pkgName)));
		TextView tvText = (TextView) customRoot.findViewById(getResources()
				.getIdentifier("tvTextToast", "id", pkgName));
		tvText.setText(info);
		Toast toastStart = new Toast(getApplicationContext());
		toastStart.setGravity(Gravity.CENTER, 0, 0);
		toastStart.setDuration(duration);
		toastStart.setView(customRoot);
		toastStart.show();
	}
}
