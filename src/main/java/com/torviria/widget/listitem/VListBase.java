/*
 * Provides the shared base for list-item views: it sets up dp-based spacing, creates or hands out
 * the title, summary, icon, badge, arrow, switch and custom widget children, and keeps their
 * enabled state, alpha and visibility in step. Subclasses build their children in initSubViews,
 * which runs at the end of the four-argument constructor after every size field is set. The
 * prepare* hooks are called from the getters so that optional views can be created on first
 * access. The trailing widget is one of arrow (type 2), switch (type 3) or custom view (type 4),
 * and setWidgetTypeAndView shows only the chosen one.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vivo.jalsavel.JalsaVelUtils;

import java.lang.reflect.Method;

import app.jalsavel.util.LogUtils;
import ui.scroll.ScrollUtils;
import utils.DeviceUtils;

public abstract class VListBase extends ViewGroup {
    protected static final boolean DEBUG = LogUtils.isVerboseEnabled();
    /**
     * These statics are shared by all instances and are overwritten each time an item is built
     * with the four-argument constructor, so they hold the values of the last item constructed.
     */
    public static int baseSpacing24;
    public static int largeSpacing30;
    /**
     * Cached across all instances after the first successful reflective lookup, so
     * getDeclaredMethod runs at most once per process when it succeeds.
     */
    private static Method measureTextMethod = null;
    protected static boolean isLargeFont = false;
    protected static boolean isPadMode = false;
    protected Context context;
    protected int smallMargin12;
    protected int widgetSize;
    protected int paddingSmall10;
    protected int widgetMarginStart;
    protected int switchWidth;
    protected boolean followSystemColor = DeviceUtils.isFollowSystemColor();
    /**
     * The default of 1 matches none of the cases in getWidgetWidth or setWidgetTypeAndView, so a
     * new item reserves no trailing widget width until a type is set.
     */
    protected int widgetType = 1;
    protected boolean stateFlag = false;
    protected ImageView iconView;
    protected TextView titleView;
    protected TextView subtitleView;
    protected ImageView badgeView;
    protected ProgressBar progressBar;
    protected TextView summaryView;
    protected ImageView arrowView;
    protected View switchView;
    protected View customWidgetView;
    private boolean applyDisabledAlpha = true;

    protected abstract void prepareSummaryView();

    protected abstract void initSubViews();

    protected abstract void updateTitleLayout();

    protected void prepareIconView() {
    }

    protected void prepareSubtitleView() {
    }

    protected void prepareBadgeView() {
    }

    /**
     * Tablet gives a 30dp widget gap and a 26dp switch gap, otherwise 24dp and 20dp; either way
     * the switch gap is 4dp less, the same relation setMarginStartAndEnd keeps.
     */
    private void initSizes() {
        if (JalsaVelUtils.isTablet()) {
            widgetMarginStart = ScrollUtils.dpToPx(context, 30);
            switchWidth = ScrollUtils.dpToPx(context, 26);
        } else {
            widgetMarginStart = ScrollUtils.dpToPx(context, 24);
            switchWidth = ScrollUtils.dpToPx(context, 20);
        }
    }

    public VListBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VListBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills context and all dp sizes before initSubViews so subclass view creation can read them;
     * widgetSize is 30dp in pad mode and 20dp otherwise.
     */
    public VListBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        smallMargin12 = ScrollUtils.dpToPx(context, 12);
        baseSpacing24 = ScrollUtils.dpToPx(context, 24);
        largeSpacing30 = ScrollUtils.dpToPx(context, 30);
        isLargeFont = JalsaVelUtils.isRomVersion14();
        isPadMode = JalsaVelUtils.isTablet();
        widgetSize = ScrollUtils.dpToPx(context, isPadMode ? 30 : 20);
        paddingSmall10 = ScrollUtils.dpToPx(context, 10);

        initSizes();
        initSubViews();
        LogUtils.logDebug("VListBase", "vlistitem_4.1.0.7");
    }

    /**
     * A MATCH_PARENT child is sized from this view's own measured size, so setMeasuredDimension
     * must already have been called; e.g. measured width 300 with padding 16 and 16 gives the
     * child exactly 268, and the result is clamped at 0. Other sizes go through the normal
     * getChildMeasureSpec rules.
     */
    protected void measureChildView(View child, int parentWidthMeasureSpec,
                                    int parentHeightMeasureSpec) {
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        int childWidthMeasureSpec;
        if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            final int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else {
            childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                    getPaddingLeft() + getPaddingRight(), layoutParams.width);
        }
        int childHeightMeasureSpec;
        if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            final int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), layoutParams.height);
        }
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    public ImageView getArrowView() {
        return arrowView;
    }

    /**
     * Calls the subclass hook first so a lazily created view exists before it is returned; without
     * an override the field may still be null.
     */
    public ImageView getBadgeView() {
        prepareBadgeView();
        return badgeView;
    }

    public View getCustomWidget() {
        return customWidgetView;
    }

    public ImageView getIconView() {
        prepareIconView();
        return iconView;
    }

    public TextView getSubtitleView() {
        prepareSubtitleView();
        return subtitleView;
    }

    public TextView getSummaryView() {
        prepareSummaryView();
        return summaryView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Returns the horizontal room the active trailing widget needs, its measured width plus its
     * gap, and 0 for a GONE or missing widget or any other type. The widget must already be
     * measured.
     */
    protected int getWidgetWidth() {
        int width = 0;
        switch (widgetType) {
            case 2:
                if (arrowView != null && arrowView.getVisibility() != View.GONE) {
                    width = arrowView.getMeasuredWidth() + widgetMarginStart;
                }
                break;
            case 3:
                if (switchView != null && switchView.getVisibility() != View.GONE) {
                    width = switchView.getMeasuredWidth() + switchWidth;
                }
                break;
            case 4:
                if (customWidgetView != null && customWidgetView.getVisibility() != View.GONE) {
                    width = customWidgetView.getMeasuredWidth() + widgetMarginStart;
                }
                break;
        }
        return width;
    }

    @Override
    public boolean isLayoutRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * AT_MOST caps the width at the given space while the UNSPECIFIED height lets the text wrap to
     * as many lines as it needs.
     */
    protected void measureTextWidth(TextView measureView, int measureWidth) {
        int width = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.AT_MOST);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureView.measure(width, height);
    }

    /**
     * Gives the single-line width of the text plus any left and right compound drawables; e.g.
     * text 100px, a 24px left drawable and padding 8 give 132.
     */
    protected float measureTextWithDrawables(TextView measureView) {
        Paint measurePaint = measureView.getPaint();
        String name = measureView.getText().toString();
        float textWidth;
        // On newer SDKs the hidden Paint measuring method is used through reflection when present
        if (Build.VERSION.SDK_INT > 33) {
            try {
                if (measureTextMethod == null) {
                    measureTextMethod = Paint.class.getDeclaredMethod("measureTextUseFLayout", String.class);
                    measureTextMethod.setAccessible(true);
                }
                // The reflective result is parsed through toString; any failure, including a
                // missing method, falls back to plain measureText and logs the error.
                textWidth = Float.parseFloat(measureTextMethod.invoke(measurePaint, name).toString());
            } catch (Exception e) {
                textWidth = measurePaint.measureText(name);
                LogUtils.logError("VListBase", "measureTextUseFLayout error:" + e.getMessage());
            }
        } else {
            textWidth = measurePaint.measureText(name);
        }
        // Index 0 is the left drawable and index 2 the right one; each present drawable adds its
        // intrinsic width and one drawable padding.
        Drawable[] drawables = measureView.getCompoundDrawables();
        int drawablePadding = measureView.getCompoundDrawablePadding();
        if (drawables[0] != null) {
            textWidth = textWidth + drawables[0].getIntrinsicWidth() + drawablePadding;
        }
        if (drawables[2] != null) {
            textWidth = textWidth + drawables[2].getIntrinsicWidth() + drawablePadding;
        }
        return textWidth;
    }

    /**
     * Null views are skipped, so optional children that were never created are safe to pass.
     */
    protected void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            applyEnabledAlpha(view, enabled);
            view.setEnabled(enabled);
        }
    }

    protected void onFollowSystemColorChanged() {
    }

    /**
     * Inflating with a null root leaves the view without layout params, so attachCustomWidget
     * falls back to default params. The view is used only when type is 4; for other types
     * setWidgetTypeAndView ignores it.
     */
    public void setCustomWidgetLayout(int type, int resId) {
        View view = LayoutInflater.from(context).inflate(resId, null);
        if (view == null) return;
        setWidgetTypeAndView(type, view);
    }

    public void setCustomWidgetView(View view) {
        setWidgetTypeAndView(4, view);
    }

    public void setCustomWidgetView(int resId) {
        setCustomWidgetLayout(4, resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setViewEnabled(titleView, enabled);
        setViewEnabled(subtitleView, enabled);
        setViewEnabled(summaryView, enabled);
        setViewEnabled(iconView, enabled);
        setViewEnabled(badgeView, enabled);
        setViewEnabled(progressBar, enabled);
        setViewEnabled(arrowView, enabled);
        if (switchView != null) {
            switchView.setEnabled(enabled);
        }
        if (customWidgetView != null) {
            if (applyDisabledAlpha) {
                applyEnabledAlpha(customWidgetView, enabled);
            }
            customWidgetView.setEnabled(enabled);
        }
    }

    /**
     * Does nothing when the value is unchanged; otherwise the subclass hook runs before the
     * existing switch is recolored.
     */
    public void setFollowSystemColor(boolean follow) {
        if (followSystemColor != follow) {
            followSystemColor = follow;
            onFollowSystemColorChanged();
            if (switchView != null) {
                ListItemHelper.setFollowSystemColor(switchView, followSystemColor);
            }
        }
    }

    /**
     * The switch gap is set 4dp smaller than the given margin; e.g. a 24dp margin gives a 20dp
     * switch gap, the phone defaults.
     */
    public void setMarginStartAndEnd(int margin) {
        widgetMarginStart = margin;
        switchWidth = margin - ScrollUtils.dpToPx(context, 4);
        requestLayout();
    }

    /**
     * The summary view is prepared only for non-empty text, so clearing a summary that was never
     * created does nothing, while clearing an existing one hides it.
     */
    public void setSummary(CharSequence text) {
        if (!TextUtils.isEmpty(text)) prepareSummaryView();
        if (summaryView != null) {
            summaryView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            summaryView.setText(text);
        }
    }

    /**
     * titleView must already exist from initSubViews; empty or null text hides it before the
     * subclass relayouts the title.
     */
    public void setTitle(CharSequence text) {
        titleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        titleView.setText(text);
        updateTitleLayout();
    }

    /**
     * Type 4 needs a view, so callers of this method can select only the built-in widgets.
     */
    public void setWidgetType(int type) {
        if (type == 4) {
            throw new IllegalArgumentException("this interface can only pass default types");
        }
        setWidgetTypeAndView(type, null);
    }

    public void setWidgetTypeAndView(int type, View view) {
        if (type == 4 && view == null)
            throw new IllegalArgumentException("custom view can't be null");
        // A repeated type is ignored except type 4, which always runs so a new custom view can
        // replace the current one.
        if (widgetType != type || type == 4) {
            widgetType = type;
            int arrowVisibility = View.GONE;
            int customVisibility = View.GONE;
            int switchVisibility = View.GONE;
            switch (widgetType) {
                case 2:
                    arrowVisibility = View.VISIBLE;
                    break;
                case 3:
                    ensureSwitchView();
                    switchVisibility = View.VISIBLE;
                    break;
                case 4:
                    // Any previous custom view is detached first; after leaving type 4, the custom
                    // view stays attached but is set to GONE.
                    if (customWidgetView != null && customWidgetView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) customWidgetView.getParent()).removeView(customWidgetView);
                    }
                    customWidgetView = view;
                    // A custom view added while the item is disabled takes on the disabled state
                    // and alpha at once, matching what setEnabled would have applied.
                    if (!isEnabled()) {
                        if (applyDisabledAlpha) {
                            applyEnabledAlpha(customWidgetView, false);
                        }
                        customWidgetView.setEnabled(false);
                    }
                    // The view keeps its own id if it has one, otherwise it gets R.id.widget.
                    attachCustomWidget(customWidgetView.getId() != NO_ID ? customWidgetView.getId() : R.id.widget);
                    customVisibility = View.VISIBLE;
                    break;
            }
            // Every widget other than the chosen type ends up GONE; arrowView must exist by this
            // point because it is set without a null check.
            if (switchView != null) {
                switchView.setVisibility(switchVisibility);
            }
            arrowView.setVisibility(arrowVisibility);
            if (customWidgetView != null) {
                customWidgetView.setVisibility(customVisibility);
            }
        }
    }

    private void attachCustomWidget(int id) {
        if (customWidgetView == null) return;
        // addView throws if the view already has a parent, so it is removed from any parent first,
        // this item included.
        if (customWidgetView.getParent() instanceof ViewGroup) {
            ((ViewGroup) customWidgetView.getParent()).removeView(customWidgetView);
        }
        customWidgetView.setId(id);
        LayoutParams params;
        if (customWidgetView.getLayoutParams() != null) {
            params = customWidgetView.getLayoutParams();
        } else {
            params = generateDefaultLayoutParams();
        }
        addView(customWidgetView, params);
    }

    /**
     * The switch is built lazily only once, starts GONE and picks up the item's current enabled
     * and color-following state before it is added.
     */
    private void ensureSwitchView() {
        if (switchView == null) {
            switchView = ListItemHelper.createLoadingButton(context);
            if (!isEnabled()) {
                switchView.setEnabled(false);
            }
            ListItemHelper.setFollowSystemColor(switchView, followSystemColor);
            switchView.setId(R.id.switch_btn);
            switchView.setVisibility(View.GONE);
            LayoutParams params = generateDefaultLayoutParams();
            addView(switchView, params);
        }
    }

    /**
     * Enabled views get full alpha; disabled views get 0.4 when the device calls for a higher
     * disabled alpha, otherwise 0.3.
     */
    private void applyEnabledAlpha(View view, boolean enabled) {
        if (DeviceUtils.useHigherDisabledAlpha(context)) {
            view.setAlpha(enabled ? 1.0f : 0.4f);
        } else {
            view.setAlpha(enabled ? 1.0f : 0.3f);
        }
    }
}
