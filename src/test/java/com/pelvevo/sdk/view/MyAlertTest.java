/*
 * Checks MyAlert's dialogs. In the two-button form each button dismisses the dialog and runs its
 * own listener. The single-button form renders an HTML message and has no right button.
 */
package com.pelvevo.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyAlertTest {
    private Activity activity;
    /**
     * Records which listeners ran, in order; a fresh list is made for each test.
     */
    private final List<String> ran = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private TextView view(Dialog dialog, String name) {
        // Alert views share the net1798_alert_ prefix, so only the suffix is passed in.
        return dialog.findViewById(activity.getResources().getIdentifier("net1798_alert_" + name, "id", activity.getPackageName()));
    }

    @Test
    public void eachButtonDismissesAndRunsItsListener() {
        // A new dialog is shown for each side, and only that side is tapped.
        for (String side : new String[] {"left", "right"}) {
            MyAlert.init(activity, "net1798_alert_negative", "msg", "L", "R", v -> ran.add("L"), v -> ran.add("R"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("msg L R", view(dialog, "msg").getText() + " " + view(dialog, "left").getText() + " " + view(dialog, "right").getText());
            view(dialog, side).performClick();
            assertFalse(dialog.isShowing());
        }
        // Left ran on the first pass and right on the second, each exactly once.
        assertEquals("[L, R]", ran.toString());
    }

    @Test
    public void init2RendersHtmlWithOneButton() {
        MyAlert.init2(activity, "net1798_alert_err", "a<br/><b>b</b>", "OK", v -> ran.add("OK"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spanned msg = (Spanned) view(dialog, "msg").getText();
        // The br tag becomes a newline and the b tag a single StyleSpan.
        assertEquals("a\nb 1 OK", msg + " " + msg.getSpans(0, msg.length(), StyleSpan.class).length + " " + view(dialog, "left").getText());
        // The single-button layout has no right view at all.
        assertNull(view(dialog, "right"));
        view(dialog, "left").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[OK]", ran.toString());
    }
}
