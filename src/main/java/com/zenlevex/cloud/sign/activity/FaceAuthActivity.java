/*
 * Runs a face liveness check for another screen and reports the outcome through a static callback.
 * start stores the callback and launches the activity only when none is pending. On resume, the
 * camera permission is checked and the liveness screen opened; if the first resume happened with
 * the screen off, a choice dialog comes first. A passing capture is compressed, Base64-encoded and
 * sent through SignApi.faceAuth, whose reply arrives in onSuccess2 or onError; liveness failures
 * and cancellations report false at once. When the static atType is set, a type-2 submission is
 * added, sent with the photo on success or without one on failure.
 */
package com.zenlevex.cloud.sign.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.fragment.AuthDialogFragment;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.util.ErrorMessages;
import com.livedetect.LiveDetectActivity;

import org.json.JSONObject;

public class FaceAuthActivity extends BaseActivity implements SignApi.ResultCallback, AuthDialogFragment.AuthChoiceListener {
    /**
     * success is true only from onSuccess2, where at carries the reply's "at" value; failures pass
     * an error text or null.
     */
    public interface AuthResultCallback {
        void onResult(boolean success, String at);
    }


    private int authType;
    String account;
    /**
     * Static, so it outlives the activity instance. null means no check is pending, and each path
     * that reports a result clears it so a later start can launch.
     */
    private static AuthResultCallback callback;
    /**
     * Set by start() and cleared once it is sent or the check is cancelled.
     */
    private static String atType = null;
    /**
     * Together with fragmentShown, decides in onResume whether the camera opens directly or the
     * choice dialog comes first.
     */
    private boolean firstResume = true;
    private boolean fragmentShown = false;

