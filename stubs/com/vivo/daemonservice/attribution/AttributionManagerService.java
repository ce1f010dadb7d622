// Stand-in for the number-location (attribution) database manager of the OS daemon app com.vivo.daemonService
// (bound service com.vivo.daemonService/.attribution.AttributionManagerService, spoken to through a Messenger).
// Message 101: installs the database file the upgrade service downloaded (the Downloads entry "numberdb2.bin",
// else <external storage>/attribution/numberdb2.bin) as the OS database <persist.sys.numberdb.dir, default
// /data/bbkcore/attribution>/numberdb that NumberLocalQuery reads, then replies 101 to replyTo with Bundle
// "current_version" = the installed database's version.
package com.vivo.daemonservice.attribution;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.util.Log;

import com.vivo.common.provider.NumberLocalQuery;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AttributionManagerService extends Service {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 101) {
                return;
            }
            install();
            Message reply = Message.obtain(null, 101);
            Bundle data = new Bundle();
            data.putString("current_version", NumberLocalQuery.getInstance(AttributionManagerService.this).getVersion());
            reply.setData(data);
            try {
                msg.replyTo.send(reply);
            } catch (Exception e) {
                Log.e("AttributionManager", "reply: " + e);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void install() {
        File source = downloaded();
        if (!source.isFile()) {
            Log.w("AttributionManager", "no downloaded database at " + source);
            return;
        }
        File dir = new File(SystemProperties.get("persist.sys.numberdb.dir", "/data/bbkcore/attribution"));
        try {
            dir.mkdirs();
            Files.copy(source.toPath(), new File(dir, "numberdb").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            Log.e("AttributionManager", "install: " + e);
        }
    }

    private File downloaded() {
        try (Cursor c = getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.DISPLAY_NAME + "=?",
                new String[]{"numberdb2.bin"}, null)) {
            if (c != null && c.moveToFirst()) {
                return new File(c.getString(0));
            }
        } catch (Exception e) {
            Log.w("AttributionManager", "downloads: " + e);
        }
        return new File(Environment.getExternalStorageDirectory(), "attribution/numberdb2.bin");
    }
}
