/*
 * Shows an agreement or privacy text from bundled HTML assets in a WebView placed inside a scroll
 * view. onCreate reads the type, tm and enFrom extras and sets either the title or the ROM 13
 * toolbar behaviour. It then calls loadExplainPage, which picks an asset file through the three
 * file-name helpers and installs the WebViewClient that sends link clicks to openLink. Links open
 * in WebExplainActivity; a web link without a network shows a dialog leading to the network
 * settings instead. Back returns a result and finishes, and onDestroy detaches and destroys the
 * WebView.
 */
package com.vivo.jalsavel.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.torviria.widget.dialog.f_2;
import com.vivo.common.BbkTitleView;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;

import java.util.Locale;

import com.torviria.widget.dialog.DialogBuilder;
import app.jalsavel.util.IntentUtils;
import app.jalsavel.util.LogUtils;

public class JalsaVelExplainDetailActivity extends PhoneVivoNormalActivity {
    /**
     * Parent of the WebView created in onCreate; on ROM 13 its scroll position also drives the
     * title divider.
     */
    private VScrollView scrollView;
    private WebView webView;
    /**
     * Set by showNetworkErrorDialog to the last dialog it built.
     */
    private f_2 dialog = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jalsavel_explain_detail;
    }

    /**
     * A tm equal to R.string.tm_tencent gets a single page with no language variant, split only by
     * ROM 13. Any other tm gets the teddy_all page in Chinese or English; this includes the China
     * country code passed in by loadExplainPage for unlisted types. For example, a device that is
     * not ROM 13, with isCn false and tm set to the China code, yields teddy_all_en.html.
     */
    private String getTencentOrTeddyPage(String tm, boolean isCn) {
        if (tm.equals(getString(R.string.tm_tencent))) {
            if (JalsaVelUtils.isRomVersion13()) {
                return "tencent_all_rom13.html";
            } else {
                return "tencent_all.html";
            }
        } else {
            if (JalsaVelUtils.isRomVersion13()) {
                return isCn ? "teddy_all_cn_rom13.html" : "teddy_all_en_rom13.html";
            } else {
                return isCn ? "teddy_all_cn.html" : "teddy_all_en.html";
            }
        }
    }

    /**
     * Agreement page for the China location: enFrom 0 selects the teddy_agreement pages and every
     * other value selects the second agreement set. ROM 13 adds the _rom13 suffix, isCn chooses
     * Chinese or English, and there is no tablet variant.
     */
    private String getAgreementFileName(boolean isCn, int enFrom) {
        if (JalsaVelUtils.isRomVersion13()) {
            if (enFrom == 0) {
                return isCn ? "teddy_agreement_cn_rom13.html" : "teddy_agreement_en_rom13.html";
            } else {
                return isCn ? "vivo_agreement_rom13.html" : "vivo_agreement_en_rom13.html";
            }
        } else {
            if (enFrom == 0) {
                return isCn ? "teddy_agreement_cn.html" : "teddy_agreement_en.html";
            } else {
                return isCn ? "vivo_agreement.html" : "vivo_agreement_en.html";
            }
        }
    }

    /**
     * Privacy page for the China location, with three cases for enFrom: 0, 1 and anything else. On
     * ROM 13 the last two cases also split by tablet; for example, enFrom 1 on a ROM 13 tablet
     * with isCn true gives the SAF rom13 pad Chinese page. Before ROM 13, enFrom 1 maps to the
     * teddy SAF pages and there are no tablet pages.
     */
    private String getPrivacyFileName(boolean isCn, int enFrom) {
        if (JalsaVelUtils.isRomVersion13()) {
            if (enFrom == 0) {
                return isCn ? "teddy_privacy_cn_rom13.html" : "teddy_privacy_en_rom13.html";
            } else if (enFrom == 1) {
                if (JalsaVelUtils.isTablet()) {
                    return isCn ? "vivo_privacy_SAF_rom13_pad.html" : "vivo_privacy_SAF_en_rom13_pad.html";
                } else {
                    return isCn ? "vivo_privacy_SAF_rom13.html" : "vivo_privacy_SAF_en_rom13.html";
                }
            } else {
                if (JalsaVelUtils.isTablet()) {
                    return isCn ? "vivo_privacy_rom13_pad.html" : "vivo_privacy_en_rom13_pad.html";
                } else {
                    return isCn ? "vivo_privacy_rom13.html" : "vivo_privacy_en_rom13.html";
                }
            }

        } else {
            if (enFrom == 0) {
                return isCn ? "teddy_privacy_cn.html" : "teddy_privacy_en.html";
            } else if (enFrom == 1) {
                return isCn ? "teddy_privacy_SAF_cn.html" : "teddy_privacy_SAF_en.html";
            } else {
                return isCn ? "vivo_privacy.html" : "vivo_privacy_en.html";
            }
        }
    }

    private void loadExplainPage(String tm, final String type, int enFrom) {
        // Only language "zh" with country "CN" counts as Chinese, whatever the script. For example, "zh_TW" or "en_US"
        // give false and load the English files.
        boolean isCn = "zh".equalsIgnoreCase(Locale.getDefault().getLanguage()) && "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
        String assetsPath = null;
        // For example, tm set to the China code with type service_privacy and enFrom 2 on a device
        // that is not ROM 13 reaches the last case of getPrivacyFileName, the plain Chinese or
        // English privacy page.
        if (tm.equals(getString(R.string.countrycode_china))) {
            if ("agreement".equals(type)) {
                assetsPath = "file:///android_asset/" + getAgreementFileName(isCn, enFrom);
            } else if ("privacy".equals(type)) {
                assetsPath = "file:///android_asset/" + getPrivacyFileName(isCn, enFrom);
            } else if ("service_agreement".equals(type)) {
                assetsPath = "file:///android_asset/" + getAgreementFileName(isCn, enFrom);
            } else if ("service_privacy".equals(type)) {
                assetsPath = "file:///android_asset/" + getPrivacyFileName(isCn, enFrom);
            } else {
                assetsPath = "file:///android_asset/" + getTencentOrTeddyPage(tm, isCn);
            }

        } else if (tm.equals(getString(R.string.tm_tencent))) {
            if ("agreement".equals(type)) {
                assetsPath = "file:///android_asset/" + getTencentOrTeddyPage(tm, isCn);
            } else if ("privacy".equals(type)) {
                assetsPath = "file:///android_asset/" + getTencentOrTeddyPage(tm, isCn);
            } else if ("agreement_and_privacy".equals(type)) {
                assetsPath = "file:///android_asset/" + getTencentOrTeddyPage(tm, isCn);
            } else if ("service_agreement".equals(type)) {
                assetsPath = "file:///android_asset/" + getTencentOrTeddyPage(tm, isCn);
            } else if ("service_privacy".equals(type)) {
                assetsPath = "file:///android_asset/" + getTencentOrTeddyPage(tm, isCn);
            }
        }

        // This client replaces the one set in onCreate, since a WebView holds a single client, and
        // it is installed before the first page loads.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!tm.equals(getString(R.string.tm_tencent))) {
                    return;
                }

                // The Tencent page holds both texts; jump to the privacy section
                if ("privacy".equals(type) && !url.contains("#privacy")) {
                    // The contains check stops a reload loop: loading url#privacy fires
                    // onPageFinished again with a URL that already carries the fragment.
                    view.loadUrl(url + "#privacy");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl().toString().contains("https://") || request.getUrl().toString().contains("http://") || request.getUrl().toString().contains(".html")) {
                    openLink(request.getUrl().toString());
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (assetsPath != null) {
            webView.loadUrl(assetsPath);
        }
    }


    @Override
    public void setTheme(int resid) {
        // The requested theme, including the light theme asked for in onCreate, is honoured only
        // on ROM 4; on other ROMs R.style.DarkTheme is applied in place of resid.
        if (JalsaVelUtils.isRomVersion4()) {
            super.setTheme(resid);
        } else {
            super.setTheme(R.style.DarkTheme);
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void openLink(String url) {
        // Without a network a dialog is shown instead of opening a web page that cannot load; local
        // asset pages open anyway. The current title is forwarded to the next screen.
        if (!url.startsWith("file:") && !JalsaVelUtils.isNetworkAvailable(this)) {
            showNetworkErrorDialog();
        } else {
            Intent intent = new Intent(this, WebExplainActivity.class);
            intent.putExtra("link", url);
            intent.putExtra("title", getTitle());
            this.startActivity(intent);
        }
    }

    private void showNetworkErrorDialog() {
        LogUtils.logDebug("JalsaVelExplainActivity", "Show Rom13 dialog");
        // The check-network button starts the system network settings through their action string,
        // and any exception from starting them is caught and logged; cancel only dismisses.
        dialog = (f_2) new DialogBuilder(this, -2).setPositiveButton(getString(R.string.check_network),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.NETWORK_SETTINGS");
                            JalsaVelExplainDetailActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            LogUtils.logErrorWithThrowable("JalsaVelExplainActivity", "open network settings failed, please check...", e);
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.f(false);
        dialog.setTitle(getString(R.string.feedback_error_network_title));
        dialog.h(getString(R.string.feedback_error_network_message));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Hands the caller result code 3 with an intent naming NumberTagSettingActivity, then
        // closes the screen; the navigation icon reaches the same path through onBackClicked.
        Intent mIntent = new Intent(this, NumberTagSettingActivity.class);
        setResult(3, mIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the choice made by the setTheme override
        // is in place before the views found below are created.
        setTheme(R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        scrollView = findViewById(R.id.scrollView_id);
        // The WebView is built in code and placed inside the scroll view, which does the
        // scrolling; fading edges, overscroll and both scrollbars are turned off.
        webView = new WebView(JalsaVelUtils.getCredentialProtectedContext(this));
        scrollView.addView(webView);
        webView.setFadingEdgeLength(0);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Pages are shown without JavaScript or zoom and laid out as a single column fitted to the
        // screen width.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        if (JalsaVelUtils.isRomVersion4()) {
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.color.transparent_background);
            }
        }
        Intent intent = getIntent();
        // These defaults stay when there is no intent; an empty tm then matches neither branch of
        // loadExplainPage, so no page loads.
        String type = "";
        String mLocation = "";
        int enFrom = 0;
        if (intent != null) {
            type = IntentUtils.getStringExtra(intent, "type", "");
            mLocation = IntentUtils.getStringExtra(intent, "tm", "");
            enFrom = IntentUtils.getIntExtra(intent, "enFromDialogVerison", 0);
            // Only an extra of 2 is kept; any other value, including the default 0, is replaced by
            // the agreement_version value from JalsaVelUtils.getAppMetaDataInt.
            if (2 != enFrom) {
                enFrom = JalsaVelUtils.getAppMetaDataInt(this, "agreement_version", getPackageName());
            }
            // A missing or empty tm falls back to the China country code, the branch that picks
            // agreement and privacy pages by type.
            if (TextUtils.isEmpty(mLocation)) {
                mLocation = getString(R.string.countrycode_china);
            }
        }


            // On ROM 13 the title is cleared and the type is not checked, so an unlisted type
            // still reaches loadExplainPage. The 20-pixel side margins inset the text from the
            // screen edges.
            if (JalsaVelUtils.isRomVersion13()) {
                setToolbarTitle("");
                FrameLayout.LayoutParams webViewParams =new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webViewParams.setMargins(20,0,20,0);
                webView.setLayoutParams(webViewParams);
                if (scrollView != null) {
                    setTitleClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public final void onClick(android.view.View view) {
                            scrollView.smoothScrollTo(0, 0);
                        }
                    });

                    scrollView.setOnScrollChangeListener(new android.view.View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            // The divider under the title shows only while the content is scrolled
                            // away from the top; tapping the title scrolls back to the top, where
                            // the divider hides again.
                            if (scrollY == 0) {
                                setTitleDividerVisible(JalsaVelExplainDetailActivity.this, false);
                            } else {
                                setTitleDividerVisible(JalsaVelExplainDetailActivity.this, true);
                            }
                        }
                    });
                }
        } else {
            // Before ROM 13 the type sets the title, and an unknown type closes the screen and
            // returns before any page is loaded.
            if ("agreement".equals(type)) {
                setTitle(R.string.tag_setting_agreement_title);
            } else if ("privacy".equals(type)) {
                setTitle(R.string.tag_setting_privacy_title);
            } else if ("service_agreement".equals(type)) {
                setTitle(R.string.service_agreement_title);
            } else if ("service_privacy".equals(type)) {
                setTitle(R.string.tag_setting_privacy_title);
            } else if("agreement_and_privacy".equals(type)){
                setTitle(R.string.tag_setting_privacy_and_agreement);
            } else {
                finish();
                return;
            }
        }

        onNavigationIconClicked();
        setNavigationIcon(com.vivo.common.BbkTitleView.TITLE_BTN_BACK);
        setNavigationClickListener(view -> onBackClicked(view));
        // Runs last, once the WebView exists and the extras have been given their defaults.
        loadExplainPage(mLocation, type, enFrom);
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from the scroll view before it is destroyed, and the field is
        // cleared so the destroyed view is not used again.
        if (this.webView != null) {
            this.scrollView.removeView(this.webView);
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }
}
