package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.activity.LoginActivity;
import com.pelvevo.sdk.activity.PermissionsActivity;
import com.pelvevo.sdk.user.PhoneInfo;
import com.pelvevo.sdk.utils.JFConstants;
import com.pelvevo.sdk.utils.Md5;
import com.pelvevo.sdk.utils.Tool;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsAgreementAndOpensLoginThroughPermissions() throws Exception {
        // The activity must run fullscreen.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(MainActivity.mSplashDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of looper time the splash dialog is gone and the agreement layout is
        // visible.
        assertTrue(!MainActivity.mSplashDialog.isShowing() && main.safe_lay.isShown());
        assertSame(main, Sdk.getSdk().topActivity);
        // A receiver for the payment-end action must be registered on the application.
        assertTrue(shadowOf(main.getApplication()).hasReceiverForIntent(new Intent(MainActivity.SDK_PAYEND_ACTION)));
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        // With phone-state permission denied, reading the device id throws, and PhoneInfo records
        // "SecurityException" instead of an id.
        shadowOf(main.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        Activity permissions = Host.startNext(main);
        // The permissions screen is started first and finishes itself once done.
        assertTrue(permissions instanceof PermissionsActivity && permissions.isFinishing());
        assertTrue(new File(main.getExternalFilesDir(null), "jvfeng/sdk").isDirectory());
        assertEquals("SecurityException", PhoneInfo.DeviceId);
        Host.deliver(permissions, main);
        // Delivering the permissions result back to main is what starts the login screen.
        assertTrue(Host.startNext(main) instanceof LoginActivity);
        // The agreement text has two links: the first opens the registration agreement, the second
        // the privacy page.
        ClickableSpan[] links = ((Spanned) main.agree_content.getText()).getSpans(0, 99, ClickableSpan.class);
        links[0].onClick(main.agree_content);
        assertEquals(RegistAgreeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        links[1].onClick(main.agree_content);
        assertEquals(PrivacyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.cancel.performClick();
        // Cancel hides the agreement layout.
        assertEquals(View.GONE, main.safe_lay.getVisibility());
    }

    @Test
    public void loginResultFetchesUserInfoAndStartsGame() throws Exception {
        Activity login = login("player61");
        Host.deliver(login, main);
        // isLoad turns true only after the user-info request completes and the game view loads.
        Host.waitFor(() -> main.isLoad);
        Store.Account account = server.store.byName("player61");
        assertEquals(account.userid, JSBridge.userid);
        assertEquals(account.token, JSBridge.token);
        // Nick and account come from the server's record; sex is reported as 0.
        assertEquals("小六 player61 0", JSBridge.nick + " " + JSBridge.account + " " + JSBridge.sex);
        assertTrue(Host.texts(main).contains("游戏"));
        main.cancel.performClick();
        // The last child of the main view reopens the agreement layout that cancel hid.
        main.mainview.getChildAt(main.mainview.getChildCount() - 1).performClick();
        assertTrue(main.safe_lay.isShown());
    }

    @Test
    public void failingUserInfoStillStartsGame() throws Exception {
        Activity login = login("player62");
        // The network goes: the proxy refuses and OkHttp's kept connection is dropped.
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1");
        Field client = MainActivity.class.getDeclaredField("mBuild");
        client.setAccessible(true);
        ((OkHttpClient) client.get(null)).connectionPool().evictAll();
        Host.deliver(login, main);
        Host.waitFor(() -> main.isLoad);
        // The proxy port is restored so later tests reach the server again.
        System.setProperty("https.proxyPort", port);
        // When user info cannot be fetched, the nick falls back to a default and the game still
        // starts.
        assertEquals("社区玩家", JSBridge.nick);
    }

    @Test
    public void rejectedUserInfoStillStartsGame() throws Exception {
        Activity login = login("player63");
        // Changing the server-side token makes the user-info request be rejected.
        server.store.byName("player63").token = "expired";
        Host.deliver(login, main);
        Host.waitFor(() -> main.isLoad);
        assertEquals("社区玩家", JSBridge.nick);
    }

    @Test
    public void backingOutOfLoginFinishes() throws Exception {
        // The first started activity is the permissions screen; its result leads to the login
        // screen.
        Host.deliver(Host.startNext(main), main);
        Activity login = Host.startNext(main);
        login.onBackPressed();
        Host.deliver(login, main);
        // Backing out of login and delivering that result finishes the main activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void noNetworkAsksForSettingsAndChecksAgain() throws Exception {
        Activity login = login("player63");
        // No active network, so the dialog asking the user to check the connection is shown
        // instead of continuing.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Host.deliver(login, main);
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("连接失败，请检查网络或与开发商联系", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // Action and request code are joined so one assert checks both.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS + MainActivity.AR_CHECK_UPDATE, settings.intent.getAction() + settings.requestCode);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Returning from settings runs the check again, which shows a new dialog.
        assertNotSame(dialog, again);
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        // The negative button finishes the activity.
        assertTrue(main.isFinishing());
    }

    /** Logs in through LoginActivity with the account name it remembers and the password typed. */
    private Activity login(String user) throws Exception {
        // The server stores the Md5.exec digest of the password the test types in plain.
        Store.Account account = server.store.create(user, Md5.exec("secret1"));
        account.nick = "小六";
        account.realname = "张六";
        account.idcard = "11010119900101124X";
        Host.deliver(Host.startNext(main), main);
        // Saved before login starts, so the login screen prefills this name.
        Tool.SaveSetting(Collections.singletonMap(JFConstants.ACCOUNT_NAME, user));
        Activity login = Host.startNext(main);
        // The name is filled in asynchronously, so the helper waits for it before typing.
        Host.waitFor(() -> user.equals(view(login, "username").getText().toString()));
        view(login, "userpass").setText("secret1");
        view(login, "button_login").performClick();
        // The login screen finishes itself once login succeeds.
        Host.waitFor(login::isFinishing);
        return login;
    }

    private static TextView view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }
}
