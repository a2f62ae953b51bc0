/*
 * Tests the PublishInfo share screen for a screenshot, for a recording and for its back-button
 * dialog. setUp starts the SDK and its service, logs a fresh account in by setting UserInfo
 * directly, and writes an 8x8 PNG. start() opens the screen with the type and path extras. Each
 * publish is checked on the server side: the last post's text and attachment type, and uploaded
 * bytes that match the local file.
 */
package com.pelvevo.sdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static standin.Host.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.UserInfo;
import com.pelvevo.sdk.core.service;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PublishInfoTest {
    private StandInServer server;
    private File png;

    @Before
    public void setUp() throws Exception {
        server = Host.startSdk();
        Robolectric.buildService(service.class).create();
        // The password hash is empty because only the token returned by login is needed here.
        var account = server.store.create("share" + System.nanoTime(), "");
        UserInfo.USERID = String.valueOf(account.userid);
        UserInfo.TOKEN = server.store.login(account);
        png = new File(Sdk.sdk_root_path, "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shareScreenshot() throws Exception {
        PublishInfo info = start("image", png.getPath());
        assertNotNull(((ImageView) view(info, "net1798_push_info_icon")).getDrawable());
        TextView publish = view(info, "net1798_float_setting_title_btn");
        publish.performClick();
        // Empty content is refused at once, so no wait is needed for this toast.
        assertEquals("发布内容不能为空", Host.toast());

        ((TextView) view(info, "net1798_push_info_content")).setText("1+1=2 & 看我的截图");
        // After content is typed, the publish button's text colour changes to this value.
        assertEquals(0xff66ac33, publish.getCurrentTextColor());
        publish.performClick();
        // The countdown view appears only after a successful publish, so its presence is what the
        // test waits for.
        Host.waitFor(() -> view(info, "net1798_push_over_time") != null);
        JSONObject post = server.dt.posts.get(server.dt.posts.size() - 1);
        JSONObject attach = post.getJSONArray("attachment").getJSONObject(0);
        assertEquals("1+1=2 & 看我的截图 1", post.getString("text") + " " + attach.getString("attach_type"));
        // For an image, the thumbnail is the uploaded image itself, so both URLs are the same.
        assertEquals(attach.getString("attach_url"), attach.getString("thum"));
        assertArrayEquals(Files.readAllBytes(png.toPath()), server.dt.files.get(attach.getString("attach_url")));

        TextView time = view(info, "net1798_push_over_time");
        String shown = time.getText().toString();
        // Advances the clock one second at a time, at most nine times, and stops once the screen
        // finishes. The expected string is seven readings from 5S down to -1S, which takes six
        // ticks.
        for (int i = 0; i < 9 && !info.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shown += " " + time.getText();
        }
        assertEquals("5S 4S 3S 2S 1S 0S -1S", shown);
    }

    @Test
    public void shareRecording() throws Exception {
        // No file exists at this path, so the screen warns at start and the publish later fails at
        // the thumbnail upload.
        PublishInfo unread = start("video", new File(Sdk.sdk_root_path, "none.mp4").getPath());
        assertEquals("录制出错,请检查游戏权限设置", Host.toast());
        ((TextView) view(unread, "net1798_push_info_content")).setText("看我的录屏");
        view(unread, "net1798_float_setting_title_btn").performClick();
        Host.waitFor(() -> "缩略图上传错误".equals(Host.toast()));

        File mp4 = new File(Sdk.sdk_root_path, "rec.mp4");
        Files.write(mp4.toPath(), "mp4 recording".getBytes());
        // Gives Robolectric's media retriever a 16x9 frame at time 1 for this path, so a thumbnail
        // can be taken from it.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(mp4.getPath()), 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        PublishInfo info = start("video", mp4.getPath());
        ((TextView) view(info, "net1798_push_info_content")).setText("1+1=2 & 看我的录屏");
        view(info, "net1798_float_setting_title_btn").performClick();
        Host.waitFor(() -> "发布成功".equals(Host.toast()));
        assertTrue(info.isFinishing());
        JSONObject post = server.dt.posts.get(server.dt.posts.size() - 1);
        JSONObject attach = post.getJSONArray("attachment").getJSONObject(0);
        assertEquals("1+1=2 & 看我的录屏 3", post.getString("text") + " " + attach.getString("attach_type"));
        assertArrayEquals(Files.readAllBytes(mp4.toPath()), server.dt.files.get(attach.getString("attach_url")));
        // Unlike the image case, the recording's thumbnail is a separate upload.
        assertNotNull(server.dt.files.get(attach.getString("thum")));
        // A successful publish removes videInfo, the file LoginActivityResumeTest relies on to
        // find an unfinished publish.
        assertFalse(new File(Sdk.sdk_root_path, "videInfo").exists());
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        PublishInfo info = start("image", png.getPath());
        // The left answer must keep the screen open so that the right answer, which closes it, can
        // be tried next.
        for (String answer : new String[] {"朕点错了", "确认退朝"}) {
            view(info, "net1798_float_setting_title_back").performClick();
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) view(alert, "net1798_alert_msg")).getText().toString().startsWith("取消分享"));
            TextView button = view(alert, "朕点错了".equals(answer) ? "net1798_alert_left" : "net1798_alert_right");
            assertEquals(answer, button.getText());
            button.performClick();
            assertEquals("确认退朝".equals(answer), info.isFinishing());
        }
    }

    private PublishInfo start(String type, String path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishInfo.class);
        return Host.start(intent.putExtra("type", type).putExtra("path", path));
    }
}
