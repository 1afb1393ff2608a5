package com.zenlevex.cloud.sign.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.util.ErrorMessages;
import com.zenlevex.cloud.sign.util.GzipUtils;
import com.zenlevex.cloud.sign.util.ResultCodes;
import com.zenlevex.cloud.sign.util.ServerConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The signing server's API. Each call POSTs one JSON request to "server url/method name" with the
 * access token as "at", off the main thread, and answers on the main thread: onSuccess2 with the
 * reply when its "result" is 0, else onError with the server's code and text. 1001 means no
 * network, 1002 a failed or timed-out connection, 1003 a reply that is not JSON.
 */
public class SignApi {
    public static String accessToken;

    private static ExecutorService executor;
    private static Handler handler;

    public interface ResultCallback {
        void onError(int serviceId, int code, String msg);

        void onSuccess2(int serviceId, JSONObject data);
    }

    public static void initClient() {
        executor = Executors.newCachedThreadPool();
        handler = new Handler(Looper.getMainLooper());
    }

    public static void register(String account, String name, String password, ResultCallback callback) {
        post(2, "register", callback, "account", account, "name", name, "password", password);
    }

    public static void resetPassword(String account, String code, String password, ResultCallback callback) {
        post(6, "resetPassword", callback, "account", account, "code", code, "password", password);
    }

    public static void changePassword(String oldPassword, String password, ResultCallback callback) {
        post(7, "changePassword", callback, "oldpassword", oldPassword, "password", password);
    }

    public static void doLogin(String account, String password, ResultCallback callback) {
        post(1, "doLogin", callback, "account", account, "password", password);
    }

    public static void queryEmail(String account, ResultCallback callback) {
        post(41, "queryEmail", callback, "account", account);
    }

    public static void bindDevice(String account, String udid, String os, ResultCallback callback) {
        post(61, "bindDevice", callback, "account", account, "udid", udid, "os", os);
    }

    public static void verifyUafAccount(String account, String reqId, String token, String uafResponse, ResultCallback callback) {
        post(4, "verifyUafAccount", callback, "account", account, "reqid", reqId, "token", token, "uafresponse", uafResponse);
    }

    public static void faceAuth(int type, String account, int conId, String photo, String pushReqId, ResultCallback callback) {
        post(3, "faceAuth", callback, "type", type, "account", account, "conid", conId, "photo", photo, "reqid", pushReqId);
    }

    public static void registerDevice(String udid, String os, ResultCallback callback) {
        post(50, "registerDevice", callback, "udid", udid, "os", os);
    }

    public static void queryUserInfo(ResultCallback callback) {
        post(14, "queryUserInfo", callback);
    }

    public static void checkVersion(ResultCallback callback) {
        post(42, "checkVersion", callback);
    }

    public static void verifyUaf(String account, String reqId, String token, String uafResponse, ResultCallback callback) {
        post(62, "verifyUaf", callback, "account", account, "reqid", reqId, "token", token, "uafresponse", uafResponse);
    }

    public static void listItems(int state, int limit, int offset, ResultCallback callback) {
        post(8, "listItems", callback, "state", state, "limit", limit, "offset", offset);
    }

    public static void getDetail(int conId, ResultCallback callback) {
        post(ResultCodes.REQUEST_DETAIL, "getDetail", callback, "conid", conId);
    }

    public static void listSignatures(int conId, int limit, int offset, ResultCallback callback) {
        post(37, "listSignatures", callback, "conid", conId, "limit", limit, "offset", offset);
    }

    public static void fetchRecord(int conId, ResultCallback callback) {
        post(43, "fetchRecord", callback, "conid", conId);
    }

    public static void queryDocument(int docId, ResultCallback callback) {
        post(28, "queryDocument", callback, "docid", docId);
    }

    public static void listPage(int docId, int page, int mode, int updatetime, ResultCallback callback) {
        post(29, "listPage", callback, "docid", docId, "page", page, "mode", mode, "updatetime", updatetime);
    }

    public static void fetchStatus(int type, ResultCallback callback) {
        post(26, "fetchStatus", callback, "type", type);
    }

    public static void uploadSignature(int conId, Bitmap sign, Bitmap seal, Bitmap pagingSeal, String company, ResultCallback callback) {
        post(11, "uploadSignature", callback, "conid", conId, "signimg", encode(sign), "sealimg", encode(seal),
                "pagingsealimg", encode(pagingSeal), "company", company);
    }

    public static void rejectItem(int conId, String reason, ResultCallback callback) {
        post(10, "rejectItem", callback, "conid", conId, "reason", reason);
    }

    public static void deleteRecord(int conId, ResultCallback callback) {
        post(47, "deleteRecord", callback, "conid", conId);
    }

    public static void verifyAuthCode(int conId, String code, ResultCallback callback) {
        post(48, "verifyAuthCode", callback, "conid", conId, "code", code);
    }

