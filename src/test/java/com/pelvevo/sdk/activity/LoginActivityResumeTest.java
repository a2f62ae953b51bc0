/*
 * Checks that a video publish which failed earlier is offered again at the next password login,
 * and that each button of that offer works. Each round makes the recording service's upload fail
 * with a stale token, which leaves the videInfo file behind. It then logs in through LoginActivity
 * and clicks one dialog button. Cancelling must delete videInfo without adding a post. Publishing
 * must delete it and post the same text, thumbnail key, attachment type and file bytes to the
 * server.
 */
package com.pelvevo.sdk.activity;

import static org.junit.Assert.*;
import static standin.Host.view;

import android.app.Dialog;
import android.widget.TextView;

import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.UserInfo;
import com.pelvevo.sdk.core.service;
import com.pelvevo.sdk.utils.JFConstants;
import com.pelvevo.sdk.utils.Md5;
import com.pelvevo.sdk.utils.Tool;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityResumeTest {
    @Test
    public void loginOffersUnfinishedPublish() throws Exception {
        var server = Host.startSdk();
        // The service must be created before the loop calls service.pthis.UpFileToVideo.
        Robolectric.buildService(service.class).create();
        // The nanoTime suffix keeps the account name from clashing with accounts already in the
        // store.
        var account = server.store.create("resume" + System.nanoTime(), Md5.exec("secret1"));
        account.realname = "张三";
        account.idcard = "110101199001011234";
        File mp4 = new File(Sdk.sdk_root_path, "rec.mp4");
        Files.write(mp4.toPath(), "last recording".getBytes());
        File videInfo = new File(Sdk.sdk_root_path, "videInfo");
        Tool.SaveSetting(Collections.singletonMap(JFConstants.ACCOUNT_NAME, account.user)); // logged in here before
        for (String choice : new String[] {"取消发布", "即刻发布"}) {
            // A publish left unfinished: the upload is refused for a stale session.
            UserInfo.USERID = String.valueOf(account.userid);
            // The server does not accept this token, so the upload fails and videInfo is left on
            // disk for the login to find.
            UserInfo.TOKEN = "stale";
            service.pthis.UpFileToVideo(mp4.getPath(), "thumb-key", "上次的录屏", "3");
            Host.waitFor(() -> "视频上传失败".equals(Host.toast()));
            assertTrue(videInfo.exists());

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            TextView username = view(login, "username");
            Host.waitFor(() -> account.user.equals(username.getText().toString()));
            ((TextView) view(login, "userpass")).setText("secret1");
            view(login, "button_login").performClick();
            Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) view(alert, "net1798_alert_msg")).getText().toString().contains("前次退朝"));
            // In this dialog the left button publishes and the right one cancels; the label
            // assertion below checks that mapping.
            TextView button = view(alert, "即刻发布".equals(choice) ? "net1798_alert_left" : "net1798_alert_right");
            assertEquals(choice, button.getText());
            // The post count taken before the click lets the cancel branch show that nothing was
            // posted. It also lets the publish branch read the new post at this index.
            int posts = server.dt.posts.size();
            button.performClick();
            assertTrue(login.isFinishing());
            if ("取消发布".equals(choice)) {
                assertFalse(videInfo.exists());
                assertEquals(posts, server.dt.posts.size());
                continue;
            }
            Host.waitFor(() -> "发布成功".equals(Host.toast()));
            assertFalse(videInfo.exists());
            JSONObject post = server.dt.posts.get(posts);
            JSONObject attach = post.getJSONArray("attachment").getJSONObject(0);
            // Joins three fields so one assertion compares them with the text, thumb key and type
            // 3 that were passed to UpFileToVideo above.
            assertEquals("上次的录屏 thumb-key 3", post.getString("text") + " " + attach.getString("thum") + " " + attach.getString("attach_type"));
            assertArrayEquals(Files.readAllBytes(mp4.toPath()), server.dt.files.get(attach.getString("attach_url")));
        }
    }
}
