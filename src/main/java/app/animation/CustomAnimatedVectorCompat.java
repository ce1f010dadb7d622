/*
 * Wraps an animated vector drawable so callers can loop it, stop it and pass animator options
 * without knowing which drawable class backs it. create tries the subclass built on
 * VAnimatedVectorDrawable first and falls back to this base class on the platform
 * AnimatedVectorDrawable; when both attempts throw, it returns null. The constructor builds the
 * drawable through the overridable createDrawable, so the subclass decides the drawable type that
 * the other methods cast to. In this base class stop and setAnimatorOption do nothing.
 */
package app.animation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import app.jalsavel.util.LogUtils;
import vectordrawable.VAnimatedVectorDrawable;

public class CustomAnimatedVectorCompat {

    public Context context;
    public Drawable drawable;

    /**
     * Callers must handle a null result: the fallback catches any Exception, for example a
     * ClassCastException when the id is not an animated vector, and then animation stays null.
     */
    public static CustomAnimatedVectorCompat create(Context context, int themeId, int id) {

        CustomAnimatedVectorCompat animation = null;

        try {
            // Touching the class fails when the custom drawable is not available
            int compatVersion = VAnimatedVectorDrawable.version;
            String name = VAnimatedVectorDrawable.class.getName();
            if (!TextUtils.isEmpty(name)) {
                animation = new VCustomAnimatedVectorCompat(context, themeId, id);
            }
        } catch (Exception | LinkageError e) {
            LogUtils.logError("CustomAnimatedVectorCompat", "VCustomAnimatedVectorDrawableCompat createCustomAnimatable2Compat error:" + e);
            // Reached on any Exception or LinkageError from the first branch, including one thrown by the subclass
            // constructor, not only when the class is absent.
            try {
                String name = Class.forName("android.graphics.drawable.AnimatedVectorDrawable").getName();
                if (!TextUtils.isEmpty(name)) {
                    animation = new CustomAnimatedVectorCompat(context, themeId, id);
                }
            } catch (Exception e2) {
                LogUtils.logError("CustomAnimatedVectorCompat", "CustomAnimatable2Compat createCustomAnimatable2Compat error:" + e2);
            }
        }
        return animation;
    }

    public CustomAnimatedVectorCompat(Context context, int themeId, int id) {
        this.context = context;
        this.drawable = createDrawable(context, themeId, id);
    }


    /**
     * Resources come from the given context but the theme from the wrapper, so theme attributes in
     * the drawable resolve against themeId; mutate gives this instance its own state apart from
     * other drawables loaded from the same id.
     */
    protected Drawable createDrawable(Context context, int themeId, int id) {

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, themeId);
        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(id, contextThemeWrapper.getTheme());
        return (AnimatedVectorDrawable) ((AnimatedVectorDrawable)drawable).mutate();
    }

    public void setAnimatorOption(String str, int i) {

    }

    public void stop(Drawable drawable) {

    }

    /**
     * The stored drawable was already mutated in createDrawable, and mutating it again returns the
     * same object, so this hands back the stored drawable.
     */
    public Drawable getDrawable2() {
        return (AnimatedVectorDrawable) this.drawable.mutate();
    }

    public void loopAnimation(Drawable drawable) {
        LogUtils.logDebug("CustomAnimatedVectorDrawableCompat", "setAnimatedCallBack drawable=" + drawable);
        if (drawable instanceof AnimatedVectorDrawable) {
            ((AnimatedVectorDrawable)drawable).start();
            ((AnimatedVectorDrawable)drawable).clearAnimationCallbacks();
            // Callbacks are cleared just above so that a repeated call leaves a single restart
            // callback; this one starts the drawable again each time it ends, so the animation
            // loops until its callbacks are cleared.
            Animatable2.AnimationCallback  callback = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable param1Drawable) {
                    super.onAnimationEnd(param1Drawable);
                    ((AnimatedVectorDrawable)param1Drawable).start();
                }
            };
            if (drawable != null)
                ((AnimatedVectorDrawable)drawable).registerAnimationCallback(callback);
        }
    }
}
