package com.bratatra.training.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bratatra.training.R;

/**
 * Shows the web page whose address comes in the "value" extra.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        initSystemBar(container);

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links followed on the page open here rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("value"));
    }
}
