package com.zenlevex.cloud.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.zenlevex.cloud.sign.activity.AddRecipientActivity;
import com.zenlevex.cloud.sign.activity.CreateContractActivity;
import com.zenlevex.cloud.sign.activity.EditContractInfoActivity;
import com.zenlevex.cloud.sign.activity.HtmlTemplateActivity;
import com.zenlevex.cloud.sign.activity.SignSetActivity;
import com.zenlevex.cloud.sign.activity.TemplateListActivity;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.image.ScrollableImageView;
import com.zenlevex.cloud.sign.model.SignerRecord;
import com.zenlevex.cloud.sign.view.CircleTextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: a contract from a template, its recipients and sign fields, sent; drafts. */
@RunWith(RobolectricTestRunner.class)
public class CreateContractTest {
    private static int accounts;
    private String at, me;

    @Before
    public void logIn() throws Exception {
        me = account("张三", false);
        StandIns.server.verifyRealName(me);
        AuthSteps.appLogin(me);
        at = AppCache.getString("at");
    }

    @Test
    public void templateToSentContract() throws Exception {
        String li = account("李四", false), wang = account("王五", true);
        draft("旧合同", "李四", li); // li is a contact from now on
        Activity create = Robolectric.buildActivity(CreateContractActivity.class).setup().get();
        create.findViewById(R.id.createContract_template).performClick();
        TemplateListActivity templates = next(create, TemplateListActivity.class);
        ListView categories = (ListView) templates.findViewById(R.id.template_list);
        StandIns.await(() -> categories.getCount() == 2);
        click(categories, 0);
        StandIns.await(() -> templates.getSupportFragmentManager().findFragmentByTag("templateList") != null);
        click((ListView) ((DialogFragment) templates.getSupportFragmentManager().findFragmentByTag("templateList"))
                .getDialog().findViewById(R.id.templateList_lv_contract), 0);
        HtmlTemplateActivity template = next(templates, HtmlTemplateActivity.class);
        WebView web = (WebView) template.findViewById(R.id.webview);
        StandIns.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        template.findViewById(R.id.menu_action).performClick();
        idle(0);
        assertEquals("javascript:validate()", shadowOf(web).getLastLoadedUrl());
        // The page's validate(): every field filled in (the job description long enough for a
        // second page), then the text and the edited page handed to the bridge
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data, input = "<input placeholder=\"([^\"]*)\"/>";
        StringBuilder duty = new StringBuilder("软件工程师，负责");
        for (int i = 0; i < 300; i++) {
            duty.append("第").append(i + 1).append("项系统的设计、开发和测试；");
        }
        ((HtmlTemplateActivity) shadowOf(web).getJavascriptInterface("Android")).getAllHtml(
                page.replaceAll("(?s)<script>.*?</script>", "").replaceAll(input, "$1已填").replace("工作岗位已填", duty),
                page.replaceAll(input, "<input placeholder=\"$1\" value=\"$1已填\"/>"));
        EditContractInfoActivity info = next(template, EditContractInfoActivity.class);
        assertEquals("劳动合同", text(info, R.id.editContractInfo_input_contractName));

        AddRecipientActivity fromContacts = addRecipient(info);
        ListView contacts = (ListView) fromContacts.findViewById(R.id.recipient_listview);
        StandIns.await(() -> contacts.getCount() == 1);
        click(contacts, 0);
        assertEquals("13800001111", text(fromContacts, R.id.addRecipient_input_phone));
        returnRecipient(info, fromContacts);
        AddRecipientActivity typed = addRecipient(info);
        ((EditText) typed.findViewById(R.id.addRecipient_input_name)).setText("王五");
        ((EditText) typed.findViewById(R.id.addRecipient_input_account)).setText(wang);
        returnRecipient(info, typed);
        DragSortListView recipients = (DragSortListView) info.findViewById(R.id.lv_addressee);
        recipients.moveItem(0, 1);
        assertEquals("王五", ((SignerRecord) recipients.getItemAtPosition(0)).getName());
        info.findViewById(R.id.contract_info_checkbox_orderly).performClick();
        info.findViewById(R.id.menu_action).performClick();

        SignSetActivity signSet = next(info, SignSetActivity.class);
        int conId = signSet.getIntent().getIntExtra("conId", 0);
        ScrollableImageView first = page(signSet);
        place(first, 60, 60, R.id.signset_dialog_addSign); // 王五, the first signer
        click((ListView) signSet.findViewById(R.id.signset_signerListView), 1);
        place(first, first.getWidth() - 3, first.getHeight() - 3, R.id.signset_dialog_addSign); // the corner: pulled inside
        place(first, first.getWidth() / 2, first.getHeight() / 2, R.id.signset_dialog_addPagingSeal);
        idle(0);
        DialogFragment pagingSeal = (DialogFragment) signSet.getSupportFragmentManager().findFragmentByTag("pagingSealFragment");
        pagingSeal.getDialog().findViewById(R.id.dialog_pagingseal_ok).performClick();
        signSet.findViewById(R.id.menu_action).performClick();
        StandIns.await(signSet::isFinishing);
        assertEquals(signSet.getString(R.string.app_tips_create_succeed), ShadowToast.getTextOfLatestToast());

        JSONObject detail = AuthSteps.call("getDetail", "at", AuthSteps.login(wang), "conid", conId);
        assertEquals(1, detail.getInt("state"));
        assertEquals(2, AuthSteps.call("getDetail", "at", AuthSteps.login(li), "conid", conId).getInt("state"));
        JSONArray signers = detail.getJSONArray("addresseelist");
        assertEquals("王五", signers.getJSONObject(0).getString("name"));
        assertEquals("李四", signers.getJSONObject(1).getString("name"));
        int wangId = signers.getJSONObject(0).getInt("id"), liId = signers.getJSONObject(1).getInt("id");
        JSONArray pages = AuthSteps.call("queryDocument", "at", at, "docid",
                detail.getJSONArray("doclist").getJSONObject(0).getInt("id")).getJSONArray("pagelist");
        assertTrue(pages.length() >= 2);
        for (int p = 0; p < pages.length(); p++) {
            JSONArray fields = pages.getJSONObject(p).getJSONObject("signset").getJSONArray("signset");
            Set<String> kinds = new HashSet<>();
            for (int f = 0; f < fields.length(); f++) {
                JSONObject field = fields.getJSONObject(f);
                kinds.add(field.getInt("userid") + field.getString("fieldtype"));
                assertTrue(field.getInt("left") + field.getInt("width") <= 794 && field.getInt("top") + field.getInt("height") <= 1123);
            }
            Set<String> expected = new HashSet<>();
            expected.add(liId + "pagingseal");
            if (p == 0) {
                expected.add(wangId + "sign");
                expected.add(liId + "sign");
            }
            assertEquals("page " + (p + 1), expected, kinds);
        }
    }

