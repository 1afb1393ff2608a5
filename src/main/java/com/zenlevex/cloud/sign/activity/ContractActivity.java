/*
 * Shows one contract's details (state, creation time, creator, signers, documents and an action
 * log) and drives signing and rejection from that screen. The screen first fills itself from
 * AppCache. When the network is up it then asks SignApi for fresh data, whose results arrive
 * through onSuccess2 and onError keyed by requestType, redraw the lists and are written back to
 * the cache. The sign and cancel buttons must pass the network and real-name checks in doUserAuth
 * before they launch SignActivity or the auth and reject dialogs. contractStatus comes from the
 * intent and is replaced by each detail response; it decides button visibility and whether sign
 * page ids are cached. A Handler re-polls the detail after a pending signing result.
 */
package com.zenlevex.cloud.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.adapter.DocumentAdapter;
import com.zenlevex.cloud.sign.adapter.SignerAdapter;
import com.zenlevex.cloud.sign.adapter.SmallTextAdapter;
import com.zenlevex.cloud.sign.model.DocumentInfo;
import com.zenlevex.cloud.sign.model.SignerStatus;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.fragment.AuthFragment;
import com.zenlevex.cloud.sign.fragment.ErrorFragment;
import com.zenlevex.cloud.sign.fragment.RejectFragment;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.util.IntStack;
import com.zenlevex.cloud.sign.util.JsonUtils;
import com.zenlevex.cloud.sign.util.ResultCodes;
import com.zenlevex.cloud.sign.view.InnerListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 合同详情界面
 */
