package com.vivo.jalsavel.testsupport;

import com.vivo.jalsavel.ThreadManager;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import app.netmodel.OkHttpUtils;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Waits for work the app does on other threads. until() polls a condition while the main looper
 * runs; backgroundIdle() returns once every task handed to ThreadManager's pools and every OkHttp
 * call has ended, so that a test can then assert that nothing more arrives. LocalServerApp counts
 * the pools' tasks from its construction on and waits for them around the app's start.
 */
public final class Await {
    private static final long TIMEOUT_MS = 60000;
    private static final AtomicLong handed = new AtomicLong();
    private static final AtomicLong ended = new AtomicLong();

    private Await() {
    }

    /** Runs the main looper until the condition holds; fails after 60 s. */
    public static void until(BooleanSupplier condition) {
        poll(condition, true);
    }

    /** Waits until ThreadManager's tasks and the app's OkHttp calls have all ended. */
    public static void backgroundIdle() {
        Dispatcher http = ReflectionHelpers.<OkHttpClient>getField(OkHttpUtils.getInstance(), "client").dispatcher();
        poll(() -> {
            long before = handed.get();
            return ended.get() == before && http.runningCallsCount() + http.queuedCallsCount() == 0
                    && handed.get() == before;
        }, false);
    }

    private static void poll(BooleanSupplier condition, boolean runMainLooper) {
        for (long end = System.currentTimeMillis() + TIMEOUT_MS; ; ) {
            if (runMainLooper) {
                ShadowLooper.idleMainLooper();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 60 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Counts the tasks of ThreadManager's pools from now on (once per Robolectric sandbox). */
    static void countBackgroundTasks() {
        ThreadManager manager = ThreadManager.getInstance();
        try {
            for (Field f : ThreadManager.class.getDeclaredFields()) {
                f.setAccessible(true);
                if (ExecutorService.class.isAssignableFrom(f.getType()) && !(f.get(manager) instanceof Counted)) {
                    f.set(manager, new Counted((ExecutorService) f.get(manager)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A pool as it was, whose tasks are counted when handed in and when they end. */
    private static final class Counted extends AbstractExecutorService {
        private final ExecutorService pool;

        Counted(ExecutorService pool) {
            this.pool = pool;
        }

        @Override
        public void execute(Runnable task) {
            handed.incrementAndGet();
            String name = task instanceof ThreadManager.NamedRunnable ? ((ThreadManager.NamedRunnable) task).getName() : "Unknown";
            pool.execute(new ThreadManager.NamedRunnable(name) {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        ended.incrementAndGet();
                    }
                }
            });
        }

        @Override
        public void shutdown() {
            pool.shutdown();
        }

        @Override
        public List<Runnable> shutdownNow() {
            return pool.shutdownNow();
        }

        @Override
        public boolean isShutdown() {
            return pool.isShutdown();
        }

        @Override
        public boolean isTerminated() {
            return pool.isTerminated();
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            return pool.awaitTermination(timeout, unit);
        }
    }
}
