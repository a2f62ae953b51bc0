/*
 * Checks that UserConfig reads as a logged-out visitor until a user is saved. A saved user then
 * reads back unchanged, and saving id 0 wipes the static credentials.
 */
package com.pelvevo.sdk.user;

import static org.junit.Assert.assertEquals;

import com.pelvevo.sdk.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserConfigTest {
    @Test
    public void visitorUntilSavedThenRoundTripsAndIdZeroClears() {
        UserConfig config = new UserConfig(RuntimeEnvironment.getApplication());
        // Nothing has been saved yet, so the default user is returned: id 0, empty name, visitor.
        assertEquals("SdkUser{_id=0, name='', isLogin=false, isVisitor=true}", config.getUser().toString());
        // The four-argument constructor sets isVisitor explicitly; the three-argument form leaves
        // the visitor flag at its default.
        config.putUser(new SdkUser(9, "amy", true, false));
        assertEquals("SdkUser{_id=9, name='amy', isLogin=true, isVisitor=false}", config.getUser().toString());
        UserInfo.USERID = "9";
        UserInfo.TOKEN = "t";
        // Saving id 0 also blanks UserInfo's static id and token, not only the stored user.
        config.putUser(new SdkUser(0, "", false));
        assertEquals("", UserInfo.USERID + UserInfo.TOKEN);
    }
}
