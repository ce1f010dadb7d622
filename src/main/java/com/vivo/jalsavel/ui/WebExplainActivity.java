/*
 * Shows the page named by the launching intent's "link" extra in a WebView placed inside a
 * ReboundLayout, with an optional toolbar title from the "title" extra. The activity finishes at
 * once when the intent or the link is missing. The WebView is built in code, configured, added to
 * the rebound layout and then loaded. onDestroy cancels queued Volley requests tagged with this
 * class name, then detaches and destroys the WebView.
 */
package com.vivo.jalsavel.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vivo.common.BbkTitleView;
import com.vivo.ic.webview.rebound.widget.ReboundLayout;
import com.vivo.jalsavel.JalsaVelData;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;

import ui.scroll.ScrollUtils;
import app.jalsavel.util.IntentUtils;

public class WebExplainActivity extends PhoneVivoNormalActivity implements Response.ErrorListener {

    private ReboundLayout reboundLayout;
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.web_explain_activity_layout;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Because setTheme is overridden below, this style applies only on ROM version 4; other
        // versions get the JalsaVel style instead.
        setTheme(R.style.TranslationStyleWarpper);
        super.onCreate(bundle);
        reboundLayout = (ReboundLayout) findViewById(R.id.rebound_layout);
        if (JalsaVelUtils.isRomVersion4()) {
            Window window = getWindow();
            if(window != null){
                window.setBackgroundDrawableResource(R.color.web_explain_window_bg);
            }
        }

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        String link = IntentUtils.getStringExtra(intent, "link", "");
        if (TextUtils.isEmpty(link)) {
            finish();
            return;
        }

        String title = IntentUtils.getStringExtra(intent, "title", "");
        if (!TextUtils.isEmpty(title)) {
            this.setToolbarTitle(title);
        }

        // On ROM version 13 the title is cleared even when one was passed in.
        if (JalsaVelUtils.isRomVersion13()) {
            this.setToolbarTitle("");
        }
        this.onNavigationIconClicked();
        this.setNavigationIcon(BbkTitleView.TITLE_BTN_BACK);
        this.setNavigationClickListener(view -> WebExplainActivity.this.onBackClicked(view));

        // The WebView is built from a credential-protected context rather than from the activity
        // itself.
        this.webView = new WebView(JalsaVelUtils.getCredentialProtectedContext(this));
        // -1 is MATCH_PARENT for both width and height, so the page fills the rebound layout.
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(-1, -1);
        this.webView.setLayoutParams(fParams);

        this.reboundLayout.setReboundMode(3);
        // Overscroll at the top and the bottom is each capped at 300 dp converted to pixels.
        this.reboundLayout.setMaxOverScrollTopHeight(ScrollUtils.dpToPx(this, 300));
        this.reboundLayout.setMaxOverScrollBottomHeight(ScrollUtils.dpToPx(this, 300));
        // A link containing "file" anywhere, such as a file: URL, makes the WebView the rebound
        // view. Any other link instead gets its text zoom fixed at 100 percent.
        if (link.contains("file") || this.webView.getSettings() == null) {
            this.reboundLayout.setReboundView(this.webView);
        } else {
            WebSettings settings = this.webView.getSettings();
            settings.setTextZoom(100);
        }

        this.reboundLayout.addView(this.webView);

        this.webView.setFadingEdgeLength(0);
        this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // http and https links load in this same WebView and the call returns true; any
                // other scheme returns false, leaving the WebView to handle it.
                Uri uri = Uri.parse(url);
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    webView.loadUrl(url);
                    return true;
                }
                return false;
            }
        });

        // These settings are applied before loadUrl, so the first page already uses them.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSupportZoom(false);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.loadUrl(link);
    }

    @Override
    protected void onDestroy() {
        // Cancels requests tagged "WebExplainActivity" in the shared queue, so none of them
        // complete after the activity is gone.
        JalsaVelData.RequestQueueData.INSTANCE.getRequestQueue().cancelAll("WebExplainActivity");
        if (this.webView != null) {
            // The WebView is detached from its parent before destroy() and then nulled, so the
            // null check skips it on any later pass.
            this.reboundLayout.removeView(this.webView);
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void setTheme(int themeResId) {
        if (JalsaVelUtils.isRomVersion4()) {
            super.setTheme(themeResId);
        } else {
            super.setTheme(R.style.JalsaVel);
        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
