// Stand-in for the vendor widget library's responsive-layout callback (responsive.ResponsiveCallback).
package responsive;

import android.app.Activity;
import android.content.res.Configuration;

public interface ResponsiveCallback {

    void onConfigurationChanged(Configuration configuration, ResponsiveState state, boolean changed);

    void setThemeConfig(ResponsiveState state);

    /** The activity whose window the state describes, or null. */
    Activity getResponsiveSubject();
}
