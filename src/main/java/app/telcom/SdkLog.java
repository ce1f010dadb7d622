/*
 * Sends SDK log messages to Android's Log when android.os.Build can be loaded, and to standard
 * output and error otherwise. Every message is dropped unless NumberLookup.logEnabled is set. The
 * sink is chosen once, when the class initialises.
 */
package app.telcom;

import android.util.Log;

/**
 * <p>Tel归属地查询SDK模块日志，在Android环境或标准Java IO环境均可用.</p>
 */
public final class SdkLog {

    interface LogSink {
        void error(String tag, String msg);

        void debug(String tag, String msg);
    }

    static final class StdLogSink implements LogSink {
        @Override
        public final void error(String tag, String msg) {
            System.err.println(tag + ":" + msg);
        }

        @Override
        public final void debug(String tag, String msg) {
            System.out.println(tag + ":" + msg);
        }

        private StdLogSink() {
        }
    }

    static final class AndroidLogSink implements LogSink {

        @Override
        public final void error(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        public final void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        private AndroidLogSink() {
        }
    }


    private static final LogSink sink = createSink();

    /**
     * On a plain JVM, loading android.os.Build throws ClassNotFoundException, so the
     * standard-stream sink is used; on Android the class exists and Log is used.
     */
    private static LogSink createSink() {
        LogSink logSink;
        try {
            Class.forName("android.os.Build");
            logSink = new AndroidLogSink();
        } catch (ClassNotFoundException ignore) {
            logSink = null;
        }
        return logSink != null ? logSink : new StdLogSink();
    }


    public static void debug(String tag, String msg) {
        if (NumberLookup.logEnabled) {
            sink.debug(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (NumberLookup.logEnabled) {
            sink.error(tag, msg);
        }
    }
}
