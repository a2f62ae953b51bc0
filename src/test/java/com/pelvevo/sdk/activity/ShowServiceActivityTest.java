/*
 * Checks the customer-service screen on its own and as reached from the login screen's
 * password-request button. Tapping a row copies that row's number to the clipboard, and the back
 * row finishes the activity.
 */
package com.pelvevo.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class ShowServiceActivityTest {
    /**
     * Matched as a substring of Host.texts, so the labels and their numbers must appear in exactly
     * this order with nothing between them.
     */
    private static final String ROWS = "返回\n客服QQ\n4000000001\n玩家QQ群\n100000001\n客服电话\n4000000002\n微信服务号\nexample_service\n";

    private static void tap(Activity activity, String name) {
        // Resolves the view by resource name at run time. An unknown name yields id 0, so
        // findViewById returns null and performClick throws.
        activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
    }

    @Test
    public void rowTapCopiesItsNumberAndBackCloses() {
        Activity service = Robolectric.buildActivity(ShowServiceActivity.class).setup().get();
        assertTrue(Host.texts(service).contains(ROWS));
        tap(service, "net1798_service_phone_number");
        ClipboardManager clip = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clipboard text and toast are joined so one assert checks both the copied number and the
        // "copied" toast.
        assertEquals("4000000002 已复制", clip.getPrimaryClip().getItemAt(0).getText() + " " + Host.toast());
        tap(service, "net1798_service_back");
        assertTrue(service.isFinishing());
    }

    @Test
    public void forgotPasswordShowsTheServiceRows() throws Exception {
        Host.startSdk();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, "button_req_pass");
        // Robolectric only records the intent started by the tap; Host.start turns it into a
        // running activity.
        Activity pwd = Host.start(shadowOf(login).getNextStartedActivity());
        assertEquals(PwdReqActivity.class, pwd.getClass());
        assertTrue(Host.texts(pwd).contains(ROWS));
    }
}
