package com.pelvevo.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelvevo.sdk.Sdk;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private StandInServer server;
    private Store.Account account;

    @Before
    public void setUp() throws Exception {
        server = Host.startSdk();
        // System.nanoTime keeps the account name distinct on every run of setUp.
        account = server.store.create("http" + System.nanoTime(), "p");
        server.store.login(account);
    }

    @Test
    public void putReachesTheSdkApi() throws Exception {
        // The data field is URL-encoded JSON; the server's reply echoes it back under value.data.
        String reply = Http.http_put(SdkSetting.REQ_API, "op=user_regist&data=" + URLEncoder.encode("{\"user\":\"put1\",\"pass\":\"p\"}", "UTF-8"));
        assertEquals("put1", new JSONObject(reply).getJSONObject("value").getJSONObject("data").getString("user"));
    }

    @Test
    public void postBytesUploadsAndDownFileStreamsItBack() throws Exception {
        // A nested path, so writeFile has to create the missing a directory itself.
        File file = new File(Sdk.sdk_root_path, "a/b.txt");
        Http.writeFile(file, "飓风 text");
        assertEquals("飓风 text", Http.readFile(file));
        // Reading a file that doesn't exist gives an empty string rather than an exception.
        assertEquals("", Http.readFile(new File(Sdk.sdk_root_path, "none")));
        byte[] jpeg = "JPEGDATA".getBytes();
        String key = new JSONObject(Http.postBytes(SdkSetting.RequestUrl_DT, "action=upload&user_id=" + account.userid
                + "&token=" + account.token, jpeg)).getString("key");
        // Confirms the upload did not change the caller's byte array.
        assertEquals("JPEGDATA", new String(jpeg));
        // downFile returns the fetched content, which is then written over the file and read back.
        Http.writeFile(file, Http.downFile(key, "b.txt", Sdk.sdk_root_path));
        assertEquals("JPEGDATA", Http.readFile(file));
        // A wrong token is answered with errno 1 instead of a stored upload.
        assertEquals(1, new JSONObject(Http.postBytes(SdkSetting.RequestUrl_DT, "action=upload&user_id=" + account.userid
                + "&token=bad", "X".getBytes())).getInt("errno"));
        String[] reply = {null};
        // The empty upload runs on a daemon thread with a 10-second join. If it hangs, reply stays
        // null, String.valueOf gives "null", and the JSON parse fails the test instead of blocking
        // it.
        Thread empty = new Thread(() -> reply[0] = Http.postBytes(SdkSetting.RequestUrl_DT, "action=upload&user_id="
                + account.userid + "&token=" + account.token, new byte[0]));
        empty.setDaemon(true);
        empty.start();
        empty.join(10000);
        assertEquals(0, new JSONObject(String.valueOf(reply[0])).getInt("errno"));
    }

    @Test
    public void postFileUploadsWithProgress() throws Exception {
        byte[] bytes = new byte[20000];
        new Random().nextBytes(bytes);
        File file = File.createTempFile("upload", ".mp4");
        Files.write(file.toPath(), bytes);
        List<String> progress = new ArrayList<>();
        long before = server.received.get();
        Http.postFile(SdkSetting.RequestUrl_DT + "?action=upload&user_id=" + account.userid + "&token=" + account.token,
                file, (sent, size) -> {
                    // by each call, all that was reported sent but the last chunk has reached the server
                    long end = System.currentTimeMillis() + 3000;
                    while (server.received.get() - before < sent - 8192 && System.currentTimeMillis() < end) Thread.yield();
                    // Chunks are 8192 bytes, so a send is counted as lagging only when more than
                    // one chunk is still missing after waiting up to 3 seconds.
                    progress.add(sent + "/" + size + (server.received.get() - before < sent - 8192 ? " not sent" : ""));
                });
        // 20000 bytes in 8192-byte chunks gives reports at 0, 8192, 16384 and 20000. The last
        // chunk is 3616 bytes, and a closing 0/0 call follows.
        assertEquals("[0/20000, 8192/20000, 16384/20000, 20000/20000, 0/0]", progress.toString());
        // The most recently stored upload must match the random bytes exactly.
        assertArrayEquals(bytes, server.dt.files.get(new ArrayList<>(server.dt.files.keySet()).get(server.dt.files.size() - 1)));
    }
}
