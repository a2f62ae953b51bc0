/*
 * Robolectric tests of the real-name binding screen reached from login. Each test gets a fresh
 * account on the local test server and logs in through LoginActivity's views. Each then starts the
 * activity that login launched for a result. The tests submit names and ID-card numbers and check
 * the Code in the ReqData bundle that LoginActivity returns.
 */
package com.pelvevo.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.Host.view;

import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.utils.Md5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class BindNameActivityTest {
    private Store.Account account;
    private LoginActivity login;
    private BindNameActivity bind;

    /** Logs in with an account that has no ID card yet, which opens the real-name screen. */
    @Before
    public void open() throws Exception {
        Store store = StandInServer.start().store;
        // The store keeps the MD5 of secret1 while the form receives the plain text. Taking
        // nanoTime modulo 100000000 keeps user names at most eight digits past the prefix and
        // distinct between runs.
        account = store.create("i3_nm" + System.nanoTime() % 100000000, Md5.exec("secret1"));
        login = Host.openLogin();
        view(login, "username", account.user);
        view(login, "userpass", "secret1");
        view(login, "button_login").performClick();
        Host.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        bind = Host.startNext(login);
    }

    @Test
    public void realNameCompletesLogin() throws Exception {
        view(bind, "net1798_name", "张三");
        // An adult's number binds the card: bind finishes, and login returns Code 1 with the
        // number saved on the account.
        view(bind, "net1798_namae_number", "110101199003071233");
        view(bind, "net1798_sub").performClick();
        Host.waitFor(bind::isFinishing);
        // Hands bind's result back to login, after which login finishes.
        Host.deliver(bind, login);
        Host.waitFor(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultIntent().getBundleExtra("ReqData").getInt("Code"));
        assertEquals("110101199003071233", account.idcard);
    }

    @Test
    public void realNameErrorsAndClosing() throws Exception {
        view(bind, "net1798_name", "张三");
        // A number with birth year 2015 is refused with the minor toast.
        view(bind, "net1798_namae_number", "11010120150307123X");
        view(bind, "net1798_sub").performClick();
        Host.waitFor(() -> "未成年不可登录，快去学习！".equals(Host.toast()));
        // This number differs from the valid one only in its last digit, 4 instead of 3, and is
        // reported as not existing.
        view(bind, "net1798_namae_number", "110101199003071234");
        Host.waitFor(() -> "该身份证号码不存在".equals(Host.toast()));
        view(bind, "net1798_close").performClick();
        Host.deliver(bind, login);
        Host.waitFor(login::isFinishing);
        // Closing the screen returns Code 2. No user is stored, so _id is 0, and the account's
        // idcard stays "".
        assertEquals(2, shadowOf(login).getResultIntent().getBundleExtra("ReqData").getInt("Code"));
        assertEquals(0, Sdk.getSdk().getUser()._id);
        assertEquals("", account.idcard);
    }
}
