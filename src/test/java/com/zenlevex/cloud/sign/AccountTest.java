/*
 * Drives the account page of HomeActivity under Robolectric against the StandIns server. Each test
 * starts with a new account from newUser, opens the page and acts on its views. It then waits with
 * StandIns.await until the asynchronous answer shows on screen and checks both the views and the
 * server's stored user info. The helpers open, tapPopup and bindDialog set up the page, the
 * picture popup and the e-mail binding dialog. Tests that start activities feed their results back
 * through Robolectric shadows.
 */
package com.zenlevex.cloud.sign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.turui.bank.ocr.CaptureActivity;
import com.zenlevex.cloud.sign.activity.EditIdentityInfoActivity;
import com.zenlevex.cloud.sign.activity.HomeActivity;
import com.zenlevex.cloud.sign.activity.SignatureActivity;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.fragment.AccountFragment;
import com.zenlevex.cloud.sign.fragment.BindEmailAndPhoneFragment;
import com.zenlevex.cloud.sign.fragment.MainFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.zenlevex.cloud.sign.HomeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account page: profile, images, e-mail binding and real-name verification. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private String account;
    private HomeActivity home;
    private AccountFragment page;

    /**
     * phone is passed to newUser as given; the e-mail binding tests pass true and the others pass
     * false.
     */
    private void open(boolean phone) throws Exception {
        account = newUser(phone);
        home = home(account);
        home.showAccountPage();
        page = fragment(home, AccountFragment.class);
    }

    private static void tapPopup(int id) {
        // The application shadow remembers the popup shown last, so this finds the button in
        // whatever popup the previous click opened.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
    }

    @Test
    public void savedAddressPostcodeAndCountryLeaveTheOtherFields() throws Exception {
        open(false);
        EditText postcode = view(page, R.id.me_input_postno);
        // A postcode with a hyphen is refused before anything is sent: the field shows the error,
        // and the server's zipcode stays empty.
        postcode.setText("10-0080");
        click(view(page, R.id.me_btn_save));
        assertEquals("邮编为6到32位字母或数字", postcode.getError().toString());
        assertEquals("", serverInfo(account).getString("zipcode"));

        ((EditText) view(page, R.id.me_input_address)).setText("北京市海淀区");
        postcode.setText("100080");
        ((Spinner) view(page, R.id.account_country_spinner)).setSelection(4);
        ShadowLooper.idleMainLooper(); // the spinner tells the page at its layout
        click(view(page, R.id.me_btn_save));
        // The test waits for the save button to be hidden, which marks the end of the save.
        StandIns.await(() -> view(page, R.id.me_btn_save).getVisibility() == View.GONE);
        // Both the server copy and the AppCache copy must hold the new address fields, while the
        // e-mail and real name stay unchanged.
        for (JSONObject info : new JSONObject[]{serverInfo(account), AppCache.getUserInfo()}) {
            assertEquals("北京市海淀区", info.getString("city"));
            assertEquals("100080", info.getString("zipcode"));
            assertEquals(4, info.getInt("country"));
            assertEquals(account, info.getString("email"));
            assertEquals("王五", info.getString("realname"));
        }
        // The page opened again shows the saved country, so the next save keeps it.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        again.showAccountPage();
        assertEquals(4, ((Spinner) view(fragment(again, AccountFragment.class), R.id.account_country_spinner)).getSelectedItemPosition());
    }

    @Test
    public void headImageAndSealAreUploadedAndShown() throws Exception {
        open(false);
        final ImageView head = view(page, R.id.me_img_photo);
        click(head);
        tapPopup(R.id.popupwindow_picture);
        pickAndCrop(home, picture(Color.BLUE));
        StandIns.await(() -> head.getDrawable() instanceof BitmapDrawable);
        // The head image the page shows after cropping must be 200 pixels wide.
        assertEquals(200, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
        assertFalse(serverInfo(account).getString("headimg").isEmpty());

        // With no seal yet, the pager's one page is the add button.
        final ViewPager seals = view(page, R.id.fragment_account_viewpager);
        click(seals.getChildAt(0));
        tapPopup(R.id.popupwindow_picture);
        pickAndCrop(home, picture(Color.RED));
        // One seal gives two pager pages, the seal and the add button; a second seal makes three.
        StandIns.await(() -> seals.getAdapter().getCount() == 2);
        JSONObject info = serverInfo(account);
        assertEquals(1, info.getJSONArray("sealimgs").length());

        // A seal added elsewhere shows after the home screen refreshes the user info; the first once.
        AuthSteps.call("uploadImage", "at", AuthSteps.login(account), "type", 2,
                "img", info.getJSONArray("sealimgs").getJSONObject(0).getString("img"));
        // The second seal was uploaded directly through AuthSteps with the first seal's image, so
        // the page learns of it only from this refresh of the user info.
        SignApi.queryUserInfo(home);
        StandIns.await(() -> seals.getAdapter().getCount() == 3);
    }

    @Test
    public void signatureDrawnHereAndSealAddedFromHomeShowOnThePage() throws Exception {
        open(false);
        final View signature = view(page, R.id.me_img_sign);
        click(view(page, R.id.fragment_account_btn_sign));
        tapPopup(R.id.popupwindow_signature);
        drawAndCrop(home);
        // Once a signature exists, the signature image is shown and the add-signature button is
        // hidden.
        StandIns.await(() -> signature.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(page, R.id.fragment_account_btn_sign).getVisibility());
        assertFalse(serverInfo(account).getString("signimg").isEmpty());

        final ViewPager seals = view(page, R.id.fragment_account_viewpager);
        // The seal is added from the home tab's edit-seal button, yet the account page's pager
        // must update as well.
        click(view(page(home, R.id.menu_home, MainFragment.class), R.id.home_btn_editseal));
        pickAndCrop(home, picture(Color.RED));
        StandIns.await(() -> seals.getAdapter().getCount() == 2);
        assertEquals(1, serverInfo(account).getJSONArray("sealimgs").length());
    }

    private BindEmailAndPhoneFragment bindDialog(String address) throws Exception {
        open(true);
        click(view(page, R.id.account_email));
        BindEmailAndPhoneFragment dialog = fragment(home, BindEmailAndPhoneFragment.class);
        ((EditText) view(dialog, R.id.dialog_bind_bindInput)).setText(address);
        click(view(dialog, R.id.dialog_bind_getCodeBtn));
        return dialog;
    }

    @Test
    public void aSignatureThatCannotBeWrittenIsNotReturned() throws Exception {
        // A directory named temp.png makes writing the signature file fail.
        File blocked = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "temp.png");
        blocked.mkdirs(); // a folder where the file should go
        try {
            SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class).setup().get();
            click(pad.findViewById(R.id.menu_action));
            // The pad must not answer RESULT_OK when it could not write the file; the finally
            // block removes the folder so later tests can use the path.
            assertNotEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        } finally {
            blocked.delete();
        }
    }

    @Test
    public void emailIsBoundWithTheCodeSentToIt() throws Exception {
        // nanoTime makes the address unique for each run, so it is not already bound on the
        // server.
        final String address = "bind" + System.nanoTime() + "@g5.cn";
        BindEmailAndPhoneFragment dialog = bindDialog(address);
        // The server keeps the last code sent to each address; the test waits for it and then
        // types it in.
        StandIns.await(() -> StandIns.server.lastCode(address) != null);
        ((EditText) view(dialog, R.id.dialog_bind_codeInput)).setText(StandIns.server.lastCode(address));
        click(view(dialog, R.id.dialog_bind_authBtn));
        final TextView email = view(page, R.id.account_email);
        StandIns.await(() -> address.equals(email.getText().toString()));
        assertEquals(address, serverInfo(account).getString("email"));
    }

    @Test
    public void aRefusalAfterTheDialogHasClosedIsDropped() throws Exception {
        String taken = "taken" + System.nanoTime() + "@g5.cn";
        // Another user already owns this address, so the server refuses to bind it.
        StandIns.start().addUser(taken, "赵六", "pw123456");
        open(true);
        click(view(page, R.id.account_email));
        BindEmailAndPhoneFragment dialog = fragment(home, BindEmailAndPhoneFragment.class);
        ((EditText) view(dialog, R.id.dialog_bind_bindInput)).setText(taken);
        // Holding the server's lock delays its answer, so the request is sent, the dialog is
        // dismissed and the main looper drains before the server can reply.
        synchronized (StandIns.server) { // the server answers after the dialog has closed
            click(view(dialog, R.id.dialog_bind_getCodeBtn));
            dialog.dismiss();
            ShadowLooper.idleMainLooper();
        }
        // Once the lock is released, the sleep gives the server time to answer and the idle
        // delivers the reply; the late refusal must leave the dialog removed.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void malformedEmailIsRefused() throws Exception {
        BindEmailAndPhoneFragment dialog = bindDialog("bind@g5");
        EditText input = view(dialog, R.id.dialog_bind_bindInput);
        assertEquals("邮箱格式不正确", input.getError().toString());
        // For a malformed address the input stays editable, and no code is sent.
        assertTrue(input.isEnabled());
        assertNull(StandIns.server.lastCode("bind@g5"));
    }

    @Test
    public void expiredEngineKeepsStepOneClosed() throws Exception {
        open(false);
        click(view(page, R.id.fragment_account_ll_realNameAuth));
        EditIdentityInfoActivity step1 = Robolectric.buildActivity(EditIdentityInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The expiry toast appears as soon as step one opens.
        assertEquals("引擎过期", ShadowToast.getTextOfLatestToast());

        click(step1.findViewById(R.id.identity_view));
        Intent scan = shadowOf(step1).getNextStartedActivityForResult().intent;
        // The scan activity is built from the started intent, and its result is delivered back to
        // step one by hand.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(step1).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("扫描点击返回或者引擎过期", ShadowToast.getTextOfLatestToast());

        // A name and an ID number are typed in below, but the next button must stay hidden.
        View next = step1.findViewById(R.id.identity_button);
        ((EditText) step1.findViewById(R.id.identity_name)).setText("王五");
        ((EditText) step1.findViewById(R.id.identity_input_idcard)).setText("110101199001011234");
        // The expiry check stays in force: with no scanned card the step does not lead on
        assertEquals(View.GONE, next.getVisibility());
    }
}
