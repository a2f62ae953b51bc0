// The demo app's start in its host, Robolectric: launches demo.MainActivity with the server
// stand-in running, lets the started activities run (PermissionsActivity finishes with 4000,
// LoginActivity opens) and prints the activity that is showing with its texts.
package demo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.StandInServer;

public class StartDemo {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            StandInServer.start();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Activity permissions = Host.startNext(main);
            Host.deliver(permissions, main);
            Activity login = Host.startNext(main);
            System.out.println("Showing: " + login.getClass().getName());
            System.out.print(Host.texts(login));
        }
    }
}
