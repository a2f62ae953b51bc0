/*
 * Shows R.drawable.splash stretched over a full-screen dialog with no title. showSplash displays
 * it and schedules dismiss on the caller's looper.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.muzai.mzlxj.jufeng.R;

/**
 * Full-screen splash shown while the app starts; it closes itself after a short delay.
 */
public class SplashDialog extends Dialog {
    /**
     * In milliseconds.
     */
    private static final int SHOW_TIME = 1500;

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(R.drawable.splash);
        setContentView(image);
        // Not cancelable, so the back key cannot close it before the timer does.
        setCancelable(false);
    }

    public void showSplash() {
        show();
        // new Handler() binds to the calling thread's looper, so showSplash must run on a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, SHOW_TIME);
    }
}
