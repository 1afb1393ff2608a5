/*
 * Lets the user fill in or edit a contract's name, validity and reminder days, mail subject and
 * body, and an ordered list of signers, then sends the whole set as one JSON request.
 * loadContractInfo fills the form either from a template (a new contract, id 0) or from extras
 * that describe an existing contract. The recipients list is read and changed by the drag and
 * remove listeners, the result handler and the self checkbox. On the menu action, validateInput
 * copies the checked values into contractParams and onMenuAction adds the signer array. The
 * SignApi callbacks then decide whether to open SignSetActivity or fetch progress.
 */
package com.zenlevex.cloud.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.util.ActivityStack;
import com.zenlevex.cloudauth.authapi.internal.JsonData;
import com.zenlevex.cloud.sign.util.JsonUtils;
import com.zenlevex.cloud.sign.adapter.RecipientAdapter;
import com.zenlevex.cloud.sign.model.SignerRecord;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements SignApi.ResultCallback so that submitJson and fetchProgress report back through
 * onError and onSuccess2.
 */
public class EditContractInfoActivity extends BaseActivity implements SignApi.ResultCallback {
    @Bind(R.id.editContractInfo_input_contractName)
    EditText etContractName;
    @Bind(R.id.editContractInfo_input_expirationData)
    EditText etExpirationData;
    @Bind(R.id.editContractInfo_input_validTime)
    EditText etValidTime;
    @Bind(R.id.contract_info_checkbox_me)
    CheckBox contractInfoCheckboxMe;
    @Bind(R.id.contract_info_checkbox_orderly)
    CheckBox contractInfoCheckboxOrderly;
    @Bind(R.id.editContractInfo_input_mailTittle)
    EditText etMailTittle;
    @Bind(R.id.editContractInfo_input_mailContent)
    EditText etMailContent;
    @Bind(R.id.lv_addressee)
    DragSortListView listView;
    /**
     * Signers in display and signing order; when the orderly box is ticked, position i+1 becomes
     * the signer's number.
     */
    List<SignerRecord> recipients;
    /**
     * Fallback values, shown as hints and used when a day field is left blank; loadContractInfo
     * overwrites all three from the cached user info when that info exists.
     */
    private int defaultValidDays = 120;
    private int defaultWarnDays = 10;
    private int maxRecipients = 7;
    private String myRealName;
    private String myEmail;
    private String myPhone;
    private RecipientAdapter adapter;
    /**
     * Set while a submit is in flight so that a second menu tap does not send the contract twice;
     * both callbacks reset it.
     */
    private boolean submitting = false;
    /**
     * Request body built up by loadContractInfo, validateInput and onMenuAction; keys are only
     * added or replaced, so a value written during an earlier failed validation stays until it is
     * overwritten.
     */
    private JsonData contractParams;
    /**
     * Zero means a new contract from a template; any other value is the id of an existing contract
     * being changed, and onSuccess2 replaces it with the id the server returns.
     */
    private int contractId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id goes to initPage before bind so that the views bind looks up exist; every
        // @Bind field is null until bind has run.
        super.initPage(savedInstanceState, R.layout.activity_edit_contract_information, getString(R.string.app_ui_title_editContractInfo));
        ButterKnife.bind(this);
        setMenuItem(getString(R.string.app_ui_menu_next));
        // The list and adapter have to exist before loadContractInfo runs, because it may fill
        // recipients and notify the adapter.
        recipients = new ArrayList<>();
        adapter = new RecipientAdapter(this, recipients);
        listView.setAdapter(adapter);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        listView.setDragEnabled(true);
        loadContractInfo();
        ActivityStack.push(this);//入栈
    }

    /**
     * Reads the per-user limits first so the hints show that user's defaults, then branches on the
     * conId extra to fill the form either from a template or from an existing contract.
     */
    private void loadContractInfo() {
        JSONObject userInfo = AppCache.getUserInfo();
        if (userInfo != null) {
            // optInt returns 0 for a missing key, so a profile without one of these limits
            // replaces the initial default with 0.
            defaultValidDays = userInfo.optInt("defaultexpiredtime");
            defaultWarnDays = userInfo.optInt("defaultwarntime");
            maxRecipients = userInfo.optInt("contractpersoncnt");
            myRealName = userInfo.optString("realname");
            myEmail = userInfo.optString("email");
            myPhone = userInfo.optString("phonesn");
        } else {
            showToast(getString(R.string.app_tips_getUerInfoFailed_networkError));
        }
        contractParams = new JsonData();
        // The hints show the defaults that apply when a field is left blank; checkFocus applies
        // the same format again when a field loses focus.
        etExpirationData.setHint(String.format(getString(R.string.app_tips_default_time), defaultWarnDays));
        etValidTime.setHint(String.format(getString(R.string.app_tips_default_time), defaultValidDays));
        Intent intent = getIntent();
        contractId = intent.getIntExtra("conId", 0);
        contractParams.putValue("id", contractId);//修改时使用contractId做新建或修改标识
        // A new contract carries one document built from the template's HTML, with id 0 and an
        // empty name; an edited contract sends no doclist.
        if (contractId == 0) {//新建合同
            String templateName = intent.getStringExtra("templateName");
            etContractName.setText(templateName);
            etMailTittle.setText(templateName);
            String htmlContent = intent.getStringExtra("htmlContent");
            JSONArray docList = new JSONArray();
            JsonData doc = new JsonData();
            doc.putValue("id", 0);
            doc.putValue("name", "");
            doc.putValue("content", htmlContent);
            docList.put(doc);
            contractParams.putValue("doclist", docList);
        } else {//修改已存在的合同
            String conName = intent.getStringExtra("conName");
            etContractName.setText(conName);
            String validTime = intent.getStringExtra("expiredtime");
            etValidTime.setText(validTime);
            String expirationData = intent.getStringExtra("warntime");
            etExpirationData.setText(expirationData);
            String tittle = intent.getStringExtra("title");
            etMailTittle.setText(tittle);
            String msg = intent.getStringExtra("message");
            etMailContent.setText(msg);
            String contractNumber = intent.getStringExtra("contractnumber");
            contractParams.putValue("contractnumber", contractNumber);
            // Each addressee object becomes a SignerRecord in list order. The recipient key is the
            // email, or the phone number when the email is empty, and authtype falls back to 1
            // when it is missing.
            JSONArray addresseelist = JsonUtils.parseArray(intent.getStringExtra("addresseelist"));
            if (addresseelist != null && addresseelist.length() > 0) {
                int length = addresseelist.length();
                for (int i = 0; i < length; i++) {
                    JsonData person = JsonUtils.getJsonData(addresseelist, i);
                    String recipient = TextUtils.isEmpty(person.optString("email"))
                            ? person.optString("phonesn") : person.optString("email");
                    String name = person.optString("name");
                    String phone = person.optString("phonesn");
                    int signType = person.optInt("signtype");
                    int authtype = person.optInt("authtype", 1);
                    SignerRecord signerRecord = new SignerRecord(name, recipient, phone, signType, authtype);
                    signerRecord.setId(person.optInt("id"));
                    recipients.add(signerRecord);
                    // Ticks the self box when any stored signer matches the user's email or phone.
                    if (recipient.equals(myEmail) || (recipient.equals(myPhone))) {
                        contractInfoCheckboxMe.setChecked(true);
                    }
                    // This check sits inside the loop, so the orderly box is restored only when
                    // the addressee list is not empty.
                    if ("1".equals(intent.getStringExtra("isorder"))) {
                        contractInfoCheckboxOrderly.setChecked(true);
                    }
                }
                // The list's height is set to fit all rows, so it has to be worked out again after
                // every change to recipients.
                adapter.notifyDataSetChanged();
                adjustListViewHeight(listView);
            }
        }
    }

    /**
     * Checks the fields in screen order and stops at the first problem, marking that field with an
     * error; each value that passes is written into contractParams along the way. Returns true
     * only when the name, the title, both day counts and a non-empty signer list all pass.
     */
    private boolean validateInput() {
        boolean valid = false;
        String contractName = etContractName.getText().toString().trim();
        if (TextUtils.isEmpty(contractName)) {
            etContractName.setError(getString(R.string.app_tips_pleaseInputContractName));
            etContractName.requestFocus();
        } else if (contractName.matches("[-_@.\uff08\uff09a-zA-Z0-9\\u4e00-\\u9fa5]+") && contractName.length() <= 32) {
            contractParams.putValue("contractname", contractName);
            String mailTitle = etMailTittle.getText().toString().trim();
            if (TextUtils.isEmpty(mailTitle)) {
                etMailTittle.setError(getString(R.string.app_tips_pleaseInputEmailTitle));
                etMailTittle.requestFocus();
            } else if (mailTitle.matches("[-_@.\uff08\uff09a-zA-Z0-9\\u4e00-\\u9fa5]+") && etMailTittle.length() <= 32) {
                contractParams.putValue("title", mailTitle);
                // The mail body is stored untrimmed and may be empty.
                String mailContent = etMailContent.getText().toString();
                contractParams.putValue("message", mailContent);
                Editable validText = etValidTime.getText();
                long validDays = defaultValidDays;
                // A blank or non-digit entry such as "-5" or "3.5" falls back to the default
                // instead of being rejected; only digit-only text is parsed.
                if (!TextUtils.isEmpty(validText) && TextUtils.isDigitsOnly(validText)) {
                    validDays = Long.parseLong(validText.toString());
                }
                // Validity days must be between 1 and 3650; for example a typed 0 is caught here,
                // while an empty field uses the default.
                if (validDays < 1L) {
                    etValidTime.setError(getString(R.string.app_tips_validDayNotSmallOneDay));
                } else if (validDays > 3650L) {
                    etValidTime.setError(getString(R.string.app_tips_validDayNotBigThan));
                } else {
                    contractParams.putValue("expiredtime", validDays);
                    Editable warnText = etExpirationData.getText();
                    // Reminder days must be at least 1 and strictly less than the validity days:
                    // with validity 30, a reminder of 29 passes and 30 fails.
                    long warnDays = defaultWarnDays;
                    if (!TextUtils.isEmpty(warnText) && TextUtils.isDigitsOnly(warnText)) {
                        warnDays = Long.parseLong(warnText.toString());
                    }
                    // 提醒天数需大于0且小于有效天数
                    if (warnDays > 0L && warnDays < validDays) {
                        contractParams.putValue("warntime", warnDays);
                        // An empty signer list is reported with a toast because the list view has
                        // no error slot.
                        if (recipients.size() == 0) {
                            showToast(getString(R.string.app_ui_text_click_addRecipients));
                        } else {
                            valid = true;
                        }
                    } else {
                        etExpirationData.setError(getString(R.string.app_tips_wranTimeLength));
                    }
                }
            } else {
                etMailTittle.setError(getString(R.string.app_tips_contractNameFormat));
                etMailTittle.requestFocus();
            }
        } else {
            etContractName.setError(getString(R.string.app_tips_contractNameFormat));
            etContractName.requestFocus();
        }
        return valid;
    }

    /**
     * Switches between hint and text on the two day fields. Gaining focus with no text clears the
     * default hint, and gaining focus with text moves the cursor to the end. Losing focus while
     * empty puts the hint back, choosing the validity or reminder default by the view's id.
     */
    @OnFocusChange({R.id.editContractInfo_input_validTime, R.id.editContractInfo_input_expirationData})
    void checkFocus(EditText tv, boolean isFocus) {
        Editable text = tv.getText();
        if (isFocus) {
            if (TextUtils.isEmpty(text)) {
                tv.setHint("");
            } else {
                tv.setSelection(text.length());
            }
        } else {
            if (TextUtils.isEmpty(text)) {
                int timeLength =
                        (tv.getId() == R.id.editContractInfo_input_validTime) ? defaultValidDays
                                                                              : defaultWarnDays;
                tv.setHint(String.format(
                        getString(R.string.app_tips_default_time), timeLength));
            }
        }
    }

    /**
     * Opens AddRecipientActivity with request code 0 unless the list already holds maxRecipients
     * signers; the new signer comes back through onActivityResult.
     */
    @OnClick(R.id.tv_addAddress)
    public void OnClick(View v) {
        if (recipients.size() < maxRecipients) {
            startActivityForResult(new Intent(this, AddRecipientActivity.class),
                                   0);
        } else {
            showToast(String.format(getString(
                    R.string.app_tips_addTooManyRecipients), maxRecipients));
        }
    }

    /**
     * Runs after the checkbox has toggled, so isChecked gives the new state. Unticking removes the
     * first signer that matches the user's email or phone. Ticking opens AddRecipientActivity
     * filled in with the user's details, or undoes the tick when the list is full.
     */
    @OnClick(R.id.contract_info_checkbox_me)
    public void onItemClick(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        if (!checked) {
            for (SignerRecord recipient : recipients) {
                String email = recipient.getEmail();
                if (email.equals(myEmail) || (email.equals(myPhone))) {
                    // Breaking right after the removal stops the for-each loop from going on over
                    // the changed list, which would throw ConcurrentModificationException.
                    recipients.remove(recipient);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            adjustListViewHeight(listView);
        } else {
            // With maxRecipients at 7 and 7 signers in the list, the tick is undone and nothing
            // opens.
            if (recipients.size() == maxRecipients) {
                showToast(String.format(getString(
                        R.string.app_tips_addTooManyRecipients), maxRecipients));
                contractInfoCheckboxMe.setChecked(false);
            } else {
                Intent intent = new Intent(this, AddRecipientActivity.class);
                intent.putExtra("realName", myRealName);
                intent.putExtra("email", myEmail);
                intent.putExtra("phone", myPhone);
                intent.putExtra("recipientType", "oneself");
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);//移除存活的Activity
    }

    /**
     * Runs only after validateInput has filled the basic fields. It numbers each signer, adds the
     * order flag and the signer list, then submits at most once until a callback clears
     * submitting.
     */
    @Override
    protected void onMenuAction() {
        if (validateInput()) {
            boolean orderly = contractInfoCheckboxOrderly.isChecked();
            JSONArray recipientArray = new JSONArray();
            int recipientIndex = 1, recipientsSize = recipients.size();
            // recipientIndex is 1-based: with orderly set and three signers, they get the numbers
            // 1, 2 and 3; without it, every number is 0.
            while (recipientIndex <= recipientsSize) {
                SignerRecord record = recipients.get(recipientIndex - 1);
                record.setNumber(orderly ? recipientIndex : 0);
                recipientArray.put(record.toJson());
                recipientIndex++;
            }
            contractParams.putValue("isorder", orderly ? 1 : 0);
            contractParams.putValue("addresseelist", recipientArray);
            // For an existing contract the template documents are not sent again, and the id is
            // set once more.
            if (contractId != 0) {
                contractParams.putValue("id", contractId);
                contractParams.remove("doclist");//remove模版内容
            }
            // This guard stops repeated taps during the request from submitting again.
            if (!submitting) {
                submitting = true;
                showProgress(waitingText);
                SignApi.submitJson(contractParams, this);
                //关闭其他存活的activity
                ActivityStack.remove(this);
                ActivityStack.finishAll();
            }
        }
    }

    /**
     * Clears the in-flight flag so the user can try again, and shows the server's message.
     */
    @Override
    public void onError(int api, int statusCode, String message) {
        submitting = false;
        dismissProgress();
        showToast(message);
    }

    @Override
    public void onSuccess2(int api, JSONObject content) {
        submitting = false;
        dismissProgress();
        // Any api other than 55 simply finishes the activity.
        if (api == 55) {
            // With a returned id, the first signer whose signType is 0 sends the user to
            // SignSetActivity for the new contract. If no signer has type 0, the app is marked
            // pending and progress is fetched instead. Without an id, SignSetActivity opens with
            // the current contractId.
            if (content.has("id")) {
                contractId = content.optInt("id");
                for (SignerRecord recipient : recipients) {
                    int signType = recipient.getSignType();
                    if (signType == 0) {
                        Intent intent = new Intent(this, SignSetActivity.class);
                        intent.putExtra("conId", contractId);
                        startActivity(intent);
                        ActivityStack.push(this);//入栈
                        return;
                    }
                }
                ((CloudApplication) getApplication()).setPending();
                showProgress(getString(R.string.pleaseWait));
                SignApi.fetchProgress(contractId, this);
            } else {
                Intent intent = new Intent(this, SignSetActivity.class);
                intent.putExtra("conId", contractId);
                startActivity(intent);
                ActivityStack.push(this);//入栈
            }
        } else {
            finish();
        }
    }

    /**
     * requestCode and resultCode are not checked; when data is null, tempRecord stays null and
     * only the checkbox is updated. The scan rejects a signer whose email is already in the list
     * and settles the self checkbox: it is ticked if any existing signer is the user, otherwise
     * only if the incoming signer is. For example, with list [B] and the user coming in, index 0
     * is the last index and no match was found there, so the incoming record's match ticks the box
     * and the record is then appended.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SignerRecord tempRecord = null;
        if (data != null) {
            tempRecord = (SignerRecord) data.getSerializableExtra("recipient");
        }
        int size = recipients.size();
        boolean meFound = false;
        for (int i = 0; i < size; i++) {
            String email = recipients.get(i).getEmail();
            // A duplicate returns before anything is added or the box is changed any further.
            if (tempRecord != null && (email.equals(tempRecord.getEmail()))) {
                showToast(getString(R.string.app_tips_recipient_exist));
                return;
            }
            // Finding me already in the list keeps the box ticked; the scan goes on for duplicates.
            if (email.equals(myEmail) || (email.equals(myPhone))) {
                contractInfoCheckboxMe.setChecked(true);
                meFound = true;
                continue;
            }
            // When no record was me, the incoming record alone decides the box.
            if (i == size - 1 && !meFound) {//比较至最后一个
                if (tempRecord != null && (tempRecord.getEmail().equals(myEmail) || (tempRecord.getEmail()
                                                                                              .equals(myPhone)))) {
                    contractInfoCheckboxMe.setChecked(true);
                } else {
                    contractInfoCheckboxMe.setChecked(false);
                }
            }
        }
        // With an empty list the loop never runs, so the incoming record alone sets the box here.
        if (size == 0 && tempRecord != null) {
            if (tempRecord.getEmail().equals(myEmail) || (tempRecord.getEmail().equals(myPhone))) {
                contractInfoCheckboxMe.setChecked(true);
            } else {
                contractInfoCheckboxMe.setChecked(false);
            }
        }
        if (tempRecord != null) {
            recipients.add(tempRecord);
            adapter.notifyDataSetChanged();
            adjustListViewHeight(listView);
        }
        // An empty list with nothing returned, for example a cancelled self-add, undoes the tick
        // that onItemClick left in place.
        if (size == 0 && tempRecord == null) {
            contractInfoCheckboxMe.setChecked(false);
        }
    }

    /**
     * Measures every row without constraints and sets the list's height to the sum of the rows
     * plus the dividers, so all rows show at once. For example, three rows of 48 px with 2 px
     * dividers give 144 + 2×2 = 148.
     */
    public void adjustListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            // adapter.getCount()返回数据项的数目
            View listViewItem = adapter.getView(i, null, listView);
            // Both specs being 0 means MeasureSpec.UNSPECIFIED, so each row reports its natural
            // height.
            listViewItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps an empty list at height 0 instead of minus one divider.
        params.height =
                totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Moves a dragged signer from index from to index to through the adapter. For example,
     * dropping row 2 on row 0 removes it at 2 and inserts it at 0, pushing the others down. Equal
     * indices leave the list as it is.
     */
    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    if (from != to) {
                        SignerRecord item = (SignerRecord) adapter.getItem(from);
                        adapter.removeItem(from);
                        adapter.addItem(item, to);
                    }
                }
            };

    /**
     * Called with the index of a row being removed. The signer is read from recipients before
     * removal so that the self box can be cleared if that signer was the user.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            String email = recipients.get(which).getEmail();
            if (email.equals(myEmail) || (email.equals(myPhone))) {
                contractInfoCheckboxMe.setChecked(false);
            }
            adapter.removeItem(which);
            adjustListViewHeight(listView);
        }
    };
}
