package com.zenlevex.cloud.sign;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.zenlevex.cloud.sign.activity.FaceAuthActivity;
import com.zenlevex.cloud.sign.activity.HomeActivity;
import com.zenlevex.cloud.sign.activity.LoginActivity;
import com.zenlevex.cloud.sign.util.TokenStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.zenlevex.cloud.sign.AuthSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Face and UAF login, and face and UAF requests pushed while the home screen is open. */
@RunWith(RobolectricTestRunner.class)
public class FaceUafAuthTest {
    /**
     * The application serves three purposes: resource strings, system services, and the activities
     * it starts itself, which is where the face screen of a pushed request is found.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        // Camera is granted up front because the face screens are built directly in the tests and
        // never get a permission answer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The login screen with the account typed and the given login button tapped. */
    private LoginActivity tapLogin(String account, int button) {
        // setup() takes the activity through create, start and resume, so the views exist before
        // the account is typed and the button clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_input_account)).setText(account);
        login.findViewById(button).performClick();
        return login;
    }

    /** Face login up to the liveness check, which gets the picture (null: cancelled). */
    private LoginActivity faceLogin(String account, Intent picture) throws Exception {
        final LoginActivity login = tapLogin(account, R.id.login_btn_faceLogin);
        // The login screen starts the face screen asynchronously, so the test waits with peek,
        // which leaves the intent queued, and then get removes it, so later checks only see
        // activities started after it.
        StandIns.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent face = shadowOf(login).getNextStartedActivity();
        assertEquals(FaceAuthActivity.class.getName(), face.getComponent().getClassName());
        // The face screen is built from the very intent the login screen started, so it gets the
        // same extras; liveDetect then answers its check with the picture, or with a cancel when
        // the picture is null.
        liveDetect(Robolectric.buildActivity(FaceAuthActivity.class, face).setup().get(), picture);
        return login;
    }

    @Test
    public void faceLoginReachesHome() throws Exception {
        String account = newUser("face");
        enrollFace(account);
        final LoginActivity login = faceLogin(account, facePicture());
        StandIns.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The access token cached in SignApi after login is used to query the server; a present id
        // shows the session the app holds is accepted there.
        assertNotNull(call("queryUserInfo", "at", com.zenlevex.cloud.sign.cache.SignApi.accessToken).optString("id", null));
    }

