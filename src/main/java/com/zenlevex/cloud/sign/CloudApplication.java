/*
 * Holds process-wide state for the app: a static instance set in onCreate, a CloudAuth client
 * built on first use, the registered HomeActivity, a one-shot pending flag and a device id kept in
 * preferences. onCreate sets up SignApi and ImageCache, then restores a saved session through
 * onLogin. startAuth subscribes the user to push messages. A result of type 1 opens
 * FaceAuthActivity; any other type is accepted only when its token equals the one TokenStore keeps
 * for that user, and then goes on to HomeActivity.startUafAuth. For that path, setHomeActivity
 * must have been called before results arrive.
 */
package com.zenlevex.cloud.sign;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zenlevex.cloud.sign.activity.FaceAuthActivity;
import com.zenlevex.cloud.sign.activity.HomeActivity;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.util.ImageCache;
import com.zenlevex.cloudauth.authapi.internal.JsonData;
import com.zenlevex.cloud.sign.util.ServerConfig;
import com.zenlevex.cloud.sign.util.TokenStore;
import com.zenlevex.cloudauth.authapi.CloudAuth;
import com.zenlevex.cloudauth.authapi.PushCallback;

public class CloudApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static CloudApplication instance;

    /**
     * Null until the first getAuthClient call, so read it through that method rather than
     * directly.
     */
    public CloudAuth authClient;
    String udid;
    int authType;
    SharedPreferences prefs;
    private HomeActivity homeActivity;

    /**
     * One-shot flag: after setPending, only the first consumePending call returns true, and that
     * call lowers the flag again.
     */
    private boolean pending = false;

    public static CloudApplication getInstance() {
        return instance;
    }

    public void startAuth(int userId) {

        // 0 means the currently logged-in user
        if (userId == 0) {
            userId = AppCache.getUserInfo().optInt("id");
        }
        // Copied into a final local so the anonymous callback can look up this user's stored token
        // later.
        final int tokenId = userId;

        getAuthClient().startPush(String.valueOf(userId), new PushCallback() {

            @Override
            public void onError(int id, String message, String reqId) {

            }

            @Override
            public void onStatus(boolean success, String message) {
                Log.d("debug", message);

            }

            @Override
            public void onResult(int type, String data,long time) {
                JsonData json = JsonData.parse(data);
                String reqId = json.getString("reqid", "");
                // Type 1 opens face authentication for the pushed request id. Every other type
                // goes through the UAF token check below.
                if (type == 1) {
                    FaceAuthActivity.start(instance, null, 2, 0, reqId, null);
                } else {
                    String certId = json.getString("clientdata", null);
                    String token = json.optString("token");
                    // An empty stored token means nothing is kept for this user, so only the
                    // app_tips_phoneNotOpenuaf toast is shown.
                    String storedToken = TokenStore.getToken(CloudApplication.this, tokenId);
                    if (storedToken.isEmpty()) {
                        homeActivity.showToast(getString(R.string.app_tips_phoneNotOpenuaf));
                    } else {
                        // The pushed token must equal the stored one before startUafAuth runs. A
                        // mismatch is only logged, so the user sees nothing.
                        if (storedToken.equals(token)) {
                            homeActivity.startUafAuth(reqId, token, certId);
                        } else {
                            Log.d("CloudApplication", "UAF token not exist:" + token);
                        }
                    }
                }

            }
        });
    }

    public void setHomeActivity(HomeActivity activity) {
        this.homeActivity = activity;
    }

    public HomeActivity getHomeActivity() {
        return homeActivity;
    }

    public void setPending() {
        this.pending = true;
    }

    public boolean consumePending() {
        if (pending) {
            pending = false;
            return true;
        } else {
            return false;
        }
    }

    public CloudAuth getAuthClient() {
        // Built on the first call and reused afterwards. Builds other than "release" also point
        // the client at ServerConfig's push host and port.
        if (authClient == null) {
            authClient = CloudAuth.init(this, ServerConfig.getAppKey(), ServerConfig.getAppSecret());
            if (!BuildConfig.BUILD_TYPE.equals("release"))
                authClient.setServer(ServerConfig.getPushHost(), ServerConfig.getPushPort());
        }
        return authClient;
    }

    public void stopClient() {
        getAuthClient().stopPush();
    }

    public String getUdid() {
        // Read from the "config" preferences on every call. A value is generated only when none is
        // stored, so later calls return the same id.
        udid = getSharedPreferences("config", MODE_PRIVATE).getString("udid", "");
        if (TextUtils.isEmpty(udid)) {
            prefs = getSharedPreferences("config", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            udid = CommonUtils.createUniqueId();
            editor.putString("udid", udid);
            // apply writes in the background, but the new id is returned right away from the
            // local.
            editor.apply();
        }
        return udid;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        authType = 0;
        SignApi.initClient();
        ImageCache.initCache(this);
        String accessToken = AppCache.getString("at");
        // A stored "at" value means a session was saved earlier, so it is restored here without a
        // new login.
        if (accessToken != null) {
            onLogin();
        }
    }

    /**
     * Starts the session that AppCache.saveLogin saved: SignApi's access token and AppCache opened
     * for the account. Called after a login, and by onCreate for a session saved earlier.
     */
    public void onLogin() {
        SignApi.accessToken = AppCache.getString("at");
        AppCache.init(this, AppCache.getString("account"));
    }
}
