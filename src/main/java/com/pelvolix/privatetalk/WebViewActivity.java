/*
 * Opens the URI this activity was started with in a WebView with JavaScript and zoom enabled,
 * after turning the URI into a web address.
 */
package com.pelvolix.privatetalk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class WebViewActivity extends Activity {

    ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
		
		Intent intent = getIntent();
		
		String command = intent.getDataString();
		command = command.replace(intent.getScheme() + ":", "").trim();
		
		if (!command.toLowerCase().startsWith("http"))
			command = "http://" + command;
		
        WebView webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebViewChromeClient(this));
        // With a WebViewClient set, links open inside this view rather than being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(command);
    }
	
	@Override
	protected void onResume() {
		super.onResume();

		AppUtils.sendScreenView(this);
	}
	
}
