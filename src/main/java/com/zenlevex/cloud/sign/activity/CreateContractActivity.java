/*
 * Runs the create-contract screen, which lists saved drafts and offers three ways to start a
 * contract. Only the template option opens another screen; camera and album just show a
 * not-supported toast. On creation it requests the draft list through SignApi, and answers come
 * back through the ResultCallback methods, which dispatch on the request code. Tapping a draft
 * requests its detail, and the detail answer launches EditContractInfoActivity with its fields as
 * extras. The drafts list is shared with the adapter, so it has to exist before any answer
 * arrives.
 */
package com.zenlevex.cloud.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.adapter.ContractAdapter;
import com.zenlevex.cloud.sign.model.Contract;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.util.ActivityStack;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.util.ResultCodes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateContractActivity extends BaseActivity implements AdapterView.OnItemClickListener, SignApi.ResultCallback {
    /**
     * Only the camera and album codes are matched in onActivityResult; any other code is passed on
     * to the superclass there.
     */
    private final int requestCodeCamera = 1;
    private final int requestCodeAlbum = 2;
    private final int requestCodeTemplate = 3;

    @Bind(R.id.createContract_template) LinearLayout createContractTemplate;
    @Bind(R.id.createContract_album) LinearLayout createContractAlbum;
    @Bind(R.id.createContract_camera) LinearLayout createContractCamera;

    @Bind(R.id.create_contract_listview) ListView draftListView;
    @Bind(R.id.create_contract_emptyView) TextView emptyView;

    private SimpleAdapter draftAdapter;
    /**
     * This is the same list object the adapter was built over, so rows appear by adding to it and
     * calling notifyDataSetChanged, and onItemClick indexes it by list position.
     */
    private List<Contract> drafts;

    @OnClick({R.id.createContract_template, R.id.createContract_camera, R.id.createContract_album})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.createContract_template:
                startActivity(new Intent(CreateContractActivity.this, TemplateListActivity.class));
                return;

            case R.id.createContract_camera:
                showToast(getString(R.string.app_tips_notSupportWay));
                return;

            case R.id.createContract_album:
                showToast(getString(R.string.app_tips_notSupportWay));
                return;

            default:
                return;
        }
    }

    @Override
    public void onError(int requestCode, int errorCode, String errorMessage) {
        // The message lands in the empty view, so it is only seen while the list has no rows.
        emptyView.setText(errorMessage);
    }

    @Override
    public void onSuccess2(int requestCode, JSONObject jsonObject) {
        switch (requestCode) {
            // draft list response
            case 8:
                JSONArray draftsArray = jsonObject.optJSONArray("list");
                int count = draftsArray.length();
                // With no drafts only the placeholder text changes and the adapter is left alone,
                // so the empty view stays visible.
                if (count == 0) {
                    emptyView.setText(R.string.app_tips_noDraft);
                    return;
                }
                // Entries are appended after any already in the list; this case does not clear it
                // first.
                for (int i = 0; i < count; i++) {
                    drafts.add(Contract.fromJson(draftsArray.optJSONObject(i)));
                }
                draftAdapter.notifyDataSetChanged();
                return;

            // draft detail response
            case ResultCodes.REQUEST_DETAIL:
                // Every field is read with an opt method, so a missing key gives a default value
                // instead of throwing.
                JSONArray signArray = jsonObject.optJSONArray("addresseelist");
                String emailOrPhoneMessage = jsonObject.optString("message");
                String docName = jsonObject.optString("title");
                String expTime = jsonObject.optString("expiredtime");
                String warnTime = jsonObject.optString("warntime");
                String orderSign = jsonObject.optString("isorder");
                String contractnumber = jsonObject.optString("contractnumber");
                int contractId = jsonObject.optInt("id");
                String contractName = jsonObject.optString("name");

                Intent intent = new Intent(CreateContractActivity.this, EditContractInfoActivity.class);
                intent.putExtra("conId", contractId);
                intent.putExtra("conName", contractName);
                // The signer array travels as its JSON text; String.valueOf turns a missing array
                // into the text "null".
                intent.putExtra("addresseelist", String.valueOf(signArray));
                intent.putExtra("message", emailOrPhoneMessage);
                intent.putExtra("title", docName);
                intent.putExtra("expiredtime", expTime);
                intent.putExtra("warntime", warnTime);
                intent.putExtra("isorder", orderSign);
                intent.putExtra("contractnumber", contractnumber);
                startActivity(intent);
                return;

            default:
                return;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initPage(savedInstanceState, R.layout.activity_create_contract, getString(R.string.app_ui_title_createContract));
        // bind comes after initPage has been given the layout, because it looks the annotated
        // views up by id.
        ButterKnife.bind(this);

        // List and adapter are set up before requestDrafts so the list answer has somewhere to put
        // rows.
        drafts = new ArrayList<>();
        draftAdapter = new ContractAdapter(this, drafts);
        draftListView.setAdapter(draftAdapter);
        // With an empty view set, ListView shows emptyView instead of itself whenever the adapter
        // has no rows, which is why onError and the no-draft case write their text there.
        draftListView.setEmptyView(emptyView);

        requestDrafts();
        draftListView.setOnItemClickListener(this);
        // Registration here is paired with the removal in onDestroy.
        ActivityStack.push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }

    public void requestDrafts() {
        // Without a network nothing is requested and the screen stays on its empty view.
        if (CommonUtils.isNetworkAvailable(this)) {
            SignApi.listItems(0, 0, 1, this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail answer for this id arrives later in onSuccess2; without a network the tap
        // does nothing.
        int contractId = drafts.get(position).id;
        if (CommonUtils.isNetworkAvailable(this)) {
            SignApi.getDetail(contractId, this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The toast shows for every returned result, before the switch, including results handed
        // on to the superclass.
        showToast(getString(R.string.app_tips_notSupportWay));
        switch (requestCode) {
            case requestCodeCamera:
                return;

            case requestCodeAlbum:
                return;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }
}
