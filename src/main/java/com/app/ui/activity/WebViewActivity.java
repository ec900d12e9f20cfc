package com.app.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.app.ui.YYBaseActivity;

/** Shows the page of the "url" extra under the "title" extra. */
public class WebViewActivity extends YYBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
