package com.vivo.jalsavel.testsupport;

import android.net.Uri;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Plays the app that calls a provider. Robolectric hands resolver calls straight to the provider
 * (no binder), so its getCallingPackage() answers what is set here (null: the app itself). The
 * provider's own nested resolver calls report the same package.
 */
public final class ProviderCaller {
    private ProviderCaller() {
    }

    public static void callAs(String authority, String packageName) {
        Shadows.shadowOf(ShadowContentResolver.getProvider(Uri.parse("content://" + authority)))
                .setCallingPackage(packageName);
    }
}
