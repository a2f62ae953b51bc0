/*
 * Sends the app-state broadcast twice to show that only a non-empty type flips the state that
 * JavaScript.GetAppState reports.
 */
package com.pelvevo.sdk.broadcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelvevo.sdk.JavaScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class ListenAppBroadcastTest {
    @Test
    public void onlyATypedBroadcastSetsAppState() {
        // The flag is static, so it is reset first; otherwise the first assertFalse could fail on
        // a value left by an earlier test.
        ListenAppBroadcast.AppReq = false;
        JavaScript js = new JavaScript(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ListenAppBroadcast.ACTION).putExtra(ListenAppBroadcast.TYPE, ""));
        // Broadcasts reach receivers only when the main looper runs, hence the idle after each
        // send.
        Host.idle();
        assertFalse(js.GetAppState());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ListenAppBroadcast.ACTION).putExtra(ListenAppBroadcast.TYPE, "game"));
        Host.idle();
        assertTrue(js.GetAppState());
    }
}
