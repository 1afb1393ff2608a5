/*
 * Runs the first step of identity entry. The user taps the image to open the ID-card scanner, and
 * a successful scan fills the name and number fields and shows a watermarked crop; the user may
 * correct the text before moving on to face collection. The confirm button is shown only while
 * both fields hold text and a scanned image exists, and each edit and each scan re-runs that
 * check. After a successful scan, the back key asks for confirmation through a shared dialog,
 * whose confirm action depends on cancelRequested; so does the toolbar's navigation icon once the
 * toolbar has been clicked.
 */
package com.zenlevex.cloud.sign.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.anton46.stepsview.StepsView;
import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.util.ImageUtils;
import com.zenlevex.cloud.sign.view.Toolbar;
import com.idcard.b_2;
import com.idcard.d;
import com.idcard.f;
import com.idcard.g;
import com.idcard.h;
import com.turui.bank.ocr.CaptureActivity;

//识别下证件信息并保存
public class EditIdentityInfoActivity extends BaseActivity {
    @Bind(R.id.identity_view)
    ImageView identityView; //显示证件图像
    @Bind(R.id.identity_name)
    EditText identityName; //显示读取到的名称
    @Bind(R.id.identity_input_idcard)
    EditText identityInputIdCard; //显示并输入身份证号
    @Bind(R.id.identity_button)
    Button identityButton;
    @Bind(R.id.identity_stepView)
    StepsView identityStepView;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Once true, both back paths of this page ask for confirmation instead of leaving.
     */
    private boolean recognized = false; //证件已识别，返回时提示用户是否取消认证
    /**
     * Static, so shared by all instances. Both back paths set it to 1 before their dialog, and the
     * post-scan notice sets it to 0. The shared dialog's confirm button reads it to decide whether
     * to leave the page.
     */
    private static int cancelRequested = 0; //用户是否按了返回键

    private f ocrEngine = new f();
    String[] stepLabels = {"第一步","第二步","完成"};
    /**
     * Crop taken from the scanner after a successful scan; null until then, which keeps the
     * confirm button hidden.
     */
    private Bitmap photoBitmap;

    @OnClick({R.id.identity_view, R.id.identity_button, R.id.toolbar})
    protected void OnClick(View v) {
        switch (v.getId()) {
            case R.id.identity_view:
                 //启动扫描界面
                CaptureActivity.b = h.TIDCARD2;
                // The scanner class gets its mode through a static field set just above, not
                // through the Intent; the engine object goes along as the "engine" extra. Request
                // code 0 is not checked in onActivityResult.
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("engine", ocrEngine);
                startActivityForResult(intent, 0);
                break;
            case R.id.identity_button:
                startActivity(new Intent(this, FaceImageCollectActivity.class));
                break;
            case R.id.toolbar:
                // The navigation listener is set only when a toolbar click reaches this case. From
                // then on, the navigation icon asks for confirmation after a scan and does nothing
                // before one.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(recognized){
                            cancelRequested = 1;
                            showConfirmDialog(EditIdentityInfoActivity.this, "取消", "确定", "认证未完成", "点击确定将要取消本次认证结果");
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @OnTextChanged(value = {R.id.identity_name, R.id.identity_input_idcard}, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void checkInputValue(CharSequence s) {
        // The argument is ignored and both fields are re-read, so an edit in either one
        // re-evaluates the button.
        updateConfirmButton();
    }

    private void updateConfirmButton() {
        // Example: a scan fills both fields and sets photoBitmap, so the button shows; clearing
        // the number then hides it. Typing both fields by hand without a scan keeps it hidden,
        // because photoBitmap is still null.
        if (!TextUtils.isEmpty(identityName.getText()) && !TextUtils.isEmpty(identityInputIdCard.getText()) && photoBitmap!=null) {
            identityButton.setVisibility(View.VISIBLE);
        } else {
            identityButton.setVisibility(View.GONE);
        }
    }

    public void showConfirmDialog(Context mContext, String cancel, String ok, String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        // The negative button does nothing beyond closing the dialog; the post-scan notice passes
        // null as its text.
        dialog.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaves only when a back path armed the dialog; after the post-scan notice the
                // value is 0, so confirming just closes it.
                if (cancelRequested==1) {
                    navigateBack();
                }
            }
        });
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data!=null) {
            b_2 cardInfo = (b_2) data.getSerializableExtra("cardinfo");
            // 识别成功，显示结果
            if (resultCode == CaptureActivity.d) {
                Bitmap imgPortrait = CaptureActivity.j; //图像
                // setText below fires the text watchers, so assigning the crop first lets those
                // checks see it and show the button.
                photoBitmap = CaptureActivity.i; //截图
                //添加水印
                Bitmap watermarked = ImageUtils.addWatermark(this, photoBitmap, "蓝鲸专用水印", 40, Color.GRAY);
                identityView.setImageBitmap(watermarked);

                final String cardNumber = cardInfo.a(d.NUM); //身份证号码
                identityInputIdCard.setText(cardNumber);
                final String cardName = cardInfo.a(d.NAME); //姓名
                identityName.setText(cardName);

                // Reset before the notice so its single button does not leave the page; recognized
                // is set afterwards, which arms both back paths.
                cancelRequested = 0;
                showConfirmDialog(this, null, "知道了", cardName+" "+cardNumber, "请核对识别信息，可手动修改");
                recognized = true;
            }else if (resultCode == CaptureActivity.e_3) {
                showToast("扫描点击返回或者引擎过期");
            }else {
                // Any other result code that comes with data is only logged.
                Log.e("EditIdentityInfoActivity", "onActivityResult: 出错啦！");
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(recognized){
            cancelRequested = 1;
            showConfirmDialog(this, "取消", "确定", "认证未完成", "点击确定将要取消本次认证结果");
        }else {
            // Before a successful scan the back key leaves at once.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page is set up through initPage with the layout and title. ButterKnife.bind follows,
        // and the @Bind fields stay null until it runs.
        super.initPage(savedInstanceState, R.layout.activity_edit_identity_info, "填写身份证信息");
        ButterKnife.bind(this);

        // Position 0 marks the first of the three labels as this page's step.
        identityStepView
                .setLabels(stepLabels)
                .setBarColorIndicator(Color.LTGRAY)
                .setProgressColorIndicator(Color.WHITE)
                .setLabelColorIndicator(Color.GRAY)
                .setCompletedPosition(0)
                .drawView();

        initOcrEngine();

        // Runs while photoBitmap is still null, so the button starts hidden.
        updateConfirmButton();
    }

    private void initOcrEngine() {
        // The engine's own a() result is passed back into a(this, ...), and the returned status is
        // compared below.
        g engineStatus = ocrEngine.a(this, ocrEngine.a());

        // Only a time-out or a failure status is reported, as a toast; any other status passes
        // silently, and the page stays usable either way.
        if (engineStatus == g.TR_TIME_OUT) {
            showToast("引擎过期");
        } else if (engineStatus == g.TR_FAIL) {
            showToast("引擎初始化失败");
        }
    }
}
