/*
 * Seeds a saved user and static credentials, fires the logout broadcast, and checks the full
 * effect: the stored user and credentials are cleared, a "password changed, log in again" toast is
 * shown, and the login screen is started.
 */
package com.pelvevo.sdk.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelvevo.sdk.UserInfo;
import com.pelvevo.sdk.activity.LoginActivity;
import com.pelvevo.sdk.user.SdkUser;
import com.pelvevo.sdk.user.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class LogOutBroadcastTest {
    @Test
    public void logOutClearsUserToastsAndOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        new UserConfig(app).putUser(new SdkUser(10001, "someone", true));
        UserInfo.USERID = "10001";
        UserInfo.TOKEN = "token";
        // An explicit intent aimed at the receiver class, so no action filter is involved.
        app.sendBroadcast(new Intent(app, LogOutBroadcast.class));
        Host.idle();
        // A stored user with _id 0 is what a cleared store reads back as.
        assertEquals(0, new UserConfig(app).getUser()._id);
        assertEquals("", UserInfo.USERID + UserInfo.TOKEN);
        assertEquals("密码修改成功，请重新登录", Host.toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
