package com.pelvevo.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvevo.sdk.Sdk;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    @Before
    public void setUp() throws Exception {
        Host.startSdk();
    }

    @Test
    public void putReachesTheSdkApi() throws Exception {
        String reply = Http.http_put(SdkSetting.REQ_API, "op=user_regist&data=" + URLEncoder.encode("{\"user\":\"put1\",\"pass\":\"p\"}", "UTF-8"));
        assertEquals("put1", new JSONObject(reply).getJSONObject("value").getJSONObject("data").getString("user"));
    }

    @Test
    public void filesRoundTripAndDownloadsStream() throws Exception {
        File file = new File(Sdk.sdk_root_path, "a/b.txt");
        Http.writeFile(file, "飓风 text");
        assertEquals("飓风 text", Http.readFile(file));
        assertEquals("", Http.readFile(new File(Sdk.sdk_root_path, "none")));
        Http.writeFile(file, Http.downFile("http://www.gamesdk.example/f.txt?echo=hello", "f.txt", Sdk.sdk_root_path));
        assertEquals("/f.txt hello", new JSONObject(Http.readFile(file)).getString("path") + " "
                + new JSONObject(Http.readFile(file)).getJSONObject("query").getString("echo"));
    }

    @Test
    public void postBytesSendsFieldsAndFile() throws Exception {
        JSONObject got = new JSONObject(Http.postBytes(SdkSetting.RequestUrl_DT, "echo=1&action=upload&user_id=7", "JPEGDATA".getBytes()));
        JSONObject fields = got.getJSONObject("fields"), file = got.getJSONObject("files").getJSONObject("bytes");
        assertEquals("upload 7 JPEGDATA", fields.getString("action") + " " + fields.getString("user_id") + " " + file.getString("text"));
        assertTrue(file.getString("filename").endsWith(".jpg"));
    }
}
