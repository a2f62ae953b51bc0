/*
 * Builds alert dialogs from layouts looked up by name. The host app must supply net1798_alert_msg
 * and net1798_alert_left views, plus net1798_alert_right for two-button alerts. init gives a
 * plain-text alert with left and right buttons, and init2 gives an HTML message with one button.
 * Both go through show, which re-posts itself to the UI thread when needed and wires each button
 * through button.
 */
package com.pelvevo.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

// A dialog showing a named alert layout; a button click dismisses it, then runs its listener.
public class MyAlert {
    public static void init(Activity activity, String layoutName, String msg, String leftText, String rightText,
                            View.OnClickListener left, View.OnClickListener right) {
        show(activity, layoutName, msg, leftText, left, rightText, right);
    }

    public static void init2(Activity activity, String layoutName, String html, String buttonText,
                             View.OnClickListener listener) {
        show(activity, layoutName, Html.fromHtml(html), buttonText, listener, null, null);
    }

    // Called off the UI thread (as by the game's script), the dialog is shown on the activity's UI thread.
    private static void show(final Activity activity, final String layoutName, final CharSequence msg, final String leftText,
                             final View.OnClickListener left, final String rightText, final View.OnClickListener right) {
        // Comparing loopers detects a non-UI thread. The re-posted call then runs on the UI thread
        // and passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show(activity, layoutName, msg, leftText, left, rightText, right);
                }
            });
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An unknown layout name makes id return 0, and inflating resource 0 throws
        // Resources.NotFoundException.
        dialog.setContentView(LayoutInflater.from(activity).inflate(id(activity, layoutName, "layout"), null));
        ((TextView) dialog.findViewById(id(activity, "net1798_alert_msg", "id"))).setText(msg);
        button(activity, dialog, "net1798_alert_left", leftText, left);
        // With no right listener, as from init2, the right button is neither labelled nor wired
        // and keeps what the layout gives it.
        if (right != null) {
            button(activity, dialog, "net1798_alert_right", rightText, right);
        }
        dialog.show();
    }

    private static void button(Activity activity, final Dialog dialog, String name, String text,
                               final View.OnClickListener listener) {
        TextView button = (TextView) dialog.findViewById(id(activity, name, "id"));
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so it is already closed if the
                // listener throws. The left listener must be non-null, or the click throws.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
    }

    private static int id(Activity activity, String name, String type) {
        // getIdentifier returns 0 when the app package has no resource of that name and type.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
