/*
 * Serves as the base WebView client: it attaches device and account values as cookies to each page
 * origin, answers some requests from local images or a file, and sends non-web URLs either to a
 * host or to other apps through intents. Subclasses supply identity values through the abstract
 * getters, buildCookieParams gathers them, and syncCookies writes each one as its own cookie.
 * shouldOverrideUrlLoading decides each navigation: scheme URLs go to the WebHost, which is then
 * finished, and other URLs get cookies and become intents. Standard web schemes are left to the
 * WebView; all other URLs are resolved and started from the view's activity. Page start and finish
 * forward to a start hook and push the night-mode state into the page.
 */
package com.vivo.ic.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import i1.CityCodeStore;
import i1.LogUtils;
import i1.UrlUtils;
import i1.WebEventListener;
import i1.WebHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import util.FontConfig;
import util.IntentParser;
import util.VivoDeviceUtils;

/**
 * Subclasses must supply identity values, signature and online state. Several guard hooks
 * (validateUrl, validateDebugDomain, shouldOpenApp, shouldOpenDeeplink) throw in debuggable builds
 * unless overridden.
 */
public abstract class HtmlWebViewClient extends WebViewClient {
    private final static String TAG = "HtmlWebViewClient";
    
    /**
     * Built by createJsBridge in the constructor and used by invokeBridgeMethod to dispatch calls
     * by name.
     */
    protected JsBridge jsBridge;
    
    /**
     * Static, so one map is shared by every instance; getSchemeMap returns this same object unless
     * a subclass overrides it, so changes made through it affect all clients.
     */
    protected static HashMap<String, String> schemePackages = new HashMap<String, String>() {{
        put("space", "com.vivo.space");
        put("vivospace", "com.vivo.space");
        put("vivomarket", "com.bbk.appstore");
        put("vivogame", "com.vivo.game");
    }};
    
    protected Context context;
    protected WebHost webHost;
    protected CommonWebView webView;

    /**
     * 判断URL是否在标准的schemes里.
     */
    public static Pattern urlSchemePattern = Pattern.compile(
            "(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):)(.*)");

    /**
     * Interception in shouldInterceptRequest runs only when both this path and interceptUrlKey are
     * non-null; setInterceptPath assigns the two together.
     */
    public String interceptFilePath = null;
    public String interceptUrlKey = null;

    /**
     * createJsBridge is called from the constructor, so a subclass override runs before that
     * subclass's own field initializers. The bridge is initialised with the webView argument
     * before the webView field is assigned.
     */
    public HtmlWebViewClient(Context context, WebHost webHost, CommonWebView webView) {
        this.context = context;
        this.webHost = webHost;
        
        jsBridge = createJsBridge();
        jsBridge.init(context, webView);
        jsBridge.setWebHost(webHost);
        this.webView = webView;
    }

