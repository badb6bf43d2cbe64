/*
 * Builds its whole screen in code: one WebView created in onCreate becomes the content view and
 * loads the URL taken from the launching intent, with JavaScript turned on.
 */
package com.example.jtt_demo;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the page named by the extra "web_url"; links open inside it. */
public class Web_Activity_about extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("web_url"));
    }
}
