/*
 * Drives a contract through signing, from the creator's setup on the local server to the signer's
 * taps in SignActivity. sendContract must run first because it sets conId, which signState and
 * openSign then read. openSign saves a seal in AppCache, walks from ContractActivity to
 * SignActivity and waits for page 0 to render. tapField turns field coordinates into screen taps.
 * The tests then fill fields, pass or fail the SMS check, or skip it, and check the server's
 * signstate.
 */
package com.zenlevex.cloud.sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlevex.cloud.sign.activity.ContractActivity;
import com.zenlevex.cloud.sign.activity.SignActivity;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.image.SignImageView;
import com.zenlevex.cloud.sign.util.ErrorMessages;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static com.zenlevex.cloud.sign.AuthSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Signing a contract: filling its fields, the second factor and the upload. */
@RunWith(RobolectricTestRunner.class)
public class SignContractTest {
    /**
     * Account names from newUser; they serve as the addressee email and as the argument to login
     * and appLogin.
     */
    private String creator, signer;
    /**
     * Set by sendContract; every later server call and the ContractActivity intent use it.
     */
    private int conId;

    @Before
    public void setUp() throws Exception {
        // Runs before newUser, so the accounts are made on the running server.
        StandIns.start();
        creator = newUser("creator");
        signer = newUser("signer");
    }

