/*
 * Watches whether the main thread keeps processing messages while a subclass reports the app as in
 * the foreground. check() starts a daemon HandlerThread, and scheduleCheck posts checkTask to the
 * main looper after a variable interval plus a what=1 timeout to the daemon 1000 ms later. When
 * checkTask runs on the main thread it removes that timeout and starts the next round. If the
 * timeout fires first, the daemon starts a new round and logs up to ten main-thread stack frames.
 * When the subclass reports background, stop is posted to the main thread, which quits the daemon
 * and clears its handler.
 */
package app.torteto;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import app.jalsavel.util.LogUtils;

public abstract class AnrMonitor {
    static final String TAG = "JalsaVelTorteTo";
    /**
     * Shared instance assigned by the subclass factory; volatile so its double-checked locking
     * publishes a fully built object, and check() routes stop requests through it.
     */
    static volatile AnrMonitor instance;
    Context context;
    private HandlerThread daemonThread;
    private Handler checkHandler;
    private long checkInterval = 0;
    private long lastTick = 0;
    private boolean lowFrequency = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread, so its running at all shows the main looper got past earlier work.
     */
    private Runnable checkTask = () -> runCheckTask();

    AnrMonitor(Context context) {
        this.context = context;
    }

    private void scheduleStop() {
        try {
            // what=3 marks a pending stop, so repeated background checks queue only one.
            if (!mainHandler.hasMessages(3)) {
                LogUtils.logInfo(TAG, "schedule stop!");
                // Rechecks on the main thread, so a return to the foreground before this message
                // runs cancels the stop.
                Message message = Message.obtain(mainHandler, () -> checkAndStop());
                message.what = 3;
                mainHandler.sendMessage(message);
            }
        } catch (Exception e) {
            LogUtils.logWarning(TAG, "checkStop NPE!");
        }
    }

    // Switches between a short and a long check interval depending on how late the last tick ran
    private void updateInterval() {
        long now = SystemClock.elapsedRealtime();
        long threshold = 100;
        long lowInterval = 900;
        long highInterval = 200;
        // How much later than planned this tick came. On the first call lastTick and checkInterval
        // are 0, so the error equals elapsedRealtime, far above 100, giving the 200 ms interval.
        // Example: lastTick 5000, interval 900, now 6050 gives error 150, which switches to 200
        // ms.
        long timeError = now - this.lastTick - this.checkInterval;

        // Stored before the decision so the next call measures from this tick.
        this.lastTick = now;
        if (!this.lowFrequency) {
            if (timeError <= threshold) {
                this.checkInterval = lowInterval;
                this.lowFrequency = true;
            } else {
                this.checkInterval = highInterval;
                this.lowFrequency = false;
            }
        } else if (timeError >= threshold) {
            this.checkInterval = highInterval;
            this.lowFrequency = false;
        } else {
            this.checkInterval = lowInterval;
            this.lowFrequency = true;
        }
    }

    private void dumpMainThreadTrace() {
        Thread mainThread = Looper.getMainLooper().getThread();
        if (mainThread == null) {
            return;
        }
        StackTraceElement[] traceElements = mainThread.getStackTrace();
        LogUtils.logInfo(TAG, "------------------dumpMainThreadTrace------------------");
        if (traceElements == null || traceElements.length <= 0) {
            return;
        }

        int len = traceElements.length;
        // Caps output at the ten topmost frames, the ones nearest the code currently running.
        if (len >= 10) {
            len = 10;
        }

        for (int i = 0; i < len; i++) {
            StackTraceElement element = traceElements[i];
            LogUtils.logInfo(TAG, element.toString());
        }
    }

    private void checkAndStop() {
        if (!isInForeground()) {
            stop();
        }
    }

    /**
     * Synchronized with scheduleCheck and stop because it runs on the main thread while the daemon
     * also calls scheduleCheck.
     */
    private synchronized void runCheckTask() {
        if (this.checkHandler != null) {
            // Removing the pending timeout lets the hasMessages(1) guard in scheduleCheck pass;
            // without it this round would end without scheduling the next.
            this.checkHandler.removeMessages(1);
        }
        scheduleCheck();
    }

    // Posts a task to the main thread and a timeout on the daemon thread; if the main thread
    // does not run the task within the timeout, the daemon dumps the main thread's stack
    private synchronized void scheduleCheck() {
        boolean schedule = false;

        try {
            // Null after stop; a queued timeout means a round is already in flight, so nothing is
            // posted.
            if (this.checkHandler != null && !this.checkHandler.hasMessages(1)) {
                schedule = true;
                updateInterval();

                Message checkMsg = Message.obtain(this.mainHandler, this.checkTask);
                checkMsg.what = 2;
                this.mainHandler.removeMessages(2);
                this.mainHandler.sendMessageDelayed(checkMsg, this.checkInterval);

                Message timeoutMsg = Message.obtain(this.checkHandler, 1);
                // The main task is due after checkInterval, but the timeout is due after 1000 ms,
                // so the main thread has 100 ms of slack at 900 and 800 ms at 200.
                this.checkHandler.sendMessageDelayed(timeoutMsg, 1000);
            }
        } catch (Exception e) {
            schedule = false;
            LogUtils.logWarning(TAG, "scheduleCheck: " + e);
        }
        // Logs only in the short-interval mode, which is entered after late ticks.
        if (!this.lowFrequency) {
            LogUtils.logInfo(TAG, "scheduleCheck " + schedule + ", " + this.lowFrequency + ", " + this.checkInterval);
        }
    }

    private void startDaemon() {
        LogUtils.logInfo(TAG, "startDaemon, new start: " + (this.daemonThread == null));
        // Creates the thread only when none exists; stop clears it, so a later foreground check
        // starts a fresh one.
        if (this.daemonThread == null) {
            this.daemonThread = new HandlerThread(TAG);
            this.daemonThread.start();
            checkHandler = new Handler(this.daemonThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // A timeout being handled means checkTask had not run in time; a new round is
                    // scheduled before the trace is dumped.
                    if (msg.what == 1) {
                        scheduleCheck();
                        dumpMainThreadTrace();
                    }
                    return false;
                }
            });
            // Starts the first round.
            scheduleCheck();
        }
    }

    private synchronized void stop() {
        LogUtils.logInfo(TAG, "stop, sInstance: " + instance);
        if (this.checkHandler != null) {
            this.checkHandler.removeMessages(1);
        }
        if (this.mainHandler != null) {
            this.mainHandler.removeMessages(2);
        }
        if (this.daemonThread != null) {
            // quitSafely lets messages already due run, drops later delayed ones, then ends the
            // looper.
            this.daemonThread.quitSafely();
        }
        onStop();
        this.daemonThread = null;
        this.checkHandler = null;
    }

    /**
     * Entry point: foreground starts the daemon, background asks the shared instance to stop it.
     */
    public void check() {
        if (!isEnabled()) {
            LogUtils.logInfo(TAG, "check, not enable!");
            return;
        }
        if (isInForeground()) {
            startDaemon();
        } else if (instance != null) {
            instance.scheduleStop();
        }
    }

    abstract boolean isEnabled();

    abstract void onStop();

    abstract boolean isInForeground();
}
