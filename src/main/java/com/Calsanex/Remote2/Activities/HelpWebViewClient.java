package com.Calsanex.Remote2.Activities;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the help screen's progress spinner while a page loads.
 */
class HelpWebViewClient extends WebViewClient {

    private final HelpActivity activity;

    HelpWebViewClient(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.setProgressBarIndeterminateVisibility(false);
    }
}
