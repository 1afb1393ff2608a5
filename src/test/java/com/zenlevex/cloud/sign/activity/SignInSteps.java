/*
 * Helpers for the sign-in and home tests. They make unique accounts, type into fields, log in
 * through LoginActivity and turn SignApi's callbacks into a blocking call that returns the reply.
 * Each helper waits through StandIns.await, so control returns only once the main looper has
 * delivered the result.
 */
package com.zenlevex.cloud.sign.activity;

import android.app.Activity;
import android.widget.EditText;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.StandIns;
import com.zenlevex.cloud.sign.cache.SignApi;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Steps shared by the sign-in and home tests. */
class SignInSteps {

    /**
     * Lets a test pass a lambda that starts a SignApi request with the callback api supplies.
     */
    interface Call {
        void send(SignApi.ResultCallback callback) throws Exception;
    }

    static String newAccount() {
        // nanoTime keeps accounts unique across tests on the shared server.
        return "g1u" + System.nanoTime() + "@test.cn";
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in on the login screen and waits for the server's answer, if a request was made. */
    static LoginActivity logIn(String account, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_input_account, account);
        type(login, R.id.login_input_password, password);
        login.findViewById(R.id.login_btn_login).performClick();
        // When input checks refuse the login, no progress dialog is shown and the wait ends at
        // once.
        StandIns.await(() -> login.progressDialog == null);
        return login;
    }

    /** Makes a server call through SignApi and returns its reply; a refusal fails the test. */
    static JSONObject api(Call call) throws Exception {
        // A one-element array holds the reply, because the anonymous callback cannot assign a
        // local variable.
        final Object[] reply = new Object[1];
        call.send(new SignApi.ResultCallback() {
            @Override
            public void onError(int serviceId, int code, String msg) {
                // An error stores the message String, which the instanceof check below turns into
                // a failure.
                reply[0] = msg;
            }

            @Override
            public void onSuccess2(int serviceId, JSONObject data) {
                reply[0] = data;
            }
        });
        StandIns.await(() -> reply[0] != null);
        if (!(reply[0] instanceof JSONObject)) {
            // The AssertionError carries the server's message.
            throw new AssertionError(reply[0]);
        }
        return (JSONObject) reply[0];
    }
}
