/*
 * Process-wide singleton that holds whether the device is a foldable and a snapshot of its open
 * state, both read through NexFoldUtil; isFolded reports true only when both hold.
 */
package app.jalsavel.util;

public final class FoldManager {

    private static volatile FoldManager instance = null;
    private boolean openState = false;
    /**
     * Null until the first isDeviceTypeFold2 call, which stores the result so the reflective
     * lookup runs once.
     */
    private Boolean deviceTypeFold = null;

    private FoldManager() {
        refreshOpenState();
    }

    public static FoldManager getInstance() {
        if (instance == null) {
            synchronized (FoldManager.class) {
                if (instance == null) {
                    instance = new FoldManager();
                }
            }
        }
        return instance;
    }

    public boolean isDeviceTypeFold2() {
        if (deviceTypeFold == null) {
            deviceTypeFold = NexFoldUtil.isDeviceTypeFold();
        }
        return deviceTypeFold;
    }

    public boolean isFolded() {
        if (isDeviceTypeFold2() && isOpen()) {
            LogUtils.logDebug("FoldManager", "isDeviceTypeFold() :" + isDeviceTypeFold2() + " isOpenState :" + isOpen());
            return true;
        }
        return false;
    }

    public boolean isOpen() {
        return openState;
    }

    /**
     * openState is taken once in the constructor; call this after a posture change, or isOpen and
     * isFolded keep returning the old value.
     */
    public void refreshOpenState() {
        openState = NexFoldUtil.isOpenState();
    }
}
