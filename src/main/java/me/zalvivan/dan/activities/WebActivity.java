/*
 * Shows a web page inside the app: newIntent stores the address as the intent's data URI, and
 * onCreate reads it back as a string and loads it into the layout's web view.
 */
package me.zalvivan.dan.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import gov.rrdmyanmar.dan.R;

/**
 * Opens a web address in the app's own web view.
 */
public class WebActivity extends AppCompatActivity {

    public static Intent newIntent(Context context, String url) {
        return new Intent(context, WebActivity.class).setData(Uri.parse(url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        WebView webView = findViewById(R.id.wv);
        // With a WebViewClient set, links followed on the page load in this web view instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getDataString());
    }
}
