/*
 * Lets the user place signature, seal, company, time and paging-seal fields on the pages of a
 * contract's documents, one selected signer at a time, and then send the layout. onResume requests
 * the contract detail. onSuccess2 then loads the signers and flattens every document page into one
 * list of global positions. PagesAdapter renders those positions and stores server-supplied fields
 * in the same SparseArray. Taps, moves and double taps on fields come back through the
 * ScrollableImageView callbacks and edit that map. onMenuAction checks that every signer has a
 * required field and that no two fields on a page overlap, then posts the result with
 * SignApi.setSignSet.
 */
package com.zenlevex.cloud.sign.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.model.DocumentInfo;
import com.zenlevex.cloud.sign.model.SignDocument;
import com.zenlevex.cloud.sign.model.SignField;
import com.zenlevex.cloud.sign.model.SignerStatus;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.fragment.ErrorFragment;
import com.zenlevex.cloud.sign.fragment.PagingSealFragment;
import com.zenlevex.cloud.sign.image.PageImageLoader;
import com.zenlevex.cloud.sign.image.ScrollableImageView;
import com.zenlevex.cloud.sign.util.ActivityStack;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.util.JsonUtils;
import com.zenlevex.cloud.sign.util.ResultCodes;
import com.zenlevex.cloud.sign.view.CircleTextView;
import com.zenlevex.cloud.sign.view.ImageRecyclerView;
import com.zenlevex.cloud.sign.view.SignsetPopupWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for placing sign fields on every page of a contract's documents, one signer at a
 * time, and sending the layout. Fields are kept per global page position, which is the same key
 * used by pageIndexes and the adapter.
 */
