/*
 * Shows a bundled HTML asset, either the help page or the terms page, chosen by the intent's
 * "view" extra. The device's country picks between the en_US file and the default file.
 */
package com.zenlevex.cloud.sign.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlevex.cloud.sign.R;

public class WebviewActivity extends BaseActivity {
    WebView webView;

    public boolean isUsLocale() {
        // Only the country code is compared, so an English locale from another country, such as
        // GB, still gets the default file.
        return getResources().getConfiguration().locale.getCountry().equals("US");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initPage(savedInstanceState, R.layout.activity_protocol, null);

        webView = (WebView) findViewById(R.id.webview);
        // With a WebViewClient set, links are loaded inside this WebView and are not handed to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());

        String view = getIntent().getStringExtra("view");
        if ("helper".equals(view)) {
            setTitle(getString(R.string.app_ui_text_click_commonProblem));
            if (isUsLocale()) {
                webView.loadUrl("file:///android_asset/helper_en_US.html");
            } else {
                webView.loadUrl("file:///android_asset/helper.html");
            }
        } else if ("protocol".equals(view)) {
            setTitle(getString(R.string.app_ui_title_termsOfService));
            if (isUsLocale()) {
                webView.loadUrl("file:///android_asset/protocol_en_US.html");
            } else {
                webView.loadUrl("file:///android_asset/protocol.html");
            }
        } else {
            // For any other "view" value, or when the extra is missing, no page loads. A toast
            // appears and an error is logged.
            showToast("//");
            Log.e("debug", "怎么会来到这个页面的？");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown.
        webView.destroy();
    }

}
