/*
 * Shows a list of document categories and then opens a dialog listing the documents in the
 * category the user taps. onCreate builds a SimpleAdapter on top of the templateItems list and
 * starts loadTemplates. The server reply arrives at onSuccess2 with service id 52, which adds rows
 * to that list. A tap on a row calls listByType, and its reply arrives with service id 53 and is
 * shown as a TemplateListFragment. Both requests use this activity as their callback, so onError
 * covers failures from either one.
 */
package com.zenlevex.cloud.sign.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.fragment.TemplateListFragment;
import com.zenlevex.cloud.sign.util.ActivityStack;
import com.zenlevex.cloud.sign.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateListActivity extends BaseActivity implements AdapterView.OnItemClickListener, SignApi.ResultCallback {
    @Bind(R.id.template_list)
    ListView templateListView;
    List<HashMap<String, String>> templateItems;
    SimpleAdapter templateAdapter;
    TemplateListFragment templateDialog;

    @Override
    public void onError(int serviceId, int errorCode, String msg) {
        // The progress indicator is dismissed on any error before the server message is shown as a
        // toast.
        dismissProgress();
        showToast(msg);
    }

    @Override
    public void onSuccess2(int serviceId, JSONObject rspJson) {
        // The callback picks the handling by service id: 52 carries the category list and 53
        // carries the documents of one category.
        if (serviceId == 52) {
            dismissProgress();
            //文档类别列表
            JSONArray categoryList = rspJson.optJSONArray("list");
            for (int i = 0; i < categoryList.length(); i++) {
                JSONObject itemJson = categoryList.optJSONObject(i);
                String name = itemJson.optString("name");
                int value = itemJson.optInt("value");
                // The list is typed with String values, so the category value is stored as text;
                // onItemClick parses it back.
                HashMap map = new HashMap<>();
                map.put("name", name);
                map.put("value", String.valueOf(value));
                templateItems.add(map);
            }
            // The adapter shows templateItems directly, so rows added to the list only appear
            // after this notification.
            templateAdapter.notifyDataSetChanged();
        } else if (serviceId == 53) {
            //文档列表
            JSONArray templateList = rspJson.optJSONArray("list");
            // An empty document list only shows a toast, and no dialog opens.
            if(templateList.length() == 0){
                showToast(getString(R.string.app_tips_create_noTemplateData));
            }else{
                // The names and ids are parallel arrays: index i in one array and index i in the
                // other describe the same document.
                String[] templates = new String[templateList.length()];
                int[] ids = new int[templateList.length()];
                for (int i = 0; i < templateList.length(); i++) {
                    JSONObject itemJson = templateList.optJSONObject(i);
                    String name = itemJson.optString("name");
                    int id = itemJson.optInt("id");
                    templates[i] = name;
                    ids[i] = id;
                }
                // A new dialog fragment is created for each reply and shown under the tag
                // "templateList".
                templateDialog = new TemplateListFragment();
                Bundle b = new Bundle();
                b.putStringArray("name", templates);
                b.putIntArray("id", ids);
                templateDialog.setArguments(b);
                templateDialog.show(getSupportFragmentManager(), "templateList");
            }
        }
    }

    public void loadTemplates() {
        // With no network the request is never sent and no progress indicator is shown, only an
        // error toast.
        if (CommonUtils.isNetworkAvailable(TemplateListActivity.this)) {
            showProgress(waitingText);
            SignApi.listDocuments(0, 0, this);
        } else {
            showToast(getString(R.string.app_tips_networkError));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initPage(savedInstanceState, R.layout.activity_template, getString(R.string.app_ui_title_industryList));
        ButterKnife.bind(this);
        templateItems = new ArrayList<>();
        templateAdapter = new SimpleAdapter(TemplateListActivity.this, templateItems,
                android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1});
        templateListView.setAdapter(templateAdapter);
        templateListView.setOnItemClickListener(this);
        // The activity is added to ActivityStack here and removed in onDestroy, so the two calls
        // form a pair.
        ActivityStack.push(this);

        loadTemplates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The value was stored as text, so a category value of 3 is kept as "3" and parsed back to
        // 3 here before it is sent to listByType.
        int documentCategory = Integer.parseInt(templateItems.get(position).get("value"));
        SignApi.listByType(documentCategory, 0, 0, this);
    }
}
