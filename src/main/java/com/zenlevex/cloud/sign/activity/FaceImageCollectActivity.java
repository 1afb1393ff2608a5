/*
 * Runs the face-collection step. Tapping the image opens the liveness screen; a passing capture is
 * decoded into a bitmap and shown, and the confirm button is revealed. Pressing that button
 * advances the step indicator to its last label. A failed check shows a mapped error toast when
 * i.a accepts the reason code, and a cancelled one shows a cancel toast. The button stays hidden
 * from onCreate until a capture passes.
 */
package com.zenlevex.cloud.sign.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anton46.stepsview.StepsView;
import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.util.ErrorMessages;
import com.zenlevex.cloud.sign.view.Toolbar;
import com.livedetect.LiveDetectActivity;
import com.livedetect.b.i;

//人脸采集界面
public class FaceImageCollectActivity extends BaseActivity {
    @Bind(R.id.faceImage_view)
    ImageView faceImageView;
    @Bind(R.id.faceImage_button)
    Button faceImageButton;
    @Bind(R.id.faceImage_stepView)
    StepsView faceImageStepView;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    String[] stepLabels = {"第一步","第二步","完成"};
    /**
     * Last passing capture, decoded from the raw bytes and replaced by each new pass.
     */
    private Bitmap faceBitmap;

    private final int stepIndex = 0;

    @OnClick({R.id.faceImage_view, R.id.faceImage_button})
    protected void OnClick(View v) {
        switch (v.getId()) {
            case R.id.faceImage_view:
                //启动人脸识别拍摄界面
                Intent livenessIntent = new Intent(this, LiveDetectActivity.class);
                // An empty Bundle is added, so, unlike FaceAuthActivity, no "comprehensive_set"
                // settings go along.
                Bundle actionRandomSet = new Bundle();
                livenessIntent.putExtras(actionRandomSet);
                startActivityForResult(livenessIntent, 0);
                break;
            case R.id.faceImage_button:
                // Position 2 is the third label; the button only redraws the indicator and starts
                // nothing else.
                faceImageStepView.setCompletedPosition(2).drawView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK and RESULT_CANCELED are handled; other result codes do nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:{
                // 解析获取的人脸采集返回值
                Bundle bundle = data.getBundleExtra("result");
                if (bundle != null) {
                    String reason = bundle.getString("mRezion");
                    boolean checkPass = bundle.getBoolean("check_pass");
                    byte[] pic_result = bundle.getByteArray("pic_result");

                    // check_pass为true说明人脸检测成功
                    if (checkPass) {
                        // pic_result内存储的是采集到的图像byte
                        String photo = Base64.encodeToString(CommonUtils.compressJpeg(pic_result), Base64.DEFAULT);
                        // The bitmap is decoded from the uncompressed capture bytes.
                        faceBitmap = BitmapFactory.decodeByteArray(pic_result,0,pic_result.length);
                        faceImageView.setImageBitmap(faceBitmap);
                        faceImageButton.setVisibility(View.VISIBLE);
                    }
                    // check_pass为false说明人脸采集失败
                    // reason内存储采集失败的错误码
                    else {
                        // The toast appears only when i.a(reason) returns true; otherwise the
                        // failure passes silently.
                        if(i.a(reason))
                            showToast(ErrorMessages.getFaceErrorMessage(reason));
                    }
                }
                break;
            }
            case Activity.RESULT_CANCELED:{
                showToast("用户取消");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initPage(savedInstanceState, R.layout.activity_face_image_collect, "人脸图像采集");
        ButterKnife.bind(this);

        // Position 1 marks the second label as this page's step; the identity page uses 0.
        faceImageStepView
                .setLabels(stepLabels)
                .setBarColorIndicator(Color.LTGRAY)
                .setProgressColorIndicator(Color.WHITE)
                .setLabelColorIndicator(Color.GRAY)
                .setCompletedPosition(1)
                .drawView();
        // Hidden until a capture passes in onActivityResult.
        faceImageButton.setVisibility(View.GONE);
    }
}
