/*
 * Covers the sign-in screens against the shared SignServer: the welcome screen with and without a
 * cached session, registration, login errors and both password flows. Each test makes a fresh
 * account. Many tests reuse logIn, which leaves a session cached in the app, so later screens such
 * as PasswordActivity act as that user. started pops the next started activity, so each call sees
 * a new one.
 */
package com.zenlevex.cloud.sign.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.StandIns;
import com.zenlevex.cloud.sign.cache.SignApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.SignServer;

import static com.zenlevex.cloud.sign.activity.SignInSteps.logIn;
import static com.zenlevex.cloud.sign.activity.SignInSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, registering, logging in and the forgotten or changed password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private SignServer server;
    private String account;

    @Before
    public void setUp() throws Exception {
        server = StandIns.start();
        account = SignInSteps.newAccount();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call reads the next one or
     * null.
     */
    private static Class<?> started(android.app.Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    @Test
    public void freshStartShowsLoginAndRegister() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View login = welcome.findViewById(R.id.startup_login);
        View regist = welcome.findViewById(R.id.startup_regist);
        // The buttons appear 200 ms after start, so the main looper is advanced by that long
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.VISIBLE, regist.getVisibility());
        regist.performClick();
        assertEquals(RegistActivity.class, started(welcome));
        login.performClick();
        assertEquals(LoginActivity.class, started(welcome));
    }

    @Test
    public void cachedTokenOpensHome() throws Exception {
        server.addUser(account, "王五", "pass1");
        logIn(account, "pass1");
        // A new start of the app: the session comes back from the cache alone
        SignApi.accessToken = null;
        CloudApplication.getInstance().onCreate();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances past the welcome delay; the token check then finishes on the server and is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        StandIns.await(welcome::isFinishing);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        TextView shown = (TextView) header.findViewById(R.id.drawer_header_account);
        StandIns.await(() -> account.contentEquals(shown.getText()));
    }

    @Test
    public void backBeforeTheTokenCheckOpensNothing() throws Exception {
        server.addUser(account, "王五", "pass1");
        logIn(account, "pass1");
        // logIn leaves HomeActivity queued on the application, which would otherwise look like a
        // start from the welcome screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.get().onBackPressed();
        // The activity is destroyed before its timer or the token check can act.
        welcome.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // The sleep gives a server reply time to arrive; the second idle then runs anything it
        // posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }

    @Test
    public void registerThenLogInReachesHomeWithTheNameInTheDrawer() throws Exception {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.regist_input_account, account);
        type(regist, R.id.regist_input_name, "张三");
        type(regist, R.id.regist_input_password, "pass1");
        type(regist, R.id.regist_input_confirm, "pass1");
        regist.findViewById(R.id.regist_btn_submit).performClick();
        // Registration succeeds only when all four fields are filled and the password matches the
        // confirmation.
        StandIns.await(() -> regist.progressDialog == null);
        assertEquals(LoginActivity.class, started(regist));
        assertTrue(regist.isFinishing());
        // The drawer shows the name once the real name is verified, as a reviewer would
        server.verifyRealName(account);
        Intent next = shadowOf(logIn(account, "pass1")).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        TextView name = (TextView) header.findViewById(R.id.drawer_header_realname);
        StandIns.await(() -> "张三".contentEquals(name.getText()));
        assertEquals(account, ((TextView) header.findViewById(R.id.drawer_header_account)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        server.addUser(account, "李四", "pass1");
        LoginActivity login = logIn(account, "wrong1");
        assertEquals(string(R.string.server_errorCode_pwd_error), ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
        // A refused login enables the button again.
        assertTrue(login.loginButton.isEnabled());
    }

    @Test
    public void emptyAccountIsRefusedWithTheScreensTip() throws Exception {
        LoginActivity login = logIn("", "pass1");
        EditText input = (EditText) login.findViewById(R.id.login_input_account);
        assertEquals(string(R.string.app_ui_et_pleaseInputEamilOrPhone), input.getError().toString());
        // A null progress dialog shows the empty account stopped the login before any request.
        assertNull(login.progressDialog);
    }

    @Test
    public void forgottenPasswordWithTheSentCodeLetsTheNewOneLogIn() throws Exception {
        server.addUser(account, "赵六", "pass1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_forgetPwd).performClick();
        PasswordActivity reset = Robolectric.buildActivity(PasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.password_input_account, account);
        reset.findViewById(R.id.password_btn_getCode).performClick();
        StandIns.await(() -> reset.progressDialog == null);
        // The server records the code it sent, so the test types that code.
        type(reset, R.id.password_input_code, server.lastCode(account));
        type(reset, R.id.password_input_new, "newpw1");
        reset.findViewById(R.id.password_btn_submit).performClick();
        StandIns.await(() -> reset.progressDialog == null);
        assertTrue(reset.isFinishing());
        // The old password now starts nothing, and the new one reaches home.
        assertNull(started(logIn(account, "pass1")));
        assertEquals(HomeActivity.class, started(logIn(account, "newpw1")));
    }

    @Test
    public void changedPasswordNeedsTheOldOne() throws Exception {
        server.addUser(account, "孙七", "pass1");
        logIn(account, "pass1");
        // Built with no intent after a login, the screen takes the old password, the new one, and
        // the session left by logIn.
        PasswordActivity change = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        type(change, R.id.password_input_old, "wrong1");
        type(change, R.id.password_input_new, "newpw1");
        change.findViewById(R.id.password_btn_submit).performClick();
        StandIns.await(() -> change.progressDialog == null);
        // A wrong old password gives the same message as a wrong login password, and the screen
        // stays open for a retry.
        assertEquals(string(R.string.server_errorCode_pwd_error), ShadowToast.getTextOfLatestToast());
        type(change, R.id.password_input_old, "pass1");
        change.findViewById(R.id.password_btn_submit).performClick();
        StandIns.await(() -> change.progressDialog == null);
        assertTrue(change.isFinishing());
        assertEquals(HomeActivity.class, started(logIn(account, "newpw1")));
    }
}
