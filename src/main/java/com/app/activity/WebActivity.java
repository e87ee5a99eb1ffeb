package com.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.controller.ControllerLocator;
import com.app.model.AppState;
import com.app.model.CallbackParams;
import com.app.model.param.WebParams;
import com.app.weex.WeexCallback;
import com.common.json.JsonUtil;
import com.base.app.edu.R;

/**
 * 网页: opens the URL of its WebParams under the title bar. app:// links go to the user
 * controller, other links open in the page; a script that the details page left in the temp store
 * ("script") runs once the page has loaded. Results of its app:// links (e.g. login) go to the
 * page's appCallback(callbackId, params).
 */
public class WebActivity extends SimpleCoreActivity implements WeexCallback {

    private WebView webView;
    private String script;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        script = ControllerLocator.getAppController().getTemp("script", true);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("app://")) {
                    ControllerLocator.getAppController().getUserController().handleUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!TextUtils.isEmpty(script)) {
                    view.loadUrl("javascript:" + script);
                    // Clearing the script means later loads, such as following a link or
                    // reloading, do not run it again.
                    script = null;
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        showLeftBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebParams params = getParam();
        if (params != null && !TextUtils.isEmpty(params.getUrl())) {
            // When there is no param or its URL is empty, the view stays blank.
            webView.loadUrl(AppState.getInstance().formatUrl(params.getUrl()));
        }
    }

    @Override
    public void weexCallback(String callbackId, CallbackParams params) {
        // callbackId is JSON-encoded so it reaches the page as a literal, while params is inserted
        // by its string form as the second argument of the page's appCallback function.
        webView.loadUrl("javascript:appCallback(" + JsonUtil.toJson(callbackId) + "," + params + ")");
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base class finishes its own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
