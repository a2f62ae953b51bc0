// Stand-in for the Android system's part in joining screens (Robolectric is the app's host
// here): it starts the activity an Intent names and hands a finished activity's result back to
// the activity that started it for result, as the system does on a device.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.activity.LoginActivity;
import com.pelvevo.sdk.activity.PermissionsActivity;
import com.pelvevo.sdk.utils.ThreadManager;

import demo.MainActivity;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class Host {
    /** Starts the activity that the caller started for result last, and returns it. */
    public static <T extends Activity> T startNext(Activity caller) throws Exception {
        idle();
        ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
        return start(started.intent);
    }

    /** Starts the activity that the Intent names, or that the manifest resolves it to, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        if (intent.getComponent() == null) intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the finished activity's result to the caller's onActivityResult. */
    public static void deliver(Activity finished, Activity caller) {
        idle();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK set up as the demo's start does it (Sdk.init, new Sdk, PermissionsActivity's folders), with the server stand-in running. */
    public static StandInServer startSdk() throws Exception {
        StandInServer server = StandInServer.start();
        Sdk.init(RuntimeEnvironment.getApplication());
        new Sdk(Robolectric.buildActivity(PermissionsActivity.class).setup().get());
        return server;
    }

    /** LoginActivity opened as the demo's start opens it (MainActivity → PermissionsActivity → LoginActivity), settled. */
    public static LoginActivity openLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        deliver(startNext(main), main);
        LoginActivity login = startNext(main);
        shadowOf(main).clearNextStartedActivities();
        settle();
        return login;
    }

    /** Runs the main looper while worker threads finish, until done holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the SDK's worker threads (ThreadManager) have no task left, e.g. a screen's start-up read. */
    public static void settle() throws Exception {
        ThreadManager.init();
        Field field = ThreadManager.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
        for (int quiet = 0; quiet < 2; quiet++) {
            waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            Thread.sleep(50);
        }
        idle();
    }

    /** The view with that id name on an activity or dialog; with a text, the text is typed into it. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Object screen, String name, String... text) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
        if (text.length > 0) ((TextView) view).setText(text[0]);
        return (T) view;
    }

    /** The text of the latest toast, plain or with a custom view; null when none was shown. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        StringBuilder out = new StringBuilder();
        collect(toast.getView(), out);
        return out.toString().trim();
    }

    /** The texts a person sees on the activity, one per line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) out.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
