// Stand-in for the vendor widget library's bottom-sheet behaviour (sheet.VBottomSheetBehavior),
// built on CoordinatorLayout.Behavior: it keeps the sheet at the bottom of its CoordinatorLayout
// and moves it between states with a short animation, telling its callbacks. States: 1 dragging,
// 2 settling, 3 expanded, 4 collapsed, 5 hidden, 6 half expanded. The sheet is not dragged by
// touch in this stand-in.
package com.torviria.widget.sheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import responsive.ResponsiveState;

public class VBottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public int state = 4;
    private final List<SheetCallback> callbacks = new ArrayList<>();
    private V sheet;
    private int parentHeight;
    private int peekHeight = -1;
    private int expandOffset;
    private ValueAnimator settleAnimator;
    private int settleTarget;

    public interface SheetCallback {
        void onDividerVisibilityChanged(boolean visible);

        void onDragHandleVisibilityChanged(View view, boolean visible);

        void onSlide(View view, float slideOffset, int offset, int range);

        /** Sent when the sheet starts to hide, before onStateChanged(5). */
        void onHideStarted();

        void onStateChanged(View view, int newState);
    }

    /**
     * The behaviour of a view inside a CoordinatorLayout; one is set on the view when it has none.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> VBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) params;
        if (!(coordinatorParams.getBehavior() instanceof VBottomSheetBehavior)) {
            coordinatorParams.setBehavior(new VBottomSheetBehavior<V>());
        }
        return (VBottomSheetBehavior<V>) coordinatorParams.getBehavior();
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        if (sheet != child) {
            // The sheet rests in its first place: the callbacks hear its state once, after this pass.
            final int rest = state;
            child.post(() -> {
                if (state == rest) {
                    setStateInternal(rest);
                }
            });
        }
        sheet = child;
        parentHeight = parent.getHeight();
        int top = state == 1 || state == 2 ? child.getTop() : topFor(state);
        ViewCompat.offsetTopAndBottom(child, top - child.getTop());
        return true;
    }

    private int topFor(int target) {
        int expanded = Math.max(expandOffset, parentHeight - sheet.getHeight());
        switch (target) {
            case 5:
                return parentHeight;
            case 6:
                return Math.max(expanded, parentHeight / 2);
            case 4:
                return peekHeight > 0 ? Math.max(expanded, parentHeight - peekHeight) : expanded;
            default:
                return expanded;
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int newState) {
        if (newState == state || state == 2 && newState == settleTarget) {
            return;
        }
        animateToState(newState);
    }

    /**
     * Moves the sheet to the state's place; before the sheet is laid out the state applies at once.
     */
    public void animateToState(final int target) {
        if (target == 5) {
            for (SheetCallback callback : new ArrayList<>(callbacks)) {
                callback.onHideStarted();
            }
        }
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        if (sheet == null || sheet.getHeight() == 0) {
            setStateInternal(target);
            return;
        }
        state = 2;
        settleTarget = target;
        settleAnimator = ValueAnimator.ofInt(sheet.getTop(), topFor(target)).setDuration(250);
        settleAnimator.addUpdateListener(animation -> {
            ViewCompat.offsetTopAndBottom(sheet, (Integer) animation.getAnimatedValue() - sheet.getTop());
            dispatchOnSlide(sheet.getTop());
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    setStateInternal(target);
                }
            }
        });
        settleAnimator.start();
    }

    private void setStateInternal(int newState) {
        state = newState;
        for (SheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(sheet, newState);
        }
    }

    /**
     * Sets the state without moving the sheet or telling the callbacks; the next layout places it.
     */
    public void resetState(int newState) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        state = newState;
        if (sheet != null) {
            sheet.requestLayout();
        }
    }

    public void addSheetCallback(SheetCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Tells the callbacks the sheet's top is at this place within the parent.
     */
    public void dispatchOnSlide(int top) {
        if (sheet == null) {
            return;
        }
        float slideOffset = sheet.getHeight() == 0 ? 0f : (parentHeight - top) / (float) sheet.getHeight();
        for (SheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onSlide(sheet, slideOffset, top, parentHeight);
        }
    }

    /**
     * Whether a drag may hide the sheet; there is no drag in this stand-in, and setState(5) always
     * hides it.
     */
    public void setHideable(boolean hideable) {
    }

    /**
     * Height shown when collapsed; -1 shows the whole sheet.
     */
    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    /**
     * The sheet spans its parent's width here whatever the limit (-1 means none).
     */
    public void setMaxWidth(int maxWidth) {
    }

    /**
     * Smallest distance kept between the parent's top and the expanded sheet.
     */
    public void setExpandOffset(int offset) {
        this.expandOffset = offset;
    }

    public void setResponsiveState(ResponsiveState state) {
    }

    /**
     * Whether touch may drag the sheet; the stand-in sheet is never dragged.
     */
    public void setDraggable(boolean draggable) {
    }

    public boolean isDragging() {
        return state == 1;
    }
}
