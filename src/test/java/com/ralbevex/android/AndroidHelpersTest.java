/*
 * Exercises helpers from the android package: XML round trip of a merchant object, digit grouping
 * while typing, time and amount formatting, stream reading, progress dialogs, and starting an
 * activity with an extra.
 */
package com.ralbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.ralbevex.android.objects.MerchantObject;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidHelpersTest {
    @Test
    public void xmlRoundTripsMerchantObject() {
        MerchantObject merchant = new MerchantObject();
        merchant.application = "pay.app";
        merchant.version = "1.2";
        // The object is serialised to XML and parsed back as the same class; both fields must
        // survive.
        MerchantObject back = (MerchantObject) XmlTool.xmlToObject(XmlTool.objectToXml(merchant), MerchantObject.class, 0);
        assertEquals("pay.app 1.2", back.application + " " + back.version);
    }

    @Test
    public void groupWatchSpacesTypedDigits() {
        EditText edit = new EditText(Robolectric.buildActivity(Activity.class).get());
        edit.addTextChangedListener(new EditTextGroupWatch(4));
        // Characters are appended one at a time, so the watcher runs after each keystroke and
        // inserts a space after every fourth digit.
        for (char c : "123456789".toCharArray()) edit.append(String.valueOf(c));
        assertEquals("1234 5678 9", edit.getText().toString());
    }

    @Test
    public void formatsAndStreams() {
        // A 14-digit yyyyMMddHHmmss string is split into date and time.
        assertEquals("2024-01-02 03:04:05", BaseHelper.formatTimeStr("20240102030405"));
        // 12.5 becomes 12 characters: two decimal places, left-padded with zeros. Empty input
        // gives null.
        assertEquals("000000012.50", BaseHelper.fomatAmount("12.5"));
        assertNull(BaseHelper.fomatAmount(""));
        // Line breaks are dropped, so "a\nb" reads as "ab".
        assertEquals("ab", BaseHelper.convertStreamToString(new ByteArrayInputStream("a\nb".getBytes())));
    }

    private static CharSequence message(ProgressDialog dialog) {
        // The dialog is shown before its message is read from the shadow.
        dialog.show();
        return shadowOf(dialog).getMessage();
    }

    @Test
    public void startsActivityAndShowsProgress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog shown = BaseHelper.showProgress(activity, "t", "m", true, true);
        assertTrue(shown.isShowing() && shadowOf(shown).isCancelable());
        // The three dialogs show the message passed in, the message passed in, and a built-in
        // "sending request" default.
        assertEquals("m m2 正在发送请求...", message(shown) + " " + message(BaseHelper.createProgressDialog(activity, "m2"))
                + " " + message(BaseHelper.getProgressDialog(activity)));
        // The extra k=v goes on the intent, and true makes the calling activity finish.
        BaseHelper.startActivity(activity, Activity.class, "k", "v", true);
        assertEquals("v", shadowOf(activity).getNextStartedActivity().getStringExtra("k"));
        assertTrue(activity.isFinishing());
    }
}
