/*
 * Shows a titled web page holding the user agreement or the privacy page. afterInject reads the
 * "title" and "type" extras, then initView sets the title when it is not empty and loads one of
 * two pages. Both pages are built from the "supermarket.server" system property, with a built-in
 * fallback.
 */
package com.tallarel.supermarket.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.selvirel.framework.app.BaseActivity;

public class HttpActivity extends BaseActivity{

    TextView txtTitle;

    WebView webContent;

    String title;

    String content;

    int type;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type",0);
        initView();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_http;
    }

    public void initView() {
        txtTitle = (TextView) findViewById(R.id.txt_title);
        webContent = (WebView) findViewById(R.id.content);
         if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        }
        // Type 0, which is also the default when the extra is missing, loads the agreement; any
        // other value loads the privacy page.
        if (type == 0){
            webContent.loadUrl(System.getProperty("supermarket.server", "https://api.shop.example") + "/index.php?g=Home&m=UserCenter&a=useragree");
        } else {
            webContent.loadUrl(System.getProperty("supermarket.server", "https://api.shop.example") + "/index.php?g=Home&m=UserCenter&a=privacy");
        }
    }
}
