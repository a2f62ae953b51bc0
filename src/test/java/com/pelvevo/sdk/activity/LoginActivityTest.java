/*
 * Drives LoginActivity through a local server whose Store holds accounts, sent codes and SMS
 * texts. Before each test, open() starts a fresh server and login screen. Each test creates
 * accounts with account(), fills views found by id name and clicks, then waits for toasts, for the
 * screen to finish or for its result intent. The paths covered are password login and its errors,
 * password visibility and name clearing, the remembered password, auto login, an account without
 * real-name data, phone login with a sent or SMS-read code, and the floating button started after
 * login. receiveSms is static so RegisterActivityTest can reuse it.
 */
package com.pelvevo.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.Host.view;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvevo.sdk.JavaScript;
import com.pelvevo.sdk.core.service;
import com.pelvevo.sdk.utils.JFConstants;
import com.pelvevo.sdk.utils.Md5;
import com.pelvevo.sdk.utils.Tool;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.Host;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Store store;
    private LoginActivity login;

    @Before
    public void open() throws Exception {
        store = StandInServer.start().store;
        login = Host.openLogin();
    }

    @Test
    public void accountLoginReturnsLoggedIn() throws Exception {
        logIn("i3_acc");
        // The same Code value 1 is expected after the auto and phone logins below; the account
        // without real-name data expects 2.
        assertEquals(1500, shadowOf(login).getResultCode());
        assertEquals(1, shadowOf(login).getResultIntent().getBundleExtra("ReqData").getInt("Code"));
        assertEquals("i3_acc的昵称", JavaScript.get().GetUNick());
    }

    @Test
    public void accountLoginErrors() throws Exception {
        // No user name is typed, so the empty-name toast is expected.
        view(login, "userpass", "secret1");
        view(login, "button_login").performClick();
        Host.waitFor(() -> "用户名不能为空".equals(Host.toast()));
        account("i3_err", "");
        view(login, "username", "i3_err");
        // This five-character password ends with a different toast from the wrong six-character
        // one below, so the test tells the two checks apart.
        view(login, "userpass", "12345");
        view(login, "button_login").performClick();
        Host.waitFor(() -> "登录失败".equals(Host.toast()));
        view(login, "userpass", "secret2");
        view(login, "button_login").performClick();
        Host.waitFor(() -> "用户名或密码错误".equals(Host.toast()));
    }

    @Test
    public void showHidePasswordAndClearName() throws Exception {
        TextView pass = (TextView) view(login, "userpass", "secret1");
        view(login, "pwd_state").performClick();
        // Each click on pwd_state toggles between the visible and the hidden password input type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType());
        view(login, "pwd_state").performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());
        view(login, "username", "i3_someone");
        view(login, "username_clean").performClick();
        assertEquals("", ((TextView) view(login, "username")).getText().toString());
    }

    @Test
    public void rememberedPasswordIsFilledInNextTime() throws Exception {
        // The remember box is ticked before logging in, so the password is saved for the next
        // start.
        view(login, "pass_remember_click").performClick();
        logIn("i3_rem");
        // Restarting with the same intent builds a new login screen; settle lets it load the saved
        // fields before the assertion.
        Activity again = Host.start(login.getIntent());
        Host.settle();
        assertEquals("secret1", ((TextView) view(again, "userpass")).getText().toString());
    }

    @Test
    public void autoLoginLogsInByItself() throws Exception {
        logIn("i3_auto");
        // Auto login is switched on only after the first login, so the second start has to finish
        // by itself without any click.
        Tool.SaveSetting(Collections.singletonMap(JFConstants.AUTO_LOGIN, JFConstants.YES));
        Activity again = Host.start(login.getIntent());
        Host.waitFor(again::isFinishing);
        assertEquals(1, shadowOf(again).getResultIntent().getBundleExtra("ReqData").getInt("Code"));
    }

    @Test
    public void realNameReplyWithoutFieldEndsLoginAsFailed() throws Exception {
        // An account whose realname is null still ends the login, but with Code 2 instead of 1.
        store.create("i19_fcm", Md5.exec("secret1")).realname = null;
        view(login, "username", "i19_fcm");
        view(login, "userpass", "secret1");
        view(login, "button_login").performClick();
        Host.waitFor(login::isFinishing);
        assertEquals(2, shadowOf(login).getResultIntent().getBundleExtra("ReqData").getInt("Code"));
    }

    @Test
    public void phoneLoginWithSentCode() throws Exception {
        account("i3_phone", "15903300001");
        sendCode("15903300001");
        // One second after the countdown starts at 180S, it must read 179S.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("179S", ((TextView) view(login, "send_code")).getText().toString());
        String code = store.lastCode("15903300001");
        // Picks a six-digit code that differs from the real one. For example, code 042391 gets
        // 111111, and code 518200 gets 000000.
        view(login, "userpass", code.startsWith("0") ? "111111" : "000000");
        view(login, "button_login").performClick();
        Host.waitFor(() -> "手机号未绑定,请注册后再登录".equals(Host.toast()));
        view(login, "userpass", code);
        view(login, "button_login").performClick();
        Host.waitFor(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultIntent().getBundleExtra("ReqData").getInt("Code"));
    }

    @Test
    public void smsCodeIsFilledIn() throws Exception {
        account("i3_sms", "15903300002");
        sendCode("15903300002");
        receiveSms(login, store.lastSms("15903300002"));
        assertEquals(store.lastCode("15903300002"), ((TextView) view(login, "userpass")).getText().toString());
    }

    @Test
    public void loginStartsFloatButtonThatOpensSettingsUntilClosed() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        logIn("i10_float");
        // Builds the service from the intent the login screen started, so this is the service
        // whose overlay button is then found.
        service server = Robolectric.buildService(service.class, shadowOf(login).getNextStartedService()).create().get();
        floatButton(server).performClick();
        SettingActivity setting = Host.start(shadowOf(server).getNextStartedActivity());
        view(setting, "net1798_float_setting_sdk_close").performClick();
        // Closing the SDK from the settings page removes the overlay, so floatButton returns null.
        assertNull(floatButton(server));
    }

    /**
     * Returns the first attached window whose layout type is the application overlay, or null if
     * no such window is attached.
     */
    private static View floatButton(Context context) {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) return view;
        }
        return null;
    }

    private void sendCode(String phone) throws Exception {
        // Switches the form to phone mode first. Waiting for 180S confirms that the code request
        // succeeded and the countdown started.
        view(login, "net1798_check_used_phone").performClick();
        view(login, "username", phone);
        view(login, "send_code").performClick();
        Host.waitFor(() -> "180S".contentEquals(((TextView) view(login, "send_code")).getText()));
    }

    /** Logs in with the password of a new account of that name, and waits for the login screen to finish. */
    private void logIn(String name) throws Exception {
        account(name, "");
        view(login, "username", name);
        view(login, "userpass", "secret1");
        view(login, "button_login").performClick();
        Host.waitFor(login::isFinishing);
    }

    /** The SMS arrives in the phone's inbox and is announced to the screen. */
    static void receiveSms(Activity screen, String body) {
        // body is static, so it is set before the provider is created and is read when the screen
        // queries the inbox after the broadcast.
        Inbox.body = body;
        Robolectric.buildContentProvider(Inbox.class).create("sms");
        screen.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        // Runs the queued work so the receiver and its inbox query finish before the caller
        // asserts.
        Host.idle();
    }

    /**
     * Every account gets the MD5 of secret1 as its password, a nick made of the name plus a fixed
     * suffix that accountLoginReturnsLoggedIn checks, and real-name data.
     */
    private void account(String name, String phone) {
        Store.Account account = store.create(name, Md5.exec("secret1"));
        account.phone = phone;
        account.nick = name + "的昵称";
        account.realname = "张三";
        account.idcard = "110101199003071233";
    }

    /** The phone's SMS inbox: the one SMS the stand-in sent, received now. */
    public static class Inbox extends ContentProvider {
        static String body;

        /**
         * Ignores the URI, filter and order, and returns one row holding the current body and the
         * current time, so any query sees just this message.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"body", "date"});
            cursor.addRow(new Object[]{body, System.currentTimeMillis()});
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }
}