    /**
     * Builds the name/value map that syncCookies writes as cookies. Most values pass through
     * encodeValue, so null or empty becomes "". The user id, signature, locale, encode type and
     * the three API 29+ ids are stored as returned.
     */
    protected HashMap<String, String> buildCookieParams() {
        HashMap<String, String> replaceMap = new HashMap<>();

        String imei = getImei();
        String model = getModel();
        PackageInfo packageInfo = getPackageInfo2();
        String elapsedTime = getElapsedTime();
        // getElapsedTime as written never returns empty; this fallback matters only for an
        // override that does.
        if (TextUtils.isEmpty(elapsedTime)) {
            elapsedTime = String.valueOf(SystemClock.elapsedRealtime());
        }

        replaceMap.put("vvc_model", encodeValue(model));
        replaceMap.put("vvc_elapsedtime", encodeValue(elapsedTime));
        replaceMap.put("vvc_imei", encodeValue(imei));
        replaceMap.put("vvc_u", getUserId());
        replaceMap.put("vvc_openid", encodeValue(getOpenId()));
        replaceMap.put("vvc_r", encodeValue(getReferer()));

        // Only on API 29 and above, which is anything newer than P.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            replaceMap.put("vvc_oaid", getOaid());
            replaceMap.put("vvc_aaid", getAaid());
            replaceMap.put("vvc_vaid", getVaid());
        }
        // The order matters: getSignature sees only the entries added so far (model, elapsed time,
        // imei, user id, open id, referer and, on API 29+, the three ids). Every key added below
        // is left out of what it receives.
        replaceMap.put("vvc_s", getSignature(replaceMap));
        // vvc_app_version and vvc_ac both carry versionCode, while vvc_app_name carries
        // versionName; all three are "" when package info could not be read.
        replaceMap.put("vvc_app_version", packageInfo == null ? "" : String.valueOf(packageInfo.versionCode));
        replaceMap.put("vvc_pn", encodeValue(context == null ? "" : context.getPackageName()));
        replaceMap.put("vvc_an", encodeValue(Build.VERSION.RELEASE));
        replaceMap.put("vvc_ac", packageInfo == null ? "" : String.valueOf(packageInfo.versionCode));
        replaceMap.put("vvc_app_name", packageInfo == null ? "" : String.valueOf(packageInfo.versionName));
        replaceMap.put("vvc_av", String.valueOf(Build.VERSION.SDK_INT));
        replaceMap.put("vvc_p", encodeValue(getPlatform()));
        replaceMap.put("vvc_status", String.valueOf(isOnline() ? 1 : 0));
        replaceMap.put("vvc_cc", encodeValue(getCountryCode()));
        replaceMap.put("vvc_has", String.valueOf(hasExtraParams() ? 1 : 0));
        replaceMap.put("vvc_q", encodeValue(getExtraQuery()));
        replaceMap.put("vvc_n", encodeValue(getNickName()));
        replaceMap.put("vvc_encode", getEncodeType());
        replaceMap.put("vvc_locale", getLocale());
        // Added last, so an extra entry with the same key replaces any value set above.
        replaceMap.putAll(getExtraParams());
        return replaceMap;
    }

    /**
     * Cached after the first successful lookup. A failed lookup leaves it null, so the next call
     * tries again.
     */
    private PackageInfo packageInfo;
    public PackageInfo getPackageInfo2() {
        if (packageInfo == null && context != null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }
    
    public void setEventListener(WebEventListener arg0) {
    }

    /**
     * 同步Cookie.
     */
    public void syncCookies(String url) {
        // validateUrl throws in debuggable builds unless a subclass overrides it, so this check
        // must be overridden there.
        if (webView == null) return;
        if (!validateUrl(webView, url)) return;
        if (webView.isCookieSyncEnabled() && context != null) {
            Uri uri;
            try {
                uri = Uri.parse(url);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host)) {
                    url = scheme + "://" + Uri.parse(url).getHost();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(url)) return;
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            HashMap<String, String> cookieParams = buildCookieParams();

            // Each entry becomes one cookie string. With the default hooks, "vvc_av=33" is written
            // as "vvc_av=33;httponly;secure".
            for (Map.Entry<String, String> entry : cookieParams.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                StringBuilder builder = new StringBuilder(key + "=" + value);
                if (shouldSetHttpOnly(url, key, value)) {
                    builder.append(";httponly");
                }
                if (shouldSetSecure(url, key, value)) {
                    builder.append(";secure");
                }
                cookieManager.setCookie(url, builder.toString());
            }
            // Writes the cookies to persistent storage.
            cookieManager.flush();
        }
    }
    
    /**
     * 根据不同的scheme值，获取已安装的app的packageName，用于启动目标app
     *
     * @param url
     */
    protected String getPackageForScheme(String url) {
        // Looks up the exact scheme string as a map key, so the match is case-sensitive. An
        // unknown scheme, a null scheme or a parse failure yields null.
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            HashMap<String, String> schemePackages = getSchemeMap();
            if (schemePackages.containsKey(scheme)) {
                return schemePackages.get(scheme);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected HashMap<String, String> getSchemeMap() {
        return schemePackages;
    }

    /**
     * 设置默认字体路径
     */
    public void setInterceptPath(String interceptUrlKey, String filePath) {
        this.interceptUrlKey = interceptUrlKey;
        this.interceptFilePath = filePath;
    }

    /**
     * 是否启动activity
     *
     * @param intent
     * @return true启动 false不启动
     */
    protected boolean shouldStartActivity(Intent intent) {
        // The default lets every resolved intent launch. Returning false makes
        // shouldOverrideUrlLoading return false instead.
        return true;
    }

    /**
     * 即将启动activity之前的回调接口
     *
     * @param intent
     */
    protected void onBeforeStartActivity(String url, Intent intent) {
    }

    /**
     * 加载本地压缩图片
     */
    protected InputStream compressBitmap(Bitmap bitmap, int quality, String url) {
        // Encodes the whole image in memory with the format from getCompressFormat and returns a
        // stream over a copy of those bytes, so a large bitmap is held twice while this runs.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(getCompressFormat(url), quality, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isBm;
    }

    protected Bitmap.CompressFormat getCompressFormat(String url) {
        return Bitmap.CompressFormat.JPEG;
    }

    protected String getResponseEncoding(String url, String method, Map<String, String> headers) {
        return "utf-8";
    }

    protected String getMimeType(String url, String method, Map<String, String> headers) {
        return "image/*";
    }

    /**
     * The default bridge delegates exit to the base class; login and share only log a warning.
     */
    protected JsBridge createJsBridge() {
        return new JsBridge() {
            @Override
            public void exit(String urlexit, String callback) {
                super.exit(urlexit, callback);
            }

            @Override
            public void login(String loginurl, String callback) {
                LogUtils.warn(TAG, "login not impl");
            }

            @Override
            public void share(String p1, String callback) {
                LogUtils.warn(TAG, "share not impl");
            }
        };
    }

    /**
     * 加载缓存图片，默认不支持缓存
     */
    protected Bitmap loadCachedImage(String url, String method, Map<String, String> headers) {
        // A null result makes shouldInterceptRequest skip the image path and move on to the file
        // interception check.
        return null;
    }

    protected boolean shouldSetHttpOnly(String url, String key, String value) {
        return true;
    }

    /**
     * 通过scheme协议打开app，强制检测urlscheme
     */
    protected boolean shouldOpenApp(String url, String scheme) {
        // Debuggable builds throw to force subclasses to decide which schemes may open apps.
        // Release builds refuse all of them.
        if (isDebuggable()) {
            throw new RuntimeException("must override enableOpenApp");
        }
        return false;
    }

    /**
     * 开启deeplink，强制检测
     */
    protected boolean shouldOpenDeeplink(String url, String host) {
        if (isDebuggable()) {
            throw new RuntimeException("must override enableOpenDeeplink");
        }
        return false;
    }

    protected boolean shouldSetSecure(String url, String key, String value) {
        return true;
    }

    /**
     * 检查是否是安全的url
     */
    protected boolean validateUrl(CommonWebView view, String url) {
        // Release builds accept every URL. Debuggable builds, including any client without a
        // context, throw unless a subclass overrides this.
        if (isDebuggable()) {
            throw new RuntimeException("must validate url.");
        }
        return true;
    }

    /**
     * Called for scheme URLs in shouldOverrideUrlLoading. The throw stops debuggable builds until
     * a subclass supplies its own domain check.
     */
    protected boolean validateDebugDomain(WebView view) {
        if (isDebuggable()) {
            throw new RuntimeException("debug version must validate url domain");
        }
        return true;
    }

    protected Map<String, String> getExtraParams() {
        return Collections.emptyMap();
    }

    /**
     * A missing context counts as debuggable, so every guard hook throws when no context was
     * given.
     */
    protected boolean isDebuggable() {
        if (context == null) {
            return true;
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void applyNightMode() {
        Resources resources = webView.getResources();
        // Keeps only the night bits of uiMode. UI_MODE_NIGHT_UNDEFINED matches neither case in
        // updateThemeMode, so nothing is sent to the page then.
        int currentNightMode = Configuration.UI_MODE_NIGHT_MASK & resources.getConfiguration().uiMode;
        updateThemeMode(currentNightMode);
    }

    private void updateThemeMode(int nightMode) {
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                // The page receives 1 for night and 0 for day.
                sendThemeValue("themeMode", 1);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                sendThemeValue("themeMode", 0);
                break;
        }
    }

    private void sendThemeValue(String apiName, int value) {
        // The callback only logs the outcome; a failed theme call has no other effect.
        CityCodeStore citycode = new CityCodeStore() {
            @Override
            public void onSuccess(String string, String type, String status) {
                LogUtils.info("themeCallBack", "data：" + string + " " + type + " " + status);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                LogUtils.info("themeCallBack", "data：" + errorCode + " " + errorMsg + " ");
            }
        };
        // The value is passed as text, e.g. "1" for night mode.
        webView.callJs(apiName, citycode, value + "");
    }

    /**
     * Uses form URL encoding, so spaces become "+", e.g. "Model X" becomes "Model+X". On an
     * encoding exception the raw string is returned.
     */
    public static String encodeValue(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 页面开始加载时回调.
     *
     * @param url
     */
    protected void onPageLoadStarted(String url) {
    }

    /**
     * Finds a public method on the bridge's runtime class by name with two String parameters, and
     * passes "" in place of a null or empty callback. A missing method or any exception thrown
     * inside is reported through reportError and yields null.
     */
    protected Object invokeBridgeMethod(String method, String url, String callback) {
        if (jsBridge == null) {
            return null;
        }
        try {
            if (TextUtils.isEmpty(callback)) {
                callback = "";
            }
            return jsBridge.getClass().getMethod(method, String.class, String.class).invoke(jsBridge, url, callback);
        } catch (Exception e) {
            e.printStackTrace();
            jsBridge.reportError(false, e.getMessage(), null);
            return null;
        }
    }

    /**
     * Milliseconds since boot as a decimal string, including deep sleep.
     */
    public String getElapsedTime() {
        long elapsedMillis = SystemClock.elapsedRealtime();
        String elapsedTime = String.valueOf(elapsedMillis);
        return elapsedTime;
    }

    public abstract String getReferer();

    public String getLocale() {
        return "";
    }

    public String getModel() {
        return VivoDeviceUtils.getModel();
    }

    public abstract String getUserId();

    public String getCountryCode() {
        return "";
    }

    public abstract String getOpenId();

    public boolean hasExtraParams() {
        return false;
    }

    public String getNickName() {
        return "";
    }

    /**
     * Receives the map as it is partway through buildCookieParams, not the finished map.
     */
    public abstract String getSignature(HashMap<String, String> paramsMap);

    public abstract boolean isOnline();

    public String getExtraQuery() {
        return "";
    }

    public String getEncodeType() {
        return "";
    }

    public abstract String getImei();

    public String getOaid() {
        return "";
    }

    public String getAaid() {
        return "";
    }

    public String getVaid() {
        return "";
    }

    public abstract String getPlatform();

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every finished page, so each newly loaded document receives the current theme
        // state.
        applyNightMode();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Lets subclasses act on each start without overriding onPageStarted and having to
        // remember the super call.
        onPageLoadStarted(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtils.warn(TAG, "onReceivedError, errorCode = " + errorCode);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
    
    @Override
    @TargetApi(21)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (request != null && request.getUrl() != null) {
            Bitmap bitmap = loadCachedImage(request.getUrl().toString(), request.getMethod(), request.getRequestHeaders());
            if (bitmap != null) {
                String mime = getMimeType(request.getUrl().toString(), request.getMethod(), request.getRequestHeaders());
                String encoding = getResponseEncoding(request.getUrl().toString(), request.getMethod(), request.getRequestHeaders());
                return new WebResourceResponse(mime, encoding, compressBitmap(bitmap, 100, request.getUrl().toString()));
            }
            if (interceptUrlKey != null && interceptFilePath != null) {
                // This is a substring match, so the key may appear anywhere in the URL, including
                // its query.
                boolean isInterceptUrl = request.getUrl().toString().contains(interceptUrlKey);
                
                if (isInterceptUrl && FontConfig.fileExists(interceptFilePath)) {
                    try {
                        File interceptFile = new File(interceptFilePath);
                        try {
                            FileInputStream fileInputStream = new FileInputStream(interceptFile);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            // The open stream goes to the WebView, which reads the file as the
                            // response body.
                            return new WebResourceResponse("application/octet-stream", "UTF8", fileInputStream);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        LogUtils.debug(TAG, "commonWebView shouldOverrideUrlLoading " + url);

        if (webHost != null) {
            // Scheme URLs are percent-decoded before going to the host. Malformed escapes raise
            // IllegalArgumentException and leave the raw URL in use. Any other exception leaves
            // decodeUrl null, and the URL then falls through to normal handling below.
            if (UrlUtils.isSchemeUrl(url) && validateDebugDomain(view)) {
                String decodeUrl = null;
                try {
                    decodeUrl = URLDecoder.decode(url, "utf-8");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    decodeUrl = url;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(decodeUrl)) {
                    // The host handles the URL and is finished; returning true keeps the WebView
                    // from loading it.
                    webHost.handleUrl(decodeUrl);
                    webHost.finish();
                    return true;
                }
            }
        }

        // Cookies are written for every URL that reaches this point, including the standard web
        // URLs the WebView then loads itself.
        syncCookies(url);

        Intent intent;
        try {
            // A URL that cannot be parsed returns false, so the WebView tries to load it.
            intent = IntentParser.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            LogUtils.warn(TAG, "Bad URI " + url + ": " + e.getMessage());
            return false;
        }
        // With the category added and the component and selector cleared, the intent resolves only
        // by its action, data and category among activities that accept browsable intents.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);

        // URLs starting with http, https, file, inline, data, about or javascript, matched without
        // regard to case, return false so the WebView loads them.
        if (urlSchemePattern.matcher(url).matches()) {

            return false;
        }

        if (context == null) return false;
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);

        // When no activity handles the intent, the URL is consumed: it is neither loaded nor
        // launched.
        if (info == null) {
            return true;
        } else {
            String packageName = null;
            try {
                // A known scheme pins the intent to its mapped package, and adds a new task unless
                // that package is this app. An unknown scheme adds a new task when the resolved
                // package name differs from this app's.
                packageName = getPackageForScheme(url);
                if (!TextUtils.isEmpty(packageName)) {
                    if (!packageName.equals(context.getPackageName())) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    intent.setPackage(packageName);
                } else if (!(context.getPackageName()).equals(info.resolvePackageName)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                onBeforeStartActivity(url, intent);
                // When the launch is allowed, this returns true even if no activity is attached
                // and nothing starts. An exception while launching also returns true. A refusal
                // returns false, so the WebView loads the URL.
                if (shouldStartActivity(intent)) {
                    Activity activity = webView != null ? webView.getActivity() : null;
                    if (activity != null) {
                        activity.startActivity(intent);
                    }
                    return true;
                }
            } catch (Exception e) {
                LogUtils.info(TAG, "cannot start activity");
                return true;
            }
            return false;
        }
    }
}
