/*
 * Shows a contract template as HTML in a WebView and hands the page's edited HTML on to
 * EditContractInfoActivity. onCreate turns on JavaScript, exposes this activity to the page as
 * "Android" and fetches the template by id through SignApi. The fetched htmlcontent is loaded in
 * onSuccess2. The menu action runs the page's validate() script, and the page is expected to call
 * back getAllHtml. That call keeps the edited markup in cachedHtml, which onResume loads again
 * when the user comes back. The activity is pushed onto ActivityStack at creation and removed from
 * it on destroy.
 */
package com.zenlevex.cloud.sign.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.util.ActivityStack;

import org.json.JSONObject;

/**
 * 查看合同内容
 */
public class HtmlTemplateActivity extends BaseActivity implements SignApi.ResultCallback {

    @Bind(value = R.id.webview)
    WebView webView;
    /**
     * 点击上一页返回时，显示用户之前编辑过的内容
     */
    private String cachedHtml;

    @Override
    public void onError(int requestCode, int errorCode, String msg) {
        dismissProgress();
        showToast(msg);
    }

    @Override
    public void onSuccess2(int requestCode, JSONObject data) {
        dismissProgress();
        // optString returns an empty string when htmlcontent is absent, so a reply without it
        // loads a blank page rather than failing.
        String content = data.optString("htmlcontent");
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    @JavascriptInterface
    public void getAllHtml(String html, String newHtml) {
        // Methods marked @JavascriptInterface are called on the WebView's own bridge thread, not
        // the main thread; this one only stores a field and starts an activity.
        this.cachedHtml = newHtml;
        //把<br>换成自闭合的<br/>
        html = html.replace("<br>", "<br/>");
        String templateName = getIntent().getStringExtra("templateName");
        Intent intent = new Intent(this, EditContractInfoActivity.class);
        intent.putExtra("htmlContent", html);
        intent.putExtra("templateName", templateName);
        startActivity(intent);
    }

    @Override
    public void onMenuAction() {
        webView.getSettings().setLoadWithOverviewMode(true);
        // onCreate already turned the wide viewport on and the line above enables overview mode,
        // so this check passes here and the scale is fixed at 100 percent before validate() runs.
        if (webView.getSettings().getUseWideViewPort() && webView.getSettings().getLoadWithOverviewMode()) {
            webView.setInitialScale(100);
        }

        // Posting queues the script call behind the scale change on the view's message queue
        // instead of running it during the menu callback.
        webView.post(new Runnable() {
            @Override
            public void run() {
                //调用页面中的js函数validate()
                webView.loadUrl("javascript:validate()");
            }
        });
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initPage(savedInstanceState, R.layout.activity_htmltemplate, getString(R.string.app_ui_title_editContract));
        setMenuItem(getString(R.string.app_ui_menu_next));
        ButterKnife.bind(this);

        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach getAllHtml through the name Android, for example
        // Android.getAllHtml(html, newHtml).
        webView.addJavascriptInterface(this, "Android");
        //可缩放
        webView.getSettings().setSupportZoom(true);
        //支持缩放
        webView.getSettings().setBuiltInZoomControls(true);
        //不显示默认的放大缩小按钮
        webView.getSettings().setDisplayZoomControls(false);
        //使用宽视口以适应屏幕大小
        webView.getSettings().setUseWideViewPort(true);
        // A missing templateId extra falls back to 0, which is still sent to fetchById.
        final int templateId = getIntent().getIntExtra("templateId", 0);
        SignApi.fetchById(templateId, this);
        showProgress(waitingText);
        ActivityStack.push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume cachedHtml is still null, so only these scroll and scale resets
        // apply.
        if (webView != null) {
            // 跳转至最顶端
            webView.pageUp(true);
            // 初始化便于最小缩放比例自适应
            webView.setInitialScale(0);
        }
        //cachedHtml是之前编辑过的页面内容，返回时恢复显示
        if (cachedHtml != null) {
            // Reloading the stored markup replaces the fetched template, so after returning from
            // EditContractInfoActivity the user sees their last edits.
            webView.loadDataWithBaseURL(null, cachedHtml, "text/html", "utf-8", null);
        }
    }
}