    @Test
    public void sendingWithASignerWithoutAFieldIsRefused() throws Exception {
        int conId = draft("买卖合同", "李四", account("李四", false), "王五", account("王五", true));
        SignSetActivity signSet = signSet(conId);
        place(page(signSet), 60, 60, R.id.signset_dialog_addSign);
        signSet.findViewById(R.id.menu_action).performClick();
        assertEquals("请为王五设置签署位置", ShadowToast.getTextOfLatestToast());
        assertEquals("王五", text(signSet, R.id.signset_subtitle));
        idle(1);
        assertEquals(0, AuthSteps.call("getDetail", "at", at, "conid", conId).getInt("state"));
    }

    @Test
    public void draftReopensWithItsRecipients() throws Exception {
        draft("旧合同", "李四", account("李四", false), "王五", account("王五", true));
        Activity create = Robolectric.buildActivity(CreateContractActivity.class).setup().get();
        ListView drafts = (ListView) create.findViewById(R.id.create_contract_listview);
        StandIns.await(() -> drafts.getCount() == 1);
        click(drafts, 0);
        EditContractInfoActivity info = next(create, EditContractInfoActivity.class);
        assertEquals("旧合同", text(info, R.id.editContractInfo_input_contractName));
        ListView recipients = (ListView) info.findViewById(R.id.lv_addressee);
        assertEquals(2, recipients.getCount());
        assertEquals("李四", ((SignerRecord) recipients.getItemAtPosition(0)).getName());
        assertEquals("王五", ((SignerRecord) recipients.getItemAtPosition(1)).getName());
    }

    @Test
    public void aRecipientAddedAgainAfterMeIsRefused() throws Exception {
        String li = account("李四", false);
        draft("旧合同", "张三", me, "李四", li);
        Activity create = Robolectric.buildActivity(CreateContractActivity.class).setup().get();
        ListView drafts = (ListView) create.findViewById(R.id.create_contract_listview);
        StandIns.await(() -> drafts.getCount() == 1);
        click(drafts, 0);
        EditContractInfoActivity info = next(create, EditContractInfoActivity.class);
        AddRecipientActivity again = addRecipient(info);
        ((EditText) again.findViewById(R.id.addRecipient_input_name)).setText("李四");
        ((EditText) again.findViewById(R.id.addRecipient_input_account)).setText(li);
        ((EditText) again.findViewById(R.id.addRecipient_input_phone)).setText("13800001111");
        returnRecipient(info, again);
        assertEquals(2, ((ListView) info.findViewById(R.id.lv_addressee)).getCount());
        assertEquals(info.getString(R.string.app_tips_recipient_exist), ShadowToast.getTextOfLatestToast());
    }

