package com.zenlevex.cloud.sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevex.cloud.sign.activity.ContractActivity;
import com.zenlevex.cloud.sign.activity.DocumentActivity;
import com.zenlevex.cloud.sign.activity.HomeActivity;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.fragment.AuthFragment;
import com.zenlevex.cloud.sign.fragment.RejectFragment;
import com.zenlevex.cloud.sign.model.SignerStatus;
import com.zenlevex.cloud.sign.util.ErrorMessages;
import com.zenlevex.cloud.sign.util.GzipUtils;
import com.zenlevex.cloud.sign.view.ImageRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: a contract's detail, its documents' pages, refusing it. */
@RunWith(RobolectricTestRunner.class)
public class ContractDetailTest {
    private static int users;
    private String creator, me;
    private int conId;
    private ContractActivity screen;

    @Test
    public void openingFromTheListShowsStateCreatorSignersDocumentsAndHistory() throws Exception {
        open(0);
        assertEquals(screen.getString(R.string.app_ui_contract_status_needMeSign), text(screen, R.id.contract_text_state));
        assertEquals("甲", text(screen, R.id.contract_text_creator));
        String signers = rows(R.id.contract_list_signer);
        assertTrue(signers, signers.matches("(?s)1 丙 \\S+ 已签署 \\d{4}-.*\n2 乙 \\S+ 待签署 *\n"));
        assertEquals("正文 共2页\n", rows(R.id.contract_list_doculist));
        String history = rows(R.id.contract_list_history);
        assertTrue(history, history.contains("甲 创建 合同 ") && history.contains("丙 签署 合同 "));
    }

    @Test
    public void openingADocumentShowsTheServersPagesThenTheCachedCopy() throws Exception {
        open(0);
        ((ListView) screen.findViewById(R.id.contract_list_doculist)).getChildAt(0).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        int docId = intent.getIntExtra("docuId", 0);
        final ImageView page = firstPage(Robolectric.buildActivity(DocumentActivity.class, intent).setup().get());
        StandIns.await(() -> bitmap(page) != null);

        JSONObject sent = AuthSteps.call("listPage", "at", AuthSteps.login(me), "docid", docId, "page", 1, "updatetime", 0);
        byte[] png = GzipUtils.decompress(Base64.decode(sent.getString("pageimg"), Base64.DEFAULT));
        assertTrue(bitmap(page).sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));
        // The page's version is kept, so the next request is answered without the image
        assertEquals(sent.getInt("updatetime"), AppCache.getJsonObject(docId + "-1").optInt("updatetime"));

