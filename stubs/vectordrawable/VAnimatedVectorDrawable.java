// Stand-in for the vendor drawable library's animated vector drawable (vectordrawable.VAnimatedVectorDrawable): it
// plays the resource's platform AnimatedVectorDrawable. The vendor's animator options have no platform counterpart
// and change nothing.
package vectordrawable;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class VAnimatedVectorDrawable extends DrawableWrapper {
    public static int version = 1;
    private final AnimatedVectorDrawable animated;

    private VAnimatedVectorDrawable(AnimatedVectorDrawable animated) {
        super(animated);
        this.animated = animated;
    }

    public static VAnimatedVectorDrawable create(Context context, int resId) {
        return new VAnimatedVectorDrawable((AnimatedVectorDrawable) context.getDrawable(resId));
    }

    public void start() {
        animated.start();
    }

    public void stop() {
        animated.stop();
    }

    /**
     * The callback is told of this drawable, not of the platform one it plays.
     */
    public void registerAnimationCallback(final VAnimationCallback callback) {
        animated.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                callback.onAnimationEnd(VAnimatedVectorDrawable.this);
            }
        });
    }

    public void clearAnimationCallbacks() {
        animated.clearAnimationCallbacks();
    }

    public void setAnimatorOption(String name, int value) {
    }
}
