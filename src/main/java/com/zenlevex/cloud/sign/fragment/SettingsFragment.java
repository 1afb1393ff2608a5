/*
 * Settings screen that turns face liveness login, OTP codes and UAF authentication on and off, and
 * also picks a date format, opens help and license pages and logs out. A checkbox click records
 * the requested operation in pendingAction, shows progress and calls SignApi with the fragment as
 * callback. onSuccess2 and onError then branch on apiId and pendingAction to confirm or roll back
 * the checkbox and patch the cached user info. Face enable and reactivation go through
 * LiveDetectActivity and onActivityResult. Face disable and reactivation first go through an email
 * code and DisableFaceAuthFragment, whose verdict arrives in onResult. UAF register and deregister
 * hand server data to FTUAFClientSDK, whose result comes back in onUAFResult, and uafState decides
 * which branch handles it.
 */
package com.zenlevex.cloud.sign.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.activity.HomeActivity;
import com.zenlevex.cloud.sign.activity.LoginActivity;
import com.zenlevex.cloud.sign.activity.PasswordActivity;
import com.zenlevex.cloud.sign.activity.WebviewActivity;
import com.zenlevex.cloud.sign.adapter.SelectableListAdapter;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.util.CameraChecker;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.util.ErrorMessages;
import com.zenlevex.cloud.sign.util.ImageCache;
import com.zenlevex.cloud.sign.util.ResultCodes;
import com.zenlevex.cloudauth.authapi.internal.JsonData;
import com.zenlevex.cloud.sign.util.TokenStore;
import com.zenlevex.cloud.sign.util.UafErrorMessages;
import com.zenlevex.cloudauth.authapi.CloudAuth;
import com.zenlevex.uaf.sdk.FTUAFClientSDK;
import com.zenlevex.uaf.sdk.UAFCallback;
import com.livedetect.LiveDetectActivity;
import com.livedetect.b.i;

import java.util.Date;

import org.json.JSONObject;

/**
 * Implements three callback interfaces so that SignApi replies, the email-code dialog verdict and
 * UAF SDK results all come back to this instance.
 */
public class SettingsFragment extends Fragment implements SignApi.ResultCallback, DisableFaceAuthFragment.ResultListener, UAFCallback {

    @Bind(R.id.settings_list_otpcode)
    TextView otpView;
    @Bind(R.id.settings_checkbox_otp)
    CheckBox otpCheckbox;
    @Bind(R.id.settings_checkbox_face)
    CheckBox faceCheckBox;
    @Bind(R.id.settings_checkbox_uaf)
    CheckBox uafCheckBox;

    CloudAuth authApi;
    FTUAFClientSDK uafSdk;
    int selectedDateFormat = -1;
    JSONObject userInfo = null;
    HomeActivity homeActivity;
    CloudApplication app;
    String uafToken;
    String requestId;
    Handler handler;
    String[] dateFormats;
    String[] dateFormatLabels;
    SelectableListAdapter dateFormatAdapter;

    private final int initialState = 0;
    private final int noneState = -1;
    private final String tag = "SettingsFragment";
    /**
     * 1 after a UAF registration was handed to the SDK and 2 after a deregistration was;
     * onUAFResult ignores results while it is still 0.
     */
    private int uafState = 0;
    private int pendingAction = 0;  // = 0 none 1=人脸认证，2=去激活人脸认证，3=重新激活人脸认证, 4=启动otp认证 5=去激活otp认证，6=UAF注册，7=UAF注销
    private AlertDialog actionDialog;
    private String phoneSn;
    private int userId;
    private String userAccount;

    // acType: 0=人脸认证, 1=otp认证
    private void resetAcState(int acType) {
        // Any acType other than 0 or 1 sends a JsonData with neither key set.
        JsonData act = new JsonData();
        if (acType == 0) {
            act.putValue("faceacstate", 0);
        } else if (acType == 1) {
            act.putValue("otpacstate", 0);
        }
        // The reply comes back to this fragment, where pendingAction (2 for face, 5 for OTP) picks
        // the branch in onSuccess2 or onError.
        SignApi.sendJson(act, this);
    }


