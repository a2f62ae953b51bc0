/*
 * Tests utility helpers on the plain application context: the thread pool runs submitted work, the
 * password eye toggles masking, "[*]" markers become images, and chosen words become clickable
 * links.
 */
package com.pelvevo.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * The application context, plus the package name the helpers and resource lookups need.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();

    private int id(String name, String type) {
        // Resource ids are found by name and type at run time; an unknown name gives 0.
        return app.getResources().getIdentifier(name, type, pkg);
    }

    @Test
    public void threadManagerRunsWork() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // exe runs the task asynchronously, so the latch with a 5-second limit detects that it
        // ran.
        ThreadManager.init().exe(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void passwordEyeTogglesInputTypeAndTag() {
        View item = LayoutInflater.from(app).inflate(id("net1798_input_item", "layout"), null);
        int masked = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // Fills an inflated input row as a masked password field that has the eye toggle.
        ItemView.SetInputItemTitle(item, "密码", masked, true, false, pkg);
        EditText input = item.findViewById(id("net1798_input_item_cont", "id"));
        View eye = item.findViewById(id("net1798_input_item_state", "id"));
        eye.performClick();
        // The first tap unmasks the input and tags the eye "hidden"; the second tap restores the
        // masked type and clears the tag.
        assertEquals((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) + " hidden", input.getInputType() + " " + eye.getTag());
        eye.performClick();
        assertEquals(masked, input.getInputType());
        assertNull(eye.getTag());
    }

    @Test
    public void textDrawsImagesAndLinksListedText() {
        TextView text = new TextView(app);
        text.setText("[*]a[*]b");
        ItemView.TextViewDraw(text, pkg);
        // Each "[*]" marker becomes one ImageSpan, so two markers give two spans.
        assertEquals(2, ((Spanned) text.getText()).getSpans(0, 8, ImageSpan.class).length);
        text.setText("[*]读协议");
        boolean[] clicked = {false};
        // Words and listeners are parallel arrays: word i is linked to listener i.
        ItemView.SetTextClickTextViewDraw(text, pkg, new String[] {"协议"}, new View.OnClickListener[] {v -> clicked[0] = true});
        Spanned shown = (Spanned) text.getText();
        ClickableSpan link = shown.getSpans(0, shown.length(), ClickableSpan.class)[0];
        // The link covers just the listed word, and the marker in the first three characters still
        // becomes an image.
        assertEquals("协议 1", shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)) + " " + shown.getSpans(0, 3, ImageSpan.class).length);
        link.onClick(text);
        assertTrue(clicked[0]);
    }
}
