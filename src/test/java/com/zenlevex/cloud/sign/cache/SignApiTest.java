package com.zenlevex.cloud.sign.cache;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenlevex.cloud.sign.StandIns;
import com.zenlevex.cloud.sign.model.SignDocument;
import com.zenlevex.cloud.sign.model.SignField;
import com.zenlevex.cloud.sign.model.SignerRecord;
import com.zenlevex.cloud.sign.util.ErrorMessages;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import standin.SignServer;

import static org.junit.Assert.assertEquals;

/**
 * The rules the app's jobs rest on, through SignApi against the signing-server stand-in: sessions,
 * error codes, the per-user contract state as signers sign or refuse, and the contract list's paging.
 */
@RunWith(RobolectricTestRunner.class)
public class SignApiTest {
    private static final String PASSWORD = "pass1234";
    /**
     * The counter is static, so it keeps counting across tests and keeps account names apart even
     * within one nanosecond window.
     */
    private static int serial;
    private SignServer server;

    /** One call's outcome: code 0 with the reply, or the error's code and message. */
    static class Reply implements SignApi.ResultCallback {
        /**
         * A code of -1 means no callback has come yet, and call waits for it to change. Success
         * sets 0, and onError sets the server's or client's code.
         */
        int serviceId, code = -1;
        String msg;
        JSONObject data;

        @Override
        public void onError(int serviceId, int code, String msg) {
            this.serviceId = serviceId;
            this.msg = msg;
            this.code = code;
        }

        @Override
        public void onSuccess2(int serviceId, JSONObject data) {
            this.serviceId = serviceId;
            this.data = data;
            this.code = 0;
        }
    }

    interface Request {
        void send(Reply reply) throws Exception;
    }

    /** Sends a request and waits for its callback on the main looper. */
    private static Reply call(Request request) throws Exception {
        final Reply reply = new Reply();
        request.send(reply);
        StandIns.await(() -> reply.code != -1);
        return reply;
    }

    private static JSONObject ok(Request request) throws Exception {
        Reply reply = call(request);
        // The reply's message is the assertion text, so a failed call reports the server's error
        // message.
        assertEquals(reply.msg, 0, reply.code);
        return reply.data;
    }

    @Before
    public void setUp() throws Exception {
        server = StandIns.start();
    }

    /** A new account name, unique in the running server. */
    private static String account() {
        return "api" + (++serial) + "t" + System.nanoTime() % 1000000 + "@test.cn";
    }

    /** A registered, real-name verified account (creating and signing need it). */
    private String user(String name) {
        String account = account();
        server.addUser(account, name, PASSWORD);
        server.verifyRealName(account);
        return account;
    }

    private void login(String account) throws Exception {
        // The token is read from "at". Every call after this acts as this account until the next
        // login.
        SignApi.accessToken = ok(r -> SignApi.doLogin(account, PASSWORD, r)).getString("at");
    }

    /**
     * Logged in as the creator: a contract to the signers (SMS auth, in order if asked) as
     * EditContractInfo and SignSet build it, with a sign field for each signer, then sent.
     */
    private int send(boolean ordered, String... signers) throws Exception {
        JSONArray recipients = new JSONArray();
        for (int i = 0; i < signers.length; i++) {
            SignerRecord record = new SignerRecord("签署人" + i, signers[i], "", 0, 1);
            // When ordered, signers get positions 1, 2 and so on in array order, matching isorder
            // 1. Otherwise every signer gets 0.
            record.setNumber(ordered ? i + 1 : 0);
            recipients.put(record.toJson());
        }
        JSONObject doc = new JSONObject().put("id", 0).put("name", "").put("content", "<html><body><p>甲方：某公司</p><p>乙方：某人</p></body></html>");
        JSONObject contract = new JSONObject().put("id", 0).put("contractname", "劳动合同").put("title", "请签署")
                .put("message", "").put("expiredtime", 30L).put("warntime", 3L).put("isorder", ordered ? 1 : 0)
                .put("addresseelist", recipients).put("doclist", new JSONArray().put(doc));
        int id = ok(r -> SignApi.submitJson(contract, r)).getInt("id");
        // The detail is read back because the sign fields and the sign set must use the ids the
        // server assigned to the signers and the document, not the 0s sent.
        JSONObject detail = ok(r -> SignApi.getDetail(id, r));
        JSONArray people = detail.getJSONArray("addresseelist");
        SignField[] fields = new SignField[people.length()];
        for (int i = 0; i < fields.length; i++) {
            // There is one field per signer on page 1, at x 100 and y 300, 400 and so on, so the
            // fields never overlap. The 99 by 60 size matches the signature bitmap the signing
            // test draws.
            fields[i] = new SignField(people.getJSONObject(i).getInt("id"), 1, 100, 300 + 100 * i, false);
            fields[i].width = 99;
            fields[i].height = 60;
        }
        int docId = detail.getJSONArray("doclist").getJSONObject(0).getInt("id");
        ok(r -> SignApi.setSignSet(id, new JSONArray().put(new SignDocument(docId, 1, fields).toJson()), r));
        ok(r -> SignApi.fetchProgress(id, r));
        return id;
    }

    /** The logged-in signer passes the SMS step as AuthFragment does: code sent, then verified. */
    private void smsAuth(String account, int id) throws Exception {
        // The authstate is 2 before the SMS step and 1 after it. Both are asserted so the step is
        // known to have changed it.
        assertEquals(2, ok(r -> SignApi.fetchRecord(id, r)).getInt("authstate"));
        ok(r -> SignApi.deleteRecord(id, r));
        ok(r -> SignApi.verifyAuthCode(id, server.lastCode(account), r));
        assertEquals(1, ok(r -> SignApi.fetchRecord(id, r)).getInt("authstate"));
    }