    private void showFaceOptions() {
        // The dialog is built on first use and then reused, so its two items and listener are
        // created once.
        if (actionDialog != null) {
            actionDialog.show();
        } else {
            String[] items = new String[]{getString(R.string.app_ui_text_click_reactiveFace), getString(R.string.app_ui_text_click_closeFace)};
            actionDialog = new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    homeActivity.showProgress(null);
                    // Item 0 (reactivate) sets pendingAction 3 and sends code type 1; item 1
                    // (close) sets pendingAction 2 and sends type 2, the same type that
                    // onCheckBoxClicked uses for disabling.
                    pendingAction = which == 0 ? 3 : 2;
                    SignApi.sendEmailCode(userAccount, which + 1, SettingsFragment.this);
                }
            }).create();

            actionDialog.show();
        }
    }


    public void startFaceDetect() {
        // Without a usable camera the click is undone by unchecking the face box.
        if (CameraChecker.isCameraAvailable(getActivity())) {
            Intent intent = new Intent(getActivity(), LiveDetectActivity.class);
            Bundle bundle = new Bundle();  //定制化设置
            bundle.putBoolean("isRandomable", true); //随机动作
            bundle.putString("actions", "1279"); //检测动作
            bundle.putString("selectActionsNum", "1"); //随机选择动作数量
            bundle.putString("singleActionDectTime", "8");  //单个动作检测时间
            bundle.putBoolean("isWaterable", false);
            bundle.putBoolean("openSound", true);
            // The same bundle is attached both nested under "comprehensive_set" and flattened into
            // the intent extras.
            intent.putExtra("comprehensive_set", bundle);
            intent.putExtras(bundle);
            // Request code 0 is the value onActivityResult checks to recognise the liveness
            // result.
            startActivityForResult(intent, 0);
        } else {
            homeActivity.showAlert("", getString(R.string.app_dialog_tips_noCameraPermission));
            faceCheckBox.setChecked(false);
        }
    }

    @Override
    public void onError(int apiId, int errCode, String errMsg) {
        // setChecked does not fire the checkboxes' OnClickListeners, so the rollbacks below
        // restore the UI without starting a new operation.
        homeActivity.dismissProgress();
        if (apiId == 5) {
            // A failed reactivation (3) leaves face auth on.
            faceCheckBox.setChecked(pendingAction == 3);
        } else if (apiId == 12) {
            // Each case undoes the user's toggle: enabling (1, 4) goes back to off and disabling
            // (2, 5) goes back to on. Other actions leave the boxes alone.
            switch (pendingAction) {
                case 1:
                    faceCheckBox.setChecked(false);
                    break;
                case 2:
                    faceCheckBox.setChecked(true);
                    break;
                case 4:
                    otpCheckbox.setChecked(false);
                    break;
                case 5:
                    otpCheckbox.setChecked(true);
                    break;
            }
        } else if (apiId == ResultCodes.REQUEST_SEND_CODE) {
            // An email code is only requested while face auth is on (actions 2 and 3), so a
            // failure puts the box back to on.
            faceCheckBox.setChecked(true);
        } else if (apiId == 51) {
            otpCheckbox.setChecked(false);
        } else if (apiId == 56) {
            // The UAF box was disabled in onCheckBoxUAFClicked, so every UAF failure branch has to
            // enable it again.
            uafCheckBox.setChecked(false);
            uafCheckBox.setEnabled(true);
        } else if (apiId == 57) {
            uafCheckBox.setChecked(false);
            uafCheckBox.setEnabled(true);
        } else if (apiId == 60) {
            uafCheckBox.setChecked(true);
            uafCheckBox.setEnabled(true);
        }

        // The error message is shown as a toast for every apiId, including ones not listed above.
        homeActivity.showToast(errMsg);
    }

    @Override
    public void onSuccess2(int apiId, JSONObject response) {
        homeActivity.dismissProgress();
        // The cached user info is patched so that a later onResume on a new instance shows face
        // auth as on; a failure to update the cache is ignored.
        if (apiId == 5) {
            homeActivity.showToast(getString(R.string.app_tips_faceOpened));
            faceCheckBox.setChecked(true);
            ((CloudApplication) getActivity().getApplication()).startAuth(userId);

            try {
                JSONObject info = AppCache.getUserInfo();
                info.put("faceacstate", 1);
                AppCache.saveUserInfo(info);
            } catch (Exception e) {
            }

        } else if (apiId == 12) {
            String msg;
            switch (pendingAction) {
                case 2:
                    msg = getString(R.string.app_tips_faceClosed);
                    faceCheckBox.setChecked(false);
                    try {
                        JSONObject info = AppCache.getUserInfo();
                        info.put("faceacstate", 0);
                        AppCache.saveUserInfo(info);
                    } catch (Exception e) {
                    }
                    break;
                // Reactivation only shows a message because face auth stays on.
                case 3:
                    msg = getString(R.string.app_tips_reactivatedFace);
                    break;
                case 5:
                    msg = getString(R.string.app_tips_otpClosed);
                    otpView.setVisibility(View.GONE);
                    // Stops the 60-second refresh, since the hidden code no longer needs updating.
                    otpTimer.cancel();
                    break;
                case 7:
                    msg = getString(R.string.app_tips_uafClosed);
                    uafCheckBox.setEnabled(true);
                    uafCheckBox.setChecked(false);
                    break;
                default:
                    msg = "操作成功";
            }
            homeActivity.showToast(msg);
        } else if (apiId == ResultCodes.REQUEST_SEND_CODE) {
            // The dialog title follows pendingAction: 2 gives the close text and anything else
            // gives the reactivate text. The user's verdict returns through onResult.
            DisableFaceAuthFragment fragment =
                    DisableFaceAuthFragment.newInstance(pendingAction == 2 ? getString(R.string.app_ui_text_click_closeFace) : getString(R.string.app_ui_text_click_reactiveFace), userAccount);
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            fragment.show(homeActivity.getSupportFragmentManager(), "");
            fragment.setListener(this);

        } else if (apiId == 51) {
            // The decoded activedata counts as success only when its result field is 0; a missing
            // result reads as -1 and shows the message instead.
            JsonData resp = JsonData.parse(authApi.encrypt(response.optString("activedata")));
            if (resp.optInt("result", -1) == 0) {
                // The opened toast appears only when the user turned OTP on, so the rebind started
                // from onResume refreshes the code silently.
                if (pendingAction == 4) {
                    homeActivity.showToast(getString(R.string.app_tips_otpOpened));
                }
                otpView.setVisibility(View.VISIBLE);
                JsonData otp = JsonData.parse(
                        authApi.getEncodedInfo(userAccount)
                );
                // "_ _ _ _ _ _" is shown when the parsed data has no otp field.
                otpView.setText(otp.getString("otp", "_ _ _ _ _ _"));
                otpTimer.start();
            } else {
                homeActivity.showToast(resp.optString("message"));
            }
        } else if (apiId == 56) {
            homeActivity.dismissProgress();
            if (response == null) {
                //上报失败的情况
                homeActivity.showToast(getString(R.string.app_uaf_errorCode_data_error));
                uafCheckBox.setChecked(false);
            } else {
                // The token is stored per userId, and reqid is kept for confirmUaf in onUAFResult.
                // uafState is set to 1 before registration starts so that the SDK result goes to
                // the registration branch.
                JSONObject data = response.optJSONObject("jsondata");
                String regData = data.optString("clientdata");
                uafToken = data.optString("token");
                TokenStore.saveToken(getActivity(), userId, uafToken);
                requestId = data.optString("reqid");
                uafState = 1;
                uafSdk.uafRegister(getActivity(), regData);

            }
        } else if (apiId == 57) {
            homeActivity.dismissProgress();
            // A non-zero result only re-enables the box and returns, skipping startAuth and the
            // cache update below.
            if (response.optInt("result") == 0) {
                homeActivity.showToast(getString(R.string.app_tips_uafOpened));
                uafCheckBox.setChecked(true);
                uafCheckBox.setEnabled(true);
            } else {
                uafCheckBox.setEnabled(true);
                return;
            }
            ((CloudApplication) getActivity().getApplication()).startAuth(userId);
            try {
                JSONObject info = AppCache.getUserInfo();
                info.put("uafacstate", 1);
                AppCache.saveUserInfo(info);
            } catch (Exception e) {
            }

        } else if (apiId == 60) {
            // Only code 0 goes on to deregistration; any other code leaves UAF on. uafState 2
            // routes the SDK result to the deregistration branch.
            int code = response.optInt("code");
            String jsondata = response.optString("jsondata");
            if (code == 0) {
                uafState = 2;
                uafSdk.uafDereg(getActivity(), jsondata);
            } else {
                uafCheckBox.setChecked(true);
                uafCheckBox.setEnabled(true);
            }
        }
    }

    @Override
    public void onResult(boolean authSucceed) {
        // A passed check with pendingAction 3 runs a new liveness capture. Any other pass (close,
        // 2) clears faceacstate on the server. A failed check leaves face auth on.
        if (authSucceed) {
            if (pendingAction == 3) {
                startFaceDetect();
            } else {
                resetAcState(0);
            }
        } else {
            faceCheckBox.setChecked(true);
        }
    }

    @OnClick(R.id.settings_checkbox_otp)
    public void enableOrCloseOtp(CheckBox otpCheckBox) {
        homeActivity.showProgress(null);
        if (otpCheckBox.isChecked()) {
            pendingAction = 4;
            SignApi.bindPhone(userAccount, phoneSn, CloudAuth.getEncodedVersionInfo(), this);
        } else {
            pendingAction = 5;
            resetAcState(1);
        }
    }


    @OnClick(R.id.settings_btn_logout)
    public void logout(View btn) {
        // Stored tokens, the OTP timer and cached images are all cleared before HomeActivity
        // finishes and the login screen opens.
        AppCache.clearToken();
        if (authApi != null) authApi.clearToken();
        otpTimer.cancel();
        ImageCache.clear();
        homeActivity.finish();
        homeActivity.startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive before onResume has set homeActivity, so it is fetched here as well.
        if (homeActivity == null) {
            homeActivity = (HomeActivity) getActivity();
        }

        if (requestCode == 0) {  //活体检测的请求码为0
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (data != null) {
                        Bundle bundle = data.getBundleExtra("result");
                        if (bundle != null) {
                            String reason = bundle.getString("mRezion");
                            boolean check_pass = bundle.getBoolean("check_pass");
                            byte[] pic_result = bundle.getByteArray("pic_result");
                            if (check_pass) {
                                homeActivity.showProgress(null);
                                // The captured picture is JPEG-compressed and Base64-encoded, and
                                // then sent as the password argument of enrollFace.
                                String password = Base64.encodeToString(CommonUtils.compressJpeg(pic_result), Base64.DEFAULT);
                                // Accounts without an email fall back to the phone serial, as in
                                // onResume, or to the login account before onResume has run.
                                if (TextUtils.isEmpty(userAccount)) {
                                    userAccount = TextUtils.isEmpty(phoneSn) ? AppCache.getString("account") : phoneSn;
                                }
                                SignApi.enrollFace(userAccount, phoneSn, CloudAuth.getEncodedVersionInfo(), password, SettingsFragment.this);
                            } else {
                                homeActivity.dismissProgress();
                                // A failed liveness check rolls back the toggle: enabling (1) goes
                                // back to off, while close (2) and reactivate (3) go back to on.
                                if (pendingAction == 1) {
                                    faceCheckBox.setChecked(false);
                                }
                                if (pendingAction == 2) {
                                    faceCheckBox.setChecked(true);
                                }
                                if (pendingAction == 3) {
                                    faceCheckBox.setChecked(true);
                                }
                                if (i.a(reason)) {
                                    homeActivity.showToast(ErrorMessages.getFaceErrorMessage(reason));
                                }
                            }
                        }
                    }
                    break;
                case Activity.RESULT_CANCELED:

                    // A cancelled capture uses the same rollback as a failed check, after a cancel
                    // toast.
                    homeActivity.showToast(getString(R.string.app_tips_userCancel));
                    if (pendingAction == 1) {
                        faceCheckBox.setChecked(false);
                    }
                    if (pendingAction == 2) {
                        faceCheckBox.setChecked(true);
                    }
                    if (pendingAction == 3) {
                        faceCheckBox.setChecked(true);
                    }
                    break;
                default:
                    // Any other result code unchecks the box whatever pendingAction is.
                    faceCheckBox.setChecked(false);
                    break;

            }
        }
    }

    @OnClick({R.id.settings_checkbox_face})
    public void onCheckBoxClicked(CheckBox faceAcCheckBtn) {
        // Enabling goes straight to liveness capture; disabling first asks for email code type 2,
        // which is handled under REQUEST_SEND_CODE.
        if (faceAcCheckBtn.isChecked()) {
            pendingAction = 1;
            startFaceDetect();
        } else {
            pendingAction = 2;
            homeActivity.showProgress(null);
            SignApi.sendEmailCode(userAccount, 2, this);
        }
    }

    @OnClick(R.id.settings_checkbox_uaf)
    public void onCheckBoxUAFClicked(CheckBox uafAcCheckBtn) {
        if (uafAcCheckBtn.isChecked()) {
            // uafSdk stays null until onInitResult reports success, so until then the toggle is
            // undone with an unsupported-device toast.
            if (uafSdk == null) {
                homeActivity.showToast(getString(R.string.app_tips_deviceUnsupport));
                uafCheckBox.setChecked(false);
            } else {
                pendingAction = 6;
                homeActivity.showProgress(null);
                // The box stays disabled until a success, error or SDK result branch enables it
                // again, which blocks a second request meanwhile.
                uafAcCheckBtn.setEnabled(false);
                SignApi.reportDevice(app.getUdid(), "1", this);
            }

        } else if (uafSdk == null) {
            homeActivity.showToast(getString(R.string.app_tips_deviceUnsupport));
            uafCheckBox.setChecked(true);
        } else {
            pendingAction = 7;
            homeActivity.showProgress(null);
            uafAcCheckBtn.setEnabled(false);
            // Deregistration first queries the device status; a code of 0 in the reply starts
            // uafDereg in onSuccess2.
            SignApi.queryDeviceStatus(app.getUdid(), "1", this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // authApi is taken from the application here and is needed later by onResume, onSuccess2
        // and otpTimer.
        authApi = ((CloudApplication) getActivity().getApplication()).getAuthClient();
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding runs through SettingsFragment$$ViewBinder, which fills the four widget fields
        // and attaches the click handlers.
        ButterKnife.bind(this, root);
        app = (CloudApplication) getActivity().getApplication();
        return root;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uafSdk != null) {
            // The SDK instance received in onInitResult is released with the fragment.
            uafSdk.release();
        }
    }

    @Override
    public void onInitResult(int result, String info, FTUAFClientSDK instance) {
        // A non-zero result leaves uafSdk null, so both UAF toggles report an unsupported device.
        if (result != 0) {
            Log.e("debug", "uaf sdk 初始化失败");
        } else {
            uafSdk = instance;
        }
    }

    @OnClick({R.id.settings_list_dateformat, R.id.settings_list_faq,
            R.id.settings_list_license, R.id.settings_list_password, R.id.settings_list_face})
    public void onItemClick(View item) {
        switch (item.getId()) {
            case R.id.settings_list_dateformat:
                // On the first open, each pattern is turned into a label by formatting today's
                // date with it. The index whose pattern equals the cached "dateformat" is
                // preselected, and it stays -1 if none matches.
                if (dateFormats == null) {
                    dateFormats = getResources().getStringArray(R.array.date_format);
                    String selectedFormat = AppCache.getCachedString("dateformat");
                    int count = dateFormats.length;
                    dateFormatLabels = new String[count];
                    Date today = new Date();
                    for (int i = 0; i < count; i++) {
                        dateFormatLabels[i] = (String) DateFormat.format(dateFormats[i], today);
                        if (selectedFormat.equals(dateFormats[i])) {
                            selectedDateFormat = i;
                        }
                    }
                    dateFormatAdapter = new SelectableListAdapter(getActivity(), selectedDateFormat, dateFormatLabels);
                } else {
                    // Later opens reuse the adapter and only move the selection to the saved
                    // index.
                    dateFormatAdapter.setSelectedPosition(selectedDateFormat);
                }

                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.app_ui_dialog_title_pleaseChooseTimeFormat)
                        .setAdapter(dateFormatAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int position) {
                                // Picking the current format does nothing. Otherwise the index and
                                // cached pattern change only on server success, so an error keeps
                                // the old choice.
                                if (position != selectedDateFormat) {
                                    SignApi.setDateFormat(position, new SignApi.ResultCallback() {
                                        @Override
                                        public void onError(int apiId, int errCode, String errMsg) {
                                            homeActivity.showToast(errMsg);
                                        }

                                        @Override
                                        public void onSuccess2(int apiId, JSONObject response) {
                                            homeActivity.showToast(getString(R.string.app_tips_setSucceed));
                                            selectedDateFormat = position;
                                            AppCache.putString("dateformat", dateFormats[position]);
                                        }
                                    });
                                }

                            }
                        }).create().show();
                break;
            case R.id.settings_list_password:
                startActivity(new Intent(getActivity(), PasswordActivity.class));
                break;
            case R.id.settings_list_faq:
                Intent intentFAQ = new Intent(getActivity(), WebviewActivity.class);
                intentFAQ.putExtra("view", "helper");
                startActivity(intentFAQ);
                break;
            case R.id.settings_list_license:
                Intent intentLicense = new Intent(getActivity(), WebviewActivity.class);
                intentLicense.putExtra("view", "protocol");
                startActivity(intentLicense);
                break;
            case R.id.settings_list_face:
                // The options dialog opens only while face auth is on; with it off the row does
                // nothing.
                if (faceCheckBox.isChecked()) {
                    showFaceOptions();
                }
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // userInfo doubles as a first-run flag: user info, switch states and SDK init load once,
        // not on every resume.
        if (userInfo == null) {
            homeActivity = (HomeActivity) getActivity();
            userInfo = AppCache.getUserInfo();
            if (userInfo != null) {
                userAccount = userInfo.optString("email");
                userId = userInfo.optInt("id");
                phoneSn = userInfo.optString("phonesn");
                if (TextUtils.isEmpty(userAccount)) {
                    // Accounts without an email use the phone serial as the account for SignApi
                    // and OTP calls.
                    userAccount = phoneSn;
                }

                // The checkboxes and the OTP row show the cached *acstate values, and 1 means on.
                faceCheckBox.setChecked(userInfo.optInt("faceacstate") == 1);
                otpCheckbox.setChecked(userInfo.optInt("otpacstate") == 1);
                uafCheckBox.setChecked(userInfo.optInt("uafacstate") == 1);
                if (userInfo.optInt("otpacstate") == 0) {
                    otpView.setVisibility(View.GONE);
                } else {
                    otpView.setVisibility(View.VISIBLE);
                }
            }
            if (uafSdk == null) {
                // Initialisation reports back asynchronously through onInitResult.
                FTUAFClientSDK.initSDK(getActivity(), this);
            }
        }

        // The code is refreshed on every resume while the row is visible. Result 0 shows it and
        // starts the timer, result 1005 binds the phone again, and anything else shows an OTP
        // error toast.
        if (otpView.getVisibility() == View.VISIBLE) {
            JsonData otp = JsonData.parse(authApi.getEncodedInfo(userAccount));
            if (otp.optInt("result") == 0) {
                otpView.setText(otp.getString("otp", "_ _ _ _ _ _"));
                otpTimer.start();
            } else if (otp.optInt("result") == 1005) {
                homeActivity.showProgress(getString(R.string.pleaseWait));
                SignApi.bindPhone(userAccount, phoneSn, CloudAuth.getEncodedVersionInfo(), this);
            } else {
                homeActivity.showToast(getString(R.string.app_tips_getOTPException));
            }
        }
    }

    // 动态口令刷新的CountDownTimer，每60秒用getEncodedInfo(account)刷新一次，在onStop中取消。
    CountDownTimer otpTimer = new CountDownTimer(60000, 200) {
        @Override
        public void onFinish() {
            // Each finish loads a fresh code and then restarts the timer, which makes the refresh
            // repeat; onTick does nothing.
            JsonData otpJson = JsonData.parse(authApi.getEncodedInfo(userAccount));
            String otpCode = otpJson.optString("otp", "_ _ _ _ _ _");
            otpView.setText(otpCode);
            start();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Refresh stops while the screen is not visible; onResume starts it again if the row is
        // shown.
        otpTimer.cancel();
    }

    @Override
    public void onUAFResult(int code, String data) {
        switch (uafState) {
            case 1://注册uaf
                if (code == 0) {
                    homeActivity.showProgress(null);
                    // On success the SDK data and the reqid saved earlier are sent to confirmUaf,
                    // and the reply comes back through onSuccess2 or onError.
                    SignApi.confirmUaf(requestId, data, this);
                } else {
                    homeActivity.showToast(UafErrorMessages.getErrorMessage(code));
                    uafCheckBox.setChecked(false);
                    uafCheckBox.setEnabled(true);
                }
                break;
            case 2://注销
                // The box is enabled again whatever the result is; a failure also puts it back to
                // on, because UAF stays registered.
                uafCheckBox.setEnabled(true);
                if (code == 0) {
                    homeActivity.dismissProgress();
                    homeActivity.showToast(getString(R.string.app_dialog_tips_usf_closed));
                    TokenStore.removeToken(getActivity(), userId);
                } else {
                    homeActivity.showToast(UafErrorMessages.getErrorMessage(code));
                    uafCheckBox.setChecked(true);
                }
                break;
        }
    }
}
