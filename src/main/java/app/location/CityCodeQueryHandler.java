/*
 * Runs city-code lookups on a background looper: for QUERY_CITY_CODE it reads the local area
 * through LocalAreaProvider and hands it to CityCodeProvider.updateCityCode. If the weakly held
 * context has been collected, messages are silently dropped.
 */
package app.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import app.jalsavel.util.LogUtils;
import localarea.LocalAreaProvider;

public class CityCodeQueryHandler extends Handler {
    private WeakReference<Context> contextRef;
    public static final int QUERY_CITY_CODE = 1;

    public CityCodeQueryHandler(Looper looper, WeakReference<Context> contextRef) {
        super(looper);
        this.contextRef = contextRef;
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg == null ||
                contextRef == null) {
            return;
        }

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // Messages with any other what value are ignored.
        if (msg.what == QUERY_CITY_CODE) {

            // Any exception is logged and swallowed, so a failed lookup leaves the handler thread
            // running for later messages.
            try {
                String localArea = LocalAreaProvider.getInstance(context).getLocalArea();
                LogUtils.logDebug("CityCodeQueryHandler", "initCityCode-- localArea " + localArea);

                CityCodeProvider.updateCityCode(localArea);
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable("CityCodeQueryHandler", "CityCodeQueryHandler  err -- ", e);
            }

        }

    }
}
