/*
 * Shows the in-game settings screen of the SDK and swaps it, inside this one Activity, for the
 * user-info, password-change and real-name views by calling setContentView again. show_status
 * records which view is showing, and back() uses it either to rebuild the settings view or to
 * finish the Activity. Click handlers hand network calls to ThreadManager worker threads, read the
 * JSON reply there, and post view changes back with runOnUiThread. All resource ids are looked up
 * by name through getIdentifier at runtime, so initR must fill the shared id fields before
 * settingView or any other view builder reads them. Phone binding is handed off to
 * ChangePhoneActivity, and a successful password change clears the stored user and opens
 * LoginActivity.
 */
package com.pelvevo.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevo.sdk.JavaScript;
import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.core.service;
import com.pelvevo.sdk.user.SdkUser;
import com.pelvevo.sdk.user.UserConfig;
import com.pelvevo.sdk.utils.Http;
import com.pelvevo.sdk.utils.ItemView;
import com.pelvevo.sdk.utils.JFConstants;
import com.pelvevo.sdk.utils.Md5;
import com.pelvevo.sdk.utils.ThreadManager;
import com.pelvevo.sdk.utils.Tool;
import com.pelvevo.sdk.view.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements OnClickListener {
	public static final String TAG = "FloatActivity";
	public static final String Req_Action = "com.pelvevo.sdk.activity.SettingActivity";
	public static final int IS_SDK = 0x0;

	private static final String SHOWPASS_TAG = "hidden";
	/**
	 * View codes kept in show_status; only SHOW_SETTING is tested, by back(), to choose between
	 * finishing the Activity and going back to the settings view.
	 */
	private static final int SHOW_SETTING = 2;
	private static final int SHOW_USER_INFO = 9;
	private static final int SHOW_CHANGE_PWD = 6;
	private static final int SHOW_CHANGE_INFOR = 7;

	private static final int SHOW_CHANGE_INFOR_SM = 8;

	/**
	 * Updated at the end of each view builder except the phone ones, which open another Activity
	 * and leave it unchanged.
	 */
	private int show_status = SHOW_SETTING;
	private View auto;
	/**
	 * Builds request parameters for the sdkapi calls and shows the error toasts from the
	 * worker-thread catch blocks; it is created at the end of onCreate and used only after a
	 * click.
	 */
	private JavaScript javaScript;
	private TextView auto_login;
	private ImageView change_auto_login;
	private View change_infor;
	private View sdk_v;
	private View sdk_c;
	private View change_pwd;
	private View change_phone;
	private View user_info;
	/**
	 * Source of the current user's _id, which is sent as "userid" in the real-name and password
	 * requests.
	 */
	private UserConfig config;
	/**
	 * Resource id of the layout that was last passed to setContentView.
	 */
	private int contentlayout;
	private View titleBack;
	private TextView titleCont;
	private TextView titleBtn;

	private TextView phone_sub;
	private EditText phoneET;
	private TextView sendCodeET;
	private EditText phoneCodeET;

	/**
	 * k6Draw is the switch image shown while auto login is on and k5Draw the one shown while it is
	 * off.
	 */
	private int k5Draw;
	private int k6Draw;
	private int changeSubBgNegDraw;

	private int changSubBgDraw;
	/**
	 * Submit backgrounds for the real-name form: green when the inputs are valid and gray when
	 * they are not.
	 */
	private int gray_1234_5Draw;
	private int green_1234_5Draw;
	/**
	 * Ids of the title, arrow and value views inside each settings row, looked up on the row view
	 * rather than on the whole layout, since every row reuses the same child ids.
	 */
	private int itemNext;
	private int itemTitle;
	private int itemCont;
	private int input_item_title;

	/**
	 * Ids of the title, text field and show/hide icon inside each input row of the password and
	 * real-name forms.
	 */
	private int input_item;
	private int input_item_cont;
	private int input_item_send_code;
	private int input_item_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initR fills the row and drawable ids that settingView reads right
		// away, so swapping these calls would pass 0 ids to findViewById and setImageResource.
		config = new UserConfig(getBaseContext());
		registerRec();
		initR();
		settingView();
		javaScript = new JavaScript(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * getIdentifier returns 0 when a name is not found, so a renamed resource shows up later as a
	 * null view or an empty image, not as an error here.
	 */
	private void initR() {
		input_item = getResources().getIdentifier("net1798_input_item", "id", getPackageName());
		input_item_title = getResources().getIdentifier("net1798_input_item_title", "id", getPackageName());
		input_item_cont = getResources().getIdentifier("net1798_input_item_cont", "id", getPackageName());
		input_item_send_code = getResources().getIdentifier("net1798_input_item_send_code", "id", getPackageName());
		input_item_state = getResources().getIdentifier("net1798_input_item_state", "id", getPackageName());


		itemTitle = getResources().getIdentifier("net1798_float_setting_item_title", "id", getPackageName());
		itemNext = getResources().getIdentifier("net1798_float_setting_item_next", "id", getPackageName());
		itemCont = getResources().getIdentifier("net1798_float_setting_item_cont", "id", getPackageName());
		changSubBgDraw = getResources().getIdentifier("net1798_float_chang_sub_bg", "drawable", getPackageName());
		changeSubBgNegDraw = getResources().getIdentifier("net1798_float_chang_sub_bg_neg", "drawable",
				getPackageName());
		k6Draw = getResources().getIdentifier("net1798_k6", "drawable", getPackageName());
		k5Draw = getResources().getIdentifier("net1798_k5", "drawable", getPackageName());
		green_1234_5Draw = getResources().getIdentifier("net1798_66ac33_1234_100_1", "drawable", getPackageName());
		gray_1234_5Draw = getResources().getIdentifier("net1798_999999_1234_100_1", "drawable", getPackageName());

	}

	/**
	 * Rebuilds the whole settings layout and fetches every view reference again, because
	 * setContentView throws away the view tree that the old fields point to; back() and a
	 * successful real-name submit call it to return here.
	 */
	private void settingView() {
		contentlayout = getResources().getIdentifier("net1798_float_setting", "layout", getPackageName());
		setContentView(contentlayout);

		auto_login = (TextView) findViewById(
				getResources().getIdentifier("net1798_float_setting_auto_login", "id", getPackageName()));
		change_auto_login = (ImageView) findViewById(
				getResources().getIdentifier("net1798_float_setting_change_auto_login", "id", getPackageName()));

		change_phone = findViewById(
				getResources().getIdentifier("net1798_float_setting_change_phone", "id", getPackageName()));
		change_pwd = findViewById(
				getResources().getIdentifier("net1798_float_setting_change_pwd", "id", getPackageName()));
		change_infor = findViewById(
				getResources().getIdentifier("net1798_float_setting_change_infor", "id", getPackageName()));
		user_info = findViewById(getResources().getIdentifier("net1798_float_setting_user_info", "id", getPackageName()));
		sdk_v = findViewById(getResources().getIdentifier("net1798_float_setting_sdk_v", "id", getPackageName()));
		sdk_c = findViewById(getResources().getIdentifier("net1798_float_setting_sdk_close", "id", getPackageName()));
		auto = findViewById(getResources().getIdentifier("net1798_float_setting_auto", "id", getPackageName()));
		((TextView) change_phone.findViewById(itemTitle)).setText("更换手机号码");
		((TextView) change_pwd.findViewById(itemTitle)).setText("修改密码");
		((TextView) change_infor.findViewById(itemTitle)).setText("实名认证");
		((TextView) sdk_v.findViewById(itemTitle)).setText("SDK版本");
		((TextView) sdk_c.findViewById(itemTitle)).setText("本次关闭浮窗");
		((TextView) user_info.findViewById(itemTitle)).setText("用户信息");
		
		// The version row only shows a value, so its arrow is hidden and its value text is shown
		// instead.
		sdk_v.findViewById(itemNext).setVisibility(View.GONE);
		TextView textView = (TextView) sdk_v.findViewById(itemCont);
		textView.setText("V1.3.9");
		textView.setVisibility(View.VISIBLE);

		titleBack = findViewById(getResources().getIdentifier("net1798_float_setting_title_back", "id", getPackageName()));
		titleCont = (TextView) findViewById(
				getResources().getIdentifier("net1798_float_setting_title_cont", "id", getPackageName()));
		titleBtn = (TextView) findViewById(getResources().getIdentifier("net1798_float_setting_title_btn", "id", getPackageName()));
		// onClick tells the sources apart by comparing references, which only works because these
		// fields were just set to views in the current layout.
		titleBack.setOnClickListener(this);
		auto.setOnClickListener(this);
		change_phone.setOnClickListener(this);
		change_pwd.setOnClickListener(this);
		change_infor.setOnClickListener(this);
		sdk_c.setOnClickListener(this);
		user_info.setOnClickListener(this);
		titleCont.setText("设置");
		titleBtn.setVisibility(View.GONE);

		// The map is seeded with NO, so when nothing stored sets AUTO_LOGIN it reads as off and
		// the "enable" hint is shown.
		Map<String, String> map = new HashMap<String, String>();
		map.put(JFConstants.AUTO_LOGIN, JFConstants.NO);
		Tool.ReadSetting(map);
		if (JFConstants.YES.equals(map.get(JFConstants.AUTO_LOGIN))) {
			change_auto_login.setImageResource(k6Draw);
			auto_login.setText("关闭后每次进入游戏时可重新选择账号登录");
		} else {
			change_auto_login.setImageResource(k5Draw);
			auto_login.setText("开启后每次进入游戏时自动账号登录");
		}
		// Marks the settings view as showing, so the next back press finishes the Activity.
		show_status = SHOW_SETTING;
	}

	@Override
	public void onClick(View view) {
		if (view == titleBack) {
			back();
		} else if (view == auto) {
			// Reads the current flag, writes the opposite one, and redraws only if the save
			// worked; for example, a stored YES gives is=true, NO is saved, and the switch turns
			// to k5Draw with the "enable" hint.
			Map<String, String> map = new HashMap<String, String>();
			map.put(JFConstants.AUTO_LOGIN, JFConstants.NO);
			Tool.ReadSetting(map);
			boolean is = JFConstants.YES.equals(map.get(JFConstants.AUTO_LOGIN));
			if (is) {
				map.put(JFConstants.AUTO_LOGIN, JFConstants.NO);
			} else {
				map.put(JFConstants.AUTO_LOGIN, JFConstants.YES);
			}
			if (!Tool.SaveSetting(map)) {
				Toast.makeText(getBaseContext(), "设置失败", Toast.LENGTH_SHORT).show();
			} else {
				// Tests the value from before the toggle, so !is means auto login has just been
				// turned on.
				if (!is) {
					change_auto_login.setImageResource(k6Draw);
					auto_login.setText("关闭后每次进入游戏时可重新选择账号登录");
				} else {
					change_auto_login.setImageResource(k5Draw);
					auto_login.setText("开启后每次进入游戏时自动账号登录");
				}
			}
		} else if (view == change_phone) {
			// Asks the server whether a phone is bound; code 0 opens the bind screen, code 1 opens
			// the change screen, and any other code leaves the view as it is.
			ThreadManager.init().exe(new Runnable() {
				@Override
				public void run() {
					String json = "";
					try {
						String params = javaScript.JsonPar("check_phone_bind");
						json = Http.http_post("https://api.sample-games.example/sdkapi.php", params);
						// A reply without an integer "code" throws here and ends in the catch
						// block, which logs the raw reply and shows an error toast.
						final int code = new JSONObject(json).getInt("code");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 0: no phone bound yet, 1: a phone is already bound
								if (code == 0) {
									bindPhoneView();
								} else if (code == 1) {
									changePhoneView();
								}
							}
						});
					} catch (Exception e) {
						Log.i(TAG, "send_phone_code:" + json);
						javaScript.Toast("获取手机绑定信息出错");
					}
				}
			});
		} else if (view == user_info) {
			// Fetches account, vipLevel, nick, photo and userid; if any of these keys is missing,
			// getString throws and only the error toast is shown.
			ThreadManager.init().exe(new Runnable() {
				@Override
				public void run() {
					try {
						String json = javaScript.JsonPar("get_user_info");
						json = Http.http_post("https://api.sample-games.example/sdkapi.php", json);
						JSONObject jsonObject = new JSONObject(json);
						final String account = jsonObject.getString("account");
						final String vipLevel = jsonObject.getString("vipLevel");
						final String nick = jsonObject.getString("nick");
						final String photo = jsonObject.getString("photo");
						final String userid = jsonObject.getString("userid");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								userInfo(account,nick,vipLevel,photo);
							}
						});
					} catch (Exception e) {
						javaScript.Toast("获取用户信息出错");
					}
				}
			});
		} else if (view == change_pwd) {
			changePwdView();
		} else if (view == change_infor) {
			// Loads the stored real-name data for the current user to choose between the entry
			// form and the masked read-only view.
			ThreadManager.init().exe(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("userid", config.getUser()._id);
						// req_Now is called on this worker thread and its reply is expected to
						// hold the fields under value.data.
						String ret = Sdk.getSdk().req_Now(JFConstants.REQ_OP_USER_FCMINFO, jsonObject.toString());
						jsonObject = new JSONObject(ret);
						jsonObject = jsonObject.getJSONObject("value").getJSONObject("data");
						final String realname = jsonObject.getString("realname");
						final String idcard = jsonObject.getString("idcard");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An empty idcard means nothing is on record yet, so the entry
								// form is shown; otherwise the number is masked to its first six
								// characters plus three asterisks, so an 18-character number is
								// shown as 9 characters.
								if (TextUtils.isEmpty(idcard)) {
									changeInfoView();
								} else {
									// only the first six digits of the id card are shown
									changeInfoSMView(realname, idcard.substring(0, 6) + "***");
								}
							}
						});
					} catch (JSONException e) {
						// A reply that cannot be parsed is treated like a user with no real-name
						// data, so the entry form is opened.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								changeInfoView();
							}
						});
					}
				}
			});
		} else if (view == sdk_c) {
			// service.pthis is read as a static field and may be null, so the floating window is
			// closed only when it is set.
			if (service.pthis != null) {
				service.pthis.closeFloat();
			}
		}
	}

	/**
	 * Swaps in the user-info layout, fills in account, nickname and VIP level, and loads the
	 * avatar from photo on a worker thread; the title back button is rewired so onClick can still
	 * match it.
	 */
	private void userInfo(String account, String nick, String vipLevel, String photo) {
		contentlayout = getResources().getIdentifier("net1798_float_user_info", "layout", getPackageName());
		setContentView(contentlayout);
		titleBack = findViewById(getResources().getIdentifier("net1798_float_setting_title_back", "id", getPackageName()));
		titleCont = (TextView) findViewById(
				getResources().getIdentifier("net1798_float_setting_title_cont", "id", getPackageName()));
		titleBtn = (TextView) findViewById(getResources().getIdentifier("net1798_float_setting_title_btn", "id", getPackageName()));
		titleBack.setOnClickListener(this);
		titleCont.setText("用户信息");
		titleBtn.setVisibility(View.GONE);
		
		TextView account_tv = (TextView) findViewById(getResources().getIdentifier("net1798_float_setting_account", "id", getPackageName()));
		account_tv.setText(account);
		TextView nick_tv = (TextView) findViewById(getResources().getIdentifier("net1798_float_setting_nick", "id", getPackageName()));
		nick_tv.setText(nick);
		TextView vip_tv = (TextView) findViewById(getResources().getIdentifier("net1798_float_setting_vip", "id", getPackageName()));
		vip_tv.setText(vipLevel);
		final RoundImageView iconRIV = (RoundImageView) findViewById(getResources().getIdentifier("net1798_float_detail_icon", "id", getPackageName()));
		ThreadManager.init().exe(new Runnable() {
			@Override
			public void run() {
				iconRIV.setUrl(photo);
			}
		});
		
		// After this, back() rebuilds the settings view instead of finishing.
		show_status = SHOW_USER_INFO;
		

	}

	/**
	 * Opens ChangePhoneActivity with no "type" extra when no phone is bound; changePhoneView sends
	 * type "change" when one is.
	 */
	private void bindPhoneView() {
		startActivity(new Intent(getBaseContext(), ChangePhoneActivity.class));
	}

	/**
	 * Posts the toast to the UI thread, so it can be called from a worker thread.
	 */
	private void toast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void changePhoneView() {
		Intent intent = new Intent(getBaseContext(), ChangePhoneActivity.class);
		intent.putExtra("type", "change");
		startActivity(intent);

	}

	/**
	 * Builds the real-name entry form: a name field and an ID-number field that only accepts
	 * digits and X or x, with a submit view whose color and clickable state follow the validity of
	 * both fields.
	 */
	private void changeInfoView() {
		contentlayout = getResources().getIdentifier("net1798_float_change_info", "layout", getPackageName());
		setContentView(contentlayout);
		titleBack = findViewById(getResources().getIdentifier("net1798_float_setting_title_back", "id", getPackageName()));
		titleCont = (TextView) findViewById(
				getResources().getIdentifier("net1798_float_setting_title_cont", "id", getPackageName()));
		titleBtn = (TextView) findViewById(getResources().getIdentifier("net1798_float_setting_title_btn", "id", getPackageName()));
		TextView titleView = (TextView) findViewById(
				getResources().getIdentifier("net1798_float_info_title", "id", getPackageName()));
		titleBack.setOnClickListener(this);
		titleCont.setText("实名认证");
		titleBtn.setVisibility(View.GONE);
		View nameView = findViewById(getResources().getIdentifier("net1798_float_info_name", "id", getPackageName()));
		View numberView = findViewById(getResources().getIdentifier("net1798_float_info_number", "id", getPackageName()));
		final TextView numberSub = (TextView) findViewById(
				getResources().getIdentifier("net1798_float_info_number_sub", "id", getPackageName()));

		ItemView.SetInputItemTitle(nameView, "姓名", InputType.TYPE_CLASS_TEXT, false, false, getPackageName());
		ItemView.SetInputItemTitle(numberView, "身份证", InputType.TYPE_CLASS_TEXT, false, false, getPackageName());

		((TextView) nameView.findViewById(input_item_title)).setText("姓名");
		((TextView) numberView.findViewById(input_item_title)).setText("身份证");

		final EditText nameET = (EditText) nameView.findViewById(input_item_cont);
		final EditText numberET = (EditText) numberView.findViewById(input_item_cont);

		ItemView.TextViewDraw(titleView, getPackageName());

		nameET.setInputType(InputType.TYPE_CLASS_TEXT);
		// setKeyListener on the next lines sets which characters the ID field accepts, limiting it
		// to digits and X or x.
		numberET.setInputType(InputType.TYPE_NULL);

		KeyListener numberListener = DigitsKeyListener.getInstance("0123456789Xx");
		numberET.setKeyListener(numberListener);

		// The same watcher is added to both fields, so a change in either one checks the pair
		// again.
		final TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String number = numberET.getText().toString().trim();
				String name = nameET.getText().toString().trim();
				// The submit view turns active only when the trimmed name is not empty and the
				// trimmed number passes both Tool.IdentityNumber and Tool.isValidate18Idcard.
				if (Tool.IdentityNumber(number) && name.length() > 0 && Tool.isValidate18Idcard(number)) {
					numberSub.setClickable(true);
					numberSub.setBackgroundResource(green_1234_5Draw);
					numberSub.setTextColor(0xff66ac33);
				} else {
					numberSub.setClickable(false);
					numberSub.setBackgroundResource(gray_1234_5Draw);
					numberSub.setTextColor(0xff999999);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		numberET.addTextChangedListener(watcher);
		nameET.addTextChangedListener(watcher);
		// Sends the name and ID number as typed, without trimming, with the user id through
		// req_Now on a worker thread.
		numberSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ThreadManager.init().exe(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("userid", config.getUser()._id);
							jsonObject.put("realname", nameET.getText().toString());
							jsonObject.put("idcard", numberET.getText().toString());
							String ret = Sdk.getSdk().req_Now(JFConstants.REQ_OP_SET_USER_FCMINFO,
									jsonObject.toString());
							jsonObject = new JSONObject(ret);
							jsonObject = jsonObject.getJSONObject("value").getJSONObject("data");
							final int code = jsonObject.getInt("code");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Code 0 in value.data means success: the settings view is
									// rebuilt and a success toast is shown; any other code or a
									// parse error only shows the failure toast and keeps the form.
									if (code == 0) {
										settingView();
										Toast.makeText(getBaseContext(), "设置成功", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getBaseContext(), "设置失败", Toast.LENGTH_SHORT).show();
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getBaseContext(), "设置失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
			}
		});
		// Setting SHOW_CHANGE_INFOR makes back() return to the settings view.
		show_status = SHOW_CHANGE_INFOR;
	}

	/**
	 * Read-only real-name view that shows the name and masked number passed in by the caller, and
	 * loads the avatar with its own get_user_info request.
	 */
	private void changeInfoSMView(String name, String numberSM) {
		contentlayout = getResources().getIdentifier("net1798_float_change_info_sm", "layout", getPackageName());
		setContentView(contentlayout);
		titleBack = findViewById(getResources().getIdentifier("net1798_float_setting_title_back", "id", getPackageName()));
		titleCont = (TextView) findViewById(
				getResources().getIdentifier("net1798_float_setting_title_cont", "id", getPackageName()));
		titleBtn = (TextView) findViewById(getResources().getIdentifier("net1798_float_setting_title_btn", "id", getPackageName()));
		titleBack.setOnClickListener(this);
		titleCont.setText("实名认证");
		titleBtn.setVisibility(View.GONE);
		((TextView) findViewById(getResources().getIdentifier("net1798_float_info_name", "id", getPackageName())))
				.setText(name);
		((TextView) findViewById(getResources().getIdentifier("net1798_float_info_name_number", "id", getPackageName())))
				.setText(numberSM);
		final RoundImageView icon = (RoundImageView) findViewById(getResources().getIdentifier("net1798_float_detail_icon", "id", getPackageName()));
		// Errors while loading the avatar are only printed, so the view still shows without a
		// photo.
		ThreadManager.init().exe(new Runnable() {
			@Override
			public void run() {
				try {
					String json = javaScript.JsonPar("get_user_info");
					json = Http.http_post("https://api.sample-games.example/sdkapi.php", json);
					String pic = new JSONObject(json).getString("photo");
					icon.setUrl(pic);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		show_status = SHOW_CHANGE_INFOR_SM;
	}

	/**
	 * Builds the password form: three masked fields limited to letters and digits, a submit view
	 * that turns active once all three hold at least six characters, and a submit step that checks
	 * the two new passwords match before sending.
	 */
	private void changePwdView() {
		contentlayout = getResources().getIdentifier("net1798_float_change_pwd", "layout", getPackageName());
		setContentView(contentlayout);
		titleBack = findViewById(getResources().getIdentifier("net1798_float_setting_title_back", "id", getPackageName()));
		titleCont = (TextView) findViewById(
				getResources().getIdentifier("net1798_float_setting_title_cont", "id", getPackageName()));
		// The title bar button is hidden here, and titleBtn is then pointed at the submit view of
		// this layout, so the watcher and click handler below act on that view.
		findViewById(getResources().getIdentifier("net1798_float_setting_title_btn", "id", getPackageName())).setVisibility(
				View.GONE);
		titleBtn = (TextView) findViewById(
				getResources().getIdentifier("net1798_float_setting_change_pwd_sub", "id", getPackageName()));
		titleBack.setOnClickListener(this);
		titleCont.setText("修改密码");

		final View original = findViewById(
				getResources().getIdentifier("net1798_float_setting_change_pwd_original", "id", getPackageName()));
		final View newPwd = findViewById(
				getResources().getIdentifier("net1798_float_setting_change_pwd_new", "id", getPackageName()));
		final View repPwd = findViewById(
				getResources().getIdentifier("net1798_float_setting_change_pwd_repeat", "id", getPackageName()));

		((TextView) original.findViewById(input_item_title)).setText("原密码");
		((TextView) newPwd.findViewById(input_item_title)).setText("新密码");
		((TextView) repPwd.findViewById(input_item_title)).setText("确认密码");

		final EditText originalPwd = (EditText) original.findViewById(input_item_cont);
		final EditText newPwdET = (EditText) newPwd.findViewById(input_item_cont);
		final EditText repPwdET = (EditText) repPwd.findViewById(input_item_cont);
		KeyListener k = DigitsKeyListener.getInstance("0123456789abcdefghigklnmopqrstuvwxyzABCDEFGHIGKLNMOPQRSTUVWXYZ");
		originalPwd.setHint("输入原密码");
		newPwdET.setHint("6-16位数字或字母,区分大小写");
		repPwdET.setHint("请重复输入密码");

		originalPwd.setKeyListener(k);
		newPwdET.setKeyListener(k);
		repPwdET.setKeyListener(k);

		// Each field starts hidden, with its eye icon ready to toggle.
		setChangeInputState(original, true);
		setChangeInputState(newPwd, true);
		setChangeInputState(repPwd, true);

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				String oNow = originalPwd.getText().toString().trim();
				String nowNow = newPwdET.getText().toString().trim();
				String nowNow2 = repPwdET.getText().toString().trim();
				// Length > 5 on the trimmed text means at least six characters: "abc123" in all
				// three fields turns the submit green and clickable, while "abc12" in any field
				// turns it gray and not clickable.
				if (oNow.length() > 5 && nowNow.length() > 5 && nowNow2.length() > 5) {
					titleBtn.setTextColor(0xff66ac33);
					titleBtn.setClickable(true);
				} else {
					titleBtn.setTextColor(0xffc7c7c7);
					titleBtn.setClickable(false);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		};

		originalPwd.addTextChangedListener(watcher);
		newPwdET.addTextChangedListener(watcher);
		repPwdET.addTextChangedListener(watcher);

		titleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String nP = newPwdET.getText().toString().trim();
				final String nP2 = repPwdET.getText().toString().trim();
				final String oP = originalPwd.getText().toString().trim();
				// The match check runs on the UI thread, before any request is made.
				if (!nP.equals(nP2)) {
					Toast.makeText(getBaseContext(), "重复密码错误", Toast.LENGTH_SHORT).show();
				} else {
					ThreadManager.init().exe(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("userid", config.getUser()._id);
								// Passwords are sent as lower-case Md5.exec digests; nP2 stands in
								// for the new password because it equals nP at this point.
								jsonObject.put("oldpass", Md5.exec(oP).toLowerCase());
								jsonObject.put("newpass", Md5.exec(nP2).toLowerCase());
								String ret = Sdk.getSdk().req_Now(JFConstants.REQ_OP_MODIFY_USER_PASSWORD,
										jsonObject.toString());
								jsonObject = new JSONObject(ret);
								jsonObject = jsonObject.getJSONObject("value").getJSONObject("data");
								final String msg = jsonObject.getString("msg");
								int code = jsonObject.getInt("code");
								// On code 0 the stored user is replaced with an empty SdkUser, the
								// login screen is opened and this Activity finishes, so the user
								// must sign in again with the new password.
								if (code == 0) {
									new UserConfig(getBaseContext()).putUser(new SdkUser(0, "", false));
									startActivity(new Intent(getBaseContext(), LoginActivity.class));
									finish();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getBaseContext(), "密码更改成功,请重新登陆", Toast.LENGTH_SHORT)
													.show();
										}
									});
								} else {
									// On any other code the server's msg text is shown as the
									// toast.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
										}
									});
								}
							} catch (JSONException e) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getBaseContext(), "密码更改失败", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});
				}
			}
		});
		show_status = SHOW_CHANGE_PWD;
	}

	/**
	 * Sets the field to masked or visible text and adds an icon that toggles between the two; the
	 * icon's tag holds the state, with SHOWPASS_TAG meaning visible and null meaning masked.
	 */
	private void setChangeInputState(final View item, boolean isHidden) {
		ImageView imageView = (ImageView) item.findViewById(input_item_state);
		imageView.setVisibility(View.VISIBLE);
		if (isHidden) {
			imageView.setTag(null);
			imageView.setImageResource(
					getResources().getIdentifier("net1798_login_pwd_hidden", "drawable", getPackageName()));
			((EditText) item.findViewById(input_item_cont)).setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			imageView.setTag(SHOWPASS_TAG);
			imageView.setImageResource(
					getResources().getIdentifier("net1798_login_pwd_show", "drawable", getPackageName()));
			((EditText) item.findViewById(input_item_cont)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggle example: a field starting masked has tag null, so the first tap sets
				// SHOWPASS_TAG, shows the "show" icon and makes the text visible, and the second
				// tap reverses this.
				if (SHOWPASS_TAG.equals(view.getTag())) {
					view.setTag(null);
					((ImageView) view).setImageResource(getResources().getIdentifier("net1798_login_pwd_hidden",
							"drawable", getPackageName()));
					((EditText) item.findViewById(input_item_cont))
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					view.setTag(SHOWPASS_TAG);
					((ImageView) view).setImageResource(
							getResources().getIdentifier("net1798_login_pwd_show", "drawable", getPackageName()));
					((EditText) item.findViewById(input_item_cont))
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
	}

	/**
	 * Shared by the title back button and the hardware back key: leaving a subview rebuilds the
	 * settings view instead of closing the Activity.
	 */
	private void back() {
		if (show_status == SHOW_SETTING) {
			finish();
		} else {
			settingView();
		}
	}

	/**
	 * Returns true for the back key, so the system does not run its own back handling and back()
	 * alone decides.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void registerRec() {

	}

}
