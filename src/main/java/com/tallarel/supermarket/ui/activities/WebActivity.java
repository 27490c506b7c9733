/*
 * Shows a web page whose address and title come from the launching intent's url and title extras.
 * afterInject calls initView, which configures the WebView and reads the extras, then initData,
 * which loads the page and installs a client that keeps link navigation inside the WebView.
 */
package com.tallarel.supermarket.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.selvirel.framework.app.BaseActivity;

public class WebActivity extends BaseActivity {
    /**
     * Protected so subclasses can reach the view and the url read in initView.
     */
    protected WebView webView ;
    protected String url ;
    private TextView txt_title;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        initView();
        initData();
    }

    public void initView(){
        txt_title= (TextView) findViewById(R.id.txt_title);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage, database, app cache and geolocation are enabled for the page;
        // file URLs get no access to other file URLs or to other origins.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCachePath(this.getApplicationContext()
                .getCacheDir().getAbsolutePath());
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheEnabled(true);
        url = getIntent().getStringExtra("url");
        txt_title.setText(getIntent().getStringExtra("title"));
    }

    public void initData(){
        // 加载需要显示的网页
        if (url == null) {
            webView.loadUrl("http://www.soso.com/");
        } else
            webView.loadUrl(url);
        webView.setWebViewClient(new HelloWebViewClient());
    }

    /**
     * Loads each requested URL in the same view and returns true, so links stay in this WebView
     * instead of opening in another app.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_webview;
    }

}
