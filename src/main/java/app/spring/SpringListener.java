/*
 * Callbacks for a spring animation's start, stop, each update and cancellation, each receiving the
 * SpringAnimation concerned.
 */
package app.spring;

import androidx.dynamicanimation.animation.SpringAnimation;

public interface SpringListener {
    void onStart(SpringAnimation animation);

    void onStop(SpringAnimation animation);

    void onUpdate(SpringAnimation animation);

    void onCancel(SpringAnimation animation);
}
