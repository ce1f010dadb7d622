// Stand-in for the vendor widget library's list-row background (selector.ItemSelectorDrawable): a
// StateListDrawable that shows a light tint while the row is pressed.
package selector;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public class ItemSelectorDrawable extends StateListDrawable {

    public ItemSelectorDrawable(Context context) {
        this(context, 0x1A000000);
    }

    public ItemSelectorDrawable(Context context, int pressedColor) {
        addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        addState(new int[]{}, new ColorDrawable(0));
    }

    /**
     * Called on a configuration change; the colours here do not depend on it.
     */
    public void refresh(Context context) {
        invalidateSelf();
    }
}
