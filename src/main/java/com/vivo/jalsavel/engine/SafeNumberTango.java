/*
 * Gives coordinated access to the AbsNumberTango engine. Each static method takes the read lock of
 * the shared ReentrantReadWriteLock from JalsaVelData, calls AbsNumberTango.get() and releases the
 * lock in finally. Many readers can hold the lock at once, while a holder of its write lock
 * excludes all of them. Exceptions are turned into TANGO_RESULT_ERR_FILE_ERROR, and all except
 * those in the batch black check are logged first. The instance returned by get() only carries a
 * find-local flag that the static methods never read.
 */
package com.vivo.jalsavel.engine;

import com.vivo.jalsavel.JalsaVelData;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.jalsavel.util.LogUtils;

public class SafeNumberTango {

    private static final String TAG = "SafeNumberTango";

    /**
     * Starts true; it is read and written only through the two accessors below.
     */
    private volatile AtomicBoolean mIsNeedContinueFindLocal = new AtomicBoolean(true);

    /**
     * The enum holder creates one shared instance lazily and thread-safely on first use.
     */
    public static SafeNumberTango get() {
        return SafeNumberTango.SafeNumberTangoHolder.INSTANCE
                .getTango();
    }

    /**
     * Returns one result per number in input order, or null for a null or empty array. The lock is
     * held for the whole loop. If any check throws, every slot is overwritten with
     * TANGO_RESULT_ERR_FILE_ERROR, including ones already computed: three numbers failing on the
     * second give [4, 4, 4].
     */
    public static int[] checkBlack(String... nums) {
        if (nums == null || nums.length == 0) {
            return null;
        }
        ReentrantReadWriteLock lock = JalsaVelData.ReentrantReadWriteLockData.INSTANCE.getLock();
        // The lock is taken before the try, so finally only unlocks a lock that was actually
        // acquired.
        lock.readLock().lock();
        int[] results = new int[nums.length];
        try {
            for (int i = 0; i < nums.length; i++) {
                Black b = new Black();
                b.num = nums[i];
                results[i] = AbsNumberTango.get().checkBlack(b);
            }
            return results;
        } catch (Exception e) {
            // fall through and mark every number as failed
        } finally {
            lock.readLock().unlock();
        }
        int l = nums.length;
        for (int i = 0; i < l; i++) {
            results[i] = AbsNumberTango.TANGO_RESULT_ERR_FILE_ERROR;
        }
        return results;
    }

    /**
     * Returns the engine's code, or TANGO_RESULT_ERR_FILE_ERROR (4) if the call throws.
     */
    public static int checkBlack(Black num) {
        ReentrantReadWriteLock lock = JalsaVelData.ReentrantReadWriteLockData.INSTANCE.getLock();
        lock.readLock().lock();
        try {
            return AbsNumberTango.get().checkBlack(num);
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        } finally {
            lock.readLock().unlock();
        }
        return AbsNumberTango.TANGO_RESULT_ERR_FILE_ERROR;
    }

    /**
     * Same contract as the batch black check, except that the exception is logged before every
     * slot is set to the error code.
     */
    public static int[] checkWhite(String... nums) {
        if (nums == null || nums.length == 0) {
            return null;
        }
        ReentrantReadWriteLock lock = JalsaVelData.ReentrantReadWriteLockData.INSTANCE.getLock();
        lock.readLock().lock();
        int[] results = new int[nums.length];
        try {
            for (int i = 0; i < nums.length; i++) {
                White b = new White();
                b.num = nums[i];
                results[i] = AbsNumberTango.get().checkWhite(b);
            }
            return results;
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        } finally {
            lock.readLock().unlock();
        }
        int l = nums.length;
        for (int i = 0; i < l; i++) {
            results[i] = AbsNumberTango.TANGO_RESULT_ERR_FILE_ERROR;
        }
        return results;
    }

    public static int checkWhite(White num) {
        ReentrantReadWriteLock lock = JalsaVelData.ReentrantReadWriteLockData.INSTANCE.getLock();
        lock.readLock().lock();
        try {
            return AbsNumberTango.get().checkWhite(num);
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        } finally {
            lock.readLock().unlock();
        }
        return AbsNumberTango.TANGO_RESULT_ERR_FILE_ERROR;
    }

    /**
     * If the call throws, the error code 4 is returned in place of a version.
     */
    public static long getWhiteVersion() {
        ReentrantReadWriteLock lock = JalsaVelData.ReentrantReadWriteLockData.INSTANCE.getLock();
        lock.readLock().lock();
        try {
            return AbsNumberTango.get().getWhiteVersion();
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        } finally {
            lock.readLock().unlock();
        }
        return AbsNumberTango.TANGO_RESULT_ERR_FILE_ERROR;
    }

    public static long getBlackVersion() {
        ReentrantReadWriteLock lock = JalsaVelData.ReentrantReadWriteLockData.INSTANCE.getLock();
        lock.readLock().lock();
        try {
            return AbsNumberTango.get().getBlackVersion();
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        } finally {
            lock.readLock().unlock();
        }
        return AbsNumberTango.TANGO_RESULT_ERR_FILE_ERROR;
    }

    /**
     * Reads both versions under one lock acquisition, so no writer can run between the two reads;
     * index 0 holds the white version, index 1 the black.
     */
    public static long[] getVersions() {
        ReentrantReadWriteLock lock = JalsaVelData.ReentrantReadWriteLockData.INSTANCE.getLock();
        lock.readLock().lock();
        try {
            AbsNumberTango tango = AbsNumberTango.get();
            return new long[]{tango.getWhiteVersion(), tango.getBlackVersion()};
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        } finally {
            lock.readLock().unlock();
        }
        return new long[]{AbsNumberTango.TANGO_RESULT_ERR_FILE_ERROR, AbsNumberTango.TANGO_RESULT_ERR_FILE_ERROR};
    }

    /**
     * Patching also runs under the read lock, so it excludes writers but not concurrent checks.
     */
    public static int applyPatch(String seed, String patchStr, String outPath) {
        ReentrantReadWriteLock lock = JalsaVelData.ReentrantReadWriteLockData.INSTANCE.getLock();
        lock.readLock().lock();
        try {
            return AbsNumberTango.get().applyPatch(seed, patchStr, outPath);
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        } finally {
            lock.readLock().unlock();
        }
        return AbsNumberTango.TANGO_RESULT_ERR_FILE_ERROR;
    }

    public boolean isNeedContinueFindLocal() {
        return this.mIsNeedContinueFindLocal.get();
    }

    public void setIsNeedContinueFindLocal(boolean is) {
        // The previous value returned by getAndSet is discarded.
        this.mIsNeedContinueFindLocal.getAndSet(is);
    }

    /**
     * Holder for the shared instance; the JVM initializes the enum constant once, on first access.
     */
    private enum SafeNumberTangoHolder {
        INSTANCE;

        private final SafeNumberTango mTango;

        SafeNumberTangoHolder() {
            mTango = new SafeNumberTango();
        }

        private SafeNumberTango getTango() {
            return mTango;
        }
    }
}
