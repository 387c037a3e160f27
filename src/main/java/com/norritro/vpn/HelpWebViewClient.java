/*
 * Drives the help screen's WebView. It shows the progress bar while a page loads and keeps links
 * to the API base host inside the WebView, handing all others to an external app. It recovers from
 * a renderer crash by removing and destroying the WebView and recreating HelpActivity.
 */
package com.norritro.vpn;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.URI;

public final class HelpWebViewClient extends WebViewClient {
    public final ProgressBar progressBar;
    public final HelpActivity activity;

    public HelpWebViewClient(ProgressBar progressBar, HelpActivity activity) {
        super();
        this.progressBar = progressBar;
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        // Without a WebView there is nothing to clean up, so false reports the renderer loss as
        // unhandled.
        if (webView == null) {
            return false;
        }
        ViewParent parent = webView.getParent();
        ViewGroup viewGroup = null;
        if (parent instanceof ViewGroup) {
            viewGroup = (ViewGroup) parent;
        }
        if (viewGroup != null) {
            // The dead WebView is taken out of the layout before destroy, and destroy errors are
            // ignored so recreate still runs.
            viewGroup.removeView(webView);
        }
        try {
            webView.destroy();
        } catch (Exception ignored) {
        }
        activity.recreate();
        // True tells the system the crash was handled, so the process keeps running while the
        // activity rebuilds with a fresh WebView.
        return true;
    }

    // 只有同一主机的链接留在 WebView 内，其余交给外部应用打开
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        String host;
        Uri url = webResourceRequest != null ? webResourceRequest.getUrl() : null;
        // A missing request or URL returns false and lets the WebView load it itself.
        if (url == null) {
            return false;
        }
        try {
            host = new URI(url.toString()).getHost();
        } catch (Exception ignored) {
            host = null;
        }
        String baseHost = null;
        try {
            baseHost = new URI(BuildConfig.API_BASE_URL).getHost();
        } catch (Exception ignored) {
        }
        // Hosts match case-insensitively, and scheme and port are not compared; a null baseHost sends
        // every link outside.
        if (host == null || !host.equalsIgnoreCase(baseHost)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
            } catch (Exception ignored) {
            }
            // True is returned even when no app opens the link, so the WebView never loads it.
            return true;
        }
        return false;
    }
}
