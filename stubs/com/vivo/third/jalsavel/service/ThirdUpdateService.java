// Stand-in for the update service of the outside marking app com.vivo.third.jalsavel (bound with action
// com.vivo.third.jalsavel.UPDATE_SERVICE; binder protocol of the app's UpdateService/UpdateListener: descriptor
// com.vivo.third.jalsavel.IUpdateService, transaction 1 checkUpdate(Bundle, listener), 2 startUpdate; the listener's
// transaction 1 is onResult(Bundle)). The outside app keeps its number packages in its own folder (files/third_app):
//   checkUpdate  its package catalog (system property third.jalsavel.packages, comma-separated package URLs, as
//                its vendor lists them) against the packages installed: check_result 11 with tencent_url_count and
//                url_0.. for those missing, 10 when none is
//   startUpdate  url_0.. (the download URLs): update_result 20, then fetches each into its folder with
//                update_progress, then 21 (the offered packages count as installed), or 22 when one fails
// Both answer from a thread of their own, as a remote service does.
package com.vivo.third.jalsavel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThirdUpdateService extends Service {
    private static final String DESCRIPTOR = "com.vivo.third.jalsavel.IUpdateService";
    private static final String LISTENER = "com.vivo.third.jalsavel.IUpdateListener";

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1 && code != 2) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            final Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
            final IBinder listener = data.readStrongBinder();
            final boolean check = code == 1;
            new Thread(() -> {
                if (check) {
                    checkUpdate(listener);
                } else {
                    startUpdate(bundle, listener);
                }
            }, "ThirdUpdateService").start();
            reply.writeNoException();
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private SharedPreferences installed() {
        return getSharedPreferences("third_app", Context.MODE_PRIVATE);
    }

    private List<String> missingPackages() {
        List<String> missing = new ArrayList<>();
        Set<String> have = installed().getStringSet("packages", new HashSet<>());
        for (String url : System.getProperty("third.jalsavel.packages", "").split(",")) {
            if (!url.trim().isEmpty() && !have.contains(url.trim())) {
                missing.add(url.trim());
            }
        }
        return missing;
    }

    private void checkUpdate(IBinder listener) {
        List<String> missing = missingPackages();
        Bundle result = new Bundle();
        result.putInt("check_result", missing.isEmpty() ? 10 : 11);
        result.putInt("tencent_url_count", missing.size());
        for (int i = 0; i < missing.size(); i++) {
            result.putString("url_" + i, missing.get(i));
        }
        send(listener, result);
    }

    private void startUpdate(Bundle urls, IBinder listener) {
        List<String> offered = missingPackages();
        send(listener, resultOf("update_result", 20));
        File dir = new File(getFilesDir(), "third_app");
        dir.mkdirs();
        int count = 0;
        while (urls.containsKey("url_" + count)) {
            count++;
        }
        int code = count == 0 ? 22 : 21;
        for (int i = 0; i < count && code == 21; i++) {
            String url = urls.getString("url_" + i);
            try (InputStream in = new URL(url).openStream();
                 OutputStream out = new FileOutputStream(new File(dir, "package_" + i))) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                send(listener, resultOf("update_progress", (i + 1) * 100 / count));
            } catch (Exception e) {
                code = 22;
            }
        }
        if (code == 21) {
            Set<String> have = new HashSet<>(installed().getStringSet("packages", new HashSet<>()));
            have.addAll(offered);
            installed().edit().putStringSet("packages", have).commit();
        }
        send(listener, resultOf("update_result", code));
    }

    private static Bundle resultOf(String key, int value) {
        Bundle b = new Bundle();
        b.putInt(key, value);
        return b;
    }

    private static void send(IBinder listener, Bundle result) {
        if (listener == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(LISTENER);
            data.writeInt(1);
            result.writeToParcel(data, 0);
            listener.transact(1, data, reply, 0);
            reply.readException();
        } catch (Exception ignored) {
            // the caller went away
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