    public static void start(Context context, String account, int authType, int conId, String at, AuthResultCallback callback) {
        Intent intent = new Intent(context, FaceAuthActivity.class);
        // A non-null at also adds FLAG_ACTIVITY_NEW_TASK, which lets the launch work from a
        // non-activity Context.
        if (at != null) {
            atType = at;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("authType", authType);
        intent.putExtra("conId", conId);
        if (account != null) {
            intent.putExtra("account", account);
        }
        // If a callback is still pending, the call returns without launching and the new callback
        // is dropped.
        if (FaceAuthActivity.callback == null) {
            FaceAuthActivity.callback = callback;
            context.startActivity(intent);
        }
    }

    private void handleCapturedImage(byte[] contents) {
        Intent intent = getIntent();
        int authType = intent.getIntExtra("authType", 0);
        int conId = intent.getIntExtra("conId", 0);
        // The raw capture is compressed to JPEG and Base64-encoded with DEFAULT flags, which
        // insert line breaks into the output.
        String photo = Base64.encodeToString(CommonUtils.compressJpeg(contents), Base64.DEFAULT);

        // Types 0 and 1 report back through onSuccess2 or onError, and type 2 through its
        // submission below. The absent-extra default in this method is 0, not the -1 used in
        // onCreate.
        if (authType < 2) {
            SignApi.faceAuth(authType, account, conId, photo, atType, this);
        }
        // With an at value, a type-2 submission is sent; only a type-2 check waits for its answer.
        if (atType != null) {
            // Example: authType 0 with an at value sends two requests, type 0 with this as the
            // callback and type 2 with none, so only the first reply reaches onSuccess2 or
            // onError.
            SignApi.faceAuth(2, account, 0, photo, atType, authType == 2 ? this : null);
            atType = null;
        }
        // finish is called right after sending, before any reply.
        finish();
    }

    private void finishWithError(String errReason) {
        if (callback != null) {
            callback.onResult(false, errReason);
            callback = null;
        }
        // A type-2 check, or any at value, is closed with a type-2 submission that carries no
        // photo and no callback; atType is then cleared so it goes out once.
        if (authType == 2 || atType != null) {
            SignApi.faceAuth(2, account, 0, null, atType, null);
            atType = null;
        }
        finish();
    }

    private void requestCamera() {
        //请求照相权限
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 the permission is checked at run time; a missing grant continues in
            // onRequestPermissionsResult instead of here.
            int permission = ActivityCompat.checkSelfPermission(FaceAuthActivity.this, Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(FaceAuthActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
            } else {
                startLivenessCheck();
            }
        } else {
            Camera mCamera = null;
            try {
                // Below API 23 there is no run-time check, so the camera is opened and its
                // parameters written back as a probe; any exception counts as missing permission.
                mCamera = Camera.open();
                Camera.Parameters mParameters = mCamera.getParameters();
                mCamera.setParameters(mParameters);
                startLivenessCheck();
            } catch (Exception e) {
                e.printStackTrace();
                showAlert("", getString(R.string.app_dialog_tips_noCameraPermission));
                if (callback != null) {
                    callback.onResult(false, null);
                    callback = null;
                }
            } finally {
                if (mCamera != null) {
                    // Released whether or not the probe succeeded.
                    mCamera.release();
                }
            }
        }
    }

    private void startLivenessCheck() {
        Intent livenessIntent = new Intent(FaceAuthActivity.this, LiveDetectActivity.class);
        Bundle actionRandomSet = new Bundle();
        actionRandomSet.putBoolean("isRandomable", true);
        actionRandomSet.putString("actions", "1279"); //列出想要检测的动作
        actionRandomSet.putString("selectActionsNum", "1");//在随机数量动作的情况下，选择几个动作
        actionRandomSet.putString("singleActionDectTime", "8");//单个动作检测的时间（秒计算）
        actionRandomSet.putBoolean("isWaterable", false);
        actionRandomSet.putBoolean("openSound", true);
        // All settings travel as one Bundle under "comprehensive_set"; request code 0 is not
        // checked in onActivityResult.
        livenessIntent.putExtra("comprehensive_set", actionRandomSet);
        startActivityForResult(livenessIntent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and lets the page show over the keyguard, which pairs with the
        // screen-on check in onResume.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        Intent intent = getIntent();
        authType = intent.getIntExtra("authType", -1);
        account = intent.getStringExtra("account");
        // An empty or missing account extra falls back to the cached "account" value.
        if (TextUtils.isEmpty(account))
            account = AppCache.getString("account");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result without a "result" bundle counts as a user cancel.
        if (data != null && data.getBundleExtra("result") != null) {
            Bundle bundle = data.getBundleExtra("result");
            if (bundle.getBoolean("check_pass")) {//验证通过
                byte[] result = bundle.getByteArray("pic_result");
                handleCapturedImage(result);
            } else {
                String errReason = bundle.getString("mRezion");
                // The raw reason is mapped to display text before it reaches the callback and the
                // type-2 submission.
                finishWithError(ErrorMessages.getFaceErrorMessage(errReason));
            }
        } else {//处理因为其他原因取消的情况
            if (callback != null) {
                callback.onResult(false, getString(R.string.app_tips_userCancel));
                callback = null;
            }
            // atType is cleared without sending anything, unlike the failure path, which still
            // submits it.
            atType = null;
            finish();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, which a cancelled request yields, counts as denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLivenessCheck();
        } else {
            showAlert("", getString(R.string.app_dialog_tips_noCameraPermission));
            // Denial reports false with no reason text.
            if (callback != null) {
                callback.onResult(false, null);
                callback = null;
            }
        }
    }

    @Override
    public void onError(int interId, int errCode, String errMessage) {
        // The error message is shown, and the caller gets false with no reason.
        showToast(errMessage);
        if (callback != null) {
            callback.onResult(false, null);
            callback = null;
        }
    }

    @Override
    public void onSuccess2(int interId, JSONObject object) {
        if (callback != null) {
            // optString yields an empty string when "at" is absent.
            callback.onResult(true, object.optString("at"));
            callback = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Work happens only on the first resume that finds the screen on.
        if (pm.isScreenOn()) {
            if (firstResume) {
                firstResume = false;
                // fragmentShown is true only if an earlier resume ran with the screen off.
                // Example: launched with the screen off, resume one sets fragmentShown; resume
                // two, with the screen on, shows the choice dialog instead of the camera.
                if (fragmentShown) {
                    AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance();
                    // Theme 0 keeps the default.
                    authDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    authDialogFragment.show(getSupportFragmentManager(), "");
                } else {
                    requestCamera();
                }
            }
        }
        // Still true here only when the screen was off, which arms the dialog for the next resume.
        if (firstResume)
            fragmentShown = true;
    }

    @Override
    public void onAuthChoice(boolean authWithFace) {
        if (authWithFace) {
            requestCamera();
        } else {
            // Declining goes through finishWithError, so a pending at value is still submitted.
            finishWithError(getString(R.string.app_tips_userCancel));
        }
    }

    @Override
    public void onConfirm() {
        super.onConfirm();
    }
}
