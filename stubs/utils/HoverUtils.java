// Stand-in for the vendor widget library's hover check (utils.HoverUtils): hover effects apply
// while a mouse is connected.
package utils;

import android.view.InputDevice;

public class HoverUtils {

    public static boolean isHoverEnabled() {
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device != null && device.supportsSource(InputDevice.SOURCE_MOUSE)) {
                return true;
            }
        }
        return false;
    }
}