public class ContractActivity extends BaseActivity implements SignApi.ResultCallback,
        AuthFragment.AuthCallback,
        RejectFragment.OnRejectCallback {
    private static final String TAG = ContractActivity.class.getSimpleName();

    /**
     * Read from the "conId" extra, defaulting to 0 if absent; every SignApi and AppCache call in
     * this screen is keyed by it.
     */
    private int contractId;
    /**
     * Status 1 shows the sign and cancel buttons and enables caching of sign page ids, while 2 and
     * 4 hide the buttons. The value starts from the "conStatus" extra and is replaced by the
     * "state" of each detail response.
     */
    private int contractStatus;
    /**
     * These lists are handed to the adapters by reference, so showSignersAndDocuments clears and
     * refills them in place rather than replacing them.
     */
    private List<DocumentInfo> documents;
    private List<SignerStatus> signers;
    private SignerAdapter signerAdapter;
    private DocumentAdapter documentAdapter;
    private ArrayAdapter<String> historyAdapter;
    /**
     * Set from the last non-null signer array; a null array leaves the previous count in place.
     */
    private int signerCount;
    /**
     * Queues refreshRunnable on the main thread for delayed detail requests; its queue is cleared
     * in onDestroy.
     */
    private Handler refreshHandler;
    /**
     * The detail response comes back to onSuccess2, which may post this runnable again while a
     * signing result is still pending.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            SignApi.getDetail(contractId, ContractActivity.this);
        }
    };

    @Bind(R.id.contract_list_signer)
    InnerListView signerListView;
    @Bind(R.id.contract_list_doculist)
    InnerListView documentView;
    @Bind(R.id.contract_list_history)
    InnerListView historyView;

    @Bind(R.id.contract_text_state)
    TextView stateText;
    @Bind(R.id.contract_text_time)
    TextView timeText;
    @Bind(R.id.contract_text_creator)
    TextView creatorText;

    @Bind(R.id.contract_text_noUserTips)
    TextView noUserTipsText;
    @Bind(R.id.contract_text_noDocuTips)
    TextView noDocuTipsText;
    @Bind(R.id.contract_text_noHistoryTips)
    TextView noHistoryText;

    @Bind(R.id.contract_btn_sign)
    Button signButton;
    @Bind(R.id.contract_btn_cancel)
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initPage sets the layout, so it must run before ButterKnife.bind, which looks the views
        // up in that layout.
        super.initPage(savedInstanceState, R.layout.activity_contract, getString(R.string.app_ui_title_contractDetail));
        ButterKnife.bind(this);

        signers = new ArrayList<>();
        documents = new ArrayList<>();
        signerAdapter = new SignerAdapter(this, signers);

        contractId = getIntent().getIntExtra("conId", 0);
        // DocumentAdapter receives contractId, so the id has to be read from the intent before the
        // adapter is built.
        documentAdapter = new DocumentAdapter(this, contractId, documents);
        historyAdapter = new SmallTextAdapter(this);

        signerListView.setAdapter(signerAdapter);
        documentView.setAdapter(documentAdapter);
        historyView.setAdapter(historyAdapter);

        // Show/Hide and Initialize the buttons
        Intent intent = getIntent();
        contractStatus = intent.getIntExtra("conStatus", 0);
        // Only status 1 makes the buttons visible here; for other statuses they keep the layout's
        // visibility until a detail response decides.
        if (contractStatus == 1) {
            signButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }

        stateText.setText(intent.getStringExtra("conState"));
        timeText.setText(intent.getStringExtra("conTime"));
        setTitle(intent.getStringExtra("conName"));

        refreshHandler = new Handler();
        // The handler must exist before loadContract, because the responses it triggers can post
        // refreshRunnable.
        loadContract();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshHandler != null) {
            // Removing all pending callbacks stops refreshRunnable from sending a detail request
            // after the screen is destroyed.
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cached data is drawn first so the screen has content offline. The server requests follow
     * only when the network is available, and their responses overwrite the cached view in
     * onSuccess2.
     */
    private void loadContract() {
        // Load history logs
        JSONArray logs = AppCache.getLogArray(contractId);
        // A missing or empty cached log leaves the history list and its no-history tip untouched.
        if (logs != null && logs.length() > 0) {
            showHistory(logs.length(), logs);
        }
        creatorText.setText(AppCache.getCachedString("contractCreator_" + contractId));

        // Load signers and documents
        JSONArray signerArray = AppCache.getSignerArray(contractId);
        JSONArray docuArray = AppCache.getDocuArray(contractId);
        showSignersAndDocuments(signerArray, docuArray);

        // Ask for server data if connected
        if (CommonUtils.isNetworkAvailable(this)) {
            showProgress(waitingText);
            // Get contract info
            SignApi.getDetail(contractId, this);
            // Ask for history logs
            SignApi.listSignatures(contractId, 10, 0, this);
        }
    }

    /**
     * 显示合同操作日志
     */
    private void showHistory(int total, JSONArray logs) {
        // Clear previous records
        historyAdapter.clear();

        // Each entry becomes one line of name, action, label and time. total must not exceed
        // logs.length(); both callers pass the array's own length.
        for (int i = 0; i < total; ++i) {
            JSONObject obj = logs.optJSONObject(i);
            // User name
            String userName = obj.optString("realname");
            // Action type
            int type = obj.optInt("type");
            String actionName = getLogTypeText(type);
            // Time
            long time = obj.optLong("logtime");
            // logtime is in seconds, hence the multiplication by 1000 before formatting. kk prints
            // hours 1–24.
            String timeText = DateFormat.format("yyyy-MM-dd kk:mm:ss", time * 1000).toString();
            String text = userName + " "
                    + actionName + " "
                    + getString(R.string.app_ui_contract_log_content_contract)
                    + timeText;
            historyAdapter.add(text);
        }

        historyAdapter.notifyDataSetChanged();
        noHistoryText.setVisibility(View.GONE);
    }

    /**
     * 显示合同签署人和文档
     */
    private void showSignersAndDocuments(JSONArray signerArray, JSONArray docuArray) {
        // Both lists are emptied before refilling, so a null array leaves its list empty and shows
        // the matching tip instead.
        signers.clear();
        documents.clear();

        if (signerArray != null) {
            noUserTipsText.setVisibility(View.GONE);

            signerCount = signerArray.length();
            for (int i = 0; i < signerCount; i++) {
                SignerStatus si = SignerStatus.fromJson(signerArray.optJSONObject(i));
                // Index is a 1-based display number: the first signer (i = 0) gets "1".
                si.put("Index", String.valueOf(i + 1));
                signers.add(si);
            }
            signerAdapter.notifyDataSetChanged();
        } else {
            noUserTipsText.setVisibility(View.VISIBLE);
            noUserTipsText.setText(R.string.app_tips_notSetRecipient);
        }

        if (docuArray != null) {
            noDocuTipsText.setVisibility(View.GONE);

            // Sign page ids are gathered only for status 1; for any other status textedPages stays
            // null and nothing is saved.
            List<String> textedPages = null;
            if (contractStatus == 1) {
                textedPages = new ArrayList<>();
            }
            int docuCount = docuArray.length();
            for (int i = 0; i < docuCount; i++) {
                DocumentInfo di = DocumentInfo.fromJson(docuArray.optJSONObject(i));
                documents.add(di);
                if (textedPages != null && di.signPageNumbers != null) {
                    for (int page : di.signPageNumbers) {
                        // Each id joins a document id and one of its sign pages; for example,
                        // document 11 with sign page 2 gives "11-2".
                        String id = di.id + "-" + page;
                        textedPages.add(id);
                    }
                }
            }
            // When the collection is empty, nothing is saved, so whatever AppCache already holds
            // for this contract remains.
            if (textedPages != null && !textedPages.isEmpty()) {
                AppCache.saveSignInfo(contractId, textedPages);
            }
            documentAdapter.notifyDataSetChanged();
        } else {
            noDocuTipsText.setVisibility(View.VISIBLE);
            noDocuTipsText.setText(R.string.app_tips_noUploadDocument);
        }
    }

    /**
     * Maps a log type code to its string resource. Codes outside 0–8 fall back to the same text as
     * code 1.
     */
    private String getLogTypeText(int type) {
        String typeName;
        switch (type) {
            case 2:
                typeName = getString(R.string.app_ui_contract_log_type_sign);
                break;
            case 1:
                typeName = getString(R.string.app_ui_contract_log_type_see);
                break;
            case 0:
                typeName = getString(R.string.app_ui_contract_log_type_create);
                break;
            case 3:
                typeName = getString(R.string.app_ui_contract_log_type_refusal);
                break;
            case 4:
                typeName = getString(R.string.app_ui_contract_log_type_close);
                break;
            case 5:
                typeName = getString(R.string.app_ui_contract_log_type_cancelled);
                break;
            case 6:
                typeName = getString(R.string.app_ui_contract_log_type_complete);
                break;
            case 7:
                typeName = getString(R.string.app_ui_contract_log_type_overdue);
                break;
            case 8:
                typeName = getString(R.string.app_ui_contract_log_type_download);
                break;
            default:
                typeName = getString(R.string.app_ui_contract_log_type_see);
                break;
        }
        return typeName;
    }

    @OnClick({R.id.contract_btn_sign, R.id.contract_btn_cancel})
    public void doUserAuth(Button button) {
        // Both checks apply to either button: with no network, or with a real-name state other
        // than "3", the tap only shows a toast.
        if (!CommonUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.app_tips_networkError));
            return;
        }

        String state = AppCache.getRealNameAuthState();
        if (!"3".equals(state)) {
            showToast(getString(R.string.app_tips_toast_real_name_auth_state));
            return;
        }

        switch (button.getId()) {
            case R.id.contract_btn_sign: {
                startSign();
                break;
            }
            case R.id.contract_btn_cancel: {
                // Cancel stays disabled while fetchRecord is in flight, so repeated taps cannot
                // start parallel requests. Both callbacks re-enable it.
                cancelButton.setEnabled(false);

                SignApi.fetchRecord(contractId, new SignApi.ResultCallback() {
                    @Override
                    public void onError(int requestType, int errorCode, String errorMsg) {
                        cancelButton.setEnabled(true);
                        showToast(errorMsg);
                    }

                    @Override
                    public void onSuccess2(int requestType, JSONObject response) {
                        Log.e(TAG, "onSuccess: 1");
                        cancelButton.setEnabled(true);

                        int state = response.optInt("authstate");
                        int type = response.optInt("authtype");
                        // An authstate below 2 opens the reject dialog straight away; otherwise
                        // AuthFragment runs first with the returned authtype. The same rule
                        // applies to requestType 43 in onSuccess2.
                        if (state < 2) {
                            FragmentManager fm = getSupportFragmentManager();
                            RejectFragment.newInstance(contractId).show(fm, "");
                        } else {
                            AuthFragment authFragment = AuthFragment.newInstance(type, contractId);
                            authFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                            authFragment.show(getSupportFragmentManager(), "authFragment");
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * 开始签名
     */
    private void startSign() {
        // Returning on an empty list here also guarantees that documents.get(0) further down has
        // an element.
        if (documents.isEmpty()) {
            showToast(getString(R.string.server_errorCode_doc_notexist));
            return;
        }
        Intent intent = new Intent(this, SignActivity.class);
        // 参数1：合同Id
        // 参数2：文档数量
        // 参数3 - length-1：(文档Id,总页数)组合
        int[] contractInfo = new int[documents.size() * 2 + 2];
        contractInfo[0] = contractId;
        contractInfo[1] = documents.size();

        // Sign pages become positions across all documents by adding the page counts of the
        // earlier documents. In the example above, page 2 of the first document and pages 1 and 4
        // of the second push 2, 4 and 7.
        IntStack signStack = new IntStack();
        int totalPage = 0;
        for (int i = 0; i < contractInfo[1]; i++) {
            DocumentInfo doc = documents.get(i);
            contractInfo[i * 2 + 2] = doc.id;
            contractInfo[i * 2 + 3] = doc.totalPages;
            int[] newPages = doc.signPageNumbers;
            if (newPages != null && newPages.length > 0) {
                for (int j = 0; j < newPages.length; j++) {
                    signStack.push(newPages[j] + totalPage);
                }
            }
            totalPage += doc.totalPages;
        }

        // The page size comes from the first document.
        intent.putExtra("pageWidth", documents.get(0).width);
        intent.putExtra("pageHeight", documents.get(0).height);
        intent.putExtra("contractInfo", contractInfo);
        // The stack's collected values go to SignActivity as the sign page array.
        intent.putExtra("signArray", signStack.values);

        // Find current signer id
        JSONObject userInfo = AppCache.getUserInfo();
        String email = userInfo.optString("email");
        String phone = userInfo.optString("phonesn");
        // The first signer whose email field equals the user's email or phone supplies signerId.
        // With no match, the extra is not set.
        for (SignerStatus si : signers) {
            if (si.email.equals(email) || si.email.equals(phone)) {
                intent.putExtra("signerId", si.id);
                break;
            }
        }
        // Request code 1; the outcome returns through onActivityResult, which acts only on
        // resultCode 1 or 2.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onError(int requestType, int errorCode, String errorMsg) {
        dismissProgress();
        // A disabled sign button means resultCode 2 started polling, so a "look later" message
        // replaces the server text.
        if (requestType == ResultCodes.REQUEST_DETAIL) {
            if (!signButton.isEnabled()) {
                showToast(getString(R.string.app_tips_pleaseLookStateLater));
            } else {
                showToast(errorMsg);
            }
        } else if (requestType == 37) {
            // For requestType 37, the error text is shown in place of the history list rather than
            // as a toast.
            noHistoryText.setVisibility(View.VISIBLE);
            noHistoryText.setText(errorMsg);
        } else if (errorCode == 66) {
            // Error code 66 on any request type other than the two above opens an authentication
            // error dialog instead of a toast.
            ErrorFragment.newInstance(getString(R.string.app_ui_dialog_title_authentication), getString(R.string.app_dialog_tips_authErrorManyTime))
                    .show(getSupportFragmentManager(), "");
        } else {
            showToast(errorMsg);
            Log.d(TAG, "不支持的请求类型:" + requestType + ",errormsg:" + errorMsg);
        }
    }

    @Override
    public void onSuccess2(int requestType, JSONObject response) {
        dismissProgress();
        if (requestType == ResultCodes.REQUEST_DETAIL) {
            // The server state replaces the status from the intent, so every button and caching
            // decision below uses the fresh value.
            contractStatus = response.optInt("state");
            String state = getStatusText(contractStatus);
            long createTime = response.optLong("createtime") * 1000;
            // createtime is in seconds. A missing or zero value falls back to the current time.
            if (createTime == 0) {
                createTime = System.currentTimeMillis();
            }
            CharSequence time = DateFormat.format("yyyy-MM-dd kk:mm:ss", createTime);
            timeText.setText(time);
            stateText.setText(state);
            JSONObject createObj = response.optJSONObject("createuser");
            String creatorName = createObj.optString("name");
            creatorText.setText(creatorName);

            // Caching the creator name lets loadContract show it before the next detail response
            // arrives.
            AppCache.putString("contractCreator_" + contractId, creatorName);

            // 已完成或待他人签署时，隐藏button
            if (contractStatus == 4
                    || contractStatus == 2) {

                signButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);

                ((CloudApplication) getApplication()).setPending();

                // For statuses 2 and 4, a further log request refreshes the history after the
                // buttons are hidden.
                SignApi.listSignatures(contractId, 10, 0, this);
            }

            // 校验button显示逻辑
            if (signButton.getVisibility() == View.VISIBLE && !signButton.isEnabled()) {
                // A visible but disabled sign button is the state left by resultCode 2. While the
                // status is still 1, the return skips redrawing signers and documents and skips
                // saving them. Any other status falls through and refreshes the lists.
                if (contractStatus == 1) {
                    // 已提交签署但状态仍为需要我签，稍后再次获取详情
                    refreshHandler.postDelayed(refreshRunnable, 2000);
                    return;
                }
            } else if (contractStatus == 1) {
                // 需要我签的合同，显示按钮
                signButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
            }

            // 获取签署人信息
            JSONArray signerArray = JsonUtils.getJsonArray(response, "addresseelist");
            // 获取文档信息
            JSONArray docuArray = JsonUtils.getJsonArray(response, "doclist");
            showSignersAndDocuments(signerArray, docuArray);

            // Storing the fetched arrays lets the next loadContract draw the same signers and
            // documents from the cache.
            AppCache.saveSignerArray(contractId, signerArray);
            AppCache.saveDocuArray(contractId, docuArray);

        } else if (requestType == 37) {
            int total = response.optInt("total");
            if (total > 0) {
                JSONArray logs = response.optJSONArray("recordlist");
                int len = logs.length();
                if (total != len) {
                    Log.e(TAG, "数据异常：操作日志条数和实际数据不一致！");
                }
                AppCache.saveLogArray(contractId, logs);
                // Only len entries are drawn even when total differs, which keeps the loop inside
                // the array.
                showHistory(len, logs);
                noHistoryText.setVisibility(View.GONE);
            } else {
                noHistoryText.setVisibility(View.VISIBLE);
            }
        } else if (requestType == 43) {
            int state = response.optInt("authstate");
            int type = response.optInt("authtype");
            if (state < 2) {
                FragmentManager fm = getSupportFragmentManager();
                RejectFragment.newInstance(contractId).show(fm, "");
            } else {
                AuthFragment authFragment = AuthFragment.newInstance(type, contractId);
                authFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                authFragment.show(getSupportFragmentManager(), "authFragment");
            }
        } else {
            Log.e(TAG, "未指定的请求类型！");
        }
    }

    /**
     * Maps a status code to display text. Unlisted codes, such as 3, show the same text as 4.
     */
    public String getStatusText(int state) {
        String text;

        switch (state) {
            case 7:
                text = getString(R.string.app_ui_contract_status_voided);
                break;
            case 0:
                text = getString(R.string.app_ui_contract_status_draft);
                break;
            case 1:
                text = getString(R.string.app_ui_contract_status_needMeSign);
                break;
            case 2:
                text = getString(R.string.app_ui_contract_status_waitOtherSign);
                break;
            case 4:
                text = getString(R.string.app_ui_contract_status_completed);
                break;
            case 6:
                text = getString(R.string.app_ui_contract_status_refused);
                break;
            case 5:
                text = getString(R.string.app_ui_contract_status_dueSoon);
                break;
            default:
                text = getString(R.string.app_ui_contract_status_completed);
                break;
        }
        return text;
    }


    @Override
    public void onAuthSuccess() {
        // Once authentication passes, the reject dialog opens for this contract.
        FragmentManager fm = getSupportFragmentManager();
        RejectFragment.newInstance(contractId).show(fm, "");
    }

    @Override
    public void onRejected() {
        // After a rejection the buttons are hidden. The screen then reloads from the cache, and
        // from the server if the network is up.
        signButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        ((CloudApplication) getApplication()).setPending();

        loadContract();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 1 hides the buttons and refetches detail and log at once. resultCode 2
        // disables the buttons and polls the detail after 800 ms; onSuccess2 and onError use that
        // disabled state to recognise a pending sign. Other result codes change nothing.
        if (resultCode == 1) {
            ((CloudApplication) getApplication()).setPending();

            signButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

            showProgress(getString(R.string.pleaseWait));

            SignApi.getDetail(contractId, this);

            SignApi.listSignatures(contractId, 10, 0, this);
        } else if (resultCode == 2) {
            signButton.setEnabled(false);
            cancelButton.setEnabled(false);

            refreshHandler.postDelayed(refreshRunnable, 800);
        }
    }
}
