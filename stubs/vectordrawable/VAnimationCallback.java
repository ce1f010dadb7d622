// Stand-in for the vendor drawable library's animation callback (vectordrawable.VAnimationCallback): told when a
// VAnimatedVectorDrawable's animation ends.
package vectordrawable;

import android.graphics.drawable.Drawable;

public abstract class VAnimationCallback {
    public void onAnimationEnd(Drawable drawable) {
    }
}
