/*
 * Tests the registration paths that start at the login screen. They cover account sign-up and its
 * validation toasts, a phone number with no account being passed to RegisterActivity, a failed
 * code request, and a bound phone that either logs in as its account or is taken over by a new
 * one. Before each test, a fresh server and login screen are started. After the register screen
 * finishes, Host.deliver hands its result back to the login screen. The tests then expect that
 * screen to start its next activity for a result and UserInfo.USERID to hold the user's id.
 */
package com.pelvevo.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.Host.view;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelvevo.sdk.UserInfo;
import com.pelvevo.sdk.utils.Md5;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private Store store;
    private LoginActivity login;

    @Before
    public void open() throws Exception {
        store = StandInServer.start().store;
        login = Host.openLogin();
    }

    @Test
    public void accountRegistrationLogsIn() throws Exception {
        view(login, "button_goregist").performClick();
        RegisterActivity register = Host.startNext(login);
        view(register, "username", "i3_new");
        view(register, "userpass", "secret1");
        view(register, "userpass_req", "secret1");
        view(register, "button_regist_old").performClick();
        Host.waitFor(register::isFinishing);
        // The register result must reach the login screen, which then starts BindNameActivity.
        Host.deliver(register, login);
        Host.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        assertEquals(BindNameActivity.class.getName(), shadowOf(login).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(String.valueOf(store.byName("i3_new").userid), UserInfo.USERID);
    }

    @Test
    public void accountRegistrationErrors() throws Exception {
        store.create("i3_taken", Md5.exec("secret1"));
        view(login, "button_goregist").performClick();
        RegisterActivity register = Host.startNext(login);
        view(register, "username", "i3_taken");
        view(register, "userpass", "12345");
        view(register, "userpass_req", "12345");
        view(register, "button_regist_old").performClick();
        // The checks are met in order: length, then the repeated password, then the server's
        // name-taken reply. Each fix in the test exposes the next error.
        Host.waitFor(() -> "密码不能少于6位".equals(Host.toast()));
        view(register, "userpass", "secret1");
        view(register, "button_regist_old").performClick();
        Host.waitFor(() -> "两次密码不同".equals(Host.toast()));
        view(register, "userpass_req", "secret1");
        view(register, "button_regist_old").performClick();
        Host.waitFor(() -> "用户名已被注册,请登录(4)".equals(Host.toast()));
    }

    @Test
    public void phoneWithNoAccountRegistersFromLogin() throws Exception {
        view(login, "net1798_check_used_phone").performClick();
        view(login, "username", "15903300011");
        view(login, "send_code").performClick();
        // Asking for a code for a phone with no account makes the login screen start
        // RegisterActivity with the number already filled in.
        Host.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        RegisterActivity register = Host.startNext(login);
        assertEquals("15903300011", ((TextView) view(register, "username")).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The code arrives by SMS and is read into the form, so the test never types it before
        // registering.
        LoginActivityTest.receiveSms(register, store.lastSms("15903300011"));
        view(register, "button_regist_old").performClick();
        Host.waitFor(register::isFinishing);
        Host.deliver(register, login);
        Host.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        assertEquals(String.valueOf(store.byPhone("15903300011").userid), UserInfo.USERID);
    }

    @Test
    public void failedCodeRequestLetsCodeBeAskedAgain() throws Exception {
        RegisterActivity register = Host.start(new Intent(login, RegisterActivity.class));
        view(register, "net1798_check_used_phone").performClick();
        view(register, "username", "15903300013");
        // Pointing the HTTPS proxy at port 1 is expected to make the request fail; the old value
        // is restored right after the failure toast.
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1");
        view(register, "send_code").performClick();
        Host.waitFor(() -> "请求失败".equals(Host.toast()));
        System.setProperty("https.proxyPort", port);
        // After the failure, the send button is enabled again, so a code can be requested once
        // more.
        Host.waitFor(view(register, "send_code")::isEnabled);
    }

    @Test
    public void boundPhoneLogsInDirectlyOrTakesPhoneOver() throws Exception {
        Store.Account old = store.create("i3_bound", "");
        old.phone = "15903300012";
        int[] userids = new int[2];
        // Round 0 clicks the button relabelled for direct login, and round 1 clicks the other
        // registration button. Round 0 is expected to log in as the bound account, while round 1
        // takes the phone over for a new one.
        String[] buttons = {"button_regist_old", "button_regist_new"};
        for (int i = 0; i < 2; i++) {
            RegisterActivity register = Host.start(new Intent(login, RegisterActivity.class));
            view(register, "net1798_check_used_phone").performClick();
            assertEquals("发送验证码", ((TextView) view(register, "send_code")).getText().toString());
            view(register, "username", "15903300012");
            view(register, "send_code").performClick();
            // For a phone that is already bound, the reply to sending a code relabels the first
            // button as direct login.
            Host.waitFor(() -> "直接登录".contentEquals(((TextView) view(register, "button_regist_old")).getText()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            view(register, "userpass", store.lastCode("15903300012"));
            view(register, buttons[i]).performClick();
            Host.waitFor(register::isFinishing);
            // Both choices finish with result code 100 and a JSON data extra whose userid is read
            // here.
            assertEquals(100, shadowOf(register).getResultCode());
            userids[i] = new JSONObject(shadowOf(register).getResultIntent().getStringExtra("data")).getInt("userid");
        }
        assertEquals(old.userid, userids[0]);
        assertNotEquals(old.userid, userids[1]);
        // After the takeover, the store maps the phone to the new account.
        assertEquals(userids[1], store.byPhone("15903300012").userid);
    }
}
