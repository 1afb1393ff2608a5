/*
 * Shows and edits the signed-in user's account: cached profile fields, a head image, a signature
 * image, and a horizontally paged list of seal images that ends in an add button. onCreateView
 * binds the views and fills them from AppCache. Tapping an image opens a shared popup whose
 * buttons start a signature pad, the camera or the gallery, using the pick type as request code.
 * onActivityResult then sends that result through a crop screen and uploads the scaled crop. Edits
 * to address or postcode reveal a save button, and submit validates the address, postcode and
 * country into accountInfo and sends it. An unbound email or phone row opens a bind dialog, whose
 * result returns through onBound.
 */
package com.zenlevex.cloud.sign.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnItemSelected;
import butterknife.OnTextChanged;

import com.soundcloud.android.crop.Crop;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.util.JsonUtils;
import com.zenlevex.cloud.sign.util.PhotoUtils;
import com.zenlevex.cloud.sign.activity.EditIdentityInfoActivity;
import com.zenlevex.cloud.sign.activity.HomeActivity;
import com.zenlevex.cloud.sign.activity.SignatureActivity;
import com.zenlevex.cloud.sign.view.ImageViewPager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountFragment extends Fragment implements View.OnClickListener,
        BindEmailAndPhoneFragment.BindListener {
    public static final String TAG = AccountFragment.class.getSimpleName();

    @Bind(R.id.me_img_photo)
    CircleImageView headView;
    @Bind(R.id.me_img_sign)
    ImageButton signView;
    @Bind(R.id.account)
    TextView accountName;
    @Bind(R.id.account_name)
    TextView nameView;
    @Bind(R.id.account_email)
    TextView emailView;
    @Bind(R.id.account_phonesn)
    TextView phonesnView;
    @Bind(R.id.fragment_account_realNameAuth)
    TextView realNameAuth;
    @Bind(R.id.fragment_account_ll_phone)
    LinearLayout linearLayoutPhone;
    @Bind(R.id.fragment_account_ll_email)
    LinearLayout linearLayoutEmail;
    @Bind(R.id.fragment_account_ll_realNameAuth)
    LinearLayout linearLayoutRealNameAuth;
    @Bind(R.id.me_input_idcard)
    TextView IDCardInput;
    @Bind(R.id.account_country_spinner)
    Spinner countrySpinner;
    @Bind(R.id.me_input_address)
    EditText addressInput;
    @Bind(R.id.me_input_postno)
    EditText postCodeInput;
    @Bind(R.id.me_btn_save)
    Button saveButton;
    @Bind(R.id.fragment_account_viewpager)
    ImageViewPager sealsPager;
    @Bind(R.id.fragment_account_scrollView)
    ScrollView scrollView;
    @Bind(R.id.fragment_account_btn_sign)
    Button signBtn;

    /**
     * Bitmaps behind every seal page except the last. Each new SealsPagerAdapter replaces this
     * list, and it is shared by that adapter, the delete action and uploads.
     */
    private List<Bitmap> sealList;
    /**
     * Created on the first image tap and reused after that; all its buttons report to this
     * fragment's onClick.
     */
    private PopupWindow popupWindow;
    private ImageView previewImage;
    Button signatureButton;
    Button cameraButton;
    Button pictureButton;
    Button deleteButton;
    Button cancelButton;
    /**
     * Host activity, used for the progress dialog, toasts and header updates.
     */
    private HomeActivity homeActivity;
    /**
     * The head and signature bitmaps currently on screen. When either is replaced, the previous
     * bitmap is recycled after the new one is set on its view.
     */
    private Bitmap headBitmap;
    private Bitmap signBitmap;

    /**
     * Request body for saving. showAccountInfo creates it empty, and validateInput fills in only
     * zipcode, country and city.
     */
    private JSONObject accountInfo;
    /**
     * Last saved profile values, indexed as listed in saveAccountInfo. Indexes 7 and 8 are the
     * baseline that checkInputValue compares the inputs against.
     */
    private String[] infoFields = new String[9];
    private String realNameState;
    private String userAccount;

    /**
     * 1 head, 2 signature, 3 seal. showImageMenu sets it, and it becomes the request code of the
     * next picker activity, so onActivityResult knows which image a result belongs to.
     */
    private int pickType;
    /**
     * True when the image came from the signature pad, which makes the signature crop use
     * withAspect(0, 0) instead of the crop library's default.
     */
    private boolean fromSignature;
    /**
     * Spinner position, sent and cached as the country value; the spinner index and the stored
     * country number are treated as the same value.
     */
    private int selectedCountry = 0;
    private int selectedSeal = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a HomeActivity, or this cast fails.
        homeActivity = (HomeActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_account, container, false);
        // Binding must come before the listener and the restore below, since both use the bound
        // fields.
        ButterKnife.bind(this, root);
        linearLayoutRealNameAuth.setOnClickListener(this);
        // Runs on every view creation, so returning to this fragment shows the latest cached user
        // info, images and seals.
        restoreSavedImages();
        return root;
    }

    /**
     * 显示缓存中的用户信息、签名和头像，并生成印章列表
     */
    private void restoreSavedImages() {
        showAccountInfo(AppCache.getUserInfo(), AppCache.getBitmap("signImg"),
                AppCache.getBitmap("headImg"));
        initSealsPager();
    }

    @OnClick({R.id.me_img_photo, R.id.me_img_sign, R.id.fragment_account_btn_sign})
    public void onImageClick(View v) {
        // showImageMenu uses the id to pick which popup buttons to show and which pickType to set.
        showImageMenu(v.getId());
    }

    @OnClick(R.id.me_btn_save)
    void submit(View v) {
        // On invalid input the error is already set on the postcode field, and no progress or
        // request starts.
        if (validateInput()) {
            // Either callback in saveAccountInfo dismisses this progress dialog.
            homeActivity.showProgress(getString(R.string.pleaseWait));
            CommonUtils.hideKeyboard(v);
            saveAccountInfo();
        }
    }

    @OnFocusChange({R.id.me_input_idcard, R.id.me_input_address, R.id.me_input_postno})
    void checkFocus(EditText editText, boolean gainFocus) {
        // When focus arrives, an empty field drops its hint and a filled field moves the caret to
        // the end. When focus leaves, an empty field shows the not-set hint again, and a filled
        // field keeps whatever hint it had.
        Editable editable = editText.getText();
        if (gainFocus) {
            if (TextUtils.isEmpty(editable)) {
                editText.setHint("");
            }else {
                editText.setSelection(editable.length());
            }
        } else {
            if (TextUtils.isEmpty(editable)) {
                editText.setHint(R.string.app_ui_et_notSet);
            }
        }
    }

    @OnItemSelected(R.id.account_country_spinner)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is only stored here; it reaches accountInfo when validateInput runs.
        this.selectedCountry = position;
    }

    @OnTextChanged(value = {R.id.me_input_address, R.id.me_input_postno}, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void checkInputValue(CharSequence text) {
        // Shows save unless both inputs equal the saved values. Example: saved city "A" and
        // zipcode "123456"; typing "A1" shows the button, and deleting back to "A" hides it. A
        // country change alone does not run this check.
        saveButton.setVisibility(View.VISIBLE);
        if (addressInput.getText().toString().equals(infoFields[7]) &&
                postCodeInput.getText().toString().equals(infoFields[8])) {
            saveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the bind rows, the identity row and the popup buttons. Every case except the two
        // bind rows reaches the dismiss at the end, including the cancel button, which has no case
        // of its own and goes through default.
        switch (v.getId()) {
            case R.id.account_phonesn:
            case R.id.account_email:
                // Returns before the popup dismiss below.
                showBindDialog(v.getId());
                return;
            case R.id.fragment_account_ll_realNameAuth:
                startActivity(new Intent(homeActivity, EditIdentityInfoActivity.class));
                break;
            //通过popupwindow弹出图片来源，并选择图片来源
            case R.id.popupwindow_signature: {
                fromSignature = true;
                // The request code is pickType, so onActivityResult routes the drawn image as
                // head, signature or seal.
                startActivityForResult(new Intent(homeActivity, SignatureActivity.class), pickType);
                break;
            }
            case R.id.popupwindow_camera: {
                fromSignature = false;
                List<Intent> intentsList = new ArrayList<>();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定拍照输出路径，保存原始尺寸的照片
                String tempPhotoFileName = homeActivity.getExternalCacheDir() + "/temp.png";
                File cameraTempFile = new File(tempPhotoFileName);
                if (cameraTempFile.exists()) {
                    cameraTempFile.delete();
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraTempFile));
                // The chooser's list of extra intents is empty, so it offers only apps that answer
                // the capture intent.
                Intent chooserIntent = Intent.createChooser(cameraIntent, "请选择相机");
                chooserIntent.putExtra(
                        Intent.EXTRA_INITIAL_INTENTS, intentsList.toArray(new Intent[intentsList.size()]));
                startActivityForResult(chooserIntent, pickType);
                break;
            }
            case R.id.popupwindow_picture: {
                fromSignature = false;
                Intent picturePickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // setDataAndType keeps the same uri as the constructor and adds an image type
                // filter.
                picturePickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(picturePickIntent, pickType);
                break;
            }
            case R.id.popupwindow_delete: {
                // The page view, the list entry and the cached seal are all removed at the same
                // index. The adapter is then rebuilt from AppCache so the remaining pages
                // renumber.
                sealsPager.removeViewAt(selectedSeal);
                sealList.remove(selectedSeal);
                AppCache.removeUserSeal(selectedSeal);
                initSealsPager();
                break;
            }
            default:
                break;
        }
        // Null check because the identity row, cancel and default cases can reach here before any
        // popup exists.
        if (popupWindow != null) popupWindow.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result with no data counts as a cancelled capture. A camera that wrote
        // to EXTRA_OUTPUT may return null data with a success code, and that result still reaches
        // the switch.
        if (resultCode == Activity.RESULT_CANCELED && data == null) {
            //仅仅点击了拍照按钮，但取消了拍照，需要删除空的图片文件
            PhotoUtils.deleteTempPhoto(getActivity());
        } else {
            // Two stages: codes 1 to 3 are picker results sent to cropping with code + 3, and
            // codes 4 to 6 are crop results uploaded as type code − 4. Example: the head photo
            // goes pick 1, crop 4, upload type 0 at 200×200.
            switch (requestCode) {
                // 1：头像，2：签名，3：印章
                case 1:
                case 2:
                case 3: {
                    // 获取图片的uri
                    Uri sourceUri = PhotoUtils.getImageUri(homeActivity, data);
                    // 设置保存裁剪图片的路径
                    Uri destinationUri = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
                    if (sourceUri == null) {
                        Log.e(TAG, "uri of image is null, error【AccountFragment】");
                        break;
                    }
                    //启动图片剪裁界面，并设置输出图片路径
                    if (1 == requestCode) {
                        // Head crops are forced square. Seal crops and signature crops from the
                        // pad use withAspect(0, 0). Signature crops from the camera or gallery use
                        // the library's defaults.
                        Crop.of(sourceUri, destinationUri).asSquare().start(getActivity(), AccountFragment.this, 4);
                    } else if (3 == requestCode) {
                        Crop.of(sourceUri, destinationUri).withAspect(0, 0).start(getActivity(), AccountFragment.this, 6);
                    } else {
                        if (fromSignature) {
                            Crop.of(sourceUri, destinationUri).withAspect(0, 0).start(getActivity(), AccountFragment.this, 5);
                        } else {
                            Crop.of(sourceUri, destinationUri).start(getActivity(), AccountFragment.this, 5);
                        }
                    }
                    break;
                }
                /*
                 *  从图片裁剪界面获取剪裁后的图片，设置为接口要求的大小，并上传给服务器
                 *  4：头像，5：签名，6：印章
                 * */
                case 4:
                case 5:
                case 6: {
                    // A null bitmap uploads nothing.
                    Bitmap cropImg = PhotoUtils.getBitmapFromResult(getActivity(), resultCode, data);
                    if (cropImg != null) {
                        if (4 == requestCode) {
                            // Target sizes are 200×200 for head and seal, and 360×240 for the
                            // signature.
                            uploadImage(0, PhotoUtils.scaleBitmap(cropImg, 200, 200));
                        } else if (5 == requestCode) {
                            uploadImage(1, PhotoUtils.scaleBitmap(cropImg, 360, 240));
                        } else {
                            uploadImage(2, PhotoUtils.scaleBitmap(cropImg, 200, 200));
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 短信、邮箱绑定回调方法
     */
    @Override
    public void onBound(int bindType, String value) {
        // Type 1 is email, matching the mapping in showBindDialog; any other type is treated as
        // phone. Only the email row is made unclickable after binding, while the phone row keeps
        // its listener.
        if (bindType == 1) {
            emailView.setText(value);
            emailView.setClickable(false);
        } else {
            phonesnView.setText(value);
        }
    }

    /**
     * The pager must already hold a SealsPagerAdapter from initSealsPager, or the cast fails; a
     * null bitmap is ignored.
     */
    public void addSeal(Bitmap bitmap) {
        if (bitmap != null) {
            ((SealsPagerAdapter) sealsPager.getAdapter()).addBitmap(bitmap);
        }
    }

    public void showAccountInfo(JSONObject response, Bitmap signBitmap, Bitmap headBitmap) {
        // With a null response only the images below are updated, and the text views keep their
        // current content.
        if (response != null) {
            // accountInfo starts empty, so a save sends only the fields that validateInput adds.
            accountInfo = new JSONObject();
            infoFields[0] = response.optString("realname");
            infoFields[1] = response.optString("idcard");
            infoFields[2] = response.optString("phonesn");
            infoFields[3] = response.optString("post");
            infoFields[4] = String.valueOf(response.optInt("country"));
            selectedCountry = response.optInt("country");
            countrySpinner.setSelection(selectedCountry);
            infoFields[5] = response.optString("compcardtype");
            infoFields[6] = response.optString("compcardnum");
            infoFields[7] = response.optString("city");
            infoFields[8] = response.optString("zipcode");

            realNameState = AppCache.getRealNameAuthState();
            userAccount = AppCache.getString("account");

            String nameStr = infoFields[0];
            // Picks one of four status texts. "0", "1" and "2" have their own branches, and any
            // other value, null included, falls to the last branch.
            if ("0".equals(realNameState)) {
                realNameAuth.setText(getString(R.string.app_tips_real_name_auth_state_noBegin));
            } else if ("1".equals(realNameState)) {
                nameStr = nameStr + "  <font color='#ff0000'>【认证中】</font>";
                realNameAuth.setText(getString(R.string.app_ui_real_name_auth_state_in));
            } else if ("2".equals(realNameState)) {
                nameStr = nameStr + "  <font color='#ff0000'>【实名认证未通过】</font>";
                realNameAuth.setText(getString(R.string.app_ui_real_name_auth_state_noPass));
            } else {
                nameStr = nameStr + "  <font color='#ff0000'>【已实名认证】</font>";
                realNameAuth.setText(getString(R.string.app_ui_real_name_auth_state_already));
            }

            nameView.setText(infoFields[0] + "  ");

            String mailStr = response.optString("email");
            // Without an email, the email row says not bound and opens the bind dialog, the
            // account line shows the masked phone, and the phone row is hidden. With an email, the
            // email row is hidden, the account line shows the email, and the phone row shows the
            // masked phone if there is one.
            if (TextUtils.isEmpty(mailStr)) {
                emailView.setText(R.string.app_ui_text_click_notBound);
                emailView.setOnClickListener(this);
                // 如果邮箱没绑定,则以电话号作用户登录帐号
                accountName.setText(maskMiddle(infoFields[2]));
                linearLayoutPhone.setVisibility(View.GONE);
            } else {
                linearLayoutEmail.setVisibility(View.GONE);
                accountName.setText(mailStr);

                if(!TextUtils.isEmpty(infoFields[2])) {
                    phonesnView.setText(maskMiddle(infoFields[2]));
                }
            }
            // Runs after the email branch: a missing phone makes the phone row open the bind
            // dialog and hides the email row whatever was set above.
            if (TextUtils.isEmpty(infoFields[2])) {
                phonesnView.setText(R.string.app_ui_text_click_notBound);
                phonesnView.setOnClickListener(this);
                linearLayoutEmail.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(infoFields[1])) {
                IDCardInput.setText(getString(R.string.app_ui_et_notSet));
            } else {
                IDCardInput.setText(this.maskIdCard(infoFields[1]));
            }

            // Setting these texts fires checkInputValue. Once both equal infoFields[7] and [8],
            // the save button ends up hidden.
            addressInput.setText(infoFields[7]);
            postCodeInput.setText(infoFields[8]);

        }
        //设置头像和签名图片的显示
        if (headBitmap != null) {
            // The new bitmap is set on the view before the old one is recycled, so the view never
            // draws a recycled bitmap.
            headView.setImageBitmap(headBitmap);
            homeActivity.updateHeader(headBitmap, null, null);
            if (this.headBitmap != null) {
                this.headBitmap.recycle();
            }
            this.headBitmap = headBitmap;
        }
        if (signBitmap != null) {
            signBtn.setVisibility(View.GONE);
            signView.setVisibility(View.VISIBLE);
            signView.setImageBitmap(signBitmap);
            signView.setBackgroundColor(Color.WHITE);
            if (this.signBitmap != null) {
                this.signBitmap.recycle();
            }
            this.signBitmap = signBitmap;
        } else {
            // With no signature bitmap only the image is hidden; signBtn keeps whatever visibility
            // it had.
            signView.setVisibility(View.GONE);
        }
    }


    /**
     * Accepts an empty postcode, or 6 to 32 letters and digits. Examples: "" passes, "AB12" fails
     * on length, and "12345-6" fails on the pattern. Only a valid result writes zipcode, country
     * and city into accountInfo.
     */
    public boolean validateInput() {
        boolean valid = true;
        String postcode = postCodeInput.getText().toString();
        int length = postcode.length();
        if (length == 0 || (length >= 6 && length <= 32)) {
            if (!postcode.matches("^[A-Za-z0-9]*$")) {
                postCodeInput.setError(getString(R.string.app_tips_postcodeFormatError));
                valid = false;
            }
        } else {
            postCodeInput.setError(getString(R.string.app_tips_postcodeFormatError));
            valid = false;
        }
        if (valid) {
            JsonUtils.putString(accountInfo, "zipcode", postcode);
            JsonUtils.putInt(accountInfo, "country", selectedCountry);
            JsonUtils.putString(accountInfo, "city", addressInput.getText().toString());
        }
        return valid;
    }

    /**
     * Masks only an 18-character value: the first 6 and last 4 characters stay, and the 8 between
     * become stars, so "ABCDEF12345678WXYZ" becomes "ABCDEF********WXYZ". Any other length, or
     * null, comes back unchanged.
     */
    public String maskIdCard(String idcard) {
        String idcardStr = idcard;
        //根据18位规则，隐藏第7-14位的出生日期
        if (idcard != null && idcard.length() == 18) {
            idcardStr = idcard.substring(0, 6) + "********" + idcard.substring(14);
        }
        return idcardStr;
    }

    /**
     * 生成seals，并生成用户所添加的seal
     */
    public void initSealsPager() {
        // A new adapter reloads the seals from AppCache and resets sealList along the way.
        SealsPagerAdapter adapter = new SealsPagerAdapter();
        sealsPager.setAdapter(adapter);
        sealsPager.setPageMargin(16);
        // Once a move is more horizontal than vertical, the scroll view is told not to take over
        // the gesture, and lifting the finger gives control back. Returning false lets the pager
        // itself still handle every event.
        sealsPager.setOnTouchListener(new View.OnTouchListener() {

            float downX = 0;
            float downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }

    /**
     * 单击各个头像之后，查看大图
     */
    private void showImageMenu(int id) {
        // Builds the popup on first use. Each id shows its own set of buttons and sets pickType
        // for the activity that one of them starts. The seal entry shows an empty preview.
        if (popupWindow == null) {
            createPopupWindow();
        }
        switch (id) {
            case R.id.me_img_photo: {
                pickType = 1;
                previewImage.setImageBitmap(headBitmap);
                signatureButton.setVisibility(View.GONE);
                cameraButton.setVisibility(View.VISIBLE);
                pictureButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                break;
            }
            case R.id.me_img_sign:
            case R.id.fragment_account_btn_sign: {
                pickType = 2;
                previewImage.setImageBitmap(signBitmap);
                signatureButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.VISIBLE);
                pictureButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                break;
            }
            case R.id.fragment_account_viewpager: {
                pickType = 3;
                previewImage.setImageBitmap(null);
                signatureButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                cameraButton.setVisibility(View.VISIBLE);
                pictureButton.setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                previewImage.setImageBitmap(null);
                cameraButton.setVisibility(View.GONE);
                signatureButton.setVisibility(View.GONE);
                pictureButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                break;
            }
        }
        // Shown centred over the fragment's root view.
        popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 创建一个popupwindow来显示图片上传来源、图片预览等选项
     */
    private void createPopupWindow() {
        // Inflating against the root without attaching it gives the layout its parameters without
        // adding it to the fragment's view.
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.popupwindow_preview_image, (ViewGroup) getView(), false);
        previewImage = (ImageView) view.findViewById(R.id.popupwindow_img);
        signatureButton = (Button) view.findViewById(R.id.popupwindow_signature);
        cameraButton = (Button) view.findViewById(R.id.popupwindow_camera);
        pictureButton = (Button) view.findViewById(R.id.popupwindow_picture);
        deleteButton = (Button) view.findViewById(R.id.popupwindow_delete);
        cancelButton = (Button) view.findViewById(R.id.popupwindow_cancel);

        signatureButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives key events, which the back handling below needs.
        popupWindow.setFocusable(true);
        // A tap on the popup's background, outside its buttons, dismisses it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 设置PopupWindow可以响应键盘的事件
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode &&
                        event.getAction() == KeyEvent.ACTION_UP) {
                    popupWindow.dismiss();
                }
                // Returning true consumes every key while the popup has focus, not only back.
                return true;
            }
        });
    }

    /**
     * 执行所有图片的上传动作
     *
     * @param pickType 上传类型：0头像，1签名，2印章
     * @param bitmap   上传的bitmap图片
     */
    private void uploadImage(final int pickType, final Bitmap bitmap) {
        // Shows progress here, and both callbacks dismiss it. On success the uploaded bitmap
        // replaces the head or signature image and is saved to AppCache, or is added as a new seal
        // to the cache and the pager. The parameter hides the pickType field, so 0, 1 and 2 here
        // mean head, signature and seal.
        homeActivity.showProgress(getString(R.string.pleaseWait));
        SignApi.uploadImage(pickType, bitmap, new SignApi.ResultCallback() {
            @Override
            public void onSuccess2(int serviceId, JSONObject data) {
                homeActivity.dismissProgress();
                homeActivity.showToast(getString(R.string.app_tips_pictureUploadSucceed));
                if (0 == pickType) {
                    headView.setImageBitmap(bitmap);
                    homeActivity.updateHeader(bitmap, null, null);
                    if (headBitmap != null) {
                        headBitmap.recycle();
                    }
                    headBitmap = bitmap;
                    AppCache.saveBitmap("headImg", headBitmap);
                } else if (1 == pickType) {
                    if (signBitmap != null) {
                        signBitmap.recycle();
                    }
                    signBitmap = bitmap;
                    signBtn.setVisibility(View.GONE);
                    signView.setVisibility(View.VISIBLE);
                    signView.setImageBitmap(signBitmap);
                    AppCache.saveBitmap("signImg", signBitmap);
                } else {
                    AppCache.addNewSeal(bitmap);
                    ((SealsPagerAdapter) sealsPager.getAdapter()).addBitmap(bitmap);
                }
                deleteTempFiles();
            }

            @Override
            public void onError(int serviceId, int code, String msg) {
                homeActivity.showToast(msg);
                homeActivity.dismissProgress();
                deleteTempFiles();
            }

            // Called on success and on error alike. It removes the camera output file and
            // temp_crop.png from the external cache directory.
            public void deleteTempFiles() {
                String filePath = homeActivity.getExternalCacheDir() + "/temp.png";
                File temp = new File(filePath);
                temp.delete();
                filePath = homeActivity.getExternalCacheDir() + "/temp_crop.png";
                temp = new File(filePath);
                temp.delete();
            }
        });
    }

    /**
     * 调用接口，保存各个输入框中的值，并显示
     */
    private void saveAccountInfo() {
        // Sends only what validateInput placed in accountInfo.
        SignApi.sendJson(accountInfo, new SignApi.ResultCallback() {

            @Override
            public void onSuccess2(int serviceId, JSONObject data) {
                homeActivity.dismissProgress();
                homeActivity.showToast(getString(R.string.app_tips_saveSucceed));

                // update info fields
                // [0]realname;[1]idcard;[2]phonesn;[3]post;[4]country;[5]compcardtype;[6]compcardnum;[7]city;[8]zipcode;
                infoFields[4] = String.valueOf(selectedCountry);
                infoFields[7] = addressInput.getText().toString();
                infoFields[8] = postCodeInput.getText().toString();

                // Hidden because the inputs now match the saved values.
                saveButton.setVisibility(View.GONE);
                // accountInfo holds only the edited fields, so they go into the cached user info.
                JSONObject userInfo = AppCache.getUserInfo();
                JsonUtils.putString(userInfo, "zipcode", infoFields[8]);
                JsonUtils.putInt(userInfo, "country", selectedCountry);
                JsonUtils.putString(userInfo, "city", infoFields[7]);
                AppCache.saveUserInfo(userInfo);
            }

            @Override
            public void onError(int serviceId, int code, String msg) {
                homeActivity.dismissProgress();
                homeActivity.showToast(msg);
            }
        });
    }

    /**
     * 印章列表的适配器，最后一项为添加印章的按钮
     */
    class SealsPagerAdapter extends PagerAdapter {
        /**
         * Number of pages: one per seal plus the trailing add button, so it is never below 1.
         */
        private int sealCount;

        public SealsPagerAdapter() {
            // sealList is loaded from AppCache each time initSealsPager builds a new adapter, so the
            // new seals below are not appended twice.
            if (AppCache.getSeals() != null) {
                // This assigns the fragment's own sealList, which the delete action and
                // createItemView also read.
                sealList = AppCache.getSeals();
            } else {
                sealList = new ArrayList<>();
            }
            //显示用户新添加的印章
            List<Bitmap> newAddSeals = AppCache.getNewAddSeals();
            // Seals added in this session are appended after the cached ones.
            if (newAddSeals != null && newAddSeals.size() > 0) {
                for (int i = 0; i < newAddSeals.size(); i++) {
                    sealList.add(newAddSeals.get(i));
                }
            }
            // 印章总数，加上一个添加按钮
            sealCount = 1;
            if (sealList != null) {
                sealCount = sealList.size() + 1;
            }
        }

        @Override
        public float getPageWidth(int position) {
            // With only the add button present, that page fills the pager. Otherwise each page is
            // a third of the width, so about three show at once.
            return sealCount == 1 ? 1.0f : 0.33f;
        }

        @Override
        public int getCount() {
            return sealCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createItemView(container, position);
        }

        public void addBitmap(Bitmap bitmap) {
            if (sealList == null) {
                sealList = new ArrayList<>();
            }
            sealList.add(bitmap);
            // Keeps the count equal to the list size plus one for the add button.
            sealCount++;
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so after addBitmap the
            // add button moves to the new last position.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * 生成ViewPager中的每个条目的view
         */
        public View createItemView(ViewGroup container, int position) {
            View view;
            // The last position is the add button, and every earlier position indexes sealList
            // directly.
            if (position == sealCount - 1) {
                // 最后一个view添加按钮
                Button addBtn = new Button(getActivity());
                view = addBtn;
                addBtn.setText(R.string.app_ui_text_click_addSeal);
                addBtn.setGravity(Gravity.CENTER);
                addBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
                addBtn.setBackgroundResource(R.drawable.bg_seal_button_selector);
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // sealCount includes the button, so up to five seals are allowed: with 5
                        // seals sealCount is 6, and the tap shows the limit toast instead of the
                        // menu.
                        if (sealCount < 6) {
                            showImageMenu(R.id.fragment_account_viewpager);
                        } else {
                            homeActivity.showToast(getString(R.string.app_tips_sealcountsUpToFive));
                        }
                    }
                });
                container.addView(addBtn);
            } else {
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageBitmap(sealList.get(position));
                imageView.setBackgroundResource(R.drawable.bg_seal_image_selector);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view = imageView;
            }
            return view;
        }
    }

    /**
     * 手机号或邮箱中间用'*'代替显示
     * eg, String str = "13912345678", mask = "139****5678"
     */
    public String maskMiddle(String str){
        StringBuilder  mask = new StringBuilder();
        // Replaces indexes 3 to 6 with stars, so "abcdefg" becomes "abc****". Null, empty and
        // strings of 6 or fewer characters give an empty string, not the input.
        if(!TextUtils.isEmpty(str) && str.length() > 6 ){
            char ch;
            for(int i = 0; i < str.length(); i++){
                ch = str.charAt(i);
                if(i>=3 && i<=6){
                    mask.append('*');
                }else{
                    mask.append(ch);
                }
            }
        }

        return mask.toString();
    }

    private void showBindDialog(int bindType) {
        BindEmailAndPhoneFragment fragment = BindEmailAndPhoneFragment
                .newInstance(bindType == R.id.account_email ? 1 : 2, userAccount);
        // The dialog reports the bound value back to this fragment through onBound.
        fragment.setListener(this);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        fragment.show(getFragmentManager(), "");
    }
}
