/*
 * Shows a paged list of contracts filtered by a status chosen in the host activity's toolbar
 * spinner. Spinner selection, pull-to-refresh, load-more and resume all go through loadContracts,
 * which maps the spinner position to a server state, asks SignApi for a page and hands the
 * returned array to showContracts, which appends to the contracts list behind the adapter.
 * firstLoad and filterPending let a filter set through setStatusFilter survive the first spinner
 * callback and the next resume, which otherwise reset it to 0. The fragment must sit in a
 * HomeActivity whose layout has home_toolbar_spinner.
 */
package com.zenlevex.cloud.sign.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.activity.HomeActivity;
import com.zenlevex.cloud.sign.adapter.ContractAdapter;
import com.zenlevex.cloud.sign.model.Contract;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.util.JsonUtils;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 合同列表Fragment
 */
public class ContractFragment extends Fragment implements SwipeRefreshView.RefreshListener {

    //Tag
    private static final String TAG = ContractFragment.class.getSimpleName();
    //UI
    @Bind(R.id.list)
    ListView listView;
    /**
     * Built in onCreate over the contracts list itself, so changes to that list show after
     * notifyDataSetChanged.
     */
    private SimpleAdapter adapter;
    @Bind(R.id.document_refreshview)
    SwipeRefreshView refreshView;//下拉加载view/上拉加载view
    @Bind(R.id.document_text_tips)
    TextView text_tips;//提示信息
    //Data
    private List<Contract> contracts;
    //是否是第一次加载
    private boolean firstLoad = true;
    //是不是选择了合同状态
    private boolean filterPending = false;
    /**
     * Spinner position of the current filter; loadContracts receives it minus one, so position 0
     * is sent as state -1.
     */
    private int statusFilter = 0;
    /**
     * Page size for load-more and resume; loads from the spinner or the first refresh listener
     * pass 10 directly.
     */
    private int pageSize = 10;
    private int pageIndex = 0;
    /** Counts list requests, so that only the latest one's reply is shown. */
    private int requestSerial = 0;

