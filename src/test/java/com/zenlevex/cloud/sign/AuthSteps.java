package com.zenlevex.cloud.sign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Base64;

import com.livedetect.LiveDetectActivity;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloudauth.authapi.push.PushService;
import com.zenlevex.uaf.sdk.FTUAFClientSDK;
import com.zenlevex.uaf.sdk.UAFCallback;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/** The steps that the server, the device or the user take outside the screens. */
class AuthSteps {
    private static int users;

    /** A request to the signing server as SignApi sends it; the reply, whatever its result. */
    static JSONObject call(String method, Object... fields) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < fields.length; i += 2)
            body.put((String) fields[i], fields[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("cloudsign.server_url") + "/" + method).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; )
                bytes.write(b);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /** A new real-name verified account ("pw123456"); its id is server-side. */
    static String newUser(String name) throws Exception {
        String account = name + (++users) + "_" + System.nanoTime() % 100000 + "@g4.cn";
        StandIns.start().addUser(account, name, "pw123456");
        StandIns.server.verifyRealName(account);
        return account;
    }

    static String login(String account) throws Exception {
        return call("doLogin", "account", account, "password", "pw123456").getString("at");
    }

    /** The app logged in as the account, as LoginActivity leaves it. */
    static JSONObject appLogin(String account) throws Exception {
        AppCache.saveLogin(account, login(account));
        CloudApplication.getInstance().onLogin();
        JSONObject info = call("queryUserInfo", "at", AppCache.getString("at"));
        AppCache.saveUserInfo(info);
        AppCache.setRealNameAuthState(info.optString("realnameauthstate"));
        return info;
    }

    /** A face photo, as a gallery hands it to the liveness screen. */
    static Intent facePicture() throws Exception {
        return HomeSteps.picture(Color.rgb(230, 190, 160));
    }

    static void enrollFace(String account) throws Exception {
        byte[] photo = java.nio.file.Files.readAllBytes(new File(facePicture().getData().getPath()).toPath());
        call("enrollFace", "at", login(account), "account", account, "photo", Base64.encodeToString(photo, Base64.DEFAULT));
    }

    /**
     * The host's part of the liveness check that the activity started for a result: runs the
     * liveness screen on the picture (null: the user backs out) and hands its answer back.
     */
    static void liveDetect(Activity host, Intent picture) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Activity live = Robolectric.buildActivity(LiveDetectActivity.class, started.intent).setup().get();
        ShadowActivity.IntentForResult source = shadowOf(live).getNextStartedActivityForResult();
        if (picture == null)
            live.onBackPressed();
        else
            shadowOf(live).receiveResult(source.intent, Activity.RESULT_OK, picture);
        // The list of started activities is one for all: the liveness screen's are done with.
        shadowOf(host).clearNextStartedActivities();
        shadowOf(host).receiveResult(started.intent, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
    }

    /** Registers this device's UAF key for the account, as the settings screen does; the token. */
    static String registerUaf(String account) throws Exception {
        String at = login(account);
        JSONObject request = call("reportDevice", "at", at, "udid", CloudApplication.getInstance().getUdid(), "os", "1")
                .getJSONObject("jsondata");
        final String[] answer = new String[1];
        FTUAFClientSDK.initSDK(RuntimeEnvironment.getApplication(), new UAFCallback() {
            @Override
            public void onInitResult(int code, String msg, FTUAFClientSDK sdk) {
                sdk.uafRegister(RuntimeEnvironment.getApplication(), request.optString("clientdata"));
            }

            @Override
            public void onUAFResult(int code, String response) {
                answer[0] = response;
            }
        });
        StandIns.await(() -> answer[0] != null);
        call("confirmUaf", "at", at, "reqid", request.getString("reqid"), "uafresponse", answer[0]);
        return request.getString("token");
    }

    /** The host's part of startPush: runs the push service and waits until the relay has the user. */
    static void runPushService(final int userId) throws Exception {
        StandIns.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Robolectric.buildService(PushService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        StandIns.await(() -> StandIns.relay.awaitUser(String.valueOf(userId), true, 20));
    }
}
