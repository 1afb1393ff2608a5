/*
 * Shows every page of a contract's documents in a scrolling list and collects the signature image,
 * seal image, paging-seal image and company name needed for the fields assigned to the current
 * signer. onCreate turns the intent's contract info into one list row per page, then initPages
 * queries each document. The type 28 reply in onSuccess2 records which field kinds each page needs
 * and, once a paging seal has been chosen, cuts that image into per-page or two-part slices.
 * Dialogs and the photo picker hand values back through the listener callbacks, and each callback
 * calls refreshPages so the visible pages redraw. The menu action checks that every required field
 * has a value and fetches the record; a type 43 reply then either starts the upload or shows
 * AuthFragment first, and finish reports an outcome code to the caller.
 */
package com.zenlevex.cloud.sign.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.fragment.AuthFragment;
import com.zenlevex.cloud.sign.fragment.SealsChooserDialog;
import com.zenlevex.cloud.sign.fragment.SignFragment;
import com.zenlevex.cloud.sign.image.PageImageLoader;
import com.zenlevex.cloud.sign.image.SignImageView;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.util.GzipUtils;
import com.zenlevex.cloud.sign.util.PhotoUtils;
import com.zenlevex.cloud.sign.view.ImageRecyclerView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignActivity extends BaseActivity implements SignApi.ResultCallback, AuthFragment.AuthCallback,
        SealsChooserDialog.OnSealSelectListener, SignFragment.SignSelectListener, SignImageView.FieldClickListener {
    private static final String TAG = SignActivity.class.getSimpleName();
    /**
     * Filled by the generated ViewBinder when ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.sign_recyclerView)
    ImageRecyclerView recyclerView;
    /**
     * Static so other classes can read it: slot 0 holds the list index where a folio paging seal
     * starts and slot 1 holds the folio page count, both set in the type 28 handler.
     */
    public static int[] pagingSealPosition = new int[2];
    /**
     * Document ids that received a folio paging-seal split; the list is recreated in onCreate and
     * emptied in finish.
     */
    public static List<Integer> signedContractIds;
    /**
     * resultCode is what finish passes to setResult: 4 until an outcome is known, 1 after a
     * successful upload, 2 after error 1002 and 3 after other upload errors.
     */
    private int resultCode = 4, contractId, signerId;
    private Bitmap signImage, sealImage, pagingSealImage;
    private String signDate, companyName;
    private int[] pageIds;
    /**
     * Set when a different paging-seal image replaces an earlier one, so the next document reply
     * splits again even where slices already exist.
     */
    private boolean needReload = false;
    /**
     * Field kinds the signer must fill, by index: 0 sign, 1 seal, 2 paging seal, 3 company;
     * entries are set while sign sets are parsed and are never cleared.
     */
    private boolean[] signTypeRequired = new boolean[]{false, false, false, false};
    /**
     * One entry per displayed page: {document id, 1-based page number, update time}; the update
     * time starts at 0 and is filled in from the document query.
     */
    private List<int[]> pageList;
    /**
     * Keyed by pageList index; each value holds one code per field of that page, in the order of
     * the server's signset array: 1 sign, 2 seal, 4 company, 5 paging seal, 0 for fields of other
     * signers or other kinds.
     */
    private SparseArray<int[]> pageSignSets;
    /**
     * Paging-seal slice per pageList index; only the non-folio split fills it.
     */
    private SparseArray<Bitmap> pageSealBitmaps;
    private List<Bitmap> sealBitmaps = new ArrayList<>();
    /**
     * The two folio halves of the paging seal, read through getPagingSealBitmap.
     */
    private List<Bitmap> pagingSealBitmaps = new ArrayList<>();

    private boolean isFolio = false;
    /**
     * folioStartIndex and folioPageCount repeat what pagingSealPosition publishes; the
     * pagingSealPageCount field keeps the slice count of the non-folio split.
     */
    private int folioStartIndex = -1, folioPageCount = 0, pagingSealPageCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initPage(savedInstanceState, R.layout.activity_sign, getString(R.string.app_ui_title_signContract));
        setMenuItem(getString(R.string.app_ui_menu_next));
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // contractInfo is laid out as [contract id, document count, then a document id and page
        // count per document]. For {7, 2, 100, 3, 101, 2} the loop yields pages (100,1), (100,2),
        // (100,3), (101,1), (101,2) and pageIds {100, 101}.
        int[] contractInfo = intent.getIntArrayExtra("contractInfo");
        // A signer id of 0 makes every field on the pages count as this user's in the type 28
        // handler.
        signerId = intent.getIntExtra("signerId", 0);
        contractId = contractInfo[0];

        pageIds = new int[contractInfo[1]];
        pageList = new ArrayList<>();
        int pageId, pageNum;
        for (int i = 0; i < contractInfo[1]; i++) {
            pageId = contractInfo[i * 2 + 2];
            pageNum = contractInfo[i * 2 + 3];
            // A document's pages are added consecutively; the type 28 handler relies on this when
            // it steps the row index forward.
            for (int j = 1; j <= pageNum; j++)
                pageList.add(new int[]{pageId, j, 0});
            pageIds[i] = pageId;
        }
        int pageWidth = intent.getIntExtra("pageWidth", 1);
        int pageMaxHeight = intent.getIntExtra("pageHeight", 1);
        // Row height is the page height times the shortest screen side over the page width, which
        // keeps the page's aspect ratio at that width; 842 high and 595 wide on a 1080 px side
        // gives 842*1080/595 = 1528 px.
        pageMaxHeight *= CommonUtils.getMinScreenSide(this);
        int pageHeight = (int) ((float) pageMaxHeight / pageWidth);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only PageAdapter.onPageLoaded fills this map; it is separate from the int-code
        // pageSignSets field.
        SparseArray<JSONArray> signSets = new SparseArray<>();
        recyclerView.setAdapter(new PageAdapter(pageList, signSets, pageHeight));

        String dateFormat = AppCache.getCachedString("dateformat");
        // The sign date is fixed once per activity, using the cached format, or yyyy-MM-dd when
        // none is cached.
        signDate = DateFormat.format(TextUtils.isEmpty(dateFormat) ? "yyyy-MM-dd" : dateFormat, new Date()).toString();
        companyName = AppCache.getUserInfo().optString("company");
        signedContractIds = new ArrayList<>();

        initPages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (signImage != null && !signImage.isRecycled()) {
            signImage.recycle();
        }
        if (sealImage != null && !sealImage.isRecycled()) {
            sealImage.recycle();
        }
    }

    /**
     * Resets the per-page field codes and slices, then sends one query per document, showing
     * progress for each; the replies are handled as type 28 in onSuccess2.
     */
    private void initPages() {
        pageSignSets = new SparseArray<>();
        pageSealBitmaps = new SparseArray<>();
        for (int pageId : pageIds) {
            showProgress(waitingText);
            SignApi.queryDocument(pageId, this);
        }
    }

    /**
     * Invalidates only the page image views currently attached to the list so they redraw with the
     * latest field values; nothing is reloaded.
     */
    private void refreshPages() {
        int count = recyclerView.getChildCount();
        for (int j = 0; j < count; j++) {
            View view = recyclerView.getChildAt(j);
            view.findViewById(R.id.listitem_signpage_image).invalidate();
        }
    }

    @Override
    public void onError(int type, int error, String msg) {
        dismissProgress();
        if (type == 11) {
            if (1002 == error) {
                resultCode = 2;
                showToast(getString(R.string.app_tips_signingSeeStateLater));
                finish();
            } else if (error == 28) {
                showToast(getString(R.string.app_tips_signed));
                finish();
            } else {
                resultCode = 3;
                showToast(msg);
            }
        } else {
            showToast(msg);
        }
    }

    @Override
    public void onSuccess2(int type, JSONObject json) {
        dismissProgress();
        switch (type) {
            case 26://获取用户签名信息
                String base64Data = json.optString("signimg");
                if (!TextUtils.isEmpty(base64Data)) {
                    // The signature arrives as Base64 of gzip-compressed image bytes, so it is
                    // decoded, decompressed and then turned into a Bitmap.
                    byte[] imageData = GzipUtils.decompress(Base64.decode(base64Data, Base64.DEFAULT));
                    signImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    refreshPages();
                }
                break;
            case 28://查询文档信息
                int docId = json.optInt("id");
                JSONArray pagesArray = json.optJSONArray("pagelist");
                int len = pagesArray.length();
                JSONObject pageData;
                int signSetIdx = -1;
                // Counters local to this document; the local pagingSealPageCount hides the field
                // of the same name, and only the non-folio branch assigns that field.
                int pagingSealPageCount = 0, pagingSealStartIndex = -1;
                // The loop is 1-based over the reply's pages. Until a row index is known it scans
                // pageList for this docId and page number; after that it steps forward by one row
                // per page.
                for (int i = 1; i <= len; i++) {
                    if (signSetIdx == -1) {
                        for (int j = 0; j < pageList.size(); j++) {
                            int[] entity = pageList.get(j);
                            if (entity[0] == docId && entity[1] == i)
                                signSetIdx = j;
                        }
                    } else {
                        signSetIdx += 1;
                    }

                    pageData = pagesArray.optJSONObject(i - 1);
                    // The update time stored here is what onBindViewHolder passes to
                    // PageImageLoader.loadPage for this page.
                    pageList.get(signSetIdx)[2] = pageData.optInt("updatetime");
                    JSONObject signSetObj = pageData.optJSONObject("signset");
                    if (signSetObj != null) {
                        JSONArray array = signSetObj.optJSONArray("signset");
                        int[] outValue = new int[array.length()];
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject signSetData = array.optJSONObject(j);
                            int userId = signSetData.optInt("userid");
                            // A field belongs to this user when its user id matches, or for every
                            // field when signerId is 0. Other users' fields, and unknown field
                            // types, keep code 0, which both missing-field scans skip.
                            if (signerId == userId || signerId == 0) {
                                String fieldType = signSetData.optString("fieldtype");
                                if ("sign".equals(fieldType)) {
                                    outValue[j] = 1;
                                    signTypeRequired[0] = true;
                                } else if ("seal".equals(fieldType))
                                {
                                    signTypeRequired[1] = true;
                                    outValue[j] = 2;
                                } else if ("company".equals(fieldType))
                                {
                                    signTypeRequired[3] = true;
                                    outValue[j] = 4;
                                } else if ("pagingseal".equals(fieldType)) {
                                    signTypeRequired[2] = true;
                                    outValue[j] = 5;
                                    // isfolio is taken from the last paging-seal field seen, so it
                                    // decides the split for the whole document. The count is of
                                    // fields, and the start index is the first row that carries
                                    // one.
                                    isFolio = signSetData.optBoolean("isfolio");
                                    pagingSealPageCount++;
                                    if (pagingSealStartIndex == -1)
                                        pagingSealStartIndex = signSetIdx;
                                }
                            } else {
                                outValue[j] = 0;
                            }
                        }
                        pageSignSets.put(signSetIdx, outValue);
                        // Runs after each page's codes are stored, so the list jumps to the first
                        // field still lacking a value among the pages parsed so far.
                        highlightMissingField();
                    }
                }

                // A split needs fields, a chosen image and either no slice yet at the start page
                // or a newly chosen image (needReload).
                if (pagingSealPageCount > 0 && pagingSealImage != null &&
                        (pageSealBitmaps.get(pagingSealStartIndex) == null || needReload)) {
                    needReload = false;
                    // For folio, folioPageCount is half the paging-seal field count (6 fields give
                    // 3). The position is published in the static pagingSealPosition, the document
                    // id is recorded once, and the image is cut into the two pieces that
                    // getPagingSealBitmap returns.
                    if (isFolio) {
                        folioStartIndex = pagingSealStartIndex;
                        folioPageCount = pagingSealPageCount / 2;
                        pagingSealPosition[0] = folioStartIndex;
                        pagingSealPosition[1] = folioPageCount;
                        if (!signedContractIds.contains(docId))
                            signedContractIds.add(docId);

                        pagingSealBitmaps = PhotoUtils.splitBitmap(pagingSealImage, 1, 2);
                    } else {
                        // Cuts the image into one slice per paging-seal field and gives slice i to
                        // row start + i. With 3 fields starting at row 4, slices 0, 1 and 2 go to
                        // rows 4, 5 and 6, which getSealBitmap returns.
                        this.pagingSealPageCount = pagingSealPageCount;
                        sealBitmaps = PhotoUtils.splitBitmap(pagingSealImage, 1, pagingSealPageCount);
                        for (int i = 0; i < pagingSealPageCount; i++)
                            pageSealBitmaps.put(pagingSealStartIndex + i, sealBitmaps.get(i));
                    }
                    refreshPages();
                }
                break;
            case 11://上传签名图片
                dismissProgress();
                showToast(getString(R.string.app_tips_signSucceed));
                resultCode = 1;
                finish();
                break;
            case 43:
                // An authstate below 2 goes straight to the upload; otherwise AuthFragment is
                // shown, and its success callback, onAuthSuccess, uploads.
                int authState = json.optInt("authstate");
                int authType = json.optInt("authtype");

                if (authState < 2) {
                    onAuthSuccess();
                } else {
                    AuthFragment authFragment = AuthFragment.newInstance(authType, contractId);
                    authFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    authFragment.show(getSupportFragmentManager(), "authFragment");
                }
                break;
        }

    }

    @Override
    public void onSealSelected(Bitmap bitmap, String seal) {
        if (bitmap != null) {
            if ("seal".equals(seal)) {
                sealImage = bitmap;
            } else {
                if (pagingSealImage != null && !bitmap.equals(pagingSealImage)) {
                    needReload = true;
                }
                pagingSealImage = bitmap;
                for (int pageId : pageIds) {
                    showProgress(waitingText);
                    SignApi.queryDocument(pageId, this);
                }
            }
            refreshPages();
        }
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("selectSealDialog");
        if (fragment != null)
            fragment.dismiss();
    }

    @Override
    public void onFieldClick(SignImageView view, int pageIndex, int fieldIndex, String signField) {
        switch (signField) {
            default:
                break;
            case "sign": {
                SignFragment dialog = SignFragment.newInstance(signField, null);
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialog.show(getSupportFragmentManager(), signField);
            }
            break;
            case "seal": {
                SealsChooserDialog dialog = SealsChooserDialog.newInstance(signField);
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialog.show(getSupportFragmentManager(), "selectSealDialog");
            }
            break;
            case "pagingseal": {
                SealsChooserDialog dialog = SealsChooserDialog.newInstance(signField);
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialog.show(getSupportFragmentManager(), "selectSealDialog");
                // If a paging seal is already chosen but this page has no slice, its document is
                // queried again so the reply can produce the slices.
                if (pagingSealImage != null && pageSealBitmaps.get(pageIndex) == null) {
                    int[] pageData = pageList.get(pageIndex);
                    showProgress(waitingText);
                    SignApi.queryDocument(pageData[0], this);
                }
            }
            break;
            case "company":
                // The company dialog starts with the current company name, which comes from the
                // cached user info until the user changes it.
                SignFragment dialog = SignFragment.newInstance(signField, companyName);
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialog.show(getSupportFragmentManager(), signField);
                break;
            case "signdate":
                break;
        }


    }

    @Override
    public void onSignSelected(String name, int source) {
        if (!TextUtils.isEmpty(name)) {
            companyName = name;
            refreshPages();
        } else
            switch (source) {
                default:
                    break;
                case 0:
                    signImage = AppCache.getBitmap("signImg");
                    if (signImage == null) {
                        showProgress(getString(R.string.pleaseWait));
                        SignApi.fetchStatus(1, this);
                    }
                    refreshPages();
                    break;
                case 1:
                    PhotoUtils.startPhotoPicker(this, 1);
                    break;
                case 2:
                    // Row 2 is the gallery (picker 3) and row 3 the drawn signature (picker 2), not
                    // in matching order.
                    PhotoUtils.startPhotoPicker(this, 3);
                    break;
                case 3:
                    PhotoUtils.startPhotoPicker(this, 2);
                    break;
            }
    }

    /**
     * Returns this row's non-folio paging-seal slice, or null before a paging seal is chosen or
     * when the row has no slice.
     */
    public Bitmap getSealBitmap(int pageIndex) {
        return pagingSealImage == null ? null : pageSealBitmaps.get(pageIndex);
    }

    /**
     * Returns one folio half by index, or null until a paging seal is chosen and split into at
     * least two pieces.
     */
    public Bitmap getPagingSealBitmap(int sealIndex) {
        if (pagingSealImage != null && pagingSealBitmaps != null && pagingSealBitmaps.size() >= 2) {
            return pagingSealBitmaps.get(sealIndex);
        } else {
            return null;
        }
    }

    /**
     * Gives the current value for a field kind: a Bitmap for sign, seal and pagingseal, a String
     * for company and signdate, and null for other kinds or for images not yet chosen.
     */
    public Object getFieldValue(String signField) {
        Bitmap outValue = null;
        switch (signField) {
            default:
                break;
            case "sign":
                outValue = signImage;
                break;
            case "seal":
                outValue = sealImage;
                break;
            case "pagingseal":
                outValue = pagingSealImage;
                break;
            case "company":
                return companyName;
            case "signdate"://签署日期
                return signDate;
        }
        return outValue;
    }

    class PageViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        SignImageView pageImage;

        private PageViewHolder(View itemView) {
            super(itemView);
            pageImage = (SignImageView) itemView.findViewById(R.id.listitem_signpage_image);
            titleView = (TextView) itemView.findViewById(R.id.listitem_signpage_title);
        }

        /**
         * With a bitmap the page is shown with its field set and passes image-change events to the
         * list; without one it is reset to page -1 and shows a loading state until it is bound
         * again.
         */
        private void bindPage(int pageIndex, Bitmap bitmap, ImageRecyclerView listView,
                              JSONArray signSet, int docId) {
            titleView.setText(String.format(getString(R.string.app_tips_numberPage), pageIndex + 1));
            if (bitmap != null) {
                pageImage.setPage(pageIndex, bitmap, signSet, docId);
                pageImage.showPage();
                pageImage.setImageViewChangedListener(listView);
            } else {
                pageImage.setPage(-1, null, null, docId);
                pageImage.showLoading();
            }

        }
    }

    @Override
    public void finish() {
        setResult(resultCode);
        if (signedContractIds != null && signedContractIds.size() > 0)
            signedContractIds.clear();
        super.finish();
    }

    @Override
    protected void onMenuAction() {
        if ((signImage == null && signTypeRequired[0]) || (sealImage == null && signTypeRequired[1])
                || (pagingSealImage == null && signTypeRequired[2])
                || (TextUtils.isEmpty(companyName) && signTypeRequired[3])) {
            for (int i = 0; i < pageSignSets.size(); i++) {
                int[] signfields = pageSignSets.valueAt(i);
                if (signfields != null)
                    for (int j = 0; j < signfields.length; j++) {
                        int fieldType = signfields[j];
                        if (fieldType == 0)
                            continue;
                        else if ((fieldType == 1 && signImage == null)
                                || (fieldType == 2 && sealImage == null)
                                || (fieldType == 5 && pagingSealImage == null)
                                || (fieldType == 4 && TextUtils.isEmpty(companyName))) {
                            recyclerView.scrollToPosition(pageSignSets.keyAt(i));
                            showToast(getString(R.string.app_tips_signsetNoSign));
                            return;
                        }
                    }
            }
        } else {
            showProgress(waitingText);
            SignApi.fetchRecord(contractId, this);
        }

    }

    @Override
    public void onAuthSuccess() {
        showProgress(getString(R.string.pleaseWait));
        if (!signTypeRequired[3])
            companyName = "";
        SignApi.uploadSignature(contractId, signImage, sealImage, pagingSealImage, companyName, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The resultCode parameter hides the field of the same name. On a cancel only the temp
        // photo is removed.
        if (resultCode == RESULT_CANCELED) {
            PhotoUtils.deleteTempPhoto(getApplicationContext());
        } else {
            Uri outUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
            Uri sourceUri = null;
            // Request 2 looks for the source image in this order: the returned URI, then a
            // thumbnail from the data extra saved into MediaStore, then temp.png in the external
            // cache. Hand-painted results skip the first two steps.
            if (2 == requestCode) {
                if (data != null && !data.getBooleanExtra("isHandPaint", false)) {
                    sourceUri = data.getData();
                }
                if (sourceUri == null && data != null && !data.getBooleanExtra("isHandPaint", false) && data.getExtras() != null) {
                    Bitmap header = data.getExtras().getParcelable("data");
                    sourceUri = Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(), header, null, null));
                }
                if (sourceUri == null) {
                    String name = getExternalCacheDir() + "/temp.png";
                    File file = new File(name);
                    if (file.exists()) {
                        sourceUri = Uri.fromFile(file);
                    }
                }
                // Hand-painted images are cropped at free aspect ratio and others as a square;
                // both write to cache/cropped and come back as request 5.
                if (sourceUri != null) {
                    if (data != null && data.getBooleanExtra("isHandPaint", false)) {
                        Crop.of(sourceUri, outUri).withAspect(0, 0).start(this, 5);
                    } else {
                        Crop.of(sourceUri, outUri).asSquare().start(this, 5);
                    }
                }

            } else if (5 == requestCode) {
                // The cropped result is scaled to 360 by 240 and replaces the signature image.
                signImage = PhotoUtils.scaleBitmap(PhotoUtils.getBitmapFromResult(this, resultCode, data), 360, 240);
                refreshPages();
            } else {
                Log.e(TAG, "异常的响应！");
            }
        }
    }

    /**
     * Its pageSignSets field holds the server's JSON sign sets per row and is a different map from
     * the activity's int-code pageSignSets. listView is only set while the adapter is attached.
     */
    class PageAdapter extends RecyclerView.Adapter implements PageImageLoader.PageLoadCallback {
        private SparseArray<JSONArray> pageSignSets;
        private List<int[]> pageList;
        ImageRecyclerView listView;
        private int pageHeight;

        private PageAdapter(List<int[]> pageList, SparseArray<JSONArray> signSets, int pageHeight) {
            super();
            this.pageList = pageList;
            this.pageSignSets = signSets;
            this.pageHeight = pageHeight;
        }

        @Override
        public int getItemCount() {
            return pageList.size();
        }

        @Override
        public void onPageLoaded(Bitmap bitmap, int pageIndex, JSONArray signSet, int docId) {
            if (signSet != null)
                pageSignSets.put(pageIndex, signSet);

            LinearLayoutManager manager = (LinearLayoutManager) listView.getLayoutManager();
            int firstItem = manager.findFirstVisibleItemPosition();
            int lastItem = listView.getChildCount() + firstItem;
            if (pageIndex >= firstItem && pageIndex <= lastItem) {
                View childView = listView.getChildAt(pageIndex - firstItem);
                if (childView != null) {
                    PageViewHolder holder = (PageViewHolder) listView.getChildViewHolder(childView);
                    holder.bindPage(pageIndex, bitmap, listView, signSet, docId);
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int[] pageData = pageList.get(position);
            // Passes the document id, page number, the number 1 and the stored update time; a null
            // result leaves the row loading until onPageLoaded rebinds it.
            Bitmap bitmap = PageImageLoader.loadPage(pageData[0], pageData[1], 1, pageData[2], position, this);
            JSONArray signSet = null;
            if (bitmap != null) {
                // Cached sign sets are keyed docId-page, for example 100-2, and are read only when
                // the page image was available.
                JSONObject signSetObj = AppCache.getJsonObject(pageData[0] + "-" + pageData[1]);
                if (signSetObj != null)
                    signSet = signSetObj.optJSONArray("signset");
            }
            ((PageViewHolder) holder).bindPage(position, bitmap, listView, signSet, pageData[0]);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView parent) {
            listView = (ImageRecyclerView) parent;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_signpage, parent, false);
            // Each row is the page height plus 36 dp for the title and spacing.
            int dividerHeight = CommonUtils.dpToPx(parent.getContext(), 25 + 11);
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    pageHeight + dividerHeight));
            return new PageViewHolder(itemView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView parent) {
            listView = null;
        }
    }

    /**
     * Runs the same scan as onMenuAction without the warning: it scrolls to the first row, in
     * ascending key order, that has this signer's field still lacking a value.
     */
    public void highlightMissingField() {
        for (int i = 0; i < pageSignSets.size(); i++) {
            int[] signfields = pageSignSets.valueAt(i);
            if (signfields != null)
                for (int j = 0; j < signfields.length; j++) {
                    int fieldType = signfields[j];
                    if (fieldType == 0)
                        continue;
                    else if ((fieldType == 1 && signImage == null)
                            || (fieldType == 2 && sealImage == null)
                            || (fieldType == 5 && pagingSealImage == null)
                            || (fieldType == 4 && TextUtils.isEmpty(companyName))) {
                        recyclerView.scrollToPosition(pageSignSets.keyAt(i));
                        return;
                    }
                }
        }
    }
}
