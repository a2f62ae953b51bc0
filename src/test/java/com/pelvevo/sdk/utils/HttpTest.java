package com.pelvevo.sdk.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    @Test
    public void postFileUploadsWithProgress() throws Exception {
        StandInServer server = StandInServer.start();
        var account = server.store.create("postfile", "");
        server.store.login(account);
        byte[] bytes = new byte[20000];
        new Random().nextBytes(bytes);
        File file = File.createTempFile("upload", ".mp4");
        Files.write(file.toPath(), bytes);
        List<String> progress = new ArrayList<>();
        Http.postFile(SdkSetting.RequestUrl_DT + "?action=upload&user_id=" + account.userid + "&token=" + account.token,
                file, (sent, size) -> progress.add(sent + "/" + size));
        assertEquals("[0/20000, 8192/20000, 16384/20000, 20000/20000, 0/0]", progress.toString());
        assertTrue(server.dt.files.values().stream().anyMatch(stored -> Arrays.equals(bytes, stored)));
    }
}
