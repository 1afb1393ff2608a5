/*
 * Home screen showing a list of contracts and two counts, plus buttons for editing the user's
 * signature and seals. loadData first shows the cached contract list. When the network is
 * available, it then fetches fresh data through SignApi, caches it, and updates the counts and the
 * list. It runs when the view is created, on pull-to-refresh, and on resume when the application
 * reports a pending change. Image editing goes from the photo chooser to the crop screen to
 * upload: onActivityResult turns request codes 2 and 3 into crop requests 5 and 6, and saveBitmap
 * uploads the scaled result and updates the cache and the activity.
 */
package com.zenlevex.cloud.sign.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.activity.HomeActivity;
import com.zenlevex.cloud.sign.activity.SignatureActivity;
import com.zenlevex.cloud.sign.adapter.ContractAdapter;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.model.Contract;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.util.PhotoUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    @Bind(R.id.home_refreshView) SwipeRefreshLayout refreshView;
    @Bind(R.id.home_scrollView) ScrollView scrollView;
    @Bind(R.id.home_text_needsign) TextView needSignText;
    @Bind(R.id.home_text_waitforother) TextView waitOtherText;
    @Bind(R.id.home_text_tips) TextView tipsText;
    @Bind(R.id.home_btn_editsign) Button editSignButton;
    @Bind(R.id.home_btn_editseal) Button editSealButton;
    @Bind(android.R.id.list) ListView listView;
    @Bind(R.id.home_progress_needsign) ProgressBar needsignProgress;
    @Bind(R.id.home_progress_waitforother) ProgressBar waitProgress;

    /**
     * Set in onCreate by casting the host, so the fragment must be attached to a HomeActivity or
     * that cast throws.
     */
    private HomeActivity activity;
    /**
     * The adapter is given this same list in onCreate, so showContracts refills it in place rather
     * than replacing it.
     */
    private List<Contract> contracts;
    private ContractAdapter adapter;
    /**
     * Both counts change only in a successful fetch; the show handlers treat zero as nothing to
     * open.
     */
    private int needSignCount = 0;
    private int waitOtherCount = 0;

    /**
     * type 1 stores a signature and any other value stores a seal; a null bitmap does nothing. The
     * progress indicator stays up until cleanup runs.
     */
    private void saveBitmap(final int type, final Bitmap bitmap) {
        if (bitmap != null) {
            activity.showProgress(getString(R.string.pleaseWait));
            SignApi.uploadImage(type, bitmap, new SignApi.ResultCallback() {
                // Both onError and onSuccess2 call this, so the progress is dismissed and temp.png
                // in the external cache is deleted whichever way the upload ends.
                public void cleanup() {
                    activity.dismissProgress();
                    File file = new File(activity.getExternalCacheDir() + "/temp.png");
                    if (file.exists()) {
                        file.delete();
                    }
                }

                @Override
                public void onError(int serviceId, int code, String reason) {
                    activity.showToast(reason);
                    cleanup();
                }

                @Override
                public void onSuccess2(int serviceId, JSONObject json) {
                    activity.showToast(getString(R.string.app_tips_saveSucceed));
                    // The cache and the activity change only after a successful upload. A
                    // signature replaces the cached signImg, while a seal is added to the new-seal
                    // list; the other image argument is passed as null.
                    if (type == 1) {
                        AppCache.saveBitmap("signImg", bitmap);
                        activity.updateAccountImages(bitmap, null);
                    } else {
                        AppCache.addNewSeal(bitmap);
                        activity.updateAccountImages(null, bitmap);
                    }
                    cleanup();
                }
            });
        }
    }

    /**
     * Rebuilds contracts from the JSON array, skipping entries for which Contract.fromJson returns
     * null, then sets the list view's height from the array size before notifying the adapter.
     */
    private void showContracts(JSONArray list) {
        contracts.clear();

        int length = list.length();
        for (int i = 0; i < length; i++) {
            Contract contract = Contract.fromJson(list.optJSONObject(i));
            if (contract != null) {
                contracts.add(contract);
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height comes from the array length; for example, 3 entries give dpToPx(activity,
        // 183), that is 3 × 61 dp.
        params.height = CommonUtils.dpToPx(activity, length * 61);   // 61dp per row
        adapter.notifyDataSetChanged();
    }

    /**
     * Both progress bars appear while loading, and cached data is drawn first so the list is
     * filled before any network reply, or without one.
     */
    private void loadData() {
        needsignProgress.setVisibility(View.VISIBLE);
        waitProgress.setVisibility(View.VISIBLE);

        JSONArray list = AppCache.getContractList();
        if (list != null) {
            showContracts(list);
        }

        if (CommonUtils.isNetworkAvailable(activity)) {
            SignApi.listItems(-1, 5, 0, new SignApi.ResultCallback() {
                // Both callbacks share this reset, so the refresh spinner and the progress bars
                // stop whatever the outcome, and the scroll view returns to the top.
                private void resetViews() {
                    refreshView.setRefreshing(false);
                    needsignProgress.setVisibility(View.GONE);
                    waitProgress.setVisibility(View.GONE);
                    scrollView.scrollTo(0, 0);
                }

                @Override
                public void onError(int serviceId, int code, String reason) {
                    activity.showToast(reason);
                    resetViews();
                }

                @Override
                public void onSuccess2(int serviceId, JSONObject json) {
                    JSONArray list = json.optJSONArray("list");
                    // The fresh list is cached before it is shown, so a later offline load
                    // displays it.
                    AppCache.saveContractList(list);

                    // optInt gives 0 for a missing total, which the show handlers then treat as
                    // nothing to open.
                    needSignCount = json.optInt("workingtotal");
                    waitOtherCount = json.optInt("waitingtotal");
                    AppCache.saveSignCounts(needSignCount, waitOtherCount);
                    needSignText.setText(String.valueOf(needSignCount));
                    waitOtherText.setText(String.valueOf(waitOtherCount));

                    showContracts(list);
                    resetViews();
                }
            });
        } else {
            // Offline, the spinner and progress bars stop as in resetViews, but the scroll
            // position is kept and a long offline message is shown instead.
            refreshView.setRefreshing(false);
            needsignProgress.setVisibility(View.GONE);
            waitProgress.setVisibility(View.GONE);
            Toast.makeText(activity, R.string.app_tips_offine_data, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Refuses a new seal once the stored seals, the newly added seals, or both together reach 5.
     * Each list is also checked alone, so a null list does not bypass the limit. For example, 3
     * stored and 2 new show the limit toast, while 3 and 1 open the chooser with request code 3.
     */
    @OnClick(R.id.home_btn_editseal)
    public void editSeal() {
        List<Bitmap> seals = AppCache.getSeals();
        List<Bitmap> newSeals = AppCache.getNewAddSeals();
        if ((seals != null && seals.size() >= 5)
                || (newSeals != null && newSeals.size() >= 5)
                || (seals != null && newSeals != null
                                && seals.size() + newSeals.size() >= 5)) {
            activity.showToast(getString(R.string.app_tips_sealcountsUpToFive));
        } else {
            PhotoUtils.startPhotoChooser(this, null, 3);
        }
    }

    /**
     * The chooser gets a SignatureActivity intent and request code 2; onActivityResult later
     * checks the result data for an isHandPaint extra.
     */
    @OnClick(R.id.home_btn_editsign)
    public void editSignature() {
        Intent intent = new Intent(activity, SignatureActivity.class);
        PhotoUtils.startPhotoChooser(this, intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel, whatever the request code, only deletes the temporary photo.
        if (resultCode == Activity.RESULT_CANCELED) {
            PhotoUtils.deleteTempPhoto(activity);
        } else {
            switch(requestCode) {
                // 2: signature chosen, 3: seal chosen
                case 2:
                case 3:
                    // When the source Uri is null, no crop is started. Every crop writes to the
                    // same file, named cropped, in the cache directory.
                    Uri sourceUri = PhotoUtils.getImageUri(activity, data);
                    Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));

                    if (sourceUri != null) {
                        // A hand-painted signature and every seal are cropped with withAspect(0,
                        // 0), while other signature images use the crop library's default aspect.
                        if (2 == requestCode) {
                            if (data != null && data.getBooleanExtra("isHandPaint", false)) {
                                Crop.of(sourceUri, destination).withAspect(0, 0)
                                        .start(getActivity(), this, 5);
                            } else {
                                Crop.of(sourceUri, destination)
                                        .start(getActivity(), this, 5);
                            }
                        } else {
                            Crop.of(sourceUri, destination).withAspect(0, 0)
                                    .start(getActivity(), this, 6);
                        }
                    }
                    break;
                // 5: signature cropped, 6: seal cropped
                case 5:
                case 6:
                    // Request 5 is scaled to 360×240 and saved as type 1; request 6 is scaled to
                    // 200×200 and saved as type 2. A null bitmap saves nothing.
                    Bitmap bitmap = PhotoUtils.getBitmapFromResult(getActivity(), resultCode, data);
                    if (bitmap != null) {
                        if (5 == requestCode) {
                            saveBitmap(1, PhotoUtils.scaleBitmap(bitmap, 360, 240));
                        } else {
                            saveBitmap(2, PhotoUtils.scaleBitmap(bitmap, 200, 200));
                        }
                    }
                    break;
                default:
                    // Request codes not handled here are passed to the superclass.
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before onCreateView, which uses activity and adapter through loadData
        // and setListAdapter.
        activity = (HomeActivity) getActivity();
        contracts = new ArrayList<>();

        adapter = new ContractAdapter(getActivity(), contracts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);

        // tipsText is shown in place of the list whenever the adapter is empty.
        listView.setEmptyView(tipsText);
        listView.setVerticalScrollBarEnabled(false);
        setListAdapter(adapter);

        refreshView.setOnRefreshListener(this);
        refreshView.setColorSchemeResources(R.color.appbase, R.color.blue,
                R.color.signature_color_green, R.color.signature_color_red);
        // loadData runs after binding because it touches the bound views, and it runs again each
        // time the view is recreated.
        loadData();
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes the contracts list that the adapter displays.
        activity.openContract(contracts.get(position));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload on resume happens only when the application's consumePending returns true;
        // otherwise the list keeps its last data.
        if (CloudApplication.getInstance().consumePending()) {
            loadData();
        }
    }

    @OnClick(R.id.home_view_needsign)
    public void showDocumentNeedsign(View v) {
        // The count stays 0 until a fetch succeeds, so offline this shows the toast; otherwise it
        // asks the activity to show list 2.
        if (needSignCount == 0) {
            activity.showToast(getString(R.string.app_tips_currentlyNoNeedToSign));
        } else {
            activity.showContracts(2);
        }
    }

    @OnClick(R.id.home_view_waitothers)
    public void showDocumentWaittings(View v) {
        // As with showDocumentNeedsign, but using waitOtherCount and list 3.
        if (waitOtherCount == 0) {
            activity.showToast(getString(R.string.app_tips_noWaitOther));
        } else {
            activity.showContracts(3);
        }
    }
}