    /** Six signers, more than the five colours the list used to be given: each has its own. */
    @Test
    public void everySignerHasItsOwnColour() throws Exception {
        String[] people = new String[12];
        for (int i = 0; i < 6; i++) {
            people[2 * i] = "签署人" + i;
            people[2 * i + 1] = account(people[2 * i], i % 2 == 0);
        }
        SignSetActivity signSet = signSet(draft("合伙协议", people));
        ListView signers = (ListView) signSet.findViewById(R.id.signset_signerListView);
        StandIns.await(() -> signers.getChildCount() == 6);
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < signers.getChildCount(); i++) {
            colours.add(((CircleTextView) signers.getChildAt(i).findViewById(R.id.listitem_consignee_image)).getThisColor());
        }
        assertEquals(6, colours.size());
    }

    /** A typed recipient: an account that is neither e-mail nor mobile, or an e-mail without the SMS phone, is refused. */
    @Test
    public void recipientRules() throws Exception {
        Activity add = Robolectric.buildActivity(AddRecipientActivity.class).setup().get();
        EditText account = (EditText) add.findViewById(R.id.addRecipient_input_account);
        EditText phone = (EditText) add.findViewById(R.id.addRecipient_input_phone);
        ((EditText) add.findViewById(R.id.addRecipient_input_name)).setText("赵六");
        account.setText("zhao6");
        add.findViewById(R.id.menu_action).performClick();
        assertEquals(add.getString(R.string.app_ui_et_pleaseInputEamilOrPhone), account.getError());
        account.setText("zhao6@g3.cn");
        add.findViewById(R.id.menu_action).performClick();
        assertEquals(add.getString(R.string.app_ui_et_pleaseInputPhone), phone.getError());
        assertNull(shadowOf(add).getResultIntent());
        phone.setText("13700002222");
        add.findViewById(R.id.menu_action).performClick();
        SignerRecord record = (SignerRecord) shadowOf(add).getResultIntent().getSerializableExtra("recipient");
        assertEquals("13700002222", record.getPhoneSn());
    }

    /** A registered account: an e-mail address, or a mobile number. */
    private static String account(String name, boolean phone) throws Exception {
        long n = (System.nanoTime() / 1000 % 1000000) * 100 + ++accounts % 100;
        String account = phone ? String.format("139%08d", n % 100000000) : "g3u" + n + "@g3.cn";
        StandIns.start().addUser(account, name, "pw123456");
        return account;
    }

    /** A draft saved earlier with these recipients (name, account, ...); its id. */
    private int draft(String name, String... people) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < people.length; i += 2) {
            list.put(new JSONObject().put("name", people[i]).put("email", people[i + 1])
                    .put("phonesn", people[i + 1].contains("@") ? "13800001111" : people[i + 1]).put("signtype", 0).put("authtype", 1));
        }
        JSONObject doc = new JSONObject().put("id", 0).put("name", "").put("content", "<p>" + name + "正文</p>");
        return AuthSteps.call("submitJson", "at", at, "contract", new JSONObject().put("id", 0).put("contractname", name)
                .put("title", name).put("expiredtime", 30).put("warntime", 3).put("isorder", 1)
                .put("doclist", new JSONArray().put(doc)).put("addresseelist", list)).getInt("id");
    }

    private static SignSetActivity signSet(int conId) {
        return Robolectric.buildActivity(SignSetActivity.class, new Intent().putExtra("conId", conId)).setup().get();
    }

    /** The first page of the sign-set screen, once its image is shown fitted into the view. */
    private static ScrollableImageView page(SignSetActivity signSet) throws Exception {
        RecyclerView pages = (RecyclerView) signSet.findViewById(R.id.signset_recyclerView);
        StandIns.await(() -> pages.getChildCount() > 0
                && !((ScrollableImageView) pages.getChildAt(0).findViewById(R.id.listitem_pageview_image)).getImageMatrix().isIdentity());
        return (ScrollableImageView) pages.getChildAt(0).findViewById(R.id.listitem_pageview_image);
    }

    /** Taps the page at (x, y) and picks the item of the popup that opens. */
    private static void place(ScrollableImageView page, float x, float y, int item) {
        idle(1);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        idle(1); // the popup laid out, so that its debounced click is re-enabled
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        idle(0);
    }

    private static AddRecipientActivity addRecipient(EditContractInfoActivity info) {
        info.findViewById(R.id.tv_addAddress).performClick();
        idle(0);
        return Robolectric.buildActivity(AddRecipientActivity.class, shadowOf(info).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Confirms the recipient screen and hands its result back, as the host does. */
    private static void returnRecipient(EditContractInfoActivity info, AddRecipientActivity add) {
        add.findViewById(R.id.menu_action).performClick();
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).getNextStartedActivity(); // the same start, in the list of all
        shadowOf(info).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle(1);
    }

    /** The screen that from has started, running. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        StandIns.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, the clock moved on by seconds (debounced clicks, taps apart). */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
