/*
 * Tests SettingActivity with a logged-in account whose token is set in UserInfo and whose user is
 * saved in UserConfig before the activity starts. Sub-views open by clicking list items inside the
 * same activity. Fields inside repeated input items are reached with the multi-step view() lookup.
 * Covered are the auto-login switch and its failed save, password change, the real-name form, user
 * info, binding and unbinding a phone through a separate activity, and back navigation.
 */
package com.pelvevo.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.UserInfo;
import com.pelvevo.sdk.user.SdkUser;
import com.pelvevo.sdk.user.UserConfig;
import com.pelvevo.sdk.utils.JFConstants;
import com.pelvevo.sdk.utils.Md5;
import com.pelvevo.sdk.utils.Tool;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Store store;
    private Store.Account account;
    private SettingActivity setting;

    @Before
    public void setUp() throws Exception {
        store = Host.startSdk().store;
        account = store.create("set" + System.nanoTime(), Md5.exec("secret1"));
        // login gives the account a token, which is read back from account.token below.
        store.login(account);
        UserInfo.USERID = "" + account.userid;
        UserInfo.TOKEN = account.token;
        // The test for password change later expects this saved user's _id to be reset to 0 on
        // logout.
        new UserConfig(Sdk.app()).putUser(new SdkUser(account.userid, account.user, true));
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, String... names) {
        View view = activity.getWindow().getDecorView();
        for (String name : names) view = view.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        return (T) view;
    }

    @Test
    public void autoLoginSwitchFlipsSettingOrFailsWithoutFolder() {
        View auto = view(setting, "net1798_float_setting_auto");
        // ReadSetting is asked only for the auto-login key.
        HashMap<String, String> map = new HashMap<>();
        map.put(JFConstants.AUTO_LOGIN, "");
        // Each click flips the stored flag, to 1 after the first and 0 after the second, and the
        // hint text changes with it.
        auto.performClick();
        assertEquals("1", Tool.ReadSetting(map).get(JFConstants.AUTO_LOGIN));
        assertTrue(Host.texts(setting).contains("关闭后每次进入游戏时可重新选择账号登录"));
        auto.performClick();
        assertEquals("0", Tool.ReadSetting(map).get(JFConstants.AUTO_LOGIN));
        assertTrue(Host.texts(setting).contains("开启后每次进入游戏时自动账号登录"));
        // Removing the settings folder makes the next save fail with the failure toast. The files
        // are deleted first because File.delete removes only empty folders.
        File folder = new File(Sdk.app().getExternalFilesDir(null), "jvfeng/sdk");
        for (File file : folder.listFiles()) file.delete();
        folder.delete();
        auto.performClick();
        assertEquals("设置失败", Host.toast());
    }

    @Test
    public void changePasswordChecksRepeatAndOldThenLogsOut() throws Exception {
        view(setting, "net1798_float_setting_change_pwd").performClick();
        EditText old = view(setting, "net1798_float_setting_change_pwd_original", "net1798_input_item_cont");
        EditText repeat = view(setting, "net1798_float_setting_change_pwd_repeat", "net1798_input_item_cont");
        View submit = view(setting, "net1798_float_setting_change_pwd_sub");
        old.setText("wrong11");
        ((EditText) view(setting, "net1798_float_setting_change_pwd_new", "net1798_input_item_cont")).setText("secret2");
        // A mismatched repeat is caught at once, with no wait. The wrong old password needs a
        // server reply, so its toast is waited for.
        repeat.setText("secret3");
        submit.performClick();
        assertEquals("重复密码错误", Host.toast());
        repeat.setText("secret2");
        submit.performClick();
        Host.waitFor(() -> "原密码错误".equals(Host.toast()));
        old.setText("secret1");
        submit.performClick();
        // A successful change logs the user out: the password hash is updated, the saved user id
        // becomes 0, the token is emptied and the login screen is started.
        Host.waitFor(setting::isFinishing);
        assertEquals(Md5.exec("secret2"), account.pass);
        assertEquals(0, new UserConfig(Sdk.app()).getUser()._id);
        assertEquals("", UserInfo.TOKEN);
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void realNameFormStoresValidIdThenShowsItMasked() throws Exception {
        view(setting, "net1798_float_setting_change_infor").performClick();
        Host.waitFor(() -> view(setting, "net1798_float_info_number_sub") != null);
        View submit = view(setting, "net1798_float_info_number_sub");
        EditText number = view(setting, "net1798_float_info_number", "net1798_input_item_cont");
        // Submitting with empty fields ends with the failure toast after a wait.
        submit.performClick();
        Host.waitFor(() -> "设置失败".equals(Host.toast()));
        ((EditText) view(setting, "net1798_float_info_name", "net1798_input_item_cont")).setText("张三");
        // The submit button is clickable only for an ID number the form accepts. This number is
        // refused, and the next one, ending in X, is accepted.
        number.setText("110105194912310021");
        assertFalse(submit.isClickable());
        number.setText("11010519491231002X");
        assertTrue(submit.isClickable());
        submit.performClick();
        Host.waitFor(() -> "设置成功".equals(Host.toast()));
        assertEquals("11010519491231002X", account.idcard);
        view(setting, "net1798_float_setting_change_infor").performClick();
        // Reopening the form shows the name and the ID number cut to its first six characters
        // followed by stars.
        Host.waitFor(() -> Host.texts(setting).contains("张三\n110105***\n"));
        ImageView photo = view(setting, "net1798_float_detail_icon");
        Host.waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void userInfoShowsAccountNickVipAndPhoto() throws Exception {
        account.nick = "风行";
        account.vipLevel = 3;
        view(setting, "net1798_float_setting_user_info").performClick();
        Host.waitFor(() -> Host.texts(setting).contains(account.user + "\n风行\n3\n"));
        ImageView photo = view(setting, "net1798_float_detail_icon");
        Host.waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void changePhoneBindsThenUnbindsWithCodes() throws Exception {
        // Builds the phone number from the account id, so different accounts use different
        // numbers. For example, id 42 gives 13910000042.
        String phone = "139" + (10000000 + account.userid);
        // Binds first, then unbinds the same number. Only the bind form has its number typed, and
        // both rounds read the code sent to that phone.
        for (String mode : new String[] {"绑定", "解绑"}) {
            view(setting, "net1798_float_setting_change_phone").performClick();
            Host.waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
            Activity change = Host.start(shadowOf(setting).getNextStartedActivity());
            assertTrue(Host.texts(change).contains(mode + "手机"));
            if (mode.equals("绑定")) ((EditText) view(change, "net1798_float_change_phone_cont", "net1798_input_item_cont")).setText(phone);
            TextView send = view(change, "net1798_float_change_phone_code", "net1798_input_item_send_code");
            send.performClick();
            Host.waitFor(() -> "180S".equals(send.getText().toString()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("179S", send.getText().toString());
            String code = store.lastCode(phone);
            EditText codeText = view(change, "net1798_float_change_phone_code", "net1798_input_item_cont");
            View submit = view(change, "net1798_float_change_phone_sub");
            // A wrong code of the same length: the real code plus one, wrapped to six digits. For
            // example, 999999 becomes 000000.
            codeText.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
            submit.performClick();
            Host.waitFor(() -> (mode + "失败").equals(Host.toast()));
            // With one digit short, neither the submit nor the send button is clickable.
            codeText.setText(code.substring(1));
            assertFalse(submit.isClickable());
            assertFalse(send.isClickable());
            codeText.setText(code);
            submit.performClick();
            Host.waitFor(() -> (mode + "成功").equals(Host.toast()));
            assertTrue(change.isFinishing());
            // Binding leaves the number on the account, and unbinding clears it to an empty
            // string.
            assertEquals(mode.equals("绑定") ? phone : "", account.phone);
        }
    }

    @Test
    public void backReturnsFromSubViewToListThenCloses() {
        view(setting, "net1798_float_setting_change_pwd").performClick();
        view(setting, "net1798_float_setting_title_back").performClick();
        view(setting, "net1798_float_setting_change_pwd").performClick();
        // The back key returns from a sub-view to the list without finishing; the title-bar back
        // button did the same above, and a second back key closes the activity.
        setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Host.texts(setting).contains("设置\n"));
        assertFalse(setting.isFinishing());
        setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(setting.isFinishing());
    }
}
