// Stand-in for the vendor widget library's text style helper (utils.TextStyleUtils): titles in the
// medium weight, secondary text in the regular one.
package utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class TextStyleUtils {

    public static void styleTitle(TextView view) {
        if (view != null) {
            view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }
    }

    public static void styleSecondaryText(TextView view) {
        if (view != null) {
            view.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        }
    }
}