    /** Sends a contract of a document with the pages, and the signer's fields {type, page, left, top}. */
    private void sendContract(int authType, int pages, Object[]... fields) throws Exception {
        String at = login(creator);
        // Writes pages × 35 numbered paragraphs, so pages 3 gives 105, making the document longer
        // as the page count grows.
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < pages * 35; i++)
            html.append("<p>第").append(i + 1).append("条</p>");
        JSONObject contract = new JSONObject().put("contractname", "合同").put("doclist", new JSONArray()
                .put(new JSONObject().put("name", "正文").put("content", html)))
                .put("addresseelist", new JSONArray().put(new JSONObject().put("email", signer).put("signtype", 0).put("authtype", authType)));
        // The signer is the only addressee, so later getJSONObject(0) on the addressee list always
        // means the signer.
        conId = call("submitJson", "at", at, "contract", contract).getInt("id");
        // The contract has one document, so entry 0 gives the docId that every field is bound to.
        int docId = call("getDetail", "at", at, "conid", conId).getJSONArray("doclist").getJSONObject(0).getInt("id");
        // The field's userid must be the signer's server id, so it is read from the signer's own
        // session.
        int signerId = call("queryUserInfo", "at", login(signer)).getInt("id");
        JSONArray pageList = new JSONArray();
        // Each field becomes its own page entry holding one 150 x 150 signset. f[1] is a 1-based
        // page number, while the RecyclerView rows used later are 0-based, so pagenum 1 is row 0.
        for (Object[] f : fields)
            pageList.put(new JSONObject().put("docid", docId).put("pagenum", f[1]).put("signset", new JSONArray().put(new JSONObject()
                    .put("userid", signerId).put("fieldtype", f[0]).put("left", f[2]).put("top", f[3]).put("width", 150).put("height", 150))));
        call("setSignSet", "at", at, "conid", conId, "doclist", pageList);
        // fetchProgress is the last call, after the fields are in place, as in HomeTest.send.
        call("fetchProgress", "at", at, "conid", conId);
    }

    /** The signer's state in the contract as its creator sees it: 0 pending, 1 signed. */
    private int signState() throws Exception {
        // Reads the addressee list through a fresh creator login, so the result is the server's
        // state, not the app's.
        return call("getDetail", "at", login(creator), "conid", conId).getJSONArray("addresseelist").getJSONObject(0).getInt("signstate");
    }

    /** The signer, with a saved seal, opens the contract and taps "sign": the signing screen with its first page shown. */
    private SignActivity openSign() throws Exception {
        appLogin(signer);
        // The seal bytes come from a red picture made by HomeSteps and are read off its file path.
        byte[] seal = Files.readAllBytes(new File(HomeSteps.picture(Color.RED).getData().getPath()).toPath());
        // The seal id and its bytes are cached before any screen opens, so the seal dialog has an
        // entry to list.
        AppCache.saveUserSealIds(Collections.singletonList("seal1"));
        AppCache.saveSeals(Collections.singletonList("seal1"), new byte[][]{seal});
        final ContractActivity contract = Robolectric.buildActivity(ContractActivity.class,
                new Intent().putExtra("conId", conId).putExtra("conStatus", 1)).setup().get();
        // Waits until the document list has rows, so the sign button acts on a loaded contract.
        StandIns.await(() -> ((AdapterView<?>) contract.findViewById(R.id.contract_list_doculist)).getCount() > 0);
        contract.findViewById(R.id.contract_btn_sign).performClick();
        // SignActivity is built from the intent ContractActivity started for result, so it gets
        // the same extras the app passes.
        final SignActivity sign = Robolectric.buildActivity(SignActivity.class,
                shadowOf(contract).getNextStartedActivityForResult().intent).setup().get();
        // The page counts as ready only once row 0 exists and its drawable has a width above zero.
        StandIns.await(() -> page(sign, 0) != null && page(sign, 0).getDrawable().getIntrinsicWidth() > 0);
        return sign;
    }

    /**
     * getChildAt counts laid-out children, not adapter positions, so a row that is not laid out
     * gives null.
     */
    private static SignImageView page(SignActivity sign, int row) {
        View item = ((RecyclerView) sign.findViewById(R.id.sign_recyclerView)).getChildAt(row);
        return item == null ? null : (SignImageView) item.findViewById(R.id.listitem_signpage_image);
    }

    /** Taps the middle of a 150 x 150 field at left, top of the page image, and waits for its dialog. */
    private static DialogFragment tapField(SignActivity sign, int row, int left, int top, final String tag) throws Exception {
        SignImageView view = page(sign, row);
        // The image matrix maps page coordinates to view coordinates: m[0] and m[4] are the
        // scales, m[2] and m[5] the translations.
        float[] m = new float[9];
        view.getImageMatrix().getValues(m);
        // Aims at the field's centre, 75 in from a 150 edge. With scale 0.5, translation 10 and
        // left 100: x = 10 + 175 × 0.5 = 97.5.
        float x = m[2] + (left + 75) * m[0], y = m[5] + (top + 75) * m[4];
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart form a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return dialog(sign, tag);
    }

    private static DialogFragment dialog(SignActivity sign, String tag) throws Exception {
        // The dialog fragment is attached asynchronously, so it is polled by tag.
        StandIns.await(() -> sign.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) sign.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Signature from a drawing, seal from the saved one. */
    private void fillSignAndSeal(SignActivity sign) throws Exception {
        // The points 100,100 and 400,100 on row 0 match the fields that signWithSmsCode puts on
        // page 1.
        AdapterView<?> sources = (AdapterView<?>) tapField(sign, 0, 100, 100, "sign").getDialog().findViewById(R.id.fragment_sign_listView);
        // Picks the item at position 3 of the signature-source list, then draws and crops through
        // HomeSteps.
        sources.performItemClick(null, 3, 3);
        HomeSteps.drawAndCrop(sign);
        assertTrue(sign.getFieldValue("sign") instanceof Bitmap);

        RecyclerView seals = (RecyclerView) tapField(sign, 0, 400, 100, "selectSealDialog").getDialog().findViewById(R.id.dialog_seals_sealsRecyclerView);
        // The seal rows fill in after the dialog opens, so the test waits for at least one row
        // before clicking.
        StandIns.await(() -> seals.getChildCount() > 0);
        seals.getChildAt(0).performClick();
        assertTrue(sign.getFieldValue("seal") instanceof Bitmap);
    }

    /** Taps "next" and, in the SMS dialog, gets the code; returns the dialog. */
    private DialogFragment nextAndSendCode(final SignActivity sign) throws Exception {
        // The "next" action opens the auth dialog only when no field is left empty; every caller
        // has filled its fields or has only a signdate field.
        sign.findViewById(R.id.menu_action).performClick();
        DialogFragment auth = dialog(sign, "authFragment");
        auth.getDialog().findViewById(R.id.dialog_auth_smsBtn).performClick();
        // The server records the last code it sent per account, so the test reads the code there
        // instead of from an SMS.
        StandIns.await(() -> StandIns.server.lastCode(signer) != null);
        return auth;
    }

    @Test
    public void signWithSmsCode() throws Exception {
        // Auth type 1 is the one that brings up the SMS dialog in these tests; both fields are on
        // page 1.
        sendContract(1, 1, new Object[]{"sign", 1, 100, 100}, new Object[]{"seal", 1, 400, 100});
        final SignActivity sign = openSign();
        fillSignAndSeal(sign);
        DialogFragment auth = nextAndSendCode(sign);
        ((EditText) auth.getDialog().findViewById(R.id.dialog_auth_smsInput)).setText(StandIns.server.lastCode(signer));
        auth.getDialog().findViewById(R.id.dialog_auth_authBtn).performClick();
        // A correct code makes SignActivity finish with result code 1, and the server then marks
        // the signer as signed.
        StandIns.await(sign::isFinishing);
        assertEquals(1, shadowOf(sign).getResultCode());
        assertEquals(1, signState());
        assertEquals(4, call("getDetail", "at", login(creator), "conid", conId).getInt("state"));
    }

    @Test
    public void wrongCodeKeepsContractUnsigned() throws Exception {
        // A signdate field alone is enough to reach the auth dialog without filling anything.
        sendContract(1, 1, new Object[]{"signdate", 1, 100, 100});
        final SignActivity sign = openSign();
        DialogFragment auth = nextAndSendCode(sign);
        String code = StandIns.server.lastCode(signer);
        ((EditText) auth.getDialog().findViewById(R.id.dialog_auth_smsInput)).setText((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        auth.getDialog().findViewById(R.id.dialog_auth_authBtn).performClick();
        final TextView tips = (TextView) auth.getDialog().findViewById(R.id.dialog_auth_errorTips);
        // The dialog shows the app's text for server error 35 and stays open; the activity does
        // not finish.
        StandIns.await(() -> ErrorMessages.getServerErrorMessage(35).equals(tips.getText().toString()));
        assertFalse(sign.isFinishing());
        assertEquals(0, signState());
    }

    @Test
    public void nextWithEmptyFieldScrollsToIt() throws Exception {
        // The only field is on page 2 (row 1), and it is left empty.
        sendContract(1, 2, new Object[]{"sign", 2, 100, 100});
        final SignActivity sign = openSign();
        RecyclerView pages = (RecyclerView) sign.findViewById(R.id.sign_recyclerView);
        // Starts at row 0 so that reaching row 1 can only come from the check run by "next".
        pages.scrollToPosition(0);
        StandIns.await(() -> ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition() == 0);
        sign.findViewById(R.id.menu_action).performClick();
        StandIns.await(() -> ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition() == 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_tips_signsetNoSign), ShadowToast.getTextOfLatestToast());
        // No auth dialog appears, so a request to sign is never sent.
        assertNull(sign.getSupportFragmentManager().findFragmentByTag("authFragment"));
        assertEquals(0, signState());
    }

    @Test
    public void signingSignedContractShowsAlreadySigned() throws Exception {
        // Auth type 0, and the signer signs through the server directly before tapping "next" in
        // the app.
        sendContract(0, 1, new Object[]{"signdate", 1, 100, 100});
        final SignActivity sign = openSign();
        call("uploadSignature", "at", login(signer), "conid", conId);
        sign.findViewById(R.id.menu_action).performClick();
        StandIns.await(sign::isFinishing);
        // The app finishes SignActivity and shows the already-signed toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_tips_signed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagingSealIsSplitOverItsPages() throws Exception {
        // Three pagingseal fields at the same point on pages 1 to 3 belong together, so one seal
        // choice fills all of them.
        sendContract(1, 3, new Object[]{"pagingseal", 1, 640, 400}, new Object[]{"pagingseal", 2, 640, 400}, new Object[]{"pagingseal", 3, 640, 400});
        final SignActivity sign = openSign();
        // Only the field on row 0 is tapped, yet the check below reads a seal piece for every
        // page.
        RecyclerView seals = (RecyclerView) tapField(sign, 0, 640, 400, "selectSealDialog").getDialog().findViewById(R.id.dialog_seals_sealsRecyclerView);
        StandIns.await(() -> seals.getChildCount() > 0);
        seals.getChildAt(0).performClick();
        // Page index 2 is the last piece, so the test waits for it before reading all three.
        StandIns.await(() -> sign.getSealBitmap(2) != null);
        for (int page = 0; page < 3; page++)
            assertEquals(100, sign.getSealBitmap(page).getWidth());
    }
}
