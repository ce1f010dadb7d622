/*
 * Runs tasks on one background HandlerThread started in the static initializer. Posted tasks run
 * one at a time, in the order they were posted. createTask wraps a Runnable in a NamedRunnable,
 * which renames the worker thread, logs, and catches any Throwable so one failing task does not
 * end the worker loop.
 */
package app.sqlite;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.jalsavel.util.LogUtils;

public class ThreadUtils {
    private static Handler sWorkerHandler = null;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        HandlerThread workerThread = new HandlerThread("netWork_sdk");
        workerThread.start();
        sWorkerHandler = new Handler(workerThread.getLooper());
    }

    public static void postToWorker(NamedRunnable runnable) {
        // A null task is logged and dropped instead of posted.
        if (runnable == null || sWorkerHandler == null) {
            LogUtils.logError("ThreadUtilsEx", "runnable or sWorkerHandler is null");
        } else {
            sWorkerHandler.post(runnable);
        }
    }

    public static NamedRunnable createTask(String threadName, Runnable task) {
        return new NamedRunnable(threadName, task);
    }

    public static class NamedRunnable implements Runnable {
        protected String threadName;
        protected Runnable task;

        protected NamedRunnable(String threadName, Runnable task) {
            this.threadName = threadName;
            this.task = task;
        }

        protected void setThreadName(String name) {
            // Skips renaming on the main looper, so the main thread's name is never changed.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return;
            }
            Thread.currentThread().setName(name);
        }

        @Override
        public final void run() {
            try {
                LogUtils.logInfo("Runnable", "netWork_sdk_" + threadName + " is running");
                setThreadName("netWork_sdk_" + threadName);
                if (task != null) {
                    task.run();
                }
            } catch (Throwable e) {
                LogUtils.logErrorWithThrowable("Runnable", e.toString(), e);
            }
        }
    }
}