public class SignSetActivity extends BaseActivity implements SignApi.ResultCallback, PagingSealFragment.Callback,
        ScrollableImageView.ItemListener {

    @Bind(R.id.signset_signerListView)
    ListView signerListView;
    @Bind(R.id.signset_recyclerView)
    ImageRecyclerView recyclerView;
    @Bind(R.id.signset_subtitle)
    TextView subTitleView;

    /**
     * Read from the "conId" intent extra in onCreate, with 0 when the extra is absent.
     */
    private int contractId;
    private List<SignerStatus> signers;
    /**
     * Each entry is {documentId, pageNumber}, and an entry's list position is the global page
     * position used as the key everywhere else. It is null until the first onResume, which is also
     * what stops the detail request from being sent twice.
     */
    private List<int[]> pageIndexes;
    /**
     * Keyed by global page position. It is created in loadPages, so addField and hasPagingSeal
     * rely on the pages being loaded first.
     */
    private SparseArray<List<SignField>> signItemsByPage;
    /**
     * The id and color stamped on every new field; they change on list selection, on pressing a
     * field and when onMenuAction redirects to a signer.
     */
    private int currentSignerId;
    private int currentSignerColor;

    /**
     * Bounds used to clamp field positions. loadPages overwrites them for each document, so they
     * end up holding the last document's size.
     */
    private int pageWidth;
    private int pageHeight;
    /**
     * 0 means the list's bottom edge has not been measured yet; dispatchTouchEvent measures it
     * once and caches it.
     */
    private int signerListBottom = 0;

    /**
     * Holds the crossPage choice from the last paging-seal selection and is passed to every later
     * field created in addField.
     */
    private boolean pagingSealEnabled = false;
    /**
     * Page height scaled to the screen's shorter side. It is computed once, from the first
     * document, and also serves as the row height added under each page title.
     */
    int pageScale = 0;
    SignsetPopupWindow signsetPopupWindow;

    Animation slideAnimation;

    /**
     * Keeps only entries whose signtype is 0. With none, it falls through to a progress fetch.
     * With one, that signer is fixed in the primary color and no picker is shown. With several,
     * the first signer is preselected and the list is slid away.
     */
    private void loadSigners(JSONArray json) {
        int size = json.length();
        signers = new ArrayList<>();
        if (size > 0) {
            // Colors are picked once for the full array size and indexed by raw position, so they
            // are assigned before non-zero signtype entries are dropped.
            List<String> colors = CircleTextView.pickColors(size);
            for (int i = 0; i < size; i++) {
                JSONObject object = json.optJSONObject(i);
                try {
                    object.put("color", Color.parseColor(colors.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int signType = object.optInt("signtype");
                if (signType == 0) {
                    SignerStatus signer = SignerStatus.fromJson(object);
                    signers.add(signer);
                }
            }
            // No signer left to place fields for, so the contract's progress is fetched instead of
            // showing the editor.
            if (signers.isEmpty()) {
                ((CloudApplication) getApplication()).setPending();
                SignApi.fetchProgress(contractId, this);
            } else if (signers.size() == 1) {
                SignerStatus signer = signers.get(0);
                currentSignerId = signer.id;
                currentSignerColor = getResources().getColor(R.color.colorPrimary);
                signer.color = getResources().getColor(R.color.colorPrimary);
                subTitleView.setText(signer.name);
                subTitleView.setCompoundDrawables(null, null, null, null);
            } else {
                SimpleAdapter adapter = new SimpleAdapter(this, signers, R.layout.listitem_consignee,
                        new String[]{"Title", "Name", "Email"}, new int[]{R.id.listitem_consignee_image,
                        R.id.listitem_consignee_name, R.id.listitem_consignee_email});
                signerListView.setAdapter(adapter);
                subTitleView.setText(signers.get(0).name);
                currentSignerId = signers.get(0).id;
                currentSignerColor = signers.get(0).color;

                // The slide distance equals the list height at 60dp per row; for 3 signers the
                // list moves up 180dp over 800 ms and is then set to GONE.
                int height = CommonUtils.dpToPx(this, signers.size() * 60);
                slideAnimation = new TranslateAnimation(0, 0, 0, -height);
                slideAnimation.setInterpolator(new AccelerateInterpolator());
                slideAnimation.setDuration(800);
                slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        signerListView.setVisibility(View.GONE);
                    }
                });
                signerListView.startAnimation(slideAnimation);
            }
        }
    }

    /**
     * Appends one entry per page in document order. For example, a doc with id 7 and 3 pages
     * followed by a doc with id 9 and 2 pages gives positions 0 to 4 as
     * {7,1},{7,2},{7,3},{9,1},{9,2}.
     */
    private void loadPages(JSONArray json) {
        int size = json.length();
        for (int i = 0; i < size; i++) {
            DocumentInfo documentInfo = DocumentInfo.fromJson(json.optJSONObject(i));
            int id = documentInfo.id;
            int totalPages = documentInfo.totalPages;
            pageWidth = documentInfo.width;
            pageHeight = documentInfo.height;
            for (int p = 1; p <= totalPages; p++) {
                pageIndexes.add(new int[]{id, p});
            }
            if (pageScale == 0) {
                // For example, height 1000, width 800 and a shorter screen side of 720 give
                // 1000*720/800 = 900.
                pageScale = (int) ((float) (documentInfo.height * CommonUtils.getMinScreenSide(this)) / documentInfo.width);
            }
        }
        // The adapter receives this very map, so fields it stores from the server and fields
        // edited here share one store.
        signItemsByPage = new SparseArray<>();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new PagesAdapter(pageIndexes, signItemsByPage, pageScale));
    }

    private void toggleSignerList() {
        int visibility = View.GONE;
        if (signerListView.getVisibility() != View.VISIBLE) {
            visibility = View.VISIBLE;
        }
        signerListView.setVisibility(visibility);
    }

    /**
     * The list is always hidden. The selection only changes when the signer differs, and in that
     * case the view scrolls back to the first page.
     */
    @OnItemClick(R.id.signset_signerListView)
    public void onSignerSelected(AdapterView<?> parent, View view, int position, long id) {
        signerListView.setVisibility(View.GONE);
        SignerStatus signer = signers.get(position);
        if (currentSignerId != signer.id) {
            currentSignerId = signer.id;
            CircleTextView thumbView = (CircleTextView) view.findViewById(R.id.listitem_consignee_image);
            // The color comes from the row's thumbnail view rather than from the signer, so the
            // row view passed in must not be null.
            currentSignerColor = thumbView.getThisColor();
            subTitleView.setText(signer.name);
            recyclerView.smoothScrollToPosition(0);
            recyclerView.invalidate();
        }
    }

    @OnClick(R.id.signset_toolbar_layout)
    public void showSignerList(View view) {
        // With one or no signer the list holds nothing to choose from, so the toolbar tap does
        // nothing.
        if (signers != null && signers.size() > 1) {
            toggleSignerList();
        }
    }

    /**
     * Makes the owner of the pressed field the current signer, so that later fields use that
     * signer's name and color.
     */
    @Override
    public void onItemPressed(int viewIndex, int itemIndex) {
        List<SignField> signFields = signItemsByPage.get(viewIndex, null);
        SignField signField = signFields.get(itemIndex);
        for (SignerStatus signer : signers) {
            if (signField.userId == signer.id) {
                int position = signers.indexOf(signer);
                subTitleView.setText(signers.get(position).name);
                currentSignerId = signer.id;
                currentSignerColor = signer.color;
            }
        }
    }

    /**
     * Clamps the dragged field inside pageWidth by pageHeight. For example, with pageWidth 600 and
     * a field 100 wide, dx 550 leaves only 50 pixels, so left becomes 500. With pageHeight 800 and
     * a field 50 high, dy 780 gives top 750.
     */
    @Override
    public void onItemMoved(int viewIndex, int itemIndex, float dx, float dy) {
        List<SignField> list = signItemsByPage.get(viewIndex, null);
        SignField signField = list.get(itemIndex);
        if (pageWidth - dx < signField.width) {
            signField.left = pageWidth - signField.width;
            if (dy < 0) {
                signField.top = 0;
            } else if (dy > pageHeight - signField.height) {
                signField.top = pageHeight - signField.height;
            } else {
                signField.top = dy;
            }
        } else if (dx < 0) {
            signField.left = 0;
            if (dy < 0) {
                signField.top = 0;
            } else if (dy > pageHeight - signField.height) {
                signField.top = pageHeight - signField.height;
            } else {
                signField.top = dy;
            }
        } else if (dy < 0){
            signField.left = dx;
            signField.top = 0;
        } else if (pageHeight - dy < signField.height) {
            signField.left = dx;
            signField.top = pageHeight - signField.height;
        } else {
            signField.left = dx;
            signField.top = dy;
        }
        // Paging seals of the same signer move vertically together
        if (signField.fieldType == 5) {
            for (int k = 0; k < list.size(); k++) {
                SignField f = list.get(k);
                if (f.userId == signField.userId && f.fieldType == 5) {
                    if (f.top != signField.top) {
                        f.top = signField.top;
                    }
                }
            }
        }
        signItemsByPage.put(viewIndex, list);
    }

    /**
     * Double-tapping a paging seal removes every paging seal of that signer from every page. For
     * other types only the tapped field goes, and an index out of range is ignored.
     */
    @Override
    public void onItemDoubleTapped(int viewIndex, int itemIndex, int fieldType) {
        List<SignField> list = signItemsByPage.get(viewIndex, null);
        if (fieldType == 5) {
            SignField signField = list.get(itemIndex);
            for (int k = 0; k < signItemsByPage.size(); k++) {
                List<SignField> fields = signItemsByPage.valueAt(k);
                if (fields == null) {
                    continue;
                }
                Iterator<SignField> it = fields.iterator();
                while (it.hasNext()) {
                    SignField field = it.next();
                    if (field.fieldType == 5 && field.userId == signField.userId) {
                        it.remove();
                    }
                }
            }
        } else {
            if (list == null || list.size() <= itemIndex) {
                return;
            }
            list.remove(itemIndex);
        }
    }

    @Override
    public void onError(int requestCode, int errorCode, String errorInfo) {
        dismissProgress();
        // Detail failures show the server's message; failures of any other request show a generic
        // creation-failed text.
        if (requestCode == ResultCodes.REQUEST_DETAIL) {
            showToast(errorInfo);
        } else {
            showToast(getString(R.string.app_tips_create_failed));
        }
    }

    /**
     * Dispatches on the request: detail loads signers and then pages, setting the sign layout
     * moves on to a progress fetch, and any other code shows success and closes.
     */
    @Override
    public void onSuccess2(int requestCode, JSONObject extraData) {
        dismissProgress();
        if (requestCode == ResultCodes.REQUEST_DETAIL) {
            JSONArray signerArray = JsonUtils.getJsonArray(extraData, "addresseelist");
            // Signers must load before pages, since loadSigners sets the current signer that new
            // fields use.
            if (signerArray != null) {
                loadSigners(signerArray);
                JSONArray docArray = JsonUtils.getJsonArray(extraData, "doclist");
                if (docArray != null) {
                    loadPages(docArray);
                } else {
                    showToast(getString(R.string.app_tips_create_docListEmpty));
                    // Without documents nothing can be edited, so every activity on the stack is
                    // closed after 500 ms, which leaves time for the toast to show.
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityStack.finishAll();
                            finish();
                        }
                    }, 500);
                }
            } else {
                showToast(getString(R.string.app_tips_dataExceptionGetRecipientFailed));
            }
        } else if (requestCode == ResultCodes.REQUEST_SET_SIGN_SET) {
            ((CloudApplication) getApplication()).setPending();
            showBlockingProgress(getString(R.string.loading));
            // This uses the intent extra directly; it falls back to 0 when the extra is missing,
            // as contractId does.
            SignApi.fetchProgress(getIntent().getIntExtra("conId", 0), this);
            ActivityStack.finishAll();
        } else {
            showToast(getString(R.string.app_tips_create_succeed));
            finish();
        }
    }

    /**
     * Maps the popup menu choice to a field type: sign 1, seal 2, time 3, company 4. The paging
     * seal (type 5) is never added here; it opens PagingSealFragment, whose choice arrives in
     * onPagingSelected.
     */
    public void addField(ScrollableImageView pageView, int menuItemId, int dx, int dy) {
        int fieldType = 0;
        switch (menuItemId) {
            case R.id.signset_dialog_addSeal:
                fieldType = 2; break;
            case R.id.signset_dialog_addSign:
                fieldType = 1; break;
            case R.id.signset_dialog_addCompany:
                fieldType = 4; break;
            case R.id.signset_dialog_addTime:
                fieldType = 3; break;
            case R.id.signset_dialog_addPagingSeal:
                // Only one paging seal per signer is allowed; hasPagingSeal checks just the
                // current signer.
                if (hasPagingSeal()) {
                    ErrorFragment.newInstance(getString(R.string.app_ui_dialog_title_pagingSealSet),
                            getString(R.string.app_tips_pagingseal_exist)).show(getSupportFragmentManager(), "errorFragment");
                    return;
                }
                // A paging seal spans pages, so it is refused when the whole contract has a single
                // page.
                if (pageIndexes.size() == 1) {
                    ErrorFragment.newInstance(getString(R.string.app_ui_dialog_title_pagingSealSet),
                            getString(R.string.app_dialog_tips_atLeastTwoPageToSetPagingseal))
                            .show(getSupportFragmentManager(), "errorFragment");
                } else {
                    PagingSealFragment fragment = PagingSealFragment.newInstance(pageIndexes.size());
                    fragment.setSealTarget(pageView, dy);
                    fragment.show(getSupportFragmentManager(), "pagingSealFragment");
                }
                return;
        }
        if (fieldType != 0) {
            int viewIndex = pageView.getViewIndex();
            // The default list is a fresh one for a page with no fields yet; it is stored back
            // below so the map holds it.
            List<SignField> fields = signItemsByPage.get(viewIndex, new ArrayList<SignField>());
            SignField signField = new SignField(currentSignerId, fieldType, dx, dy, pagingSealEnabled);
            signField.extraValue = currentSignerColor;
            int[] size = SignField.getDefaultSize(fieldType);
            signField.width = size[0];
            signField.height = size[1];
            // 需要调整位置
            if (pageWidth - dx < signField.width) {
                signField.left = pageWidth - signField.width;
            }
            if (pageHeight - dy < signField.height) {
                signField.top = pageHeight - signField.height;
            }
            fields.add(signField);
            signItemsByPage.put(viewIndex, fields);
            pageView.setItems(fields);
        }
    }

    /**
     * Builds one right-edge seal and, for a cross-page selection, also a left-edge seal. The same
     * two objects are added to every page from startPage to endPage, which are 1-based and
     * inclusive. For example, startPage 2 and endPage 4 fill positions 1, 2 and 3. Because the
     * instances are shared, moving a seal on one page moves it on all of them.
     */
    @Override
    public void onPagingSelected(ScrollableImageView pageView, int startPage, int endPage, int dy, boolean crossPage) {
        pagingSealEnabled = crossPage;

        int[] size = SignField.getDefaultSize(5);
        // Right-aligned: the x position leaves room for the default width of type 5 within the
        // page image.
        int dx = pageView.imageWidth - size[0];
        SignField signField = new SignField(currentSignerId, 5, dx, dy, crossPage);
        signField.extraValue = currentSignerColor;
        signField.width = 50;
        signField.height = 150;
        if (pageHeight - dy < signField.height) {
            signField.top = pageHeight - signField.height;
        }

        SignField lf = new SignField(currentSignerId, 5, 0, dy, crossPage);
        lf.extraValue = currentSignerColor;
        lf.width = 50;
        lf.height = 150;
        if (pageHeight - dy < lf.height) {
            lf.top = pageHeight - lf.height;
        }
        for (int p = startPage - 1; p < endPage; p++) {
            List<SignField> fields = signItemsByPage.get(p, new ArrayList<SignField>());
            fields.add(signField);
            if (crossPage) {
                fields.add(lf);
            }
            signItemsByPage.put(p, fields);
        }
        int viewIndex = pageView.getViewIndex();
        pageView.setItems(signItemsByPage.get(viewIndex));
        // Every page in the range changed, not only the one tapped, so all rows are rebound.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onBlankTapped(ScrollableImageView pageView, int[] location) {
        if (signsetPopupWindow == null) {
            signsetPopupWindow = new SignsetPopupWindow(this);
        }
        signsetPopupWindow.showAt(pageView, location);
    }

    /**
     * While the signer list is open, a touch below its bottom edge closes the list and is
     * consumed, so it does not also reach the pages.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (signerListView.getVisibility() == View.VISIBLE){
            if (signerListBottom == 0) {
                int[] location = new int[2];
                signerListView.getLocationOnScreen(location);
                int height = signerListView.getHeight();
                signerListBottom = location[1] + height;
            }
            if(ev.getRawY() > signerListBottom) {
                signerListView.setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sends the layout only when every signer has at least one field, and also a sign, seal or
     * paging seal. The first signer missing either is named in a toast and selected. No two fields
     * on a page may overlap.
     */
    @Override
    protected void onMenuAction() {
        if (signItemsByPage == null || signItemsByPage.size() == 0) {
            showToast(getString(R.string.app_tips_pleaseSetSignSet));
            return;
        }

        List<Integer> ids = new ArrayList<>();
        // ids keeps signers with no field at all; pendingIds keeps signers lacking a field of type
        // 1, 2 or 5. Both start with every signer and lose ids as fields are found.
        List<Integer> pendingIds = new ArrayList<>();
        if (signers != null && signers.size() > 0) {
            for (SignerStatus signer : signers) {
                ids.add(signer.id);
                pendingIds.add(signer.id);
            }
        }

        JSONArray docArray = new JSONArray();
        for (int i = 0; i < signItemsByPage.size(); i++) {
            List<SignField> list = signItemsByPage.valueAt(i);
            if (list == null || list.size() == 0) {
                continue;
            }
            int size = list.size();
            SignField[] fieldsArray = new SignField[size];
            for (int j = 0; j < size; j++) {
                SignField field = list.get(j);
                fieldsArray[j] = field;
            }
            // The map key is a global position, and it is turned back into the document id and
            // page number the server expects.
            int[] pageIndex = pageIndexes.get(signItemsByPage.keyAt(i));
            SignDocument doc = new SignDocument(pageIndex[0], pageIndex[1], fieldsArray);
            docArray.put(doc.toJson());
            for (SignField field : fieldsArray) {
                if (ids.size() > 0 && ids.contains(field.userId)) {
                    ids.remove(Integer.valueOf(field.userId));
                }

                if (pendingIds.size() > 0 && (field.fieldType == 1 || field.fieldType == 2 || field.fieldType == 5)) {
                    pendingIds.remove(Integer.valueOf(field.userId));
                }
            }
        }

        if (docArray.length() == 0) {
            showToast(getString(R.string.app_tips_pleaseSetSignSet));
            return;
        }

        if (ids.size() > 0) {
            int id = ids.get(0);
            for (SignerStatus signer : signers) {
                if (id == signer.id) {
                    showToast(String.format(getString(R.string.app_tips_setSignSetFor), signer.name));
                    int position = signers.indexOf(signer);
                    // The row view is looked up by the signer's position among the list's children
                    // and is used to read that signer's color.
                    onSignerSelected(signerListView, signerListView.getChildAt(position), position, 0);
                    return;
                }
            }
        }

        if (pendingIds.size() > 0) {
            int id = pendingIds.get(0);
            for (SignerStatus signer : signers) {
                if (id == signer.id) {
                    showToast(String.format(getString(R.string.app_tips_setSignsetForAtLeast), signer.name));
                    int position = signers.indexOf(signer);
                    onSignerSelected(signerListView, signerListView.getChildAt(position), position, 0);
                    return;
                }
            }
        }

        // Fields on the same page must not overlap
        for (int i = 0; i < pageIndexes.size(); i++) {
            List<SignField> signFields = signItemsByPage.get(i);
            List<SignField> list = new ArrayList<>();
            if (signFields != null) {
                for (SignField signField : signFields) {
                    for (SignField s : list) {
                        // Rectangles count as overlapping unless one lies strictly to a side of
                        // the other. Fields whose edges only touch, such as left 0 width 100 and
                        // left 100, are rejected.
                        if (signField.left + signField.width < s.left || signField.left > s.left + s.width ||
                                signField.top + signField.height < s.top || signField.top > s.top + s.height) {
                            ;
                        } else {
                            showToast(getString(R.string.app_tips_signsetNoSuperposition));
                            return;
                        }
                    }
                    list.add(signField);
                }
            }
        }

        showProgress(waitingText);
        SignApi.setSignSet(contractId, docArray, this);
    }

    /**
     * Holds one page row: a page image with its fields and a title.
     */
    class PageViewHolder extends RecyclerView.ViewHolder {

        ScrollableImageView pageView;
        TextView titleView;

        private PageViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            pageView = (ScrollableImageView) itemView.findViewById(R.id.listitem_pageview_image);
            titleView = (TextView) itemView.findViewById(R.id.listitem_pageview_title);
        }

        /**
         * Titles are 1-based. A null bitmap means the page is still loading, so the view is
         * cleared and shows a spinner until onPageLoaded binds it again.
         */
        private void bind(int position, Bitmap bitmap, ImageRecyclerView recyclerView, List<SignField> signFields) {
            titleView.setText(String.format(getString(R.string.app_tips_numberPage), position + 1));
            if (bitmap != null) {
                pageView.setPageImage(position, bitmap, signFields);
                pageView.showPage();
                pageView.setImageViewChangedListener(recyclerView);
            } else {
                pageView.setPageImage(-1, null, null);
                pageView.showLoading();
            }
        }
    }

    public boolean hasPagingSeal() {
        int size = signItemsByPage.size();
        for (int i = 0; i < size; i++) {
            List<SignField> signFields = signItemsByPage.valueAt(i);
            if (signFields != null && signFields.size() > 0) {
                Iterator<SignField> it = signFields.iterator();
                while (it.hasNext()) {
                    SignField signField = it.next();
                    if (currentSignerId == signField.userId && signField.fieldType == 5) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rows are global page positions. The page image comes from PageImageLoader, either right away
     * or later through onPageLoaded. updateTime starts at 0 and is taken from the cache after the
     * first loaded bitmap, then passed to later loads.
     */
    class PagesAdapter extends RecyclerView.Adapter implements PageImageLoader.PageLoadCallback {

        private List<int[]> indexes;
        private SparseArray<List<SignField>> itemsByPage;
        ImageRecyclerView recyclerView;
        private int pageSpacing;
        /**
         * Stays 0 until a loaded page's cached entry gives its "updatetime" value.
         */
        private int updateTime = 0;

        private PagesAdapter(List<int[]> indexes, SparseArray<List<SignField>> itemsByPage, int pageSpacing) {
            this.indexes = indexes;
            this.itemsByPage = itemsByPage;
            this.pageSpacing = pageSpacing;
        }

        @Override
        public int getItemCount() {
            return indexes.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            int[] docIndex = indexes.get(position);
            List<SignField> signFields = itemsByPage.get(position, null);
            // The returned bitmap is used when it is not null; otherwise the loader reports back
            // through onPageLoaded with this position.
            Bitmap bitmap = PageImageLoader.loadPage(docIndex[0], docIndex[1], 0, updateTime, position, this);
            ((PageViewHolder) vh).bind(position, bitmap, recyclerView, signFields);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView view) {
            this.recyclerView = (ImageRecyclerView) view;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_pageview, parent, false);
            int height = CommonUtils.dpToPx(parent.getContext(), 36);
            // Row height is the 36dp title plus the page height, e.g. 72px at density 2 plus 1440
            // gives 1512.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height + pageSpacing));
            return new PageViewHolder(itemView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView view) {
            this.recyclerView = null;
        }

        /**
         * Finds the row on screen by its offset from the first visible position. For example, with
         * first visible 4 and pageIndex 6, child 2 is used. Rows that are off screen are skipped,
         * and a null child is also skipped.
         */
        @Override
        public void onPageLoaded(Bitmap bitmap, int pageIndex, JSONArray signFields, int updateTime) {
            int firstPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int position = pageIndex - firstPosition;
            int visibleItemCount = recyclerView.getChildCount();
            if (pageIndex >= firstPosition && pageIndex <= firstPosition + visibleItemCount) {
                View view = recyclerView.getChildAt(position);
                if (view != null) {
                    PageViewHolder holder = (PageViewHolder) recyclerView.getChildViewHolder(view);
                    List<SignField> fields = new ArrayList<>();
                    if (signFields != null && signFields.length() > 0) {
                        fields = CommonUtils.parseFields(signFields, signers);
                        itemsByPage.put(pageIndex, fields);
                        // itemsByPage and signItemsByPage are the same map here, so both puts
                        // store to one place.
                        signItemsByPage.put(pageIndex, fields);
                    }
                    holder.bind(pageIndex, bitmap, recyclerView, itemsByPage.get(pageIndex, null));
                }
                if (this.updateTime == 0 && bitmap != null) {
                    int[] docIndex = indexes.get(pageIndex);
                    // The cache key joins the document id and page number with a hyphen.
                    JSONObject item = AppCache.getJsonObject(docIndex[0] + "-" + docIndex[1]);
                    if (item != null) {
                        this.updateTime = item.optInt("updatetime");
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initPage(savedInstanceState, R.layout.activity_signset, getString(R.string.app_ui_title_setSignSet));
        setMenuItem(getString(R.string.app_ui_menu_send));
        ButterKnife.bind(this);
        // Loading the contract is deferred to onResume, which needs this id.
        contractId = getIntent().getIntExtra("conId", 0);
        ((CloudApplication) getApplication()).setPending();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView.clearViews();
        if (signsetPopupWindow != null && signsetPopupWindow.isShowing()) {
            signsetPopupWindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pageIndexes is created before the request so that loadPages can append to it when the
        // detail arrives.
        if (pageIndexes == null) {
            pageIndexes = new ArrayList<>();
            showProgress(waitingText);
            SignApi.getDetail(contractId, this);
        }
    }
}
