package com.vivo.jalsavel.testsupport;

import android.content.ContentProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentProvider;

/**
 * Robolectric hands ContentResolver calls straight to the provider, so getCallingPackage() is null
 * unless a test names a caller. On Android the app's own calls carry its package name: this shadow
 * reports it when no caller was set; shadowOf(provider).setCallingPackage(pkg) still names another
 * app. Registered for every test in robolectric.properties (shadows=).
 */
@Implements(ContentProvider.class)
public class OwnPackageCallerShadow extends ShadowContentProvider {
    @Implementation
    @Override
    protected String getCallingPackage() {
        String pkg = super.getCallingPackage();
        return pkg != null ? pkg : RuntimeEnvironment.getApplication().getPackageName();
    }
}
