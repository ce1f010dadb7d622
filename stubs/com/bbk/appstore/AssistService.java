// Stand-in for the app store's assist service (device-side app com.bbk.appstore, bound with action
// com.bbk.appstore.assist.IAssistAidlInterface; binder appstore.AssistAidlInterface). installApk(path, silent) installs
// the APK at path as an app store does, through the system's PackageInstaller: one install session with the file's
// bytes, committed; 1 once the system took the session, 2 when the file can't be read or the session fails.
// Nothing is bought or checked for payment here.
package com.bbk.appstore;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import appstore.AssistAidlInterface;

public class AssistService extends Service {
    private final AssistAidlInterface.Stub binder = new AssistAidlInterface.Stub() {
        @Override
        public int installApk(String path, boolean silent) {
            File apk = path == null ? null : new File(path);
            if (apk == null || !apk.canRead()) {
                return 2;
            }
            try {
                PackageInstaller installer = getPackageManager().getPackageInstaller();
                int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
                try (PackageInstaller.Session session = installer.openSession(id)) {
                    try (InputStream in = new FileInputStream(apk); OutputStream out = session.openWrite("base.apk", 0, apk.length())) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        session.fsync(out);
                    }
                    Intent done = new Intent("com.bbk.appstore.INSTALL_RESULT").setPackage(getPackageName());
                    session.commit(PendingIntent.getBroadcast(AssistService.this, id, done, PendingIntent.FLAG_IMMUTABLE).getIntentSender());
                }
                return 1;
            } catch (Exception e) {
                return 2;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
