package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.EditText;

import com.pelvevo.sdk.activity.LoginActivity;
import com.pelvevo.sdk.activity.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startOpensLoginThroughPermissions() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity permissions = Host.startNext(main);
        assertEquals(PermissionsActivity.class, permissions.getClass());
        Host.deliver(permissions, main);
        Activity login = Host.startNext(main);
        assertEquals(LoginActivity.class, login.getClass());
        assertNotNull((EditText) login.findViewById(login.getResources().getIdentifier("username", "id", login.getPackageName())));
    }
}
