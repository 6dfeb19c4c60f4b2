/*
 * WebChromeClient for WebViewActivity. It shows load progress in the activity's progress bar,
 * visible below 100 and hidden at 100, and copies each non-empty page title into the activity's
 * title.
 */
package com.pelvolix.privatetalk;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebViewChromeClient extends WebChromeClient {

  final WebViewActivity activity;

  WebViewChromeClient(final WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(WebView view, int progress) {
    // Progress runs from 0 to 100, and 100 means the page finished loading.
    if (progress < 100) {
      activity.progressBar.setVisibility(View.VISIBLE);
      activity.progressBar.setProgress(progress);
    } else {
      activity.progressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onReceivedTitle(WebView view, String title) {
    super.onReceivedTitle(view, title);
    // TextUtils.isEmpty also treats null as empty, so a missing title keeps the previous one.
    if (!TextUtils.isEmpty(title)) {
      activity.setTitle(title);
    }
  }
}
