package com.vivo.jalsavel.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.app.Service;
import android.net.Uri;

import com.android.incallui.CallBlockSettingProvider;
import com.android.incallui.NumberBlockProvider;
import com.android.providers.media.MediaProvider;
import com.vivo.daemonservice.attribution.AttributionManagerService;
import com.vivo.smartanswer.SmartAnswerProvider;
import com.bbk.appstore.AssistService;
import com.vivo.daemonservice.UnifiedConfigProvider;
import com.vivo.third.jalsavel.service.ThirdUpdateService;
import com.vivo.weather.provider.LocalWeatherProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Installs the phone apps the marking code talks to, as a vivo phone has them: the in-call UI
 * (meta-data call_block_version and harassment.optimize.version; providers
 * com.android.incallui.numberblock and call_block_setting), the smart-answer app (meta-data
 * harassment.optimize.version; provider smart_answer) and the dialer (a version code with the
 * harassment optimization). Their providers are the stand-ins in stubs/.
 */
public final class DeviceApps {
    public static final int CALL_BLOCK_VERSION = 4;

    private DeviceApps() {
    }

    public static void installCallApps() {
        Bundle inCallMeta = new Bundle();
        inCallMeta.putInt("call_block_version", CALL_BLOCK_VERSION);
        inCallMeta.putInt("harassment.optimize.version", 1);
        install("com.android.incallui", 1, inCallMeta);
        register("com.android.incallui", "com.android.incallui.numberblock", new NumberBlockProvider());
        register("com.android.incallui", "call_block_setting", new CallBlockSettingProvider());

        Bundle smartMeta = new Bundle();
        smartMeta.putInt("harassment.optimize.version", 1);
        install("com.vivo.smartanswer", 1, smartMeta);
        register("com.vivo.smartanswer", "smart_answer", new SmartAnswerProvider());

        install("com.android.dialer", 1351105, new Bundle());
    }

    /**
     * The OS daemon app com.vivo.daemonService with its attribution manager (bound by component,
     * Messenger; stand-in stubs com.vivo.daemonservice.attribution.AttributionManagerService), and the
     * media provider's Downloads collection (authority media; stubs com.android.providers.media).
     */
    public static void installAttributionDaemon() {
        install("com.vivo.daemonService", 1, new Bundle());
        register("com.android.providers.media", "media", new MediaProvider());
        ComponentName daemon = new ComponentName("com.vivo.daemonService",
                "com.vivo.daemonService.attribution.AttributionManagerService");
        IBinder binder = Robolectric.buildService(AttributionManagerService.class).create().get().onBind(new Intent().setComponent(daemon));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(daemon, binder);
    }

    /**
     * The OS number-location database at version: the file numberdb in the folder that
     * persist.sys.numberdb.dir names, which NumberLocalQuery reads and the daemon replaces.
     */
    public static void installNumberDb(String version) throws IOException {
        File dir = Files.createTempDirectory("numberdb").toFile();
        ShadowSystemProperties.override("persist.sys.numberdb.dir", dir.getPath());
        Files.write(new File(dir, "numberdb").toPath(), (version + "\n").getBytes("UTF-8"));
    }

    /**
     * The daemon's unified config provider (authority com.vivo.daemonservice.unifiedconfigprovider;
     * stand-in stubs com.vivo.daemonservice.UnifiedConfigProvider).
     */
    public static void installUnifiedConfig() {
        install("com.vivo.daemonService", 1, new Bundle());
        register("com.vivo.daemonService", "com.vivo.daemonservice.unifiedconfigprovider", new UnifiedConfigProvider());
    }

    /**
     * Installs the outside marking app com.vivo.third.jalsavel, whose update service (action
     * com.vivo.third.jalsavel.UPDATE_SERVICE; stand-in stubs com.vivo.third.jalsavel.service.ThirdUpdateService)
     * the app binds, and sends PACKAGE_ADDED as the system does after an install.
     */
    public static void installThirdApp() {
        install("com.vivo.third.jalsavel", 1, new Bundle());
        bind(new Intent("com.vivo.third.jalsavel.UPDATE_SERVICE").setPackage("com.vivo.third.jalsavel"), ThirdUpdateService.class);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.vivo.third.jalsavel")));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The weather app com.vivo.weather.provider at a version with the new location (6033) and its
     * provider (authority com.vivo.weather.provider; stand-in stubs com.vivo.weather.provider.LocalWeatherProvider),
     * reporting the phone in province, city and area. The app checks for it while its Application is
     * attached, so this takes that Application's base context (phone).
     */
    public static void installWeatherApp(Context phone, String province, String city, String area) {
        install(phone, "com.vivo.weather.provider", 6033, new Bundle());
        register(phone, "com.vivo.weather.provider", "com.vivo.weather.provider", new LocalWeatherProvider());
        reportArea(phone, province, city, area);
    }

    /** The weather app's provider reports that the phone is now in province, city and area. */
    public static void reportArea(Context phone, String province, String city, String area) {
        ContentValues values = new ContentValues();
        values.put("province", province);
        values.put("city", city);
        values.put("area", area);
        phone.getContentResolver().update(Uri.parse("content://com.vivo.weather.provider/localweather"), values, null, null);
    }

    /** The app store com.bbk.appstore with its assist service (stand-in stubs com.bbk.appstore.AssistService). */
    public static void installAppStore() {
        install("com.bbk.appstore", 1, new Bundle());
        bind(new Intent("com.bbk.appstore.assist.IAssistAidlInterface").setPackage("com.bbk.appstore"), AssistService.class);
    }

    private static void bind(Intent intent, Class<? extends Service> service) {
        ComponentName name = new ComponentName(intent.getPackage(), service.getName());
        IBinder binder = Robolectric.buildService(service).create().get().onBind(intent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
    }

    /** Installs the package pkg, its application carrying metaData. */
    public static void install(String pkg, int versionCode, Bundle metaData) {
        install(RuntimeEnvironment.getApplication(), pkg, versionCode, metaData);
    }

    private static void install(Context phone, String pkg, int versionCode, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = metaData;
        shadowOf(phone.getPackageManager()).installPackage(info);
    }

    private static void register(String pkg, String authority, ContentProvider provider) {
        register(RuntimeEnvironment.getApplication(), pkg, authority, provider);
    }

    /** Registers provider under authority as the package pkg's, running on the phone's context. */
    private static void register(Context phone, String pkg, String authority, ContentProvider provider) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = pkg;
        info.name = provider.getClass().getName();
        info.exported = true;
        provider.attachInfo(phone, info);
        ShadowContentResolver.registerProviderInternal(authority, provider);
    }
}
