/*
 * Lays out a single list row: an optional icon at the start, a title with an optional subtitle
 * stacked beneath it and an optional badge beside the title, a summary on the end side, and an
 * arrow, switch or custom widget at the end edge. Construction reads XML attributes and routes
 * them through setters that create most child views lazily, while the title and arrow are created
 * eagerly in initSubViews. onMeasure measures the children, splits the free width between the
 * start-side text and the summary by capping max widths, then picks vertical padding and a minimum
 * height from the results. onLayout then places the children in a fixed order, mirrored for
 * right-to-left, because later placements read the edges of views already placed.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torviria.widget.about.ClickableSpanTextView;

import app.jalsavel.util.LogUtils;
import selector.ItemSelectorDrawable;
import ui.scroll.ScrollUtils;
import utils.ResourceUtils;
import utils.TextStyleUtils;
import utils.ThemeResUtils;

/**
 * Extends VListBase, which supplies the child view fields read here (titleView, subtitleView,
 * summaryView, iconView, arrowView, switchView, customWidgetView, badgeView) and the spacing
 * values such as widgetMarginStart, smallMargin12, paddingSmall10 and widgetSize.
 */
public class VListContent  extends VListBase {
    /**
     * When true, onMeasure may build an exact height spec from fixItemHeight, and
     * adjustVerticalPadding stops choosing the icon-row minimum height for phone rows without an
     * icon.
     */
    private boolean mDisableHeightAdjust = false;
    // 不进行padding调整，默认进行padding调整
    private boolean mDisablePaddingAdjust = false;
    // 不进行item最小height值调整，默认进行最小height值调整
    private boolean mDisableMinHeightAdjust = false;

    /**
     * Field initializers run after the VListBase constructor returns and before the body of this
     * class's constructor, so they read context and isPadMode as the superclass left them; all
     * these values are in pixels.
     */
    private int verticalPaddingSmall = ScrollUtils.dpToPx(context, 12);  // vertical padding=12dp
    private int verticalPaddingLarge = ScrollUtils.dpToPx(context, isPadMode ? 15: 19);  // vertical padding=15dp或19dp
    private int minItemHeightWithIcon = ScrollUtils.dpToPx(context, isPadMode ? 48: 46);  // pad上height=48dp，其他height=46dp
    private int minItemHeightDefault = ScrollUtils.dpToPx(context, 50); // min item height=50dp
    private int minItemHeightTitleOnly = ScrollUtils.dpToPx(context, isPadMode ? 64 : 74);  // 显示副标题时item的最小height=64dp或74dp
    // 固定的item height值，mDisableHeightAdjust为true才生效
    private int fixItemHeight = 0;

    /**
     * Kept so onConfigurationChanged can refresh it; null until showItemSelector installs one.
     */
    private ItemSelectorDrawable backgroundDrawable;

    /**
     * Delegates with defStyleAttr 0 and then defStyleRes 0, so all construction ends in the
     * four-argument constructor.
     */
    public VListContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListContent(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    /**
     * Attributes are applied in a fixed order through the public setters, so XML and code paths
     * build the same child views in the same way.
     */
    public VListContent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The TypedArray is read only until recycle below and must not be touched afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VListContent, defStyleAttr, defStyleRes);

        if (a.hasValue(R.styleable.VListContent_icon)) {
            int iconRes = a.getResourceId(R.styleable.VListContent_icon,0);
            Drawable iconDrawable = ResourceUtils.getDrawable(this.context, iconRes);
            setIcon(iconDrawable);
        }

        if (a.hasValue(R.styleable.VListContent_icon_size)) {
            // icon_size is read as a plain integer in dp; setIconSize converts it to pixels, and
            // zero or negative values leave the current size alone.
            int iconSize = a.getInt(R.styleable.VListContent_icon_size,-1);
            if(iconSize >0){
                setIconSize(iconSize);
            }
        }

        if (a.hasValue(R.styleable.VListContent_title)) {
            setTitle(a.getText(R.styleable.VListContent_title));
        }

        if (a.hasValue(R.styleable.VListContent_subtitle)) {
            setSubtitle(a.getText(R.styleable.VListContent_subtitle));
        }

        // Read even when the attribute is absent: false hides an existing badge, and because
        // setBadgeVisible creates the view only when showing, it leaves a missing badge uncreated.
        setBadgeVisible(a.getBoolean(R.styleable.VListContent_showBadge, false));

        if (a.hasValue(R.styleable.VListContent_summary)) {
            setSummary(a.getText(R.styleable.VListContent_summary));
        }

        // Type 4 means a custom layout and also needs widgetLayout; without it nothing is set. Any
        // other value, defaulting to 1, goes to setWidgetType.
        if (a.hasValue(R.styleable.VListContent_contentWidgetType)) {
            int widgetType = a.getInt(R.styleable.VListContent_contentWidgetType, 1);
            if(widgetType == 4){
                if (a.hasValue(R.styleable.VListContent_widgetLayout)) {
                    setCustomWidgetLayout(widgetType, a.getResourceId(R.styleable.VListContent_widgetLayout,0));
                }
            }else{
                setWidgetType(widgetType);
            }
        }

        // hasValue plus a false default means only an explicit true installs the default selector.
        if (a.hasValue(R.styleable.VListContent_showItemSelector) && a.getBoolean(R.styleable.VListContent_showItemSelector, false)) {
            showItemSelector();
        }

        // Runs after the boolean check, so when both attributes are present the colored selector
        // replaces the default one as background.
        if (a.hasValue(R.styleable.VListContent_showItemSelectorColor)) {
            int selectorColor = a.getColor(R.styleable.VListContent_showItemSelectorColor, -1);
            showItemSelector(selectorColor);
        }

