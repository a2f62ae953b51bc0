/*
 * Records the screen to an MP4 file by feeding a MediaProjection virtual display into a
 * MediaRecorder input surface. Init builds the object and sets up the recorder through
 * initRecorder with the 720p camcorder profile. It then starts recording on a pooled thread and
 * attaches a virtual display to the recorder's surface. clear stops and releases the recorder and
 * the display, and it also runs when the recorder reports an error. getPath returns the output
 * file, which is named from the current time and placed under the SDK root's video folder.
 */
package com.pelvevo.sdk.utils;

import android.annotation.SuppressLint;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.os.Handler;
import android.view.Surface;

import com.pelvevo.sdk.Sdk;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

@SuppressLint("NewApi")
public class ScreenVideo {
    private static final String TAG = "ScreenVideo";
    private MediaRecorder mRecorder;
    private CamcorderProfile profile;
    private MediaProjection mediaProjection;
    private Handler handler;
    private int width;
    private int height;
    private boolean isVertical;
    private VirtualDisplay virtualDisplay;
    private String mPath;

    /**
     * Returns null when prepare fails. Otherwise mRecorder.start is handed to a ThreadManager pool
     * thread, and the calling thread goes on to create the virtual display.
     */
    public static ScreenVideo Init(
            final MediaProjection mediaProjection,
            Handler handler,
            final onError error,
            int density,
            boolean isVertical) {
        final ScreenVideo screenVideo = new ScreenVideo();
        screenVideo.isVertical = isVertical;
        screenVideo.handler = handler;

        screenVideo.mediaProjection = mediaProjection;
        // initRecorder derives width and height from this profile, so it must be set before that
        // call.
        screenVideo.profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        // initRecorder must run first because it fills width and height and creates mRecorder, and
        // all three are used below.
        if (screenVideo.initRecorder(error)) {
            ThreadManager.init().exe(new Runnable() {
                @Override
                public void run() {
                    screenVideo.mRecorder.start();
                }
            });
            //surface是recorde生成的
            Surface surface = screenVideo.mRecorder.getSurface();
            android.util.Log.i(TAG, "Init: " + surface.isValid());
            android.util.Log.i(TAG, MessageFormat.format("surface{0}", surface.toString()));
            // The display is sized to the recorder's video size, so captured frames match the
            // encoded size. The callbacks below only log and are delivered on the given handler.
            screenVideo.virtualDisplay = screenVideo.mediaProjection.createVirtualDisplay("gamesdk", screenVideo.width, screenVideo.height, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, surface, new VirtualDisplay.Callback() {
                @Override
                public void onPaused() {
                    super.onPaused();
                    android.util.Log.i(TAG, "onPaused: ViretualDisPlay");
                }

                @Override
                public void onResumed() {
                    super.onResumed();
                    android.util.Log.i(TAG, "onResumed: ViretualDisPlay");

                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    android.util.Log.i(TAG, "onStopped: ViretualDisPlay");
                }
            }, handler);
            return screenVideo;
        } else return null;
    }

    private boolean initRecorder(final onError error) {
        // In portrait mode the profile's frame width and height are swapped, so a 1280x720 profile
        // gives width 720 and height 1280.
        this.width = isVertical ? profile.videoFrameHeight : profile.videoFrameWidth;
        this.height = isVertical ? profile.videoFrameWidth : profile.videoFrameHeight;
        mRecorder = new MediaRecorder();
        // The sources are set before setProfile because setProfile also sets the output format and
        // encoders, and MediaRecorder needs sources first.
        mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mRecorder.setProfile(profile);
        // Replaces the profile's frame size with the oriented size, so portrait output really uses
        // the swapped dimensions.
        mRecorder.setVideoSize(width, height);
        mPath = path(System.currentTimeMillis() + ".mp4");
        mRecorder.setOutputFile(mPath);
        android.util.Log.i(TAG, "initRecorde: " + width + "_" + height);
        // On a recorder error everything is torn down through clear before the caller's callback
        // runs.
        mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                clear();
                Log.i("MediaRecorder onError:" + what + ":" + extra);
                error.error();
            }
        });
        mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                Log.i("MediaRecorder onInfo: " + what + ":" + extra);
            }
        });
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(e);
            // If prepare fails, the recorder is released here, and Init returns null without
            // keeping any reference to it.
            mRecorder.reset();
            mRecorder.release();
            return false;
        }
        return true;
    }

    public void clear() {
        // The listeners are removed first so that stopping cannot fire them again. An exception
        // from stop is caught so that reset, release and the display release still run afterwards.
        try {
            mRecorder.setOnInfoListener(null);
            mRecorder.setOnErrorListener(null);
            mRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRecorder.reset();
        mRecorder.release();
        virtualDisplay.release();
    }

    public String getPath() {
        return mPath;
    }

    private String path(String path) {
        File file = new File(Sdk.sdk_root_path + "/video");
        // Uses the video folder if it exists or can be created, and otherwise falls back to the
        // system data directory.
        return (file.exists() ? file : file.mkdirs() ? file : Environment.getDataDirectory()).getAbsolutePath() + "/" + path;
    }

    /**
     * Callback that Init's caller supplies; it runs after clear whenever the recorder reports an
     * error.
     */
    public interface onError {
        void error();
    }
}
