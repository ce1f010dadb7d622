/*
 * Variant of CustomAnimatedVectorCompat that CustomAnimatedVectorCompat.create tries first,
 * backing the wrapper with VAnimatedVectorDrawable instead of the platform class. Its
 * createDrawable override runs from the base constructor and fixes the drawable type that every
 * other override casts to. stop, setAnimatorOption and loopAnimation act only when the drawable
 * passed in or held is of that type.
 */
package app.animation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import app.jalsavel.util.LogUtils;
import vectordrawable.VAnimatedVectorDrawable;
import vectordrawable.VAnimationCallback;

class VCustomAnimatedVectorCompat extends CustomAnimatedVectorCompat {

    public VCustomAnimatedVectorCompat(Context context, int themeId, int id) {
        super(context, themeId, id);
    }

    /**
     * Clearing the callbacks removes the restart callback that loopAnimation registers, so the
     * drawable is not started again on a later end.
     */
    @Override
    public void stop(Drawable drawable) {
        if (drawable instanceof VAnimatedVectorDrawable) {
            ((VAnimatedVectorDrawable) drawable).stop();
            ((VAnimatedVectorDrawable) drawable).clearAnimationCallbacks();
        }
    }

    @Override
    protected Drawable createDrawable(Context context, int themeId, int id) {

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, themeId);
        // Runs from the base constructor, so it must not rely on fields of this subclass; the
        // themed wrapper is passed as the context so the resource resolves against themeId.
        return (VAnimatedVectorDrawable) VAnimatedVectorDrawable.create(contextThemeWrapper, id).mutate();

    }

    @Override
    public void setAnimatorOption(String str, int i) {

        if (drawable != null && drawable instanceof VAnimatedVectorDrawable) {
            ((VAnimatedVectorDrawable)drawable).setAnimatorOption(str, i);
        }
    }

    @Override
    public Drawable getDrawable2() {

        Drawable drawable = this.drawable;
        return (VAnimatedVectorDrawable) drawable.mutate();
    }

    @Override
    public void loopAnimation(Drawable drawable) {
        LogUtils.logDebug("VCustomAnimatedVectorDrawableCompat", "setAnimatedCallBack drawable=" + drawable);
        if (drawable instanceof VAnimatedVectorDrawable) {
            ((VAnimatedVectorDrawable)drawable).start();
            ((VAnimatedVectorDrawable)drawable).clearAnimationCallbacks();
            // Same loop as in the base class: on each end the drawable starts again and the
            // restart is logged.
            VAnimationCallback callback = new VAnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable animatable2) {
                    super.onAnimationEnd(animatable2);
                    ((VAnimatedVectorDrawable)animatable2).start();

                    LogUtils.logDebug("VCustomAnimatedVectorDrawableCompat", "onAnimationEnd drawable=" + animatable2);
                }

            };
            if (drawable != null)
                ((VAnimatedVectorDrawable)drawable).registerAnimationCallback(callback);
        }
    }
}
