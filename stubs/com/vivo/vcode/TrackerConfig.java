// Stand-in for the vendor tracker SDK's set-up class com.vivo.vcode.TrackerConfig: init keeps the application
// (the identifier source is not asked: nothing is uploaded); Tracker accepts events only after it.
package com.vivo.vcode;

import android.app.Application;

import com.vivo.vcodeimpl.identifier.IIdentifier;

public class TrackerConfig {
    private static Application application;

    public static synchronized void init(Application app, boolean debug, IIdentifier id) {
        application = app;
    }

    static synchronized boolean isInited() {
        return application != null;
    }
}
