package sim;

import android.content.Context;
import android.telephony.TelephonyManager;

/** SIM state of the device over every slot, read from TelephonyManager. */
public class SimStateChecker {

    /** True when a SIM in any slot is ready (unlocked and loaded). */
    public static boolean isSimReady(Context context) {
        return anySlot(context, true);
    }

    /** The same as isSimReady, boxed for callers that combine it with other Boolean flags. */
    public static Boolean checkSimState(Context context) {
        return isSimReady(context);
    }

    /** True when a card sits in any slot, ready or not. */
    public static boolean hasSimCard(Context context) {
        return anySlot(context, false);
    }

    private static boolean anySlot(Context context, boolean ready) {
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        int count = Math.max(1, tm.getPhoneCount());
        for (int slot = 0; slot < count; slot++) {
            int state = tm.getSimState(slot);
            if (ready ? state == TelephonyManager.SIM_STATE_READY
                    : state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN) {
                return true;
            }
        }
        return false;
    }
}
