/*
 * Registers and unregisters broadcast receivers on a context, logging and doing nothing when the
 * context is absent; registration uses the flagged overload on newer platform levels and the plain
 * one otherwise.
 */
package app.jalsavel.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class BroadcastUtils {
    @SuppressLint({"WrongConstant"})
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        Intent result;
        // A null context returns null, the same value a caller gets when no sticky broadcast
        // matched the filter.
        if (context == null) {
            LogUtils.logError("BroadcastUtils", "registerReceiver the context is null!");
            return null;
        } else if (Build.VERSION.SDK_INT > 32) {
            // 2 is Context.RECEIVER_EXPORTED
            result = context.registerReceiver(receiver, filter, 2);
            return result;
        } else {
            result = context.registerReceiver(receiver, filter);
            return result;
        }
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // A null on either side only logs; otherwise the platform call runs.
        if (context == null || receiver == null) {
            LogUtils.logError("BroadcastUtils", "registerReceiver the context is null!");
        } else {
            context.unregisterReceiver(receiver);
        }
    }
}
