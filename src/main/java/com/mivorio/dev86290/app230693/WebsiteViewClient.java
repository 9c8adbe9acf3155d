/*
 * Decides how a Website109817 web view handles each link and tracks page loading. Page start and
 * finish set the website's isLoading flag and call its load callbacks, and a finished page also
 * syncs cookies. shouldOverrideUrlLoading first offers a URL to UrlUtils as a special URL. It then
 * sends tel, mailto, geo, market and vnd.youtube links to other apps through intents, loading them
 * in the view if that fails. Remaining links open in an external browser or in the view itself,
 * depending on website.openLinksInBrowser, and URLs routed in these later steps are stored in
 * lastUrl.
 */
package com.mivorio.dev86290.app230693;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebsiteViewClient extends WebViewClient {

    final Website109817 website;

    private WebsiteViewClient(Website109817 website) {
        this.website = website;
    }

    WebsiteViewClient(Website109817 website, byte ignored) {
        this(website);
    }
    String lastUrl = "";

    @Override
    public final void onLoadResource(WebView aView, String aUrl) {
    }

    @Override
    public final void onPageFinished(WebView aView, String aUrl) {
        website.isLoading = false;
        website.onPageLoadFinished();
        // CookieSyncManager.sync pushes the in-memory cookies to storage once the page has loaded.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public final void onPageStarted(WebView aView, String aUrl, Bitmap aFavicon) {
        website.isLoading = true;
        website.onPageLoadStarted();
    }

    @Override
    public final void onReceivedError(WebView aView, int aErrorCode, String aDescription, String aFailingUrl) {
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = false;
        // A null or empty URL skips the app-link handling and goes straight to the browser-or-view
        // step below.
        if (url != null && !url.equals("")) {
            String scheme = null;
            Uri uri = Uri.parse(url);
            if (uri != null) {
                scheme = uri.getScheme();
            }

            // Returns true once UrlUtils reports the URL as special and handles it; otherwise the
            // scheme checks run.
            if (!UrlUtils.isSpecialUrl(url) || !UrlUtils.handleSpecialUrl(this.website, url)) {
                if (scheme != null) {
                    // A dial intent only prefills the number. If starting it throws, the URL is
                    // loaded in the view instead, and true is returned either way.
                    if (scheme.equals("tel")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            this.website.startActivity(intent);
                            this.lastUrl = url;
                            return true;
                        } catch (Exception e) {
                            view.loadUrl(url);
                            this.lastUrl = url;
                            return true;
                        }
                    } else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            this.website.startActivity(intent);
                            this.lastUrl = url;
                            return true;
                        } catch (Exception e) {
                            view.loadUrl(url);
                            this.lastUrl = url;
                            return true;
                        }
                    } else if (scheme.equals("vnd.youtube")) {
                        try {
                            Intent myAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            this.website.startActivity(myAppIntent);
                            this.lastUrl = url;
                            return true;
                        } catch (Exception e) {
                            view.loadUrl(url);
                            this.lastUrl = url;
                            return true;
                        }
                    }
                }
            } else {
                return true;
            }
        }

        // Asset URLs stay in the view. Others go to an external browser, falling back to the view
        // if no app can open them or any other exception occurs.
        if (this.website.openLinksInBrowser) {
            try {
                boolean isAssetUrl = URLUtil.isAssetUrl(url);
                if (!isAssetUrl) {
                    try {
                        UrlUtils.openInBrowser(view.getContext(), url);
                        this.lastUrl = url;
                        handled = true;
                    } catch (ActivityNotFoundException e) {
                        view.loadUrl(url);
                        this.lastUrl = url;
                        handled = true;
                    }
                } else {
                    view.loadUrl(url);
                    this.lastUrl = url;
                    handled = true;
                }
            } catch (Exception e) {
                view.loadUrl(url);
                this.lastUrl = url;
                handled = true;
            }
        } else if (!url.equals("file:///android_asset/webkit/")) {
            view.loadUrl(url);
            this.lastUrl = url;
            handled = true;
        }

        return handled;
    }
}
