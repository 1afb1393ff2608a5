/*
 * Shared steps for the account and settings tests. They cover what happens outside the screens
 * under test: making accounts, logging in and opening home, switching drawer pages, and playing
 * the gallery, signature pad and cropper answers back to a host activity. Each helper that starts
 * an activity for a result expects the host to have already started it, and it delivers the result
 * back through the host's shadow. The cropper step always comes last, because both the pick and
 * the draw flows end with the host starting a crop.
 */
package com.zenlevex.cloud.sign;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.soundcloud.android.crop.CropImageActivity;
import com.zenlevex.cloud.sign.activity.HomeActivity;
import com.zenlevex.cloud.sign.activity.SignatureActivity;
import com.zenlevex.cloud.sign.cache.AppCache;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The steps of the account and settings tests that the user or the host take outside the screens. */
class HomeSteps {
    /**
     * The counter is static, so it runs across every test in the JVM and keeps each new account
     * distinct within a run.
     */
    private static int users;

    /** A new account (an e-mail, or a phone number when phone is true) registered with "pw123456". */
    static String newUser(boolean phone) throws Exception {
        // The counter sets the high digits and the clock sets the low five. For example, the first
        // call with a nanoTime ending in 04321 gives 1 × 100000 + 4321 = 104321.
        long n = ++users * 100000 + System.nanoTime() % 100000;
        String account = phone ? String.format("138%08d", n % 100000000) : "g5u" + n + "@g5.cn";
        StandIns.start().addUser(account, "王五", "pw123456");
        return account;
    }

    /** The account's profile as the server holds it. */
    static JSONObject serverInfo(String account) throws Exception {
        // AuthSteps.login's return value is passed as the at parameter, so the profile is read
        // fresh from the server rather than from the app's cache.
        return AuthSteps.call("queryUserInfo", "at", AuthSteps.login(account));
    }

    /** The home screen of the logged-in account, once the user info has come. */
    static HomeActivity home(String account) throws Exception {
        AuthSteps.appLogin(account);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The cached dateformat only appears once the user info has been loaded, so it marks that
        // the home screen has finished loading.
        StandIns.await(() -> AppCache.getCachedString("dateformat") != null);
        return home;
    }

    /** Opens a page of the drawer (R.id.menu_settings, ...) and returns its fragment. */
    static <T extends Fragment> T page(HomeActivity home, int menuId, Class<T> type) {
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        // The item is handed straight to the activity's listener, so no drawer has to be opened or
        // tapped.
        home.onNavigationItemSelected(nav.getMenu().findItem(menuId));
        return fragment(home, type);
    }

    static <T extends Fragment> T fragment(Activity home, Class<T> type) {
        // The main looper is idled first so the pending fragment transaction is committed before
        // the list is searched. The method returns the first fragment of the requested type, or
        // null if there is none; it only sees framework fragments, not support ones.
        ShadowLooper.idleMainLooper();
        for (Fragment f : home.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Fragment fragment, int id) {
        // The cast is unchecked, so a wrong type only fails where the caller uses the result, and
        // a fragment without a view fails here.
        return (T) fragment.getView().findViewById(id);
    }

    /** A tap; the looper then runs so that butterknife takes the next tap too. */
    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A picture file chosen in a gallery, as its answer to the picker. */
    static Intent picture(int color) throws Exception {
        // The picture is a plain 300 × 200 bitmap filled with one color and written as a lossless
        // PNG, where the quality argument has no effect.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The file name carries the color, so pictures of different colors go to separate files,
        // while the same color overwrites the same file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    /** The host's part: the picker started for a result answers with the picture, then the cropper runs. */
    static void pickAndCrop(Activity host, Intent picture) throws Exception {
        // The host must already have started the picker for a result; passing its intent back lets
        // receiveResult route the answer to the host with the request code it used.
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, picture);
        crop(host);
    }

    /** Runs the signature screen started for a result: a stroke drawn, then saved; then the cropper. */
    static void drawAndCrop(Activity host) throws Exception {
        ShadowActivity.IntentForResult draw = shadowOf(host).getNextStartedActivityForResult();
        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, draw.intent).setup().get();
        View padView = pad.findViewById(R.id.signature_view);
        long t = SystemClock.uptimeMillis();
        // The stroke goes down at (20, 20), moves 19 times 20 ms apart with x rising by 10 and y
        // zigzagging by multiples of 8, and lifts at (220, 40). For example, i = 7 gives (90, 36).
        padView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i < 20; i++) {
            padView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 10, 20 + i % 5 * 8, 0));
        }
        padView.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 220, 40, 0));
        click(pad.findViewById(R.id.menu_action));
        // The result code and intent the pad set when saving are copied back to the host as its
        // answer.
        shadowOf(host).receiveResult(draw.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        crop(host);
    }

    private static void crop(Activity host) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        final CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        final View done = cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done);
        // The click sits inside the condition, so done is tapped again on each check until the
        // cropper is finishing.
        StandIns.await(() -> {
            done.performClick();
            return cropper.isFinishing();
        });
        // The cropper's own result is passed back to the host the same way the picker's and the
        // pad's were.
        shadowOf(host).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }
}
