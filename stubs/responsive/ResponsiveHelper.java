// Stand-in for the vendor widget library's responsive-layout helper (responsive.ResponsiveHelper):
// hands a bound callback the state of its activity's window.
package responsive;

import android.app.Activity;

public class ResponsiveHelper {

    public void bind(ResponsiveCallback callback) {
        Activity activity = callback.getResponsiveSubject();
        if (activity != null) {
            callback.setThemeConfig(new ResponsiveState());
        }
    }
}
