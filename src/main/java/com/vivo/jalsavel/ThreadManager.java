/*
 * Runs background work on three executors shared through a single instance. The fast pool hands
 * each task straight to a thread, with no queue. The may-wait pool keeps a few threads and queues
 * the rest. The serial executor runs tasks one at a time in the order they were handed in. Tasks
 * are NamedRunnables, so when a pool rejects one, its handler can log the task's name. The
 * instance is built on the first getInstance call.
 */
package com.vivo.jalsavel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.jalsavel.util.LogUtils;

public class ThreadManager {
    private ThreadManager() {
        // With zero core threads and a SynchronousQueue, each task needs an idle or new thread;
        // once 128 are busy the task is rejected and only logged, never run. Idle threads end
        // after 30 seconds.
        fastExecutor = new ThreadPoolExecutor(0, 128, 30, TimeUnit.SECONDS, new SynchronousQueue<>(),
                (runnable, executor) -> ThreadManager.this.rejectFastTask(runnable, executor));
        // Five core threads stay alive, and further tasks wait in an unbounded queue behind them.
        mayWaitExecutor = new ThreadPoolExecutor(5, 32, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                (runnable, executor) -> ThreadManager.this.rejectMayWaitTask(runnable, executor));
    }

    /**
     * The enum constant is created when the holder class is first used, so the instance is built
     * once, lazily, with class-initialization locking.
     */
    private enum ManagerHolder {
        INSTANCE;

        private final ThreadManager mManager;

        ManagerHolder() {
            mManager = new ThreadManager();
        }

        private ThreadManager getManager() {
            return mManager;
        }
    }

    public static ThreadManager getInstance() {
        return ManagerHolder.INSTANCE.getManager();
    }

    /**
     * Rejection logs use the task's name, or "Unknown" for a plain Runnable.
     */
    private String getTaskName(Runnable runnable) {
        return runnable instanceof NamedRunnable ? ((NamedRunnable) runnable).getName() : "Unknown";
    }

    /**
     * A rejected fast task is dropped after this log line, and the caller gets no exception.
     */
    private void rejectFastTask(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        String name = getTaskName(runnable);
        LogUtils.logError("ThreadManager", "[Fast] Failed to execute runnable: " + name);
    }

    private void rejectMayWaitTask(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        String name = getTaskName(runnable);
        LogUtils.logError("ThreadManager", "[MayWait] Failed to execute runnable: " + name);
    }

    /**
     * Subclasses supply run(); the name is used only in rejection logs.
     */
    public abstract static class NamedRunnable implements Runnable {
        private String name;

        public NamedRunnable(String taskName) {
            name = taskName;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * 预期可快速执行的任务
     */
    private final ExecutorService fastExecutor;

    /**
     * 预期可能需要等待的任务
     */
    private final ExecutorService mayWaitExecutor;

    /**
     * 按提交顺序逐个执行的任务
     */
    private final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    /**
     * 在可能等待的线程池中执行任务
     * @param namedRunnable 任务
     */
    public void executeMayWait(NamedRunnable namedRunnable) {
        mayWaitExecutor.execute(namedRunnable);
    }

    /**
     * 在快速执行的线程池中执行任务
     * @param namedRunnable 任务
     */
    public void executeFast(NamedRunnable namedRunnable) {
        fastExecutor.execute(namedRunnable);
    }

    /**
     * Runs at once on the fast pool, as executeFast.
     */
    public void execute(NamedRunnable namedRunnable) {
        fastExecutor.execute(namedRunnable);
    }

    /**
     * Queues on the may-wait pool; the Future tells when the task is done.
     */
    public Future<?> submit(NamedRunnable namedRunnable) {
        // Unlike execute, an exception thrown by the task is kept in the returned Future rather
        // than reaching the thread.
        return mayWaitExecutor.submit(namedRunnable);
    }

    /**
     * Runs tasks one after another in the order they were handed in.
     */
    public void executeSerial(NamedRunnable namedRunnable) {
        serialExecutor.execute(namedRunnable);
    }
}
