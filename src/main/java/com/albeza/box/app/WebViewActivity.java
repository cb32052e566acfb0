/*
 * Shows a web page in an embedded WebView, with a header title and back handling. The page address
 * and title come from the screen's bundle. Settings and clients are installed in eventOnClick
 * before the page is loaded, so the first load already uses them. Back, from either the header
 * button or the device key, steps back through the page history first and closes the screen only
 * when there is no history left.
 */
package com.albeza.box.app;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.div.android.ui.ABBaseActivity;

/**
 * 网页：extras "url"（http(s) 或 file:///android_asset/...）和 "title"（为空时用网页自己的标题）
 */
public class WebViewActivity extends ABBaseActivity implements View.OnClickListener {

    WebView mWebView;
    TextView tv_title;
    String title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initWidget() {
        mWebView = getViewById(R.id.webView);
        tv_title = getViewById(R.id.tv_title);
        // The title is kept in a field so the chrome client can later tell whether to replace it
        // with the page's own title.
        title = bundle.getString("title");
        tv_title.setText(title);
    }

    @Override
    protected void eventOnClick() {
        getViewById(R.id.tv_back).setOnClickListener(this);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 链接在本页内打开
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this view and returning true keeps navigation inside this
                // screen instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    tv_title.setText(pageTitle);
                }
            }
        });
        // 下载交给浏览器
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Each download is handed to whatever app handles ACTION_VIEW for that address;
                // this screen saves no files itself.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        String url = bundle.getString("url");
        if (TextUtils.isEmpty(url)) {
            showToast("网页地址为空");
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                goBack();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Returning true consumes the key, so the default back action, which would close the
            // screen at once, never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 网页能后退就后退，否则关闭本页
     */
    private void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }
}
