/*
 * Robolectric tests of the JavaScript bridge against a local test server. Host.startSdk also
 * builds the Sdk whose top activity the bridge uses. Each test starts with USERID 77 and token tk.
 * The tests cover payment broadcasts, user getters and request signing, HTTP round trips, toasts
 * from UI and worker threads, clipboard copying, the alert copy button, the SDK broadcast and
 * reflective static lookups. Background work is awaited with Host.waitFor and Host.idle.
 */
package com.pelvevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.pelvevo.sdk.utils.Md5;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptTest {
    private StandInServer server;
    private Application app;
    private JavaScript js;

    @Before
    public void setUp() throws Exception {
        server = Host.startSdk();
        app = RuntimeEnvironment.getApplication();
        js = new JavaScript(Sdk.getSdk().topActivity);
        UserInfo.USERID = "77";
        UserInfo.TOKEN = "tk";
    }

    /**
     * Scans from the newest broadcast back, so the latest intent with the action is returned, or
     * null if none was sent.
     */
    private Intent sent(String action) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (action.equals(all.get(i).getAction())) return all.get(i);
        }
        return null;
    }

    @Test
    public void payBroadcastsUnpaidThenPaid() throws Exception {
        // Pay runs in the background, so the test waits for its broadcast before reading it.
        js.Pay(600);
        Host.waitFor(() -> sent(JavaScript.REQ_ACTION) != null);
        String order = sent(JavaScript.REQ_ACTION).getStringExtra("order");
        // The server has not marked this order paid, so the first broadcast carries state 0.
        assertEquals("0", sent(JavaScript.REQ_ACTION).getStringExtra("state"));
        Store.Order got = server.store.order(order);
        // The server recorded price 600, the name SDKH币充值 and user id 77 from setUp.
        assertEquals("600 SDKH币充值 77", got.price + " " + got.name + " " + got.userid);
        server.store.markPaid(order);
        // A different action keeps this broadcast apart from Pay's. After markPaid, state 1 is
        // expected.
        Sdk.getSdk().pay(order, 600, "game.paid", "n", "d");
        Host.waitFor(() -> sent("game.paid") != null);
        assertEquals(order + " 1", sent("game.paid").getStringExtra("order") + " " + sent("game.paid").getStringExtra("state"));
    }

    @Test
    public void userValuesAndSignedParams() {
        UserInfo.NICK = "nick";
        UserInfo.USER = "bob";
        UserInfo.UID = "u1";
        assertEquals("nick bob 77 u1", js.GetUNick() + " " + js.GetUUser() + " " + js.GetUUserId() + " " + js.GetUUid());
        String par = js.JsonPar("list");
        // The stime digits are produced inside JsonPar, so the regex extracts them to rebuild the
        // expected string.
        String stime = par.replaceAll(".*stime=(\\d+).*", "$1");
        String pkg = app.getPackageName();
        // The sign is the MD5 of action, stime, package, user id and token concatenated in that
        // order, such as "list", the stime digits, the package name and "77tk".
        assertEquals("action=list&stime=" + stime + "&user_id=77&token=tk&package=" + pkg
                + "&sign=" + Md5.exec("list" + stime + pkg + "77tk"), par);
    }

    @Test
    public void httpCallsReachStandInsOrGiveEmpty() throws Exception {
        String data = "&data=" + URLEncoder.encode("{\"user\":\"js1\",\"pass\":\"p\"}", "UTF-8");
        // Registration creates js1, which the login on the next line relies on, so the order of
        // these calls matters.
        assertTrue(js.HttpPost("op=user_regist" + data).contains("\"user\":\"js1\""));
        assertTrue(js.HttpGet("op=user_login" + data).contains("\"rst\":true"));
        int id = server.store.create("js2", "p").userid;
        // The account is created directly in the server store. errno 0 and the stored post text of
        // hi show that DT_Post reached it.
        assertEquals(0, new JSONObject(js.DT_Post("dynamic_public", "user_id=" + id + "&dynamic=hi&attachment=[]")).getInt("errno"));
        assertEquals("hi", server.dt.posts.get(server.dt.posts.size() - 1).getString("text"));
        // An unreachable address and an unknown path both give "" rather than throwing.
        assertEquals("", js.HttpPost("http://127.0.0.1:1/x", "a=1"));
        assertEquals("", js.HttpGet("https://sdk.example/missing.php", "a=1"));
    }

    private String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void toastsAndClipboard() throws Exception {
        js.Toast("main");
        assertEquals("main", Host.toast());
        // A toast requested from a worker thread must still appear.
        new Thread(() -> js.Toast("worker")).start();
        Host.waitFor(() -> "worker".equals(Host.toast()));
        js.CopyClipBoard(" GIFT1 ");
        // The code is trimmed before copying, and the toast appends it to the success message.
        assertEquals("GIFT1 成功复制礼包码:GIFT1", clip() + " " + Host.toast());
        Thread script = new Thread(js::AlertCopyQQ);
        script.start();
        // Like a script call, AlertCopyQQ runs on its own thread. join and then Host.idle let the
        // alert posted to the UI thread appear before the latest dialog is read.
        script.join();
        Host.idle();
        ShadowDialog.getLatestDialog().findViewById(app.getResources().getIdentifier("net1798_alert_left", "id", app.getPackageName())).performClick();
        assertEquals("123456789", clip());
    }

    @Test
    public void broadcastStaticValueAndReady() {
        js.SendBroder("login", "{}");
        Intent intent = sent("com.pelvevo.q5w.game.app.receiver.SdkBroadcast");
        // SendBroder passes type and data as extras on the receiver action.
        assertEquals("login {}", intent.getStringExtra("type") + " " + intent.getStringExtra("data"));
        assertEquals("com.pelvevo.q5w.game.app", js.GetSdkStaticValue("com.pelvevo.sdk.utils.SdkSetting", "QWAN_PACKAGE"));
        // A missing field and Http.BOUNDARY both read back as undefine.
        assertEquals("undefine", js.GetSdkStaticValue("com.pelvevo.sdk.utils.SdkSetting", "NONE"));
        assertEquals("undefine", js.GetSdkStaticValue("com.pelvevo.sdk.utils.Http", "BOUNDARY"));
        boolean[] ran = {false};
        // Ready runs the callback given to the two-argument constructor; a null activity is enough
        // for that.
        new JavaScript(null, () -> ran[0] = true).Ready();
        assertTrue(ran[0]);
    }
}
