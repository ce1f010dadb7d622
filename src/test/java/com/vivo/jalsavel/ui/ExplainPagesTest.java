/*
 * Robolectric tests that start the agreement, explain, setup and web pages with their intents and
 * check what each does. A depth-first search of the window's decor view finds the page's WebView,
 * and its shadow reports the last URL given to loadUrl. Each expected asset is also opened from
 * the app's assets, so a name with no file fails the test. The WebView's part is played by calling
 * the page's WebViewClient directly: onPageFinished for a finished load, and
 * shouldOverrideUrlLoading with a built request for a tapped link.
 */
package com.vivo.jalsavel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.vivo.jalsavel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * The agreement and explain pages, each started by its intent. The detail page's WebView is
 * Robolectric's: the test reads the URL it was given and plays the WebView handing a tapped link to
 * the page's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplainPagesTest {
    /**
     * Loaded URLs are compared as this prefix plus the asset's path inside the assets folder.
     */
    private static final String ASSETS = "file:///android_asset/";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Searches children in index order, depth first, and returns the first WebView met; null when
     * the tree holds none.
     */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Activity openDetail(Intent intent) {
        return Robolectric.buildActivity(JalsaVelExplainDetailActivity.class, intent).setup().get();
    }

    /**
     * The shadow keeps only the latest URL, so after the page loads something new this reports the
     * new URL, not the first one.
     */
    private String loadedUrl(Activity activity) {
        return shadowOf(webViewIn(activity.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Opening the asset throws IOException when no such file is packaged, so a page pointing at a
     * missing file fails here even when the URL matches.
     */
    private void assertLoadsAsset(String asset, Activity detail) throws IOException {
        assertEquals(ASSETS + asset, loadedUrl(detail));
        app.getAssets().open(asset).close();
    }

    /**
     * The tm extra is left off entirely for null, so the page finds no such extra rather than one
     * holding null.
     */
    private Intent detail(String type, String tm, int enFrom) {
        Intent intent = new Intent(app, JalsaVelExplainDetailActivity.class).putExtra("type", type)
                .putExtra("enFromDialogVerison", enFrom);
        return tm == null ? intent : intent.putExtra("tm", tm);
    }

    @Test
    public void detailPageLoadsTheAssetForTypeAndTm() throws IOException {
        // The list screen forwards to the detail page while marking is off.
        Activity explain = Robolectric.buildActivity(JalsaVelExplainActivity.class,
                new Intent(app, JalsaVelExplainActivity.class).putExtra("from", "agreement")).setup().get();
        // The list screen starts the detail page for a result, so it is read from the for-result
        // queue; getNextStartedActivity would not return it.
        Intent forwarded = shadowOf(explain).getNextStartedActivityForResult().intent;
        assertEquals("agreement", forwarded.getStringExtra("type"));
        assertLoadsAsset("teddy_agreement_en_rom13.html", openDetail(forwarded));

        // With enFromDialogVerison 2 and no tm, type privacy is expected to pick the English vivo
        // privacy page.
        assertLoadsAsset("vivo_privacy_en_rom13.html", openDetail(detail("privacy", null, 2)));
        // A tm of "86" with enFromDialogVerison 0 is expected to give the combined agreement and
        // privacy page.
        assertLoadsAsset("teddy_all_en_rom13.html", openDetail(detail("agreement_and_privacy", "86", 0)));
        // The tm the list sends for Tencent.
        assertLoadsAsset("tencent_all_rom13.html",
                openDetail(detail("privacy", app.getString(R.string.tm_tencent), 0)));
    }

    /** A simplified Chinese locale that carries its script still gets the Chinese pages. */
    @Test
    @Config(qualifiers = "b+zh+Hans+CN")
    public void chineseWithScriptGetsChinesePagesAndTencentPrivacyJumpsOnce() throws IOException {
        assertLoadsAsset("vivo_privacy_rom13.html", openDetail(detail("privacy", null, 2)));

        Activity tencent = openDetail(detail("privacy", app.getString(R.string.tm_tencent), 0));
        WebView page = webViewIn(tencent.getWindow().getDecorView());
        // Plays the first load finishing, with the URL the page was given; the client is expected
        // to load the same asset again with the #privacy anchor.
        shadowOf(page).getWebViewClient().onPageFinished(page, loadedUrl(tencent));
        String privacy = ASSETS + "tencent_all_rom13.html#privacy";
        assertEquals(privacy, loadedUrl(tencent));
        // The jump's own load finishing does not jump again.
        shadowOf(page).getWebViewClient().onPageFinished(page, privacy);
        assertEquals(privacy, loadedUrl(tencent));
    }

    @Test
    public void linkOpensWebPageAndOfflineWebLinkShowsNetworkDialog() {
        // With no active network info the connectivity manager reports the device as offline for
        // the rest of this test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity detail = openDetail(detail("agreement", null, 2));
        WebView page = webViewIn(detail.getWindow().getDecorView());

        // The agreement page links to the privacy page, a local asset: it opens offline too.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, tap(ASSETS + "vivo_privacy.html")));
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebExplainActivity.class.getName(), web.getComponent().getClassName());
        Activity webPage = Robolectric.buildActivity(WebExplainActivity.class, web).setup().get();
        assertFalse(webPage.isFinishing());
        assertEquals(ASSETS + "vivo_privacy.html", loadedUrl(webPage));

        // While offline a web link is still consumed, returning true, but no page is started; the
        // network dialog is expected instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, tap("https://example.org/terms")));
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Back on the detail page is expected to set result code 3 and finish the activity.
        detail.onBackPressed();
        assertEquals(3, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void setupPageRowsOpenAgreementPrivacyAndPermissions() {
        JalsaVelSetupExplainActivity setup = Robolectric.buildActivity(JalsaVelSetupExplainActivity.class,
                new Intent(app, JalsaVelSetupExplainActivity.class)).setup().get();
        // Each row pairs a preference key with the type extra its click should put on the detail
        // page's intent.
        String[][] rows = {{"user_agreement", "agreement"}, {"privacy_policy", "privacy"}};
        for (String[] row : rows) {
            Preference pref = setup.getPreferenceScreen().findPreference(row[0]);
            pref.getOnPreferenceClickListener().onPreferenceClick(pref);
            Intent next = shadowOf(setup).getNextStartedActivity();
            assertEquals(JalsaVelExplainDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(row[1], next.getStringExtra("type"));
        }
        // The permissions row starts no page; it is expected to show an AlertDialog.
        Preference permissions = setup.getPreferenceScreen().findPreference("permission_spec");
        permissions.getOnPreferenceClickListener().onPreferenceClick(permissions);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds the request a tapped link produces: main frame, with a user gesture, not a redirect,
     * a GET with no headers.
     */
    private static WebResourceRequest tap(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
