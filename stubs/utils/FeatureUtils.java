// Stand-in for the vendor widget library's feature switch (utils.FeatureUtils) that makes a
// vertical smooth scroll without direction snap to the end; this device has the feature off.
package utils;

public class FeatureUtils {

    public static boolean isEnabled() {
        return false;
    }
}
