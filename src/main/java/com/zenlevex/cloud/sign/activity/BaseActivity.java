/*
 * Supplies the shared page frame for the app's activities. initPage runs the platform onCreate,
 * sets the layout and titles the toolbar, and every screen except HomeActivity gets a back arrow
 * that calls navigateBack. Subclasses override onMenuAction for the toolbar menu item and
 * navigateBack for leaving. The class also holds one progress dialog and one reused toast, and it
 * releases the dialog and any handler thread in onDestroy.
 */
package com.zenlevex.cloud.sign.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.fragment.AlertFragment;
import com.zenlevex.cloud.sign.view.Toolbar;

/**
 * 基类
 */
public class BaseActivity extends AppCompatActivity implements
        AlertFragment.AlertCallback {

    protected String waitingText;
    Handler handler;
    HandlerThread handlerThread;

    protected ProgressDialog progressDialog;

    private Toast toast = null;

    /**
     * Subclasses call this instead of super.onCreate, so it must run first in their onCreate,
     * before any view lookup.
     */
    protected void initPage(Bundle savedInstanceState, int layoutResId, String title) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        waitingText = getResources().getString(R.string.pleaseWait);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);

        if (!(this instanceof HomeActivity)) {
            toolbar.setNavigationIcon(R.drawable.ic_toolbar_back_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });

        }

    }

    /**
     * Inflates the menu only when it is empty, so repeated calls retitle the same first item
     * instead of adding more.
     */
    public void setMenuItem(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Menu m = toolbar.getMenu();
        if (m.size() < 1) {
            toolbar.inflateMenu(R.menu.main);
        }
        MenuItem item = m.getItem(0);
        item.setTitle(title);

        toolbar.setOnMenuItemClickListener(new android.support.v7.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Every menu item click goes to onMenuAction, whichever item was tapped.
                onMenuAction();
                return false;
            }
        });
    }

    public void showAlert(String title, String message) {
        AlertFragment alertFragment = AlertFragment.newInstance(title, message);
        alertFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        alertFragment.setCancelable(false);
        alertFragment.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onConfirm() {

    }

    /**
     * Replaces any dialog still showing, so only one progress dialog is tracked; a null text falls
     * back to the pleaseWait string.
     */
    public void showProgress(String waitText) {
        if (waitText == null)
            waitText = waitingText;

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = ProgressDialog.show(this, "", waitText);
        progressDialog.setCancelable(true);
    }

    /**
     * Same as showProgress, except the dialog cannot be dismissed with the back key.
     */
    public void showBlockingProgress(String waitText) {
        if (waitText == null)
            waitText = waitingText;

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = ProgressDialog.show(this, "", waitText);
        progressDialog.setCancelable(false);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference lets the next show call skip the dismiss.
            progressDialog = null;
        }
    }

    public void showToast(String text) {

        // One Toast is created and reused, so a new message replaces the shown text instead of
        // queuing another toast.
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    protected void onMenuAction() {
        Log.d("test", "未实现onAction方法！");
    }

    /**
     * 点击左上角返回按钮
     */
    protected void navigateBack() {
        finish();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null)
            progressDialog.dismiss();

        // Queued callbacks are dropped before the looper thread stops; quitSafely is used above
        // API 17 and plain quit otherwise.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);

            if (Build.VERSION.SDK_INT > 17)
                handlerThread.quitSafely();
            else
                handlerThread.quit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets the title on the custom toolbar rather than calling the platform's setTitle.
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        toolbar.setTitle(title);
    }

}