        // Second time: shown from the cache before the server answers, and kept after its answer
        ImageView again = firstPage(Robolectric.buildActivity(DocumentActivity.class, intent).setup().get());
        assertNotNull(bitmap(again));
        assertTrue(bitmap(again).sameAs(bitmap(page)));
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(bitmap(again).sameAs(bitmap(page)));
    }

    @Test
    public void refusingWithAReasonRefusesForEveryPartyAndLogsIt() throws Exception {
        open(0);
        RejectFragment reject = askToRefuse(RejectFragment.class);
        ((TextView) reject.getView().findViewById(R.id.dialog_reject_input)).setText("价格不对");
        reject.getView().findViewById(R.id.dialog_reject_okBtn).performClick();
        String refused = screen.getString(R.string.app_ui_contract_status_refused);
        StandIns.await(() -> rows(R.id.contract_list_history).contains("乙 拒签 合同 ")
                && refused.equals(text(screen, R.id.contract_text_state)));
        assertFalse(reject.isAdded());
        assertEquals(View.GONE, screen.findViewById(R.id.contract_btn_cancel).getVisibility());
        for (String party : new String[]{creator, me}) {
            assertEquals(6, AuthSteps.call("getDetail", "at", AuthSteps.login(party), "conid", conId).getInt("state"));
        }
    }

    @Test
    public void anEmptyReasonIsRefusedByTheScreensTip() throws Exception {
        open(0);
        RejectFragment reject = askToRefuse(RejectFragment.class);
        reject.getView().findViewById(R.id.dialog_reject_okBtn).performClick();
        ShadowLooper.idleMainLooper();
        View input = reject.getView().findViewById(R.id.dialog_reject_input);
        assertEquals(screen.getString(R.string.app_ui_et_pleaseInputRejectReason),
                ((TextInputLayout) input.getParent().getParent()).getError().toString());
        assertEquals(1, AuthSteps.call("getDetail", "at", AuthSteps.login(me), "conid", conId).getInt("state"));
    }

    @Test
    public void aRefusalTheServerTurnsDownShowsItsMessageAndKeepsTheDialog() throws Exception {
        open(0);
        RejectFragment reject = askToRefuse(RejectFragment.class);
        // Meanwhile refused on another device: the server answers 28
        AuthSteps.call("rejectItem", "at", AuthSteps.login(me), "conid", conId, "reason", "另一台设备");
        ((TextView) reject.getView().findViewById(R.id.dialog_reject_input)).setText("价格不对");
        reject.getView().findViewById(R.id.dialog_reject_okBtn).performClick();
        View input = reject.getView().findViewById(R.id.dialog_reject_input);
        TextInputLayout layout = (TextInputLayout) input.getParent().getParent();
        StandIns.await(() -> layout.getError() != null);
        assertEquals(ErrorMessages.getServerErrorMessage(28), layout.getError().toString());
        assertTrue(reject.isAdded());
    }

    @Test
    public void refusingWithASecondFactorAsksForItFirst() throws Exception {
        open(1);
        AuthFragment auth = askToRefuse(AuthFragment.class);
        assertNull(fragment(RejectFragment.class));
        auth.getView().findViewById(R.id.dialog_auth_smsBtn).performClick();
        StandIns.await(() -> StandIns.server.lastCode(me) != null);
        ((TextView) auth.getView().findViewById(R.id.dialog_auth_smsInput)).setText(StandIns.server.lastCode(me));
        auth.getView().findViewById(R.id.dialog_auth_authBtn).performClick();
        StandIns.await(() -> fragment(RejectFragment.class) != null);
        assertFalse(auth.isAdded());
    }

    @Test
    public void signingWithNoDocumentListShowsATipInsteadOfOpening() throws Exception {
        // A contract to sign that the server no longer has: no detail, no documents
        AuthSteps.appLogin(user("乙"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractActivity.class)
                .putExtra("conId", 999999).putExtra("conStatus", 1);
        screen = Robolectric.buildActivity(ContractActivity.class, intent).setup().get();
        StandIns.await(() -> ShadowToast.getTextOfLatestToast() != null);
        screen.findViewById(R.id.contract_btn_sign).performClick();
        ShadowLooper.idleMainLooper(); // so that butterknife takes the next tap too
        assertEquals(screen.getString(R.string.server_errorCode_doc_notexist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aSignerWithoutANameIsListed() throws Exception {
        SignerStatus signer = SignerStatus.fromJson(new JSONObject().put("email", "a@g2.cn"));
        assertEquals("a@g2.cn", signer.email);
        assertEquals("", signer.get("Title"));
    }

    @Test
    public void aTapThatJittersUpwardsStaysWithThePage() {
        ImageRecyclerView pages = new ImageRecyclerView(RuntimeEnvironment.getApplication());
        pages.onScrollChanged(0.5f, true, true);
        long t = SystemClock.uptimeMillis();
        assertFalse(pages.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        assertFalse(pages.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 99, 0)));
        assertTrue(pages.onInterceptTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 40, 0)));
    }

    /** The creator sends 乙 a two-page contract that 丙 has signed; 乙 opens it from the home list. */
    private void open(int authType) throws Exception {
        creator = user("甲");
        me = user("乙");
        String other = user("丙");
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            text.append("<p>第").append(i).append("条</p>");
        }
        JSONObject contract = new JSONObject().put("contractname", "租赁合同")
                .put("doclist", new JSONArray().put(new JSONObject().put("name", "正文").put("content", text)))
                .put("addresseelist", new JSONArray()
                        .put(new JSONObject().put("email", other).put("authtype", 0))
                        .put(new JSONObject().put("email", me).put("authtype", authType)));
        String at = AuthSteps.login(creator);
        conId = AuthSteps.call("submitJson", "at", at, "contract", contract).getInt("id");
        AuthSteps.call("fetchProgress", "at", at, "conid", conId);
        AuthSteps.call("uploadSignature", "at", AuthSteps.login(other), "conid", conId);

        AuthSteps.appLogin(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The count is tappable once the home list has come
        StandIns.await(() -> "1".contentEquals(((TextView) home.findViewById(R.id.home_text_needsign)).getText()));
        home.findViewById(R.id.home_view_needsign).performClick();
        StandIns.await(() -> home.findViewById(R.id.list) != null
                && ((ListView) home.findViewById(R.id.list)).getAdapter().getCount() >= 1
                && ((ListView) home.findViewById(R.id.list)).getChildCount() >= 1);
        ListView list = (ListView) home.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen = Robolectric.buildActivity(ContractActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        StandIns.await(() -> rows(R.id.contract_list_history).contains("丙 签署")
                && ((ListView) screen.findViewById(R.id.contract_list_doculist)).getChildCount() == 1);
    }

    /** A new real-name verified account with the given name, password as AuthSteps logs in. */
    private static String user(String name) throws Exception {
        String account = "g2u" + (++users) + "_" + System.nanoTime() % 100000 + "@g2.cn";
        StandIns.start().addUser(account, name, "pw123456");
        StandIns.server.verifyRealName(account);
        return account;
    }

    /** Taps 拒签 and returns the dialog it opens. */
    private <T extends Fragment> T askToRefuse(Class<T> type) throws Exception {
        screen.findViewById(R.id.contract_btn_cancel).performClick();
        StandIns.await(() -> fragment(type) != null && fragment(type).getView() != null);
        return fragment(type);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static ImageView firstPage(DocumentActivity pages) {
        ViewGroup list = (ViewGroup) pages.findViewById(R.id.document_recyclerView);
        assertTrue(list.getChildCount() > 0);
        return (ImageView) list.getChildAt(0).findViewById(R.id.listitem_pageview_image);
    }

    /** The page bitmap shown, or null (a row without its page shows an empty bitmap drawable). */
    private static Bitmap bitmap(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static String text(ContractActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The rows of one of the screen's lists, one line each, their texts joined by spaces. */
    private String rows(int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(texts(list.getAdapter().getView(i, null, list)).trim()).append('\n');
        }
        return rows.toString();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