    /**
     * A state of 3 or more is shifted up by one. For example, position 4 gives 3, which is sent as
     * 4, and positions 1 to 3 are sent as 0 to 2. offset is the number of items already loaded.
     * With no network nothing is requested, and the refresh and loading indicators are stopped.
     */
    private void loadContracts(int state, int limit, int offset) {
        if (state >= 3) {
            state += 1;
        }
        // Taken before the network check, so even an offline attempt makes any older reply stale.
        final int request = ++requestSerial;
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            SignApi.listItems(state, limit, offset, new SignApi.ResultCallback() {
                @Override
                public void onError(int serviceId, int code, String message) {
                    // A reply after the screen has gone, or to a request since replaced, is dropped.
                    if (getActivity() == null || request != requestSerial) {
                        return;
                    }
                    refreshView.setRefreshing(false);
                    refreshView.setLoading(false);
                    ((HomeActivity) getActivity()).showToast(message);
                }

                @Override
                public void onSuccess2(int serviceId, JSONObject obj) {
                    if (getActivity() == null || request != requestSerial) {
                        return;
                    }
                    // optJSONArray gives null when "list" is missing or not an array, which
                    // showContracts treats as an empty result.
                    JSONArray array = obj.optJSONArray("list");
                    showContracts(array);
                    refreshView.setRefreshing(false);
                    refreshView.setLoading(false);
                }
            });
        } else {
            refreshView.setRefreshing(false);
            refreshView.setLoading(false);
        }
    }

    private void showContracts(JSONArray array) {
        // A null array, or an empty one with nothing loaded, shows the no-documents tip; a
        // non-empty page hides the tip and is appended; an empty page after earlier ones marks the
        // end, so loading stops and a no-more toast shows.
        if (array != null && (array.length() >= 1 || contracts.size() != 0)) {
            if (array.length() >= 1 || contracts.size() == 0) {
                text_tips.setVisibility(View.GONE);
            } else {
                refreshView.setLoading(false);
                ((HomeActivity) getActivity()).showToast(getString(R.string.app_tips_noMoreContract));
            }

            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.optJSONObject(i);
                // With filter position 5, each item's state is overwritten with 5 before parsing.
                if (statusFilter == 5) {
                    JsonUtils.putInt(obj, "state", 5);
                }
                Contract contract = Contract.fromJson(obj);
                contracts.add(contract);
            }
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
            text_tips.setVisibility(View.VISIBLE);
            text_tips.setText(R.string.app_tips_noDoc);
        }
    }

    @Override
    public void onLoadMore() {
        refreshView.setRefreshing(false);
        // offset is the count already shown, so with 20 loaded the next request asks for 10 items
        // starting at 20.
        loadContracts(statusFilter - 1, pageSize, contracts.size());
    }

    /**
     * firstLoad makes the next spinner callback keep this value instead of reading its position,
     * and filterPending stops the next onResume from resetting it to 0.
     */
    public void setStatusFilter(int statusFilter) {
        this.statusFilter = statusFilter;
        firstLoad = true;
        filterPending = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contracts = new ArrayList<>();
        adapter = new ContractAdapter(getActivity(), contracts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document, container, false);
        ButterKnife.bind(this, view);
        listView.setAdapter(adapter);
        refreshView.setColorSchemeResources(R.color.appbase, R.color.blue, R.color.signature_color_green, R.color.signature_color_red);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clearing first leaves the list empty while the first page loads.
                contracts.clear();
                adapter.notifyDataSetChanged();
                loadContracts(statusFilter - 1, 10, 0);//刷新时，都是从第一条数据开始刷新的
            }
        });
        refreshView.setOnLoadListener(this);
        // The spinner belongs to the activity, so this lookup needs the activity's view to contain
        // it.
        final Spinner spinner = (Spinner) getActivity().findViewById(R.id.home_toolbar_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.document_status,
                R.layout.toolbar_spinner_item_layout);
        adapter.setDropDownViewResource(R.layout.toolbar_spinner_dropdown_layout);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On the first callback the preset statusFilter wins over the spinner position;
                // later callbacks take the position.
                if (!firstLoad) {
                    statusFilter = position;
                }
                firstLoad = false;
                contracts.clear();
                ContractFragment.this.adapter.notifyDataSetChanged();
                refreshView.setRefreshing(true);
                loadContracts(statusFilter - 1, 10, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // pos is used directly as the contracts index, so the rows and the list must stay in step.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                ((HomeActivity) getActivity()).openContract(contracts.get(pos));
            }

        });
        // Selecting the current filter puts the spinner in line with it before the view is shown.
        spinner.setSelection(statusFilter);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Acts only when shown: with firstLoad the spinner moves to the pending filter, otherwise
        // a nonzero filter is reset to position 0.
        if (!hidden && firstLoad || !hidden && statusFilter != 0) {
            int position = firstLoad ? statusFilter : 0;
            Spinner spinner = (Spinner) getActivity().findViewById(R.id.home_toolbar_spinner);
            spinner.setSelection(position);
        }
        filterPending = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a pending flag has been consumed, the list loads on from its current size, and so
        // does pull-to-refresh instead of clearing. This replaces the listener set in onCreateView for the rest of the
        // view's life.
        if (CloudApplication.getInstance().consumePending()) {
            refreshView.setRefreshing(true);
            refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadContracts(statusFilter - 1, pageSize, contracts.size());
                }
            });
            loadContracts(statusFilter - 1, pageSize, contracts.size());
        }
        // A nonzero filter is reset to 0 on resume unless setStatusFilter ran since filterPending
        // was last cleared; clearing it below means a set filter holds for one resume only.
        if (statusFilter != 0 && !filterPending) {
            statusFilter = 0;
            Spinner spinner = (Spinner) getActivity().findViewById(R.id.home_toolbar_spinner);
            spinner.setSelection(statusFilter);
        }
        filterPending = false;
    }
}
