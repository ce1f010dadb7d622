/*
 * Watches the local weather content URI and, on each change, queues one city-code query on a
 * background handler. The constructor starts a private HandlerThread, builds a
 * CityCodeQueryHandler on its looper, and registers an observer whose callbacks run on that same
 * handler. getInstance creates one shared manager on first use. queryCityCode can also be called
 * directly, and requests made while one is still queued are dropped.
 */
package app.location;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import java.lang.ref.WeakReference;

import app.jalsavel.util.LogUtils;
import com.vivo.jalsavel.JalsaVelUtils;

public class CityCodeManager {
    private static String TAG = "CityCodeManager";
    private CityCodeQueryHandler handler;

    private CityCodeObserver observer;
    private HandlerThread thread;

    private static volatile CityCodeManager instance;

    private static String WEATHER_URI = "content://com.vivo.weather.provider/localweather";

    /**
     * startHandler must run before the observer is created, because the observer is bound to the
     * handler; without an application context the thread still starts but nothing is registered.
     */
    public CityCodeManager() {

        Context context = JalsaVelUtils.getAppContext();
        startHandler(context);
        if (handler != null) {
            observer = new CityCodeObserver(handler);
        }

        if (context != null && observer != null) {
            // Passing true also reports changes to URIs below this path.
            context.getContentResolver()
                    .registerContentObserver(Uri.parse(WEATHER_URI), true, observer);
        }
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a manager.
     */
    public static CityCodeManager getInstance() {
        if (instance == null) {
            synchronized (CityCodeManager.class) {
                if (instance == null){
                    instance = new CityCodeManager();
                }

            }
        }

        return instance;
    }

    /**
     * The handler runs on the new thread's looper, so lookups happen off the caller's thread; the
     * context is held only weakly.
     */
    private void startHandler(Context context) {
        LogUtils.logDebug(TAG, "initCityCode-- ");
        if (thread == null) {
            thread = new HandlerThread(TAG);
        }

        thread.start();

        handler = new CityCodeQueryHandler(thread.getLooper(),
                new WeakReference<Context>(context));
    }


    private class CityCodeObserver extends ContentObserver {

        public CityCodeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            queryCityCode();
        }
    }

    /**
     * Only a message still waiting in the queue blocks a new one, so a burst of change
     * notifications gives one lookup, while a lookup already running lets one more queue behind
     * it.
     */
    public void queryCityCode() {
        if (handler == null ||
                handler.hasMessages(CityCodeQueryHandler.QUERY_CITY_CODE)) {
            return;
        }

        handler.obtainMessage(CityCodeQueryHandler.QUERY_CITY_CODE).sendToTarget();
    }
}
