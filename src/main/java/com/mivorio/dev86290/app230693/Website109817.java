package com.mivorio.dev86290.app230693;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Website screen: shows the page of its URL string resource in a WebView. WebsiteViewClient
 * routes the links, keeps isLoading and calls onPageLoadStarted/onPageLoadFinished, which show and
 * hide the progress indicator.
 */
public class Website109817 extends SherlockActivity {

    /** Set by WebsiteViewClient while a page loads. */
    boolean isLoading = false;
    /** When true, ordinary links leave the app for the browser; here they stay in the WebView. */
    boolean openLinksInBrowser = false;
    private WebView webView = null;
    private View progress = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website);
        // WebsiteViewClient syncs cookies through CookieSyncManager.getInstance() when a page is done.
        CookieSyncManager.createInstance(this);
        progress = findViewById(R.id.website_progress);
        webView = (WebView) findViewById(R.id.website_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebsiteViewClient(this, (byte) 0));
        webView.loadUrl(getString(R.string.Website109817_url));
    }

    void onPageLoadStarted() {
        updateProgress();
    }

    void onPageLoadFinished() {
        updateProgress();
    }

    /** The progress indicator follows isLoading. */
    private void updateProgress() {
        progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