    @Test
    public void cancelledFaceLoginStaysOnLogin() throws Exception {
        String account = newUser("face");
        enrollFace(account);
        LoginActivity login = faceLogin(account, null);
        StandIns.await(() -> app.getString(R.string.app_tips_userCancel).equals(ShadowToast.getTextOfLatestToast()));
        // The face screen intent was already removed inside faceLogin, so null here means nothing
        // started after the cancel.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void declinedFaceCheckReportsBackSoTheNextOneStarts() throws Exception {
        String account = newUser("face");
        enrollFace(account);
        PowerManager power = app.getSystemService(PowerManager.class);
        // The screen is off while the face screen is set up and on again before the pause and
        // resume that follow, so the resume is when the face screen finds the screen on and shows
        // the choice dialog.
        shadowOf(power).setIsScreenOn(false);
        LoginActivity login = tapLogin(account, R.id.login_btn_faceLogin);
        StandIns.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<FaceAuthActivity> face = Robolectric.buildActivity(FaceAuthActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        shadowOf(power).setIsScreenOn(true);
        face.pause().resume();
        // the screen came on: the choice dialog, declined
        DialogFragment choice = (DialogFragment) face.get().getSupportFragmentManager().getFragments().get(0);
        ((AlertDialog) choice.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIns.await(() -> app.getString(R.string.app_tips_userCancel).equals(ShadowToast.getTextOfLatestToast()));
        // The test passes only if a second face login gets as far as starting another activity
        // after the declined check.
        LoginActivity again = faceLogin(account, facePicture());
        StandIns.await(() -> shadowOf(again).peekNextStartedActivity() != null);
    }

    @Test
    public void faceLoginWithoutFaceAuthShowsTip() throws Exception {
        // This account never enrolled a face, so tapping face login must end in the tip toast with
        // no activity started.
        final LoginActivity login = tapLogin(newUser("noface"), R.id.login_btn_faceLogin);
        StandIns.await(() -> app.getString(R.string.app_dialog_tips_notRegFace).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void uafLoginOfRegisteredDevice() throws Exception {
        String account = newUser("uaf");
        registerUaf(account);
        // registerUaf ran first, so the device holds a UAF registration for this account when the
        // UAF button is tapped.
        final LoginActivity login = tapLogin(account, R.id.login_btn_uafLogin);
        StandIns.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** The home screen of the logged-in account, listening for pushed requests. */
    private ActivityController<HomeActivity> openHome(String account) throws Exception {
        // The app logs in before HomeActivity is built, and the push service is run with the user
        // id taken from the login answer.
        JSONObject info = appLogin(account);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        runPushService(info.getInt("id"));
        return home;
    }

    @Test
    public void pushedFaceRequestIsAnswered() throws Exception {
        String account = newUser("push");
        enrollFace(account);
        ActivityController<HomeActivity> home = openHome(account);
        final String reqId = StandIns.server.requestFaceAuth(account);
        // A pushed request starts its face screen from the application, not from an activity, so
        // the queue checked is the application's.
        StandIns.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity face = Robolectric.buildActivity(FaceAuthActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        liveDetect(face, facePicture());
        // authResult stays null until the app answers; after that it holds whether the check
        // passed.
        StandIns.await(() -> StandIns.server.authResult(reqId) != null);
        assertTrue(StandIns.server.authResult(reqId));
        home.destroy();
    }

    @Test
    public void cancelledPushedFaceRequestIsNotAnsweredByALaterFaceLogin() throws Exception {
        String account = newUser("push");
        enrollFace(account);
        ActivityController<HomeActivity> home = openHome(account);
        String reqId = StandIns.server.requestFaceAuth(account);
        StandIns.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // A null picture cancels the pushed face check.
        liveDetect(Robolectric.buildActivity(FaceAuthActivity.class, shadowOf(app).getNextStartedActivity()).setup().get(), null);
        home.destroy();
        LoginActivity login = faceLogin(account, facePicture());
        StandIns.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Reaching the next screen does not prove that no late answer went to the pushed request,
        // so a fixed half second passes before checking that it is still unanswered.
        Thread.sleep(500);
        assertNull(StandIns.server.authResult(reqId));
    }

    @Test
    public void pushedUafRequestWithStoredTokenIsAnswered() throws Exception {
        String account = newUser("push");
        String token = registerUaf(account);
        JSONObject info = appLogin(account);
        // The stored token matches the one the UAF registration returned, saved under this user's
        // id, so the pushed UAF request can be answered with no user step.
        TokenStore.saveToken(app, info.getInt("id"), token);
        ActivityController<HomeActivity> home = openHome(account);
        final String reqId = StandIns.server.requestUafAuth(account);
        StandIns.await(() -> StandIns.server.authResult(reqId) != null);
        assertTrue(StandIns.server.authResult(reqId));
        home.destroy();
    }

    @Test
    public void pushedUafRequestWithAnotherTokenIsNotAnswered() throws Exception {
        String account = newUser("push");
        registerUaf(account);
        JSONObject info = appLogin(account);
        // This stored token differs from the registered one, so the app must not answer the UAF
        // request.
        TokenStore.saveToken(app, info.getInt("id"), "another token");
        ActivityController<HomeActivity> home = openHome(account);
        String reqId = StandIns.server.requestUafAuth(account);
        // A face request pushed after it shows the UAF one was handled.
        StandIns.server.requestFaceAuth(account);
        StandIns.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // By the time the face screen has started, the UAF request has been handled, and it must
        // still have no answer.
        assertNull(StandIns.server.authResult(reqId));
        home.destroy();
    }
}
