/*
 * A RecyclerView that can flash one item's background, scroll first if the item is off screen,
 * track net scroll distance, and switch translation off per axis while still reporting each
 * requested value to listeners. highlightItem asks prepareHighlight for a child index. When the
 * item is not visible, prepareHighlight starts an offset smooth scroll and a one-shot scroll
 * listener calls highlightItem again once scrolling is idle. A visible item's background fades in
 * to 20% alpha of the highlight color, fades out, and then gets its earlier background back.
 * originalBackground and highlightDrawable are shared across calls, so a repeated highlight can
 * tell the highlight drawable from the real background.
 */
package com.torviria.widget.recyclerview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

import app.jalsavel.util.LogUtils;
import utils.LayoutManagerUtils;
import utils.PositionUtils;
import utils.ResourceUtils;
import utils.ViewUtils;

public class VRecyclerView extends RecyclerView {

    private int highlightBlinkDelay = 1000;
    /**
     * Milliseconds highlightItemDelayed waits before it starts a highlight.
     */
    private long highlightDelay = 600L;
    /**
     * Fade-in and fade-out lengths in milliseconds; their sum, 700 by default, is also how long
     * the static highlight stays when animations are off.
     */
    private long highlightStartDuration = 350L;
    private long highlightEndDuration = 350L;

    /**
     * Net scroll distance summed in onScrolled, reset to 0 whenever the total falls within plus or
     * minus 1.
     */
    private int scrolledDx;
    private int scrolledDy;

    /**
     * Background to put back when a highlight ends; overwritten on every highlightItem call that
     * reaches a visible child.
     */
    private Drawable originalBackground = null;
    private int highlightStartColor = 0;
    private int highlightEndColor = 0;
    /**
     * Reused across animation frames and calls; it is compared by identity to detect a view that
     * is still showing a highlight.
     */
    private ColorDrawable highlightDrawable = null;

    /**
     * A HashSet, so a listener added twice is held once and the callback order is unspecified.
     */
    private Set<TranslationListener> translationListeners = new HashSet<>();
    /**
     * All three axes start enabled, so translation behaves normally until a setter turns it off.
     */
    private boolean translationXEnabled = true;
    private boolean translationYEnabled = true;
    private boolean translationZEnabled = true;