    public static void unbindDevice(String udid, String os, ResultCallback callback) {
        post(58, "unbindDevice", callback, "udid", udid, "os", os);
    }

    public static void authenticateUaf(int conId, String reqId, String token, String uafResponse, ResultCallback callback) {
        post(59, "authenticateUaf", callback, "conid", conId, "reqid", reqId, "token", token, "uafresponse", uafResponse);
    }

    public static void submitJson(JSONObject contract, ResultCallback callback) {
        post(55, "submitJson", callback, "contract", contract);
    }

    public static void fetchProgress(int conId, ResultCallback callback) {
        post(19, "fetchProgress", callback, "conid", conId);
    }

    public static void setSignSet(int conId, JSONArray pages, ResultCallback callback) {
        post(ResultCodes.REQUEST_SET_SIGN_SET, "setSignSet", callback, "conid", conId, "doclist", pages);
    }

    public static void listPage(int limit, int offset, ResultCallback callback) {
        post(30, "listContacts", callback, "limit", limit, "offset", offset);
    }

    public static void listDocuments(int limit, int offset, ResultCallback callback) {
        post(52, "listDocuments", callback, "limit", limit, "offset", offset);
    }

    public static void listByType(int category, int limit, int offset, ResultCallback callback) {
        post(53, "listByType", callback, "category", category, "limit", limit, "offset", offset);
    }

    public static void fetchById(int templateId, ResultCallback callback) {
        post(54, "fetchById", callback, "id", templateId);
    }

    public static void uploadImage(int type, Bitmap bitmap, ResultCallback callback) {
        post(13, "uploadImage", callback, "type", type, "img", encode(bitmap));
    }

    public static void sendJson(JSONObject userInfo, ResultCallback callback) {
        post(12, "sendJson", callback, "userinfo", userInfo);
    }

    public static void setDateFormat(int index, ResultCallback callback) {
        post(15, "setDateFormat", callback, "dateformat", index);
    }

    public static void sendFeedback(String text, ResultCallback callback) {
        post(16, "sendFeedback", callback, "content", text);
    }

    public static void sendEmailCode(String target, int purpose, ResultCallback callback) {
        post(ResultCodes.REQUEST_SEND_CODE, "sendEmailCode", callback, "target", target, "purpose", purpose);
    }

    public static void verifyEmailCode(String target, String code, ResultCallback callback) {
        post(39, "verifyEmailCode", callback, "target", target, "code", code);
    }

    public static void checkAuthCode(String account, String code, ResultCallback callback) {
        post(40, "checkAuthCode", callback, "account", account, "code", code);
    }

    public static void bindPhone(String account, String phoneSn, String versionInfo, ResultCallback callback) {
        post(51, "bindPhone", callback, "account", account, "phonesn", phoneSn, "versioninfo", versionInfo);
    }

    public static void enrollFace(String account, String phoneSn, String versionInfo, String photo, ResultCallback callback) {
        post(5, "enrollFace", callback, "account", account, "phonesn", phoneSn, "versioninfo", versionInfo, "photo", photo);
    }

    public static void reportDevice(String udid, String os, ResultCallback callback) {
        post(56, "reportDevice", callback, "udid", udid, "os", os);
    }

    public static void confirmUaf(String reqId, String uafResponse, ResultCallback callback) {
        post(57, "confirmUaf", callback, "reqid", reqId, "uafresponse", uafResponse);
    }

    public static void queryDeviceStatus(String udid, String os, ResultCallback callback) {
        post(60, "queryDeviceStatus", callback, "udid", udid, "os", os);
    }

    /** Base64 of the gzip of the PNG, the form in which the server sends images too; null stays null. */
    private static String encode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            return Base64.encodeToString(GzipUtils.compress(out.toByteArray()), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Builds the request from name/value pairs and sends it on the executor. */
    private static void post(final int serviceId, final String method, final ResultCallback callback, Object... params) {
        final JSONObject request = new JSONObject();
        try {
            request.put("at", accessToken);
            for (int i = 0; i < params.length; i += 2) {
                request.put((String) params[i], params[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (!CommonUtils.isNetworkAvailable(CloudApplication.getInstance())) {
            reply(serviceId, callback, 1001, null);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = send(ServerConfig.getServerUrl() + "/" + method, request.toString());
                } catch (Exception e) {
                    reply(serviceId, callback, 1002, null);
                    return;
                }
                try {
                    JSONObject response = new JSONObject(body);
                    reply(serviceId, callback, response.getInt("result"), response);
                } catch (JSONException e) {
                    reply(serviceId, callback, 1003, null);
                }
            }
        });
    }

    private static String send(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try {
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static void reply(final int serviceId, final ResultCallback callback, final int code, final JSONObject response) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onSuccess2(serviceId, response);
                } else {
                    callback.onError(serviceId, code, ErrorMessages.getServerErrorMessage(code));
                }
            }
        });
    }
}
