/*
 * Robolectric tests of the settings page and the screens its drawer opens. Every test starts from
 * a freshly registered e-mail account that is logged in, with the home screen showing the settings
 * page. A test toggles or taps a control, then waits for the asynchronous request behind it to
 * finish. It then checks three places: the screen, the app's AppCache, and the server's own
 * profile of the account through serverInfo.
 */
package com.zenlevex.cloud.sign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ft.otp.api.FtIntegratedApi;
import com.zenlevex.cloud.sign.activity.AboutActivity;
import com.zenlevex.cloud.sign.activity.FeedbackActivity;
import com.zenlevex.cloud.sign.activity.HomeActivity;
import com.zenlevex.cloud.sign.activity.LoginActivity;
import com.zenlevex.cloud.sign.activity.WebviewActivity;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.fragment.DisableFaceAuthFragment;
import com.zenlevex.cloud.sign.fragment.SettingsFragment;
import com.zenlevex.cloud.sign.util.TokenStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import static com.zenlevex.cloud.sign.HomeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings page (OTP, face and UAF switches, date format, FAQ and licence, logout), feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * These fields are set again in setUp before every test, so no test sees another test's
     * account or screens.
     */
    private String account;
    private HomeActivity home;
    private SettingsFragment page;

    @Before
    public void setUp() throws Exception {
        account = newUser(false);
        home = home(account);
        page = page(home, R.id.menu_settings, SettingsFragment.class);
    }

    /**
     * This shortcut looks views up in the settings page's fragment rather than in the activity.
     */
    private <T extends View> T view(int id) {
        return HomeSteps.view(page, id);
    }

    private String otp(long time) {
        // The code comes from the library, using the seed the server holds for this account and
        // the time converted from milliseconds to seconds.
        return FtIntegratedApi.genOTP(2, StandIns.server.otpSeed(account), time / 1000, 0);
    }

    @Test
    public void otpShowsTheLibrarysCodeAndTurnsOff() throws Exception {
        final CheckBox otp = view(R.id.settings_checkbox_otp);
        final TextView code = view(R.id.settings_list_otpcode);
        long before = System.currentTimeMillis();
        click(otp);
        StandIns.await(() -> code.getVisibility() == View.VISIBLE && code.getText().toString().matches("\\d+"));
        String shown = code.getText().toString();
        // A code is computed for the time before the click and another for now; if the wait
        // crosses from one OTP time step into the next, only one of the two matches what is shown.
        assertTrue(shown.equals(otp(before)) || shown.equals(otp(System.currentTimeMillis())));

        click(otp);
        StandIns.await(() -> code.getVisibility() == View.GONE);
        assertEquals(0, serverInfo(account).getInt("otpacstate"));
    }

    @Test
    public void faceAuthIsEnrolledThenClosedWithTheCode() throws Exception {
        final CheckBox face = view(R.id.settings_checkbox_face);
        click(face);
        // liveDetect is given the home screen itself as the host of the face check.
        AuthSteps.liveDetect(home, AuthSteps.facePicture());
        StandIns.await(() -> AppCache.getUserInfo().optInt("faceacstate") == 1);
        assertTrue(face.isChecked());
        assertEquals(1, serverInfo(account).getInt("faceacstate"));

        click(face);
        // The test waits until both the code the server issued and the code dialog are present,
        // because the test needs both.
        StandIns.await(() -> StandIns.server.lastCode(account) != null
                && home.getSupportFragmentManager().findFragmentByTag("") != null);
        DisableFaceAuthFragment dialog = (DisableFaceAuthFragment) home.getSupportFragmentManager().findFragmentByTag("");
        EditText code = (EditText) dialog.getView().findViewById(R.id.dialog_disablefaceauth_codeInput);
        View confirm = dialog.getView().findViewById(R.id.dialog_disablefaceauth_authBtn);
        code.setText("12345");
        click(confirm);
        // A five-digit code is refused with the error on the TextInputLayout, which holds the
        // EditText inside an inner frame, hence the two getParent calls.
        assertEquals("请输入6位验证码", ((TextInputLayout) code.getParent().getParent()).getError().toString());
        code.setText(StandIns.server.lastCode(account));
        click(confirm);
        StandIns.await(() -> AppCache.getUserInfo().optInt("faceacstate") == 0);
        assertFalse(face.isChecked());
        assertEquals(0, serverInfo(account).getInt("faceacstate"));
    }

    @Test
    public void aCodeDialogWithoutAListenerMasksAShortAccountAndCancels() throws Exception {
        // The account here is only five characters long, and no listener is set on the dialog.
        DisableFaceAuthFragment dialog = DisableFaceAuthFragment.newInstance("关闭人脸认证", "12345");
        dialog.show(home.getSupportFragmentManager(), "short");
        ShadowLooper.idleMainLooper();
        TextView tips = (TextView) dialog.getView().findViewById(R.id.dialog_disablefaceauth_tips);
        // The tip keeps the first three characters and masks the last two, so 12345 shows as
        // 123**.
        assertTrue(tips.getText().toString(), tips.getText().toString().contains("123**"));
        // Cancelling a dialog that has no listener must run through without an error.
        dialog.getDialog().cancel();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void uafIsRegisteredThenDeregistered() throws Exception {
        final CheckBox uaf = view(R.id.settings_checkbox_uaf);
        // The id is read before the click because TokenStore keeps the UAF token under it.
        int userId = AppCache.getUserInfo().getInt("id");
        click(uaf);
        // The box only counts as settled once it is enabled and checked at the same time.
        StandIns.await(() -> uaf.isEnabled() && uaf.isChecked());
        assertEquals(1, serverInfo(account).getInt("uafacstate"));
        assertFalse(TokenStore.getToken(home, userId).isEmpty());

        click(uaf);
        // Deregistration is complete once the box is enabled again and the stored token is empty.
        StandIns.await(() -> uaf.isEnabled() && TokenStore.getToken(home, userId).isEmpty());
        assertFalse(uaf.isChecked());
        assertEquals(0, serverInfo(account).getInt("uafacstate"));
    }

    @Test
    public void chosenDateFormatShowsDatesInIt() throws Exception {
        click(view(R.id.settings_list_dateformat));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        // Item 2 shows today's date written in the MM/dd/yyyy pattern.
        assertEquals(DateFormat.format("MM/dd/yyyy", new Date()).toString(), items.getItem(2));
        View first = items.getView(0, null, dialog.getListView());
        // Before any choice, the check mark sits on the first row.
        assertEquals(View.VISIBLE, first.findViewById(R.id.selectable_listview_icon).getVisibility());
        shadowOf(dialog).clickOnItem(2);
        // Choosing item 2 caches the pattern itself in the app, while the server stores the index,
        // 2.
        StandIns.await(() -> "MM/dd/yyyy".equals(AppCache.getCachedString("dateformat")));
        assertEquals(2, serverInfo(account).getInt("dateformat"));

        // Opened again, the mark has moved to the chosen format, also on a recycled row.
        click(view(R.id.settings_list_dateformat));
        // Passing the old first row back in as the convertView checks that a reused row also drops
        // the mark.
        first = items.getView(0, first, dialog.getListView());
        assertNotEquals(View.VISIBLE, first.findViewById(R.id.selectable_listview_icon).getVisibility());
        View chosen = items.getView(2, null, dialog.getListView());
        assertEquals(View.VISIBLE, chosen.findViewById(R.id.selectable_listview_icon).getVisibility());
        // The last row, with its own padding, recycled for the first takes the first row's
        View last = items.getView(items.getCount() - 1, null, dialog.getListView());
        // A reused last row must come back with the first row's right padding, not keep its own.
        assertEquals(first.getPaddingRight(), items.getView(0, last, dialog.getListView()).getPaddingRight());
    }

    @Test
    public void faqAndLicenceOpen() throws Exception {
        for (int row : new int[]{R.id.settings_list_faq, R.id.settings_list_license}) {
            click(view(row));
            Intent intent = shadowOf(home).getNextStartedActivity();
            WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
            String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            // The loaded URL is the asset named by the intent's view extra, optionally with an
            // _en_US suffix.
            assertTrue(url, url.matches("file:///android_asset/" + intent.getStringExtra("view") + "(_en_US)?\\.html"));
            // Opening the asset fails if the file is not packaged, so this proves the page exists;
            // the stream is closed right away.
            web.getAssets().open(url.substring("file:///android_asset/".length())).close();
        }
    }

    /** The screen that a drawer item opens from the home screen. */
    private <T extends Activity> T fromDrawer(int menuId, Class<T> type) {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(menuId));
        // The screen is built from the intent the home screen started, as if the system had
        // launched it.
        return Robolectric.buildActivity(type, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        final FeedbackActivity screen = fromDrawer(R.id.menu_feedback, FeedbackActivity.class);
        EditText input = (EditText) screen.findViewById(R.id.suggestion_input);
        click(screen.findViewById(R.id.menu_action));
        // An empty submission is refused with an error on the input, and the screen stays open.
        assertEquals("请简要描述您的问题和意见", ((TextInputLayout) input.getParent().getParent()).getError().toString());
        assertFalse(screen.isFinishing());

        // The nanoTime suffix makes the text unique, so the check at the end can only match this
        // test's feedback.
        String text = "希望支持批量签署 " + System.nanoTime();
        input.setText(text);
        click(screen.findViewById(R.id.menu_action));
        StandIns.await(screen::isFinishing);
        // The server keeps each piece of feedback as the account, a colon, and the text.
        assertTrue(StandIns.server.feedback().contains(account + ": " + text));
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = fromDrawer(R.id.menu_info, AboutActivity.class);
        assertEquals("V3.2.2", ((TextView) about.findViewById(R.id.app_about_version)).getText().toString());
    }

    @Test
    public void logoutReturnsToLoginAndClearsTheSession() throws Exception {
        click(view(R.id.settings_btn_logout));
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Logging out finishes home, starts the login screen, and removes the cached at value.
        assertNull(AppCache.getString("at"));
    }
}
