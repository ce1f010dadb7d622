/*
 * Decides whether two timestamps lie farther apart than the configured session timeout, in either
 * time order.
 */
package session;

import com.vivo.vcodeimpl.TrackerConfigImpl;

public final class SessionUtils {
  public static boolean isSessionTimeout(long lastSession, long currentTime) {
    long seesionTime = TrackerConfigImpl.getInstance().getSessionTimeoutMillis();
    // The absolute value makes a clock that moved backwards count as well. With a 30000 ms
    // timeout, timestamps 1000 and 40000 differ by 39000 and time out, while a difference of
    // exactly 30000 does not.
    long timeDiv = Math.abs(lastSession - currentTime);
    return timeDiv > seesionTime;
  }
}