        // Every read from the array happens above this call.
        a.recycle();

    }

    /**
     * -1 is the value showItemSelector(int) treats as a request for the default selector.
     */
    public void showItemSelector() {
        showItemSelector(-1);
    }

    /**
     * Makes the row clickable so touches put it into the pressed state the selector draws, then
     * stores the drawable so configuration changes can refresh it. Each call builds a new drawable
     * and replaces the current background.
     */
    public void showItemSelector(int selectorColor) {
        setClickable(true);
        if (selectorColor == -1) {
            backgroundDrawable = new ItemSelectorDrawable(context);
        } else {
            backgroundDrawable = new ItemSelectorDrawable(context, selectorColor);
        }

        this.setBackground(backgroundDrawable);
    }

    /**
     * Created once and hidden; a disabled row disables the new view so it matches the other
     * children. Repeat calls do nothing because of the null check.
     */
    @Override
    protected void prepareBadgeView() {
        if (badgeView == null) {
            badgeView = new ImageView(context);
            badgeView.setId(R.id.badge);
            badgeView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabled(badgeView, false);
            }
            badgeView.setImageResource(R.drawable.torviria_vlistitem_badge_background_rom13_0);
            // This 8dp square also feeds onMeasure's badgeWidth, which adds a further 8dp gap on
            // top.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScrollUtils.dpToPx(context, 8),ScrollUtils.dpToPx(context, 8));
            addView(badgeView, params);
        }
    }



    /**
     * Lazily adds the icon hidden with default layout params; setIcon, setIconSize and
     * setCustomIconView call this first so iconView exists afterwards.
     */
    @Override
    protected void prepareIconView() {
        if (iconView == null) {
            iconView = new ImageView(context);
            iconView.setId(android.R.id.icon);
            iconView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabled(iconView, false);
            }
            ViewGroup.LayoutParams params = generateDefaultLayoutParams();
            addView(iconView, params);
        }
    }

    /**
     * Subtitle text is 11sp, start-aligned and vertically centred; its color id comes from
     * ThemeResUtils.resolveResId given the local color, stateFlag and a named theme resource, and
     * ResourceUtils turns that id into a color.
     */
    @Override
    protected void prepareSubtitleView() {
        if (subtitleView == null) {
            subtitleView = new ClickableSpanTextView(context);
            subtitleView.setId(R.id.subtitle);
            subtitleView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabled(subtitleView, false);
            }
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            int color = ThemeResUtils.resolveResId(context, R.color.torviria_vlistitem_subtitle_color_rom13_0, stateFlag, "vigour_text_color_secondary_light", "color", "vivo");
            subtitleView.setTextColor(ResourceUtils.getColor(context, color));

            TextStyleUtils.styleSecondaryText(subtitleView);
            subtitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams params = generateDefaultLayoutParams();
            addView(subtitleView, params);
        }

    }

    /**
     * Summary text is end-aligned so that when limitTextWidths caps its width, the text still hugs
     * the widget side; size and color differ between pad and phone layouts.
     */
    @Override
    protected void prepareSummaryView() {
        if (summaryView == null) {
            summaryView = new ClickableSpanTextView(context);
            summaryView.setId(R.id.summary);
            summaryView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabled(summaryView, false);
            }
            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isPadMode ? 12: 13);
            int resId = isPadMode ? R.color.torviria_vlistitem_summary_color_pad_rom13_0 : R.color.torviria_vlistitem_summary_color_rom13_0;
            int color = ThemeResUtils.resolveResId(context, resId, stateFlag, "preference_summary_text_color", "color", "vivo");
            summaryView.setTextColor(ResourceUtils.getColor(context, color));

            TextStyleUtils.styleSecondaryText(summaryView);
            summaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams params = generateDefaultLayoutParams();
            addView(summaryView, params);
        }

    }

    /**
     * May return null, since nothing in this class creates switchView.
     */
    public View getSwitchView() {
        return switchView;
    }

    /**
     * stateFlag must be set before the two ensure calls because both pass it to ThemeResUtils.
     * Only title and arrow are built here; the other children are created on demand by the
     * setters.
     */
    @Override
    protected void initSubViews() {
        stateFlag=ThemeResUtils.isSystemResEnabled(context);
        ensureTitleView();
        ensureArrowView();
    }


    /**
     * After the superclass handles the change, the stored selector, if any, gets refresh(context);
     * rows without a selector skip this.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (backgroundDrawable != null) {
            backgroundDrawable.refresh(context);
        }
    }



    /**
     * Order matters: icon first because the title reads its edges; arrow, custom widget and switch
     * before the summary, which is placed against them; summary before the subtitle pass, which
     * clamps against it; badge last, because layoutTextViews may move the title the badge follows.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (iconView != null && iconView.getVisibility() != GONE) {
            layoutIcon();
        }
        if (arrowView != null && arrowView.getVisibility() != GONE) {
            layoutArrow();
        }

        if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
            layoutExtraView();
        }

        if (switchView != null && switchView.getVisibility() != GONE) {
            layoutSwitchView();
        }

        // layoutTitle positions summaryView, not titleView.
        if (summaryView != null && summaryView.getVisibility() != GONE) {
            layoutTitle();
        }

        // layoutSubtitleOrTitle centres the title alone; if a subtitle is visible, layoutTextViews
        // below re-positions the title above it.
        if (titleView != null && titleView.getVisibility() != GONE) {
            layoutSubtitleOrTitle();
        }

        if (subtitleView != null && subtitleView.getVisibility() != GONE) {
            layoutTextViews();
        }

        if (badgeView != null && badgeView.getVisibility() != GONE) {
            layoutBadge();
        }

    }

    /**
     * super.onMeasure runs first so getMeasuredWidth is valid for computeAvailableWidth.
     * limitTextWidths must then precede adjustVerticalPadding, which compares the natural title
     * and summary widths with the max widths just set to decide whether text wraps.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureVisibleChildren(widthMeasureSpec, heightMeasureSpec);

        int badgeWidth = 0;
        if (badgeView != null && badgeView.getVisibility() == View.VISIBLE) {
            // The extra 8dp matches the gap layoutBadge leaves between title and badge.
            badgeWidth = badgeView.getMeasuredWidth() + ScrollUtils.dpToPx(context, 8);
        }

        int titleAndBadgeWidth = 0;
        int titleWidth = 0;
        if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
            titleWidth = (int) measureTextWithDrawables(titleView);
            //加上红点长度
            titleAndBadgeWidth = titleWidth + badgeWidth;
        }

        int subTitleWidth = 0;
        if (subtitleView != null && subtitleView.getVisibility() == View.VISIBLE) {
            subTitleWidth = (int) measureTextWithDrawables(subtitleView);
        }

        int summaryWidth = 0;
        if (summaryView != null && summaryView.getVisibility() == View.VISIBLE) {
            summaryWidth = (int) measureTextWithDrawables(summaryView);
        }

        // Title and subtitle stack on the start side, so that side needs the wider of the two; the
        // summary is the end-side competitor for the same width.
        int leftTextWidth = Math.max(titleAndBadgeWidth, subTitleWidth);

        if (DEBUG) {
            LogUtils.logDebug("vlistitem_4.1.0.7", "badgeWidth:" + badgeWidth + " titleAndBadgeWidth:" + titleAndBadgeWidth + " subtitleWidth:" + subTitleWidth + " summaryWidth:" + summaryWidth + " leftTextWidth:" + leftTextWidth +" text:"+ titleView.getText());
        }

        // 计算可用的文字宽度
        int availableWidth = computeAvailableWidth();

        limitTextWidths(availableWidth, leftTextWidth, summaryWidth);

        adjustVerticalPadding(availableWidth, leftTextWidth, summaryWidth, titleWidth);

        //高度固定时的高度重新测量
        int currentHeight = getMeasuredHeight() ;
        // 0 means no replacement spec; one is built only when height adjustment is disabled and
        // the current measured height differs from fixItemHeight.
        int newHeightMeasureSpec = 0;
        if (mDisableHeightAdjust) {
            if(currentHeight != fixItemHeight){
                newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(fixItemHeight, MeasureSpec.EXACTLY);
            }
            if (DEBUG) {
                LogUtils.logInfo("vlistitem_4.1.0.7", "getminHeight:" + getMinimumHeight()+" mDisableHeightAdjust:"+mDisableHeightAdjust+" fixItemHeight:"+fixItemHeight+" currentHeight:"+currentHeight+" title:" + titleView.getText());
            }
        }

        // Width follows the parent spec; without a replacement spec the height is derived from
        // getSuggestedMinimumHeight, which reflects the floor adjustVerticalPadding set through
        // setMinimumHeight unless that adjustment is disabled.
        setMeasuredDimension(ViewGroup.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                newHeightMeasureSpec!=0 ? newHeightMeasureSpec : ViewGroup.getDefaultSize(getSuggestedMinimumHeight(), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * With both lines showing, the title drops font padding and gets a 2dp bottom gap so the pair
     * stacks tightly; in every other case with a title view, padding is reset. Callers must run
     * this after visibility changes, as setSubtitle does.
     */
    @Override
    protected void updateTitleLayout() {
        if (titleView != null && subtitleView != null && titleView.getVisibility() == View.VISIBLE && subtitleView.getVisibility() == View.VISIBLE) {
            titleView.setIncludeFontPadding(false);
            titleView.setPadding(0, 0, 0, ScrollUtils.dpToPx(context, 2));
        } else if (titleView != null) {
            titleView.setIncludeFontPadding(true);
            titleView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Subtracts from the measured width everything that is not text: icon plus margin, the gap
     * before the title, the widget, the gap before the summary, the end margin and both paddings.
     * Example: width 1000, icon 60 with widgetMarginStart 40, smallMargin12 36, widget 50, visible
     * summary with widgetType 1, widgetSize 20, no padding: 1000-100-36-50-40-20 = 754.
     */
    private int computeAvailableWidth() {
        int contentMarginEnd = widgetSize;
        int iconWidth = 0;
        // The icon's width counts only when VISIBLE, while the title gap below treats an INVISIBLE
        // icon as present too.
        if (iconView != null && iconView.getVisibility() == VISIBLE) {
            iconWidth = iconView.getMeasuredWidth() + widgetMarginStart;
        }
        int titleMarginStart = iconView != null && iconView.getVisibility() != GONE ? smallMargin12 : widgetMarginStart;
        int widgetWidth = getWidgetWidth();
        int summaryMarginEnd = 0;
        if (summaryView != null && summaryView.getVisibility() == View.VISIBLE) {
            // Without a summary, widgetType 1 swaps the end margin from widgetSize to
            // widgetMarginStart; other types keep widgetSize.
            summaryMarginEnd = (widgetType == 1 ? widgetMarginStart : paddingSmall10);
        } else if (widgetType == 1) {
            contentMarginEnd = widgetMarginStart;
        }
        // Nothing clamps the result, so a very narrow row can give zero or less.
        int availableWidth = getMeasuredWidth() - iconWidth - titleMarginStart - widgetWidth - summaryMarginEnd - contentMarginEnd - getPaddingStart() - getPaddingEnd();
        if (DEBUG) {
            LogUtils.logDebug("vlistitem_4.1.0.7", "iconWidth:" + iconWidth + " titleMarginStart:" + titleMarginStart + " widgetWidth:" + widgetWidth + " summaryMarginEnd:" + summaryMarginEnd + " listContentWidth:" + getMeasuredWidth() + " availableWidth:" + availableWidth +" text:"+ titleView.getText());
        }
        return availableWidth;
    }


    /**
     * Splits availableWidth between the start text (title and subtitle, always capped together)
     * and the summary by setting max widths and re-measuring each view at its cap. Three cases:
     * both sides alone exceed the space, one side alone does, or neither does. maxLength, 35% of
     * the space, caps the shorter side when the longer one would need more than two full lines
     * beside it.
     */
    private void limitTextWidths(int availableWidth, int leftTextWidth, int summaryWidth) {
        int maxLength = Math.round(availableWidth * 0.35f); // 左右总宽度的35%
        if (leftTextWidth + summaryWidth > availableWidth && (leftTextWidth >= availableWidth || summaryWidth >= availableWidth)) {
            // 两者均超过可用宽度
            if (leftTextWidth >= availableWidth && summaryWidth >= availableWidth) {
                // Both sides overflow alone, so each gets half. Example: available 300 gives
                // round(150.0) = 150 for title, subtitle and summary alike.
                int equalWidth = Math.round(availableWidth * 0.5f); // 平分宽度
                // 设置标题和副标题的最大宽度
                titleView.setMaxWidth(equalWidth);
                measureTextWidth(titleView, equalWidth);
                // 副标题
                if (subtitleView != null) {
                    subtitleView.setMaxWidth(equalWidth);
                    measureTextWidth(subtitleView, equalWidth);
                }
                if (summaryView != null) {
                    // 设置摘要的最大宽度
                    summaryView.setMaxWidth(equalWidth);
                    measureTextWidth(summaryView, equalWidth);
                }
                // 这里的日志主要用于调试
                if (DEBUG) {
                    LogUtils.logDebug("vlistitem_4.1.0.7", "divide equally:" + equalWidth
                            + " summaryHeight:" + (summaryView == null ? 0 : summaryView.getMeasuredHeight()) + " text:"
                            + titleView.getText());
                }
            } else if (leftTextWidth >= availableWidth) {
                // 如果左边文本宽度超过可用宽度
                int halfWidth = availableWidth - summaryWidth;
                // halfWidth is at least 1 here because summaryWidth is below availableWidth in
                // this branch, so the division is safe. rowCount and remainingWidth estimate how
                // many lines the start text fills beside an uncapped summary.
                int rowCount = leftTextWidth / halfWidth;
                int remainingWidth = leftTextWidth % halfWidth;

                // Taken exactly when leftTextWidth exceeds twice halfWidth. Example: available
                // 300, summary 150, left 500: halfWidth 150, rowCount 3, maxLength 105, so the
                // summary is capped to 105 and the start side widens to 195. With summary 100 and
                // left 400, rowCount is 2 with no remainder, so the summary keeps 100 and the
                // start side gets 200.
                if (rowCount > 2 || (rowCount == 2 && remainingWidth != 0)) {
                    if (summaryWidth > maxLength) {
                        if (summaryView != null) {
                            summaryView.setMaxWidth(maxLength);
                            measureTextWidth(summaryView, maxLength);
                        }
                        halfWidth = availableWidth - maxLength; // 更新可用宽度
                    } else {
                        if (summaryView != null) {
                            summaryView.setMaxWidth(summaryWidth);
                            measureTextWidth(summaryView, summaryWidth);
                        }
                    }
                } else {
                    if (summaryView != null) {
                        summaryView.setMaxWidth(summaryWidth);
                        measureTextWidth(summaryView, summaryWidth);
                    }
                }
                // The start text always takes whatever halfWidth ends at, after any summary cap.
                titleView.setMaxWidth(halfWidth);
                measureTextWidth(titleView, halfWidth);
                if (subtitleView != null) {
                    subtitleView.setMaxWidth(halfWidth);
                    measureTextWidth(subtitleView, halfWidth);
                }
                // 这里的日志主要用于调试
                if (DEBUG)
                    LogUtils.logDebug("vlistitem_4.1.0.7",
                            "leftTextWidth >= availableWidth line:" + rowCount + " mod:" + remainingWidth + " summaryWidth:" + summaryWidth
                                    + " maxLength:" + maxLength + " maxWidth:" + halfWidth
                                    + " summaryHeight:"
                                    + (summaryView == null ? 0 : summaryView.getMeasuredHeight()) + " text:" + titleView.getText());
            } else {
                // 如果右边文本宽度超过可用宽度
                int halfWidth = availableWidth - leftTextWidth;
                // Mirror of the branch above with the summary as the long side; leftTextWidth is
                // below availableWidth here, so halfWidth is positive.
                int rowCount = summaryWidth / halfWidth;
                int remainingWidth = summaryWidth % halfWidth;

                // When the summary would exceed two lines beside the start text, the start side is
                // cut to maxLength if wider, handing the rest to the summary. Example: available
                // 300, left 150, summary 500: halfWidth 150, rowCount 3, start capped at 105,
                // summary gets 195.
                if (rowCount > 2 || (rowCount == 2 && remainingWidth != 0)) {
                    if (leftTextWidth > maxLength) {
                        // 设置标题和副标题
                        titleView.setMaxWidth(maxLength);
                        measureTextWidth(titleView, maxLength);
                        if (subtitleView != null) {
                            subtitleView.setMaxWidth(maxLength);
                            measureTextWidth(subtitleView, maxLength);
                        }
                        halfWidth = availableWidth - maxLength; // 更新可用宽度
                    } else {
                        titleView.setMaxWidth(leftTextWidth);
                        measureTextWidth(titleView, leftTextWidth);
                        if (subtitleView != null) {
                            subtitleView.setMaxWidth(leftTextWidth);
                            measureTextWidth(subtitleView, leftTextWidth);
                        }
                    }
                } else {
                    titleView.setMaxWidth(leftTextWidth);
                    measureTextWidth(titleView, leftTextWidth);
                    if (subtitleView != null) {
                        subtitleView.setMaxWidth(leftTextWidth);
                        measureTextWidth(subtitleView, leftTextWidth);
                    }
                }
                // The summary gets the remainder in every sub-case of this branch.
                if (summaryView != null) {
                    summaryView.setMaxWidth(halfWidth);
                    measureTextWidth(summaryView, halfWidth);
                }
                // 这里的日志主要用于调试
                if (DEBUG)
                    LogUtils.logDebug("vlistitem_4.1.0.7",
                            "summaryWidth >= availableWidth line:" + rowCount + " mod:" + remainingWidth + " summaryWidth:" + summaryWidth
                                    + " maxLength:" + maxLength + " maxWidth:" + halfWidth
                                    + " summaryHeight:"
                                    + (summaryView == null ? 0 : summaryView.getMeasuredHeight()) + " text:" + titleView.getText());
            }
        } else {
            // Neither side alone fills the space, though together they may. The shorter side keeps
            // its width up to half the space and the longer side gets the rest. Example: available
            // 300, left 200, summary 180: the summary reaches the half of 150, so it is capped at
            // 150 and title and subtitle get 150.
            boolean isTitleLayoutLonger = leftTextWidth >= summaryWidth;
            int equalWidth = Math.round(availableWidth * 0.5f); // 平分宽度

            if (isTitleLayoutLonger) {
                int adjustedWidth;
                if (summaryWidth >= equalWidth) {
                    if (summaryView != null) {
                        summaryView.setMaxWidth(equalWidth);
                        measureTextWidth(summaryView, equalWidth);
                    }
                    adjustedWidth = availableWidth - equalWidth;
                } else {
                    adjustedWidth = availableWidth - summaryWidth;
                    if (summaryView != null) {
                        summaryView.setMaxWidth(summaryWidth);
                        measureTextWidth(summaryView, summaryWidth);
                    }
                }

                titleView.setMaxWidth(adjustedWidth);
                measureTextWidth(titleView, adjustedWidth);

                if (subtitleView != null) {
                    subtitleView.setMaxWidth(adjustedWidth);
                    measureTextWidth(subtitleView, adjustedWidth);
                }
                if (DEBUG)
                    LogUtils.logDebug("vlistitem_4.1.0.7", "isTitleLayoutLonger summaryWidth:" + summaryWidth
                            + " maxLength:" + equalWidth + " maxWidth:" + adjustedWidth
                            + " summaryHeight:" + (summaryView == null ? 0 : summaryView.getMeasuredHeight())
                            + " text:" + titleView.getText());
            } else {
                int adjustedWidth;
                // Start text shorter than the summary: it keeps its width unless over half, and
                // the summary takes the remainder.
                if (leftTextWidth > equalWidth) {
                    titleView.setMaxWidth(equalWidth);
                    measureTextWidth(titleView, equalWidth);
                    if (subtitleView != null) {
                        subtitleView.setMaxWidth(equalWidth);
                        measureTextWidth(subtitleView, equalWidth);
                    }
                    adjustedWidth = availableWidth - equalWidth;
                } else {
                    titleView.setMaxWidth(leftTextWidth);
                    measureTextWidth(titleView, leftTextWidth);
                    if (subtitleView != null) {
                        subtitleView.setMaxWidth(leftTextWidth);
                        measureTextWidth(subtitleView, leftTextWidth);
                    }
                    adjustedWidth = availableWidth - leftTextWidth;
                }

                if (summaryView != null) {
                    summaryView.setMaxWidth(adjustedWidth);
                    measureTextWidth(summaryView, adjustedWidth);
                }
                if (DEBUG)
                    LogUtils.logDebug("vlistitem_4.1.0.7", "TitleLayoutLess leftTextWidth:" + leftTextWidth + " maxLength:" + equalWidth
                            + " maxWidth:" + adjustedWidth + " summaryHeight:"
                            + (summaryView == null ? 0 : summaryView.getMeasuredHeight()) + " text:" + titleView.getText());
            }
        }
    }


    /**
     * The drawable depends on isLargeFont; the flag passed is stateFlag || !isLargeFont, so
     * outside large-font mode it is true whatever stateFlag holds. The id returned into color is
     * used as a drawable resource.
     */
    private void ensureArrowView() {
        if (arrowView == null) {
            arrowView = new ImageView(context);
            arrowView.setId(R.id.arrow);
            arrowView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabled(arrowView, false);
            }
            int resId = isLargeFont ? R.drawable.torviria_vlistitem_content_icon_arrow_right_rom14_0 : R.drawable.torviria_vlistitem_icon_arrow_rom13_0;
            boolean isDMode = stateFlag || !isLargeFont;
            int color = ThemeResUtils.resolveResId(context, resId, isDMode, "vigour_ic_btn_arrow_light", "drawable", "vivo");
            arrowView.setImageResource(color);
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(arrowView, lp);
        }
    }

    /**
     * Title is 16sp on phones and 15sp in pad mode, with a separate color for large-font or pad
     * rows. It starts GONE, so a row with no title set shows none and onLayout skips it.
     */
    private void ensureTitleView() {
        if (titleView == null) {
            titleView = new ClickableSpanTextView(context);
            titleView.setId(R.id.title);
            titleView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabled(titleView, false);
            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isPadMode ? 15 : 16);
            int resid = isLargeFont || isPadMode ? R.color.torviria_vlistitem_content_title_color_rom14_0 : R.color.torviria_vlistitem_content_title_color_rom13_0;
            int color = ThemeResUtils.resolveResId(context, resid, stateFlag, "vigour_text_color_primary_light", "color", "vivo");
            titleView.setTextColor(ResourceUtils.getColor(context, color));

            TextStyleUtils.styleTitle(titleView);
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams params = generateDefaultLayoutParams();
            addView(titleView, params);
        }
    }

    /**
     * Chooses one vertical padding, applies it to top and bottom unless disabled, then raises a
     * base minimum height until every visible child plus that padding on both sides fits. The base
     * is minItemHeightTitleOnly with a subtitle, otherwise one of the icon or default heights.
     */
    private void adjustVerticalPadding(int availableWidth, int leftTextWidth, int summaryWidth, int titleWidth) {
        int paddingVertical = 0;
        int minimumHeight;
        // 是否显示默认高度（Icon和Widget）

        boolean showDefaultHeight = (iconView == null || iconView.getVisibility() == GONE)
                && (widgetType == 1 || widgetType == 2);// 无左侧图标且右侧widget类型为1或2
        // 有副标题时：文字总宽度不小于可用宽度或副标题有换行时padding为verticalPaddingSmall，否则为verticalPaddingLarge
        if (subtitleView != null && subtitleView.getVisibility() == View.VISIBLE) {
            // With a subtitle, combined width at or over the space means the text wraps, so the
            // smaller padding applies; otherwise an explicit newline in the subtitle also picks
            // it, else the larger padding.
            minimumHeight = minItemHeightTitleOnly; // 设置最小高度
            if (leftTextWidth + summaryWidth >= availableWidth) {
                paddingVertical = verticalPaddingSmall; // 设置较小的垂直内边距
            } else if (subtitleView.getVisibility() == View.VISIBLE) {
                paddingVertical = subtitleView.getText().toString().contains("\n") ? verticalPaddingSmall : verticalPaddingLarge;
            }
        } else {
            // 处理常规显示的情况
            minimumHeight = isPadMode ? minItemHeightWithIcon : (showDefaultHeight && !mDisableHeightAdjust) ?
                    minItemHeightWithIcon : minItemHeightDefault;
            // 标题和摘要文本的宽度超过最大宽度
            boolean hasMultiLine = titleWidth > titleView.getMaxWidth() ||
                    (summaryView != null && summaryWidth > summaryView.getMaxWidth());
            // 调试日志
            if (DEBUG)
                LogUtils.logInfo("vlistitem_4.1.0.7", "titleWidth:" + titleWidth + " title max:" + titleView.getMaxWidth()
                        + " summaryWidth:" + summaryWidth
                        + " summary max:" + (summaryView == null ? 0 : summaryView.getMaxWidth()) + " hasMultiLine:"+hasMultiLine);

            // Without a subtitle, padding stays 0 unless the title or summary was capped below its
            // natural width by limitTextWidths, meaning it wraps; single-line rows rely on the
            // minimum height alone.
            if (hasMultiLine) {
                paddingVertical = verticalPaddingSmall; // 如果有多行文本，设置较小的内边距
            }
        }

        // setPaddingRelative keeps the start and end padding; only top and bottom change.
        if(!mDisablePaddingAdjust){
            setPaddingRelative(getPaddingStart(), paddingVertical, getPaddingEnd(), paddingVertical); // 设置内边距
        }
        // 处理最小高度
        if (titleView.getVisibility() != View.GONE) {
            if (subtitleView == null || (subtitleView != null && subtitleView.getVisibility() == View.GONE)) { // 无副标题
                // Applies only to a title without a subtitle; the stacked case follows.
                int titleMinHeight = titleView.getMeasuredHeight() + paddingVertical * 2; // 标题高度加上内边距
                minimumHeight = Math.max(minimumHeight, titleMinHeight); // 更新最小高度
            }
        }

        // With a subtitle, title + subtitle + 2 × padding can raise the floor. Example: title 60,
        // subtitle 40, padding 36 gives 172px.
        if (subtitleView != null && subtitleView.getVisibility() != View.GONE) { // 有副标题
            int subTitleMinHeight = titleView.getMeasuredHeight() + subtitleView.getMeasuredHeight() + paddingVertical * 2; // 标题和副标题高度加上内边距
            minimumHeight = Math.max(minimumHeight, subTitleMinHeight); // 更新最小高度
        }

        // 处理摘要和图标视图的最小高度
        if (summaryView != null && summaryView.getVisibility() != View.GONE) {
            // Each remaining child is checked the same way, so the floor ends as the tallest
            // visible item plus twice the padding. Example: an icon measured 120 with padding 36
            // asks for 192.
            int summaryMinHeight = summaryView.getMeasuredHeight() + paddingVertical * 2; // 摘要高度加上内边距
            minimumHeight = Math.max(minimumHeight, summaryMinHeight); // 更新最小高度
        }

        if (iconView != null && iconView.getVisibility() != View.GONE) {
            int iconViewMinHeight = iconView.getMeasuredHeight() + paddingVertical * 2; // 图标高度加上内边距
            minimumHeight = Math.max(minimumHeight, iconViewMinHeight); // 更新最小高度
        }

        if (customWidgetView != null && customWidgetView.getVisibility() != View.GONE) {
            int customWidgetViewMinHeight = customWidgetView.getMeasuredHeight() + paddingVertical * 2; // 自定义视图高度加上内边距
            minimumHeight = Math.max(minimumHeight, customWidgetViewMinHeight); // 更新最小高度
        }
        // When min-height adjustment is disabled, the computed floor is dropped and the minimum
        // the view already had stays.
        if(!mDisableMinHeightAdjust){
            setMinimumHeight(minimumHeight); // 设置视图的最小高度
        }
    }

    /**
     * Does nothing when the title is missing or GONE, leaving the badge at its previous bounds.
     */
    private void layoutBadge() {
        if (isLayoutRtl()) {
            ViewGroup.LayoutParams lp = badgeView.getLayoutParams();
            if (titleView != null && (titleView.getVisibility() != GONE)) {

                // The badge sits 8dp beyond the title's end edge, centred on the title's height.
                // It reads lp.width and lp.height, so its layout params must hold pixel sizes, as
                // prepareBadgeView sets.
                int left = titleView.getLeft() - ScrollUtils.dpToPx(context, 8);
                int top = titleView.getTop() + (titleView.getMeasuredHeight() - lp.height) / 2;
                badgeView.layout(left - lp.width, top, left, top + lp.height);
            }
        } else {
            ViewGroup.LayoutParams lp = badgeView.getLayoutParams();
            if (titleView != null && (titleView.getVisibility() != GONE)) {

                // Left-to-right mirror: the badge starts 8dp after the title's right edge.
                int left = titleView.getRight() + ScrollUtils.dpToPx(context, 8);
                int top = titleView.getTop() + (titleView.getMeasuredHeight() - lp.height) / 2;
                badgeView.layout(left, top, left + lp.width, top + lp.height);
            }
        }
    }

    /**
     * Places the icon widgetMarginStart inside the start padding and centres it vertically; in RTL
     * the same offset is measured from the right edge.
     */
    private void layoutIcon() {
        if (isLayoutRtl()) {
            int rightBorder = getWidth() - getPaddingStart() - widgetMarginStart;
            layoutViewVertically(iconView, rightBorder - iconView.getMeasuredWidth(), rightBorder, getMeasuredHeight());
        } else {
            int leftBorder = getPaddingStart() + widgetMarginStart;
            layoutViewVertically(iconView, leftBorder, leftBorder + iconView.getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Pins the arrow widgetMarginStart inside the end padding; in RTL getPaddingEnd is the left
     * padding, so the arrow sits on the left.
     */
    private void layoutArrow() {
        if (isLayoutRtl()) {
            int leftBorder = getPaddingEnd() + widgetMarginStart;
            layoutViewVertically(arrowView, leftBorder, leftBorder + arrowView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int rightBorder = getWidth() - getPaddingEnd() - widgetMarginStart;
            layoutViewVertically(arrowView, rightBorder - arrowView.getMeasuredWidth(), rightBorder, getMeasuredHeight());
        }
    }

    /**
     * Runs only with a visible subtitle. It stacks title over subtitle as one vertically centred
     * block, or centres the subtitle alone, then clamps the subtitle's far edge so it stays
     * widgetSize away from the arrow, custom widget, summary and switch, and inside the end
     * margin.
     */
    private void layoutTextViews() {
        if (isLayoutRtl()) {
            int leftBorder = getPaddingEnd() + widgetMarginStart;
            int left, top;
            if (titleView == null || titleView.getVisibility() == GONE) {
                // 只有副标题
                int currentWidth = getWidth() - getPaddingStart();
                // Without a title, the subtitle starts smallMargin12 from the icon or
                // widgetMarginStart from the start padding, where layoutSubtitleOrTitle would put
                // a title.
                left = (iconView != null && iconView.getVisibility() != GONE) ? iconView.getLeft() - smallMargin12 : currentWidth - widgetMarginStart;
                int subtitleHeight = subtitleView.getMeasuredHeight();
                top = (getMeasuredHeight() - subtitleHeight) / 2;
            } else {
                // 有标题和副标题
                left = titleView.getRight();
                // Here left holds the title's right edge, which the subtitle shares as its own
                // right edge. Example: height 200, title 60, subtitle 40 gives top 50, and the
                // subtitle starts at the title's bottom, 110.
                int titleHeight = titleView.getMeasuredHeight();

                int subtitleHeight = subtitleView.getMeasuredHeight();
                top = (getMeasuredHeight() - titleHeight - subtitleHeight) / 2;
                // Re-laying the title moves it from the centred spot layoutSubtitleOrTitle gave it
                // to the top of the block.
                titleView.layout(titleView.getLeft(), top, left, top + titleView.getMeasuredHeight());
                top = titleView.getBottom();
            }

            // Each visible end-side view below pushes the subtitle's left edge right so it stays
            // widgetSize clear of that view's right edge.
            int subTitleRight = left - subtitleView.getMeasuredWidth();

            if (arrowView != null && arrowView.getVisibility() != GONE) {
                int summaryLeft = arrowView.getRight() + widgetSize ;
                subTitleRight = subTitleRight < summaryLeft ? summaryLeft : subTitleRight;
            }

            if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
                int summaryLeft = customWidgetView.getRight() + widgetSize ;
                subTitleRight = subTitleRight < summaryLeft ? summaryLeft : subTitleRight;
            }

            if (summaryView != null && summaryView.getVisibility() != GONE) {
                int summaryLeft = summaryView.getRight() + widgetSize ;
                subTitleRight = subTitleRight < summaryLeft ? summaryLeft : subTitleRight;
            }

            if (switchView != null && switchView.getVisibility() != GONE) {
                int summaryLeft = switchView.getRight() + widgetSize ;
                subTitleRight = subTitleRight < summaryLeft ? summaryLeft : subTitleRight;
            }


            // leftBorder is the final floor, so the subtitle never reaches into the end padding
            // plus widgetMarginStart.
            int actualLeft = subTitleRight >= leftBorder ? subTitleRight : leftBorder;
            subtitleView.layout(actualLeft, top, left, top + subtitleView.getMeasuredHeight());

        } else {
            int leftBorder = getPaddingEnd() + widgetMarginStart;
            // 如果没有标题，只有副标题的情况
            int left, top;
            if (titleView == null || titleView.getVisibility() == GONE) {
                left = (iconView != null && iconView.getVisibility() != GONE) ? iconView.getRight() + smallMargin12 : getPaddingStart() + widgetMarginStart;
                int subtitleHeight = subtitleView.getMeasuredHeight();
                top = (getMeasuredHeight() - subtitleHeight) / 2;
            } else {
                left = titleView.getLeft();
                int titleHeight = titleView.getMeasuredHeight();
                int subtitleHeight = subtitleView.getMeasuredHeight();
                top = ((getMeasuredHeight() - titleHeight - subtitleHeight) / 2);
                titleView.layout(left, top, titleView.getRight(), top + titleView.getMeasuredHeight());
                top = titleView.getBottom();
            }

            // Each visible end-side view pulls the right edge back to widgetSize before its left
            // edge; the smallest result wins.
            int subtitleRight = left + subtitleView.getMeasuredWidth();


            if (arrowView != null && arrowView.getVisibility() != GONE) {
                int summaryLeft = arrowView.getLeft() - widgetSize;
                subtitleRight = subtitleRight > summaryLeft ? summaryLeft : subtitleRight;
            }

            if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
                int summaryLeft = customWidgetView.getLeft() - widgetSize;
                subtitleRight = subtitleRight > summaryLeft ? summaryLeft : subtitleRight;
            }


            if (summaryView != null && summaryView.getVisibility() != GONE) {
                int summaryLeft = summaryView.getLeft() - widgetSize;
                subtitleRight = subtitleRight > summaryLeft ? summaryLeft : subtitleRight;
            }

            if (switchView != null && switchView.getVisibility() != GONE) {
                int summaryLeft = switchView.getLeft() - widgetSize;
                subtitleRight = subtitleRight > summaryLeft ? summaryLeft : subtitleRight;
            }

            // Finally the right edge stays within the width minus end padding and
            // widgetMarginStart.
            int right = (subtitleRight > (getWidth() - leftBorder)) ? (getWidth() - leftBorder) : subtitleRight;
            subtitleView.layout(left, top, right, top + subtitleView.getMeasuredHeight());
        }
    }

    // 摘要布局：紧靠箭头、自定义控件或开关放置
    private void layoutTitle() {
        // The first visible view among arrow, custom widget and switch, checked in that order, is
        // the anchor with a paddingSmall10 gap; with none, the summary sits widgetMarginStart
        // inside the end padding. Only one anchor is used, so with arrow and switch both visible
        // only the arrow counts.
        if (isLayoutRtl()) {
            int lastLeft = getPaddingEnd();
            int rightMargin;
            if (arrowView != null && arrowView.getVisibility() != GONE) {
                lastLeft = arrowView.getRight();
                rightMargin = paddingSmall10;
            } else if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
                lastLeft = customWidgetView.getRight();
                rightMargin = paddingSmall10;
            } else if (switchView != null && switchView.getVisibility() != GONE) {
                lastLeft = switchView.getRight();
                rightMargin = paddingSmall10;
            } else {
                rightMargin = widgetMarginStart;
            }

            int left = lastLeft + rightMargin;
            layoutViewVertically(summaryView, left, left + summaryView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int lastRight = getWidth() - getPaddingEnd();
            int leftMargin;
            if (arrowView != null && arrowView.getVisibility() != GONE) {
                lastRight = arrowView.getLeft();
                leftMargin = paddingSmall10;
            } else if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
                lastRight = customWidgetView.getLeft();
                leftMargin = paddingSmall10;
            } else if (switchView != null && switchView.getVisibility() != GONE) {
                lastRight = switchView.getLeft();
                leftMargin = paddingSmall10;
            } else {
                leftMargin = widgetMarginStart;
            }

            int leftMarginMinus = lastRight - leftMargin;
            layoutViewVertically(summaryView, leftMarginMinus - summaryView.getMeasuredWidth(), leftMarginMinus, getMeasuredHeight());
        }
    }

    /**
     * Centres within containerHeight, the full measured height, so top and bottom padding do not
     * shift the view. Example: container 150, view 50 gives top 50; a child taller than the
     * container gets a negative top. The returned width is the measured width, not right minus
     * left.
     */
    private int layoutViewVertically(View view, int left, int right, int containerHeight) {
        int viewHeight = view.getMeasuredHeight();
        int viewWidth = view.getMeasuredWidth();
        int top = (containerHeight - viewHeight) / 2;
        view.layout(left, top, right, top + viewHeight);
        return viewWidth;
    }

    /**
     * Only children that are VISIBLE are measured here, each against the row's own specs through
     * measureChildView.
     */
    private void measureVisibleChildren(int widthMeasureSpec, int heightMeasureSpec) {

        if (summaryView != null && summaryView.getVisibility() == VISIBLE) {
            measureChildView(summaryView, widthMeasureSpec, heightMeasureSpec);
        }

        if (arrowView != null && arrowView.getVisibility() == VISIBLE) {
            measureChildView(arrowView, widthMeasureSpec, heightMeasureSpec);
        }

        if (switchView != null && switchView.getVisibility() == VISIBLE) {
            measureChildView(switchView, widthMeasureSpec, heightMeasureSpec);
        }

        if (customWidgetView != null && customWidgetView.getVisibility() == VISIBLE) {
            measureChildView(customWidgetView, widthMeasureSpec, heightMeasureSpec);
        }

        if (iconView != null && iconView.getVisibility() == VISIBLE) {
            measureChildView(iconView, widthMeasureSpec, heightMeasureSpec);
        }

        if (badgeView != null && badgeView.getVisibility() == VISIBLE) {
            measureChildView(badgeView, widthMeasureSpec, heightMeasureSpec);
        }

        if (titleView != null && titleView.getVisibility() == VISIBLE) {
            measureChildView(titleView, widthMeasureSpec, heightMeasureSpec);
        }

        if (subtitleView != null && subtitleView.getVisibility() == VISIBLE) {
            measureChildView(subtitleView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Same end-edge spot as the arrow: widgetMarginStart inside the end padding.
     */
    private void layoutExtraView() {
        if (isLayoutRtl()) {
            int leftMargin = getPaddingEnd() + widgetMarginStart;
            layoutViewVertically(customWidgetView, leftMargin, leftMargin + customWidgetView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int leftMargin = getWidth() - getPaddingEnd() - widgetMarginStart;
            layoutViewVertically(customWidgetView, leftMargin - customWidgetView.getMeasuredWidth(), leftMargin, getMeasuredHeight());
        }
    }

    // 标题布局：有图标时紧靠图标放置
    private void layoutSubtitleOrTitle() {
        // The title is centred vertically as if alone; with a visible subtitle, layoutTextViews
        // moves it afterwards. In RTL the right edge is the start side, so the title ends
        // smallMargin12 before the icon's left edge or widgetMarginStart inside the start padding.
        if (isLayoutRtl()) {
            int rightMargin = getWidth() - getPaddingStart();
            int margin;
            if (iconView != null && iconView.getVisibility() != GONE) {
                rightMargin = iconView.getLeft();
                margin = smallMargin12;
            } else {
                margin = widgetMarginStart;
            }
            int right = rightMargin - margin;
            layoutViewVertically(titleView, right - titleView.getMeasuredWidth(), right, getMeasuredHeight());
        } else {
            int leftMargin = getPaddingStart();
            int margin;
            if (iconView != null && iconView.getVisibility() != GONE) {
                leftMargin = iconView.getRight();
                margin = smallMargin12;
            } else {
                margin = widgetMarginStart;
            }
            int left = leftMargin + margin;
            layoutViewVertically(titleView, left, left + titleView.getMeasuredWidth(), getMeasuredHeight());
        }
    }


    /**
     * Offsets the switch by switchWidth from the end padding, not by widgetMarginStart as the
     * arrow and custom widget are.
     */
    private void layoutSwitchView() {
        if (isLayoutRtl()) {
            int rightMargin = getPaddingEnd() + switchWidth;
            layoutViewVertically(switchView, rightMargin, rightMargin + switchView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int leftMargin = getWidth() - getPaddingEnd() - switchWidth;
            layoutViewVertically(switchView, leftMargin - switchView.getMeasuredWidth(), leftMargin, getMeasuredHeight());
        }
    }



    /**
     * Showing creates the badge on demand; hiding never creates it and does nothing if it was
     * never shown.
     */
    public void setBadgeVisible(boolean visible) {
        if (visible) {
            prepareBadgeView();
        }
        if (badgeView != null) {
            badgeView.setVisibility(visible ? VISIBLE : GONE);
        }
    }


    /**
     * prepareIconView ensures there is an icon to remove, so the caller's view takes its place in
     * the child list. The caller's id is kept unless it has none, in which case android.R.id.icon
     * is used; the view is always made visible and gets fresh default layout params, so a size set
     * by setIconSize on the old view does not carry over.
     */
    public void setCustomIconView(ImageView image) {
        prepareIconView();
        if (iconView != null) {
            removeView(iconView);
            iconView = image;
            iconView.setId(image.getId() == View.NO_ID ? android.R.id.icon : image.getId());
            iconView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = generateDefaultLayoutParams();
            addView(iconView, params);
        }
    }

    /**
     * A null drawable hides the icon rather than removing it, which also drops it from measurement
     * and layout.
     */
    public void setIcon(Drawable image) {
        prepareIconView();
        iconView.setVisibility(image == null ? GONE : VISIBLE);
        iconView.setImageDrawable(image);
    }

    /**
     * size is in dp and applies to both width and height; FIT_CENTER keeps the image's aspect
     * ratio inside that square.
     */
    public void setIconSize(int size) {
        prepareIconView();
        if (iconView != null) {
            ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            lp.height = lp.width = ScrollUtils.dpToPx(context, size);
            iconView.setLayoutParams(lp);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        // The view is created only for non-empty text, so clearing a subtitle that never existed
        // does nothing. updateTitleLayout runs after the visibility change because it checks both
        // views.
        if (!TextUtils.isEmpty(subtitle)) {
            prepareSubtitleView();
        }

        if (subtitleView != null) {
            subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
            subtitleView.setText(subtitle);
            updateTitleLayout();
        }
    }

    /**
     * Forces a single line so the ellipsis has a line to truncate; does nothing if the title view
     * does not exist.
     */
    public void setTitleViewEllipsize(TextUtils.TruncateAt where) {
        if (titleView != null) {
            titleView.setMaxLines(1);
            titleView.setEllipsize(where);
        }
    }
}
