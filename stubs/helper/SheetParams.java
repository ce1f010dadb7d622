// Stand-in for the vendor widget library's bottom-sheet settings holder (helper.SheetParams) that
// SheetDialog fills and turns into views.
package helper;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class SheetParams {
    public CharSequence title;
    public CharSequence description;
    /** Gravity of the title; 0 means not set. */
    public int titleGravity;
    public View customTitleView;
    public Drawable titleImage;
    public int titleImageRes;
    public Drawable mainButtonDrawable;
    public int mainButtonRes;
    public Drawable secondaryButtonDrawable;
    public int secondaryButtonRes;
    public View contentView;
    public ViewGroup.LayoutParams contentParams;
    /** Window gravity and width: a full-width sheet at the bottom. */
    public int gravity = Gravity.BOTTOM;
    public int width = ViewGroup.LayoutParams.MATCH_PARENT;
}