    public VRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns a child index of the highlighted item, or -1 when the caller must not highlight now:
     * no adapter or zero items, a position outside 0..itemCount-1, a layout manager the
     * visible-position helpers don't support, or an item off screen. Example: first visible 10 and
     * itemPosition 13 give child index 3.
     */
    private int prepareHighlight(int itemPosition, int highlightColor) {
        if (getAdapter() == null || getAdapter().getItemCount() <= 0) {
            LogUtils.logWarning("VRecyclerView", "hidlightBackgroundInternal: your adapter itemCount is zero; or your adapter is null");
            return -1;
        }
        if (itemPosition < 0 || getAdapter().getItemCount() <= itemPosition) {
            LogUtils.logWarning("VRecyclerView", "hidlightBackgroundInternal: itemPosition is not avaliable; itemPosition = " + itemPosition);
            return -1;
        }
        // Both helpers return -1 for layout managers other than linear and staggered grid, which
        // the next check turns into an early exit.
        final int firstVisiblePos = getFirstVisiblePosition();
        final int lastVisiblePos = getLastVisiblePosition();
        if (firstVisiblePos < 0 || lastVisiblePos < 0) {
            LogUtils.logWarning("VRecyclerView", "hidlightBackgroundInternal: your layoutMananger【" + LayoutManagerUtils.getName(getLayoutManager()) + "】 is not support;please Rewrite Method 【VRecyclerView#getFirstVisiblePosition】");
            return -1;
        }
        if (itemPosition < firstVisiblePos || itemPosition > lastVisiblePos) {
            // 当前条目是否在屏幕中； 不在则滚动到此位置，并等待滚动结束后，高亮
            smoothScrollToPositionWithOffset(itemPosition, 0);
            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    LogUtils.logDebug("VRecyclerView", "onScrollStateChanged: newState = " + newState);
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            // 拖动中
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            // 正在寻求最后的状态(滚动动画中)
                            break;
                        case RecyclerView.SCROLL_STATE_IDLE:
                            // 未滚动
                            removeOnScrollListener(this);
                            highlightItem(itemPosition, highlightColor);
                            break;
                    }
                }
            });
            // Also -1 here, so the caller stops; the highlight itself comes later from the
            // listener.
            return -1;
        }
        // 子 View 下标按第一个可见的条目计算
        return itemPosition - getFirstVisiblePosition();
    }

    /**
     * Linear layout managers answer directly. For a staggered grid, the smallest non-negative span
     * position wins and -1 entries are skipped: spans [5, -1, 3] give 3. Other managers give -1.
     */
    protected int getFirstVisiblePosition() {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }else if(layoutManager instanceof StaggeredGridLayoutManager){
            int first = -1;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)) {
                if (position >= 0 && (first < 0 || position < first)) {
                    first = position;
                }
            }
            return first;
        }
        return -1;
    }

    /**
     * For a staggered grid this does not scan all spans; it asks PositionUtils.getOrDefault for
     * the array entry at index 0, with -1 as the default.
     */
    protected int getFirstCompletelyVisiblePosition() {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        }else if(layoutManager instanceof StaggeredGridLayoutManager){
            return PositionUtils.getOrDefault(((StaggeredGridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPositions(null), 0, -1);
        }
        return -1;
    }

    /**
     * For a staggered grid the largest span position wins and -1 entries never beat it: spans [7,
     * 9, -1] give 9. Other managers give -1.
     */
    protected int getLastVisiblePosition() {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }else if(layoutManager instanceof StaggeredGridLayoutManager){
            int last = -1;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return -1;
    }

    /**
     * Clamps alpha*255 into 0..255, shifts it into the top byte and adds the base RGB; the bits
     * don't overlap, so the sum acts as a bitwise OR. Example: alpha 0.2 gives 51 (0x33), and base
     * 0xFF112233 becomes 0x33112233.
     */
    protected int withAlpha(float alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }

    /**
     * Paints a temporary background on the visible child for itemPosition, or leaves this to the
     * scroll listener that prepareHighlight registers. A highlightColor of 0 selects the default
     * color.
     */
    protected void highlightItem(int itemPosition, int highlightColor) {
        int childIndex = prepareHighlight(itemPosition, highlightColor);
        if (childIndex < 0) {
            LogUtils.logWarning("VRecyclerView", "hidlightBackgroundInternal: cur posItemView is not  visiable， and scroll To  this position;");
            return;
        }
        final View view = getChildAt(childIndex);
        if (view == null) {
            LogUtils.logError("VRecyclerView", "hidlightBackgroundInternal can't get child, pls check childIndex.");
            return;
        }
        // 传入颜色为 0 时使用默认高亮色
        if (0 == highlightColor) {
            highlightColor = getDefaultHightColor();
        }
        // Both ends keep the RGB of the highlight color: the start is fully transparent and the
        // end has 20% alpha, so the fade runs from invisible to a light tint.
        highlightStartColor = withAlpha(0, highlightColor);
        highlightEndColor = withAlpha(0.2F, highlightColor);
        // Captured before any replacement so it can be put back at the end. A view still showing
        // an earlier highlight keeps the background saved then.
        final Drawable background = highlightDrawable != null && view.getBackground() == highlightDrawable
                ? originalBackground : view.getBackground();
        originalBackground = background;
        // With animations off, the fade is replaced by a fixed tint for the same total time.
        boolean animatorDurationScaleDisable = isAnimatorDurationScaleDisabled();
        LogUtils.logDebug("VRecyclerView", "hidlightBackgroundInternal: animatorDurationScaleDisable = " + animatorDurationScaleDisable + ";" + "mHighlightColorStart = " + highlightStartColor + ";mHighlightColorEnd = " + highlightEndColor);
        if(animatorDurationScaleDisable) {
            // The static path builds a new drawable at the end color and does not reuse the
            // field's earlier one.
            this.highlightDrawable = new ColorDrawable(this.highlightEndColor);
            ViewUtils.setBackground(view, highlightDrawable);
            // Posted on the item view; with the defaults, the captured background returns after
            // 700 ms.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setBackground(view, background);
                }
            }, highlightStartDuration + highlightEndDuration);
            return;
        }
        // 正常播放动画
        PathInterpolator inPathInterpolator = new PathInterpolator(0.25F, 0.1F,0.25F, 0.1F);
        // ofArgb interpolates each color channel separately, from transparent to the 20% tint,
        // over highlightStartDuration.
        ValueAnimator animatorHighLightIn = ValueAnimator.ofArgb(highlightStartColor, highlightEndColor);
        animatorHighLightIn.setInterpolator(inPathInterpolator);
        animatorHighLightIn.setDuration(highlightStartDuration);
        // On the first frame the shared drawable is created if it does not exist yet; after that
        // only its color changes. Setting the same instance every frame keeps the identity check
        // in later calls working.
        animatorHighLightIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (highlightDrawable == null) {
                    highlightDrawable = new ColorDrawable((int) animation.getAnimatedValue());
                } else {
                    highlightDrawable.setColor((int) animation.getAnimatedValue());
                }
                view.setBackground(highlightDrawable);
            }
        });
        PathInterpolator outPathInterpolator = new PathInterpolator(0.33F, 0 ,0.67F, 1F);
        // Runs the same colors in reverse, from the tint back to transparent.
        ValueAnimator animatorHighLightOut = ValueAnimator.ofArgb(highlightEndColor, highlightStartColor);
        animatorHighLightOut.setInterpolator(outPathInterpolator);
        animatorHighLightOut.setDuration(highlightEndDuration);
        animatorHighLightOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (highlightDrawable == null) {
                    highlightDrawable = new ColorDrawable((int) animation.getAnimatedValue());
                } else {
                    highlightDrawable.setColor((int) animation.getAnimatedValue());
                }
                view.setBackground(highlightDrawable);
            }
        });
        animatorHighLightOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Puts back the background captured at the start, not the highlight drawable, so a
                // later call on this view sees a real background.
                view.setBackground(background);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // The fade-out begins only when the fade-in ends; with the defaults the whole flash lasts
        // 700 ms.
        animatorSet.playSequentially(animatorHighLightIn, animatorHighLightOut);
        animatorSet.start();
    }

    /**
     * Posts on this view after highlightDelay, 600 ms by default; color 0 makes highlightItem use
     * the default highlight color.
     */
    public void highlightItemDelayed(int itemPosition) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                highlightItem(itemPosition, 0);
            }
        }, highlightDelay);
    }

    /**
     * A stored scale of zero, such as "0" or "0.0", counts as disabled. An unset setting does not.
     */
    private boolean isAnimatorDurationScaleDisabled() {
       return  Settings.Global.getFloat(getContext().getContentResolver(), "animator_duration_scale", 1F) == 0F;
    }

    @Override
    public void onScrollStateChanged(int newState) {
        super.onScrollStateChanged(newState);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // 累计滚动距离，绝对值不超过 1 时归零
        scrolledDx += dx;
        scrolledDy += dy;
        // Example: steps of 5 then -4 give 5 and then 1, and 1 resets to 0; a single 1-pixel step
        // also resets to 0 at once.
        scrolledDx = scrolledDx >= -1 && scrolledDx <= 1 ? 0 : scrolledDx;
        scrolledDy = scrolledDy >= -1 && scrolledDy <= 1 ? 0 : scrolledDy;
    }

    /**
     * Net distance since the view was created, not a scroll position; small totals read as 0.
     */
    public int getScrolledDx() {
        return this.scrolledDx;
    }

    public int getScrolledDy() {
        return this.scrolledDy;
    }


    /**
     * Needs a layout manager to be set. The reverse flag is taken from that manager at call time
     * and steers the horizontal snap when there is no horizontal vector.
     */
    public void smoothScrollToPositionWithOffset(int position, int offset) {
        OffsetSmoothScroller smoothScroller = new OffsetSmoothScroller(getContext());
        smoothScroller.setOffset(offset);
        smoothScroller.setReverseLayout(getReverseLayout());
        smoothScroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(smoothScroller);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    protected int getDefaultHightColor() {
        // Looks up a color resource by name at runtime; when the id is not valid, the library's
        // own highlight color is used.
        final int colorResId = ResourceUtils.getIdentifier(getContext(), "color_list_item_background_highlight", "color", "vivo");
        int resId;
        if (!ResourceUtils.isValidResId(colorResId)) {
            resId = R.color.torviria_vrecyclerview_item_high_light_background_rom13_5;
        } else {
            resId = colorResId;
        }
        return ResourceUtils.getColor(getContext(), resId);
    }

    /**
     * @return 是否反向布局。
     */
    protected boolean getReverseLayout() {
        // Layout managers other than linear and staggered grid report false.
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getReverseLayout();
        }else if(layoutManager instanceof StaggeredGridLayoutManager){
            return ((StaggeredGridLayoutManager) layoutManager).getReverseLayout();
        }
        return false;
    }

    @Override
    public void setTranslationX(float translationX) {
        if (translationXEnabled) {
            super.setTranslationX(translationX);
        }

        // The requested value is reported as passed in, even when the view's real translation was
        // left unchanged.
        dispatchTranslationChanged(translationX, Direction.HORIZONTAL);
    }

    /**
     * 设置是否允许平移，如果 false，
     * 调用 {@link View#setTranslationX(float)} 系列方法也不会真正产生平移效果，
     * 且不会 calls invalidate 不会触发绘图流程，
     * 但是中间会回调 {@link TranslationListener#onTranslationXChanged(float)}
     *
     * @param enable true 允许平移
     */
    public void setTranslationXEnable(boolean enable) {
        this.translationXEnabled = enable;
    }

    @Override
    public void setTranslationY(float translationY) {
        if (translationYEnabled) {
            super.setTranslationY(translationY);
        }
        // Same pattern as setTranslationX: the flag gates only the super call, and dispatch always
        // runs.
        dispatchTranslationChanged(translationY, Direction.VERTICAL);
    }

    /**
     * 设置是否允许平移，如果 false，
     * 调用 {@link View#setTranslationY(float)} 系列方法也不会真正产生平移效果，
     * 且不会 calls invalidate 不会触发绘图流程，
     * 但是中间会回调 {@link TranslationListener#onTranslationYChanged(float)}
     *
     * @param enable true 允许平移
     */
    public void setTranslationYEnable(boolean enable) {
        this.translationYEnabled = enable;
    }

    @Override
    public void setTranslationZ(float translationZ) {
        if (translationZEnabled) {
            super.setTranslationZ(translationZ);
        }

        // Same pattern for the Z axis.
        dispatchTranslationChanged(translationZ, Direction.Z);
    }

    /**
     * 设置是否允许平移，如果 false，
     * 调用 {@link View#setTranslationZ(float)} 系列方法也不会真正产生平移效果，
     * 且不会 calls invalidate 不会触发绘图流程，
     * 但是中间会回调 {@link TranslationListener#onTranslationZChanged(float)}
     *
     * @param enable true 允许平移
     */
    public void setTranslationZEnable(boolean enable) {
        this.translationZEnabled = enable;
    }

    private void dispatchTranslationChanged(float translationValue, @Direction int direction) {
        // Unknown axes and a missing or empty listener set end dispatch early.
        if (isInvalidAxis(direction) || translationListeners == null || translationListeners.isEmpty()) {
            return;
        }

        // Each listener gets exactly one callback, the one for the axis being set.
        for (TranslationListener listener : translationListeners) {
            if (direction == Direction.HORIZONTAL) {
                listener.onTranslationXChanged(translationValue);
            } else if (direction == Direction.VERTICAL) {
                listener.onTranslationYChanged(translationValue);
            } else if (direction == Direction.Z) {
                listener.onTranslationZChanged(translationValue);
            }
        }
    }

    /**
     * True for any value other than the three Direction constants.
     */
    private static boolean isInvalidAxis(int direction) {
        return direction != Direction.HORIZONTAL
                && direction != Direction.VERTICAL
                && direction != Direction.Z;
    }

    /**
     * SOURCE retention: the constants are checked only by lint and tooling and leave no annotation
     * at runtime.
     */
    @IntDef(value = {Direction.HORIZONTAL, Direction.VERTICAL, Direction.Z})
    @Retention(RetentionPolicy.SOURCE)
    private @interface Direction {
        int HORIZONTAL = 1;
        int VERTICAL = 2;
        int Z = 3;
    }

    /**
     * Each method has an empty default, so an implementer overrides only the axes it cares about.
     */
    public interface TranslationListener {

        /**
         * 调用 {@link View#setTranslationX(float)} 系列方法时回调该方法，禁用平移时也会回调。
         *
         * @param translationX x 的偏移量
         */
        default void onTranslationXChanged(float translationX) {
            // default implement
        }

        /**
         * 调用 {@link View#setTranslationY(float)} 系列方法时回调该方法，禁用平移时也会回调。
         *
         * @param translationY y 的偏移量
         */
        default void onTranslationYChanged(float translationY) {
            // default implement
        }

        /**
         * 调用 {@link View#setTranslationZ(float)} 系列方法时回调该方法，禁用平移时也会回调。
         *
         * @param translationZ z 的偏移量
         */
        default void onTranslationZChanged(float translationZ) {
            // default implement
        }
    }

}
