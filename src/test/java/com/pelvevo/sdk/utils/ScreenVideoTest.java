/*
 * Drives ScreenVideo against a stubbed back camera with a 720p profile and a granted media
 * projection. It checks where the recording goes and that the virtual display and recorder share
 * one size. A recorder error must call the failure callback, release the recorder and remove the
 * display.
 */
package com.pelvevo.sdk.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import com.pelvevo.sdk.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class ScreenVideoTest {
    @Test
    public void recordsScreenToVideoFolderUntilError() throws Exception {
        Host.startSdk();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // a back camera
        // The profile is landscape at 1280x720; the asserts below expect the display and recorder
        // in portrait at 720x1280.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_720P, 2, 2, 8000000, 30, 1280, 720, 3, 96000, 44100, 2));
        // The projection granted to the app; Robolectric (SDK 35) wants a callback registered first, whatever the target.
        MediaProjection projection = new MediaProjection(RuntimeEnvironment.getApplication(), new IMediaProjection.Default());
        projection.registerCallback(new MediaProjection.Callback() {}, null);
        // A one-element array so the lambda can record that the failure callback ran.
        boolean[] failed = {false};
        ScreenVideo video = ScreenVideo.Init(projection, new Handler(Looper.getMainLooper()), () -> failed[0] = true, 320, true);

        // The file goes under the SDK root's video folder and is named by digits only.
        assertTrue(video.getPath().matches(Sdk.sdk_root_path + "/video/\\d+\\.mp4"));
        // The recorder is private, so reflection reaches it to get its Robolectric shadow.
        MediaRecorder recorder = ReflectionHelpers.getField(video, "mRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        // Recording starts asynchronously, so the test waits for the recording state before
        // reading the output path.
        Host.waitFor(() -> shadow.getState() == ShadowMediaRecorder.STATE_RECORDING);
        assertEquals(video.getPath(), shadow.getOutputPath());
        assertEquals("720x1280", display().getWidth() + "x" + display().getHeight());
        assertEquals("720x1280", shadow.getVideoWidth() + "x" + shadow.getVideoHeight());

        // Fires the recorder's own error listener as the platform would on an unknown error.
        shadow.getErrorListener().onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        assertTrue(failed[0]);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        // After the error the named virtual display no longer exists.
        assertNull(display());
    }

    private static Display display() {
        // Finds the virtual display by its name; returns null when no such display exists.
        for (Display display : RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).getDisplays()) {
            if ("gamesdk".equals(display.getName())) return display;
        }
        return null;
    }
}
