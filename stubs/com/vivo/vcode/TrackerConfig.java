// Stand-in for the vendor tracker SDK's set-up class com.vivo.vcode.TrackerConfig: init keeps the application and
// the identifier source; Tracker accepts events only after it.
package com.vivo.vcode;

import android.app.Application;

import com.vivo.vcodeimpl.identifier.IIdentifier;

public class TrackerConfig {
    private static Application application;
    private static IIdentifier identifier;

    public static synchronized void init(Application app, boolean debug, IIdentifier id) {
        application = app;
        identifier = id;
    }

    static synchronized boolean isInited() {
        return application != null;
    }
}