    private static Reply sign(int id, Bitmap signature) throws Exception {
        // The Reply is returned without an assertion so tests can check error codes as well as
        // success.
        return call(r -> SignApi.uploadSignature(id, signature, null, null, "", r));
    }

    private static int state(int id) throws Exception {
        return ok(r -> SignApi.getDetail(id, r)).getInt("state");
    }

    @Test
    public void loginThenUserInfoIsThatUser() throws Exception {
        String account = account();
        int id = server.addUser(account, "张三", PASSWORD);
        login(account);
        JSONObject info = ok(SignApi::queryUserInfo);
        assertEquals(id, info.getInt("id"));
        assertEquals(account, info.getString("email"));
        assertEquals("张三", info.getString("realname"));
        // The account comes from account() and not user(), so it was never verified and the state
        // is "0".
        assertEquals("0", info.getString("realnameauthstate"));
    }

    @Test
    public void errorsReachOnErrorWithCodeAndMessage() throws Exception {
        String account = user("李四");
        Reply wrongPassword = call(r -> SignApi.doLogin(account, "wrong99", r));
        assertEquals(22, wrongPassword.code);
        // The message must be the one ErrorMessages maps from the same code, so the text and the
        // code travel together to onError.
        assertEquals(ErrorMessages.getServerErrorMessage(22), wrongPassword.msg);

        // This is a well-formed token the server never issued. It gives code 5, and serviceId 14
        // identifies queryUserInfo as the failed call.
        SignApi.accessToken = "0123456789abcdef0123456789abcdef";
        Reply unknownToken = call(SignApi::queryUserInfo);
        assertEquals(14, unknownToken.serviceId);
        assertEquals(5, unknownToken.code);
        assertEquals(ErrorMessages.getServerErrorMessage(5), unknownToken.msg);

        // A port nothing listens on: the connection fails
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        String url = System.getProperty("cloudsign.server_url");
        System.setProperty("cloudsign.server_url", "http://127.0.0.1:" + socket.getLocalPort());
        try {
            assertEquals(1002, call(r -> SignApi.doLogin(account, PASSWORD, r)).code);
        } finally {
            System.setProperty("cloudsign.server_url", url);
        }
    }

    @Test
    public void signingAndRefusingSetTheStates() throws Exception {
        String creator = user("甲"), first = user("乙"), second = user("丙");
        Bitmap signature = Bitmap.createBitmap(99, 60, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.BLUE);
        login(creator);
        int id = send(true, first, second);
        // The states are seen per user. The creator and the second signer, whose turn has not
        // come, see 2 (waiting for others). The first signer sees 1 (needs my signature).
        assertEquals(2, state(id));
        login(second);
        assertEquals(2, state(id));
        login(first);
        assertEquals(1, state(id));
        // Signing before the SMS step gives 59. After the step, a null signature gives 26, and the
        // first valid signature gives 0.
        assertEquals(59, sign(id, signature).code);
        smsAuth(first, id);
        assertEquals(26, sign(id, null).code);
        assertEquals(0, sign(id, signature).code);
        assertEquals(2, state(id));
        // A second signature by the same signer gives 28. The contract then moves to 1 for the
        // next signer in order.
        assertEquals(28, sign(id, signature).code);
        login(second);
        assertEquals(1, state(id));
        smsAuth(second, id);
        assertEquals(0, sign(id, signature).code);
        login(creator);
        // Once both signers have signed, everyone sees 4.
        assertEquals(4, state(id));

        int refused = send(false, first, second);
        login(first);
        smsAuth(first, refused);
        ok(r -> SignApi.rejectItem(refused, "条款有误", r));
        // In the unordered contract, one refusal sets state 6 for all users, and the other signer
        // can no longer sign (28).
        assertEquals(6, state(refused));
        login(second);
        assertEquals(6, state(refused));
        assertEquals(28, sign(refused, signature).code);
    }

    @Test
    public void listItemsPagesAndCounts() throws Exception {
        String creator = user("丁"), signer = user("戊");
        login(creator);
        int[] ids = {send(false, signer), send(false, signer), send(false, signer)};
        // The arguments are the state filter (-1 for all), the page size and the offset. The
        // creator's three contracts count as waiting on others, not as working.
        JSONObject mine = ok(r -> SignApi.listItems(-1, 10, 0, r));
        assertEquals(0, mine.getInt("workingtotal"));
        assertEquals(3, mine.getInt("waitingtotal"));

        login(signer);
        // There are three contracts and a page size of 2, so offset 0 gives two items and offset 2
        // gives the remaining one.
        JSONObject first = ok(r -> SignApi.listItems(-1, 2, 0, r)), rest = ok(r -> SignApi.listItems(-1, 2, 2, r));
        assertEquals(3, first.getInt("workingtotal"));
        assertEquals(0, first.getInt("waitingtotal"));
        JSONArray page = first.getJSONArray("list"), last = rest.getJSONArray("list");
        assertEquals(2, page.length());
        assertEquals(1, last.length());
        // Latest first
        assertEquals(ids[2], page.getJSONObject(0).getInt("id"));
        assertEquals(ids[1], page.getJSONObject(1).getInt("id"));
        assertEquals(ids[0], last.getJSONObject(0).getInt("id"));
        // The list's state for this signer matches what the detail reports, namely 1.
        assertEquals(1, last.getJSONObject(0).getInt("state"));
        // The state filter: all three need my signature, none waits for others
        assertEquals(3, ok(r -> SignApi.listItems(1, 10, 0, r)).getJSONArray("list").length());
        assertEquals(0, ok(r -> SignApi.listItems(2, 10, 0, r)).getJSONArray("list").length());
    }
}
