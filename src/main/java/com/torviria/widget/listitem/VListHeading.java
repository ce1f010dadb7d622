/*
 * Lays out a one-line list header row: a title at the start edge plus, at the end edge, an
 * optional summary, a loading spinner, an arrow and an optional header widget, mirrored for RTL.
 * The constructor reads styled attributes; header widget types 16 to 19 are built by
 * createHeadWidget and handed to VListBase as custom widget type 4, and any other type goes to the
 * base. onMeasure measures the visible children, then splits the remaining width between title and
 * summary by setting their max widths, and grows the minimum height to fit the title. onLayout
 * then places children in a fixed order, because each step reads the bounds set by the one before.
 * The blue arrow's tint is recomputed through onFollowSystemColorChanged whenever the view becomes
 * visible.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torviria.widget.about.ClickableSpanTextView;
import com.vivo.jalsavel.JalsaVelUtils;

import app.jalsavel.util.LogUtils;
import ui.scroll.ScrollUtils;
import utils.DeviceUtils;
import utils.ResourceUtils;
import utils.TextStyleUtils;
import utils.ThemeResUtils;
import utils.ViewUtils;

public class VListHeading extends VListBase {
    /**
     * Row minimum height, 38dp in pad mode and 40dp otherwise; also the height given to every
     * header widget built in createHeadWidget. onMeasure declares a local of the same name that
     * shadows this field.
     */
    private int itemHeight = ScrollUtils.dpToPx(context, isPadMode ? 38 : 40);//列表高度
    /**
     * Set only when header type 16 is built; applyArrowTint and setArrowBlueWidgetColor do nothing
     * while it is null.
     */
    private ImageView arrowBlueView;//头部箭头，蓝色箭头
    /**
     * Last type passed to createHeadWidget, recorded even when that type builds no view;
     * layoutWidget reads it to shrink the end margin for types 16, 17 and 18.
     */
    private int widgetType2 = 0;//选项控件类型
    /**
     * Tint used by the default-color callback in onFollowSystemColorChanged;
     * setArrowBlueWidgetColor replaces it, and a null argument restores this same resource.
     */
    private ColorStateList arrowColorList;//蓝色箭头的默认颜色
    /**
     * Set only when header type 19 is built; setTextWidgetStr and setTextWidgetColor act on
     * customWidgetView rather than on this field.
     */
    private View textWidgetView;//头部文字控件

    public VListHeading(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VListHeading(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public VListHeading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Set before any attribute is read; onMeasure only ever raises the minimum height above
        // this starting value, never lowers it.
        setMinimumHeight(itemHeight);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VListHeading, defStyleAttr, 0);
        if (typedArray.hasValue(R.styleable.VListHeading_title)) {
            setTitle(typedArray.getString(R.styleable.VListHeading_title));
        }
        if (typedArray.hasValue(R.styleable.VListHeading_showLoading)) {
            setLoadingVisible(typedArray.getBoolean(R.styleable.VListHeading_showLoading, false));
        }
        if (typedArray.hasValue(R.styleable.VListHeading_summary)) {
            setSummary(typedArray.getString(R.styleable.VListHeading_summary));
        }
        // A built header widget is registered as base type 4 (custom view). Type 4 itself needs a
        // widgetLayout attribute, and without one no widget is set. Other types go to
        // super.setWidgetType directly, which skips this class's override so createHeadWidget does
        // not run a second time.
        if (typedArray.hasValue(R.styleable.VListHeading_headWidgetType)) {
            // The default of 1 is never used, because hasValue has already confirmed that the
            // attribute is present.
            int widgetType = typedArray.getInt(R.styleable.VListHeading_headWidgetType, 1);
            View widgetView = createHeadWidget(widgetType, typedArray);
            if (widgetView != null) {
                super.setWidgetTypeAndView(4, widgetView);
            } else {
                if (widgetType == 4) {
                    if (typedArray.hasValue(R.styleable.VListHeading_widgetLayout)) {
                        super.setCustomWidgetLayout(widgetType, typedArray.getResourceId(R.styleable.VListHeading_widgetLayout, 0));
                    }
                } else {
                    super.setWidgetType(widgetType);
                }
            }
        }
        //设置头部箭头默认颜色
        arrowColorList = ResourceUtils.getColorStateList(this.context, R.color.torviria_vlist_text_type_color_rom13_0);
        // Recycled only after the last read, including the reads made inside createHeadWidget for
        // type 19.
        typedArray.recycle();
    }

    /**
     * 将View在父容器中垂直居中布局
     *
     * @param view         视图
     * @param left         左侧起始位置
     * @param right        右侧起始位置
     * @param parentHeight 父容器高度
     * @return 视图的测量宽度
     */
    private int layoutCentered(View view, int left, int right, int parentHeight) {
        // Centers the view vertically: top = (parentHeight - viewHeight) / 2, so a 72px child in a
        // 120px row gets top 24 and bottom 96. A child taller than the row gets a negative top.
        // The horizontal bounds are used exactly as given, so the laid-out width can differ from
        // the measured width that is returned. Callers here ignore the return value.
        final int viewHeight = view.getMeasuredHeight();
        final int viewWidth = view.getMeasuredWidth();
        int top = (parentHeight - viewHeight) / 2;
        int bottom = top + viewHeight;
        final int secondLeft = left;
        final int secondRight = right;
        view.layout(secondLeft, top, secondRight, bottom);
        return viewWidth;
    }

    /**
     * 布局自定义控件
     */
    private void layoutWidget() {
        // Puts the custom widget at the end edge (left edge in RTL). For the 46dp arrow types the
        // margin is cut: type 16 uses max(0, widgetMarginStart - 14dp), so with a 24px margin at
        // density 1 the widget sits 10px from the padding instead of 24px. Types 17 and 18
        // subtract 18dp. A margin smaller than the cut clamps to 0, leaving the widget flush
        // against the padding.
        final boolean isLayoutRtl = isLayoutRtl();
        int left, right, paddingEnd = 0, paddingStart = 0, secondRight = 0, secondLeft = 0;
        if (isLayoutRtl) {
            paddingStart = getPaddingStart();
            left = paddingStart + widgetMarginStart;
            if (widgetType2 == 16) {
                int reduce = Math.max(0, widgetMarginStart - ScrollUtils.dpToPx(context, 14));
                left = paddingStart + reduce;
            } else if (widgetType2 == 17 || widgetType2 == 18) {
                int reduce = Math.max(0, widgetMarginStart - ScrollUtils.dpToPx(context, 18));
                left = paddingStart + reduce;
            }
            secondLeft = left;
            secondRight = secondLeft + customWidgetView.getMeasuredWidth();
        } else {
            paddingEnd = getPaddingEnd();
            right = getWidth() - paddingEnd - widgetMarginStart;
            if (widgetType2 == 16) {
                int reduce = Math.max(0, widgetMarginStart - ScrollUtils.dpToPx(context, 14));
                right = getWidth() - paddingEnd - reduce;
            } else if (widgetType2 == 17 || widgetType2 == 18) {
                int reduce = Math.max(0, widgetMarginStart - ScrollUtils.dpToPx(context, 18));
                right = getWidth() - paddingEnd - reduce;
            }
            secondRight = right;
            secondLeft = secondRight - customWidgetView.getMeasuredWidth();
        }
        layoutCentered(customWidgetView, secondLeft, secondRight, getMeasuredHeight());
    }

    /**
     * Depends on layoutTitle having already run in this pass. When JalsaVelUtils.isRomVersion14()
     * is false, the spinner sits paddingSmall10 beyond the title's end edge. Otherwise it takes
     * the same end-edge slot as the arrow, inside padding and widgetMarginStart.
     */
    private void layoutLoading() {
        final boolean isLayoutRtl = isLayoutRtl();
        int left, right, paddingEnd = 0, paddingStart = 0, secondRight = 0, secondLeft = 0;
        if (isLayoutRtl) {
            if (!JalsaVelUtils.isRomVersion14()) {
                //加载框位于标题左侧
                right = titleView.getLeft() - paddingSmall10;
                secondRight = right;
                secondLeft = secondRight - progressBar.getMeasuredWidth();
            } else {
                paddingStart = getPaddingStart();
                left = paddingStart + widgetMarginStart;
                secondLeft = left;
                secondRight = secondLeft + progressBar.getMeasuredWidth();
            }
        } else {
            if (!JalsaVelUtils.isRomVersion14()) {
                //加载框位于标题右侧
                left = titleView.getRight() + paddingSmall10;
                secondLeft = left;
                secondRight = secondLeft + progressBar.getMeasuredWidth();
            } else {
                paddingEnd = getPaddingEnd();
                right = getWidth() - paddingEnd - widgetMarginStart;
                secondRight = right;
                secondLeft = secondRight - progressBar.getMeasuredWidth();
            }
        }
        layoutCentered(progressBar, secondLeft, secondRight, getMeasuredHeight());
    }

    /**
     * 布局摘要
     */
    private void layoutSummary() {
        // Depends on layoutArrow and layoutWidget having already run. The summary ends
        // paddingSmall10 before the visible arrow; if the arrow is hidden, it ends paddingSmall10
        // before the custom widget; if neither is shown, it ends widgetMarginStart inside the
        // padding. Its width is its measured width.
        final boolean isLayoutRtl = isLayoutRtl();
        int left, right, paddingEnd = 0, paddingStart, secondLeft, secondRight;
        if (isLayoutRtl) {
            paddingStart = getPaddingStart();
            if (arrowView != null && arrowView.getVisibility() != GONE) {
                left = arrowView.getRight();
                left += paddingSmall10;
            } else if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
                //若还有辅助按钮显示时，摘要与其间隔paddingSmall
                left = customWidgetView.getRight();
                left += paddingSmall10;
            } else {
                left = paddingStart + widgetMarginStart;
            }
            secondLeft = left;
            secondRight = secondLeft + summaryView.getMeasuredWidth();
        } else {
            paddingEnd = getPaddingEnd();
            right = getWidth() - paddingEnd;
            if (arrowView != null && arrowView.getVisibility() != GONE) {
                right = arrowView.getLeft();
                right -= paddingSmall10;
            } else if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
                //若还有辅助按钮显示时，摘要与其间隔paddingSmall
                right = customWidgetView.getLeft();
                right -= paddingSmall10;
            } else {
                right -= widgetMarginStart;
            }
            secondRight = right;
            secondLeft = secondRight - summaryView.getMeasuredWidth();
        }
        layoutCentered(summaryView, secondLeft, secondRight, getMeasuredHeight());
    }

    /**
     * 布局标题
     */
    private void layoutTitle() {
        // Depends on layoutSummary and layoutWidget having run. The title starts at padding plus
        // widgetMarginStart and takes its measured width, cut so it ends widgetSize before the
        // summary or smallMargin12 before the widget. For example, in LTR with start 40, measured
        // width 300, summary left 320 and widgetSize 8, right becomes min(340, 312) = 312.
        final boolean isLayoutRtl = isLayoutRtl();
        int left, right, secondLeft, secondRight;
        if (isLayoutRtl) {
            right = getWidth() - getPaddingEnd() - widgetMarginStart;
            left = right - titleView.getMeasuredWidth();
            if (summaryView != null && summaryView.getVisibility() != GONE) {
                //标题不超过摘要的位置
                left = Math.max(left, summaryView.getRight() + widgetSize);
            } else if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
                //若还有辅助按钮显示时，标题与其间隔smallMargin
                left = Math.max(left, customWidgetView.getRight() + smallMargin12);
            }
            secondLeft = left;
            secondRight = right;
        } else {
            left = getPaddingStart() + widgetMarginStart;
            right = left + titleView.getMeasuredWidth();
            if (summaryView != null && summaryView.getVisibility() != GONE) {
                //标题不超过摘要的位置
                right = Math.min(right, summaryView.getLeft() - widgetSize);
            } else if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
                //若还有辅助按钮显示时，标题与其间隔smallMargin
                right = Math.min(right, customWidgetView.getLeft() - smallMargin12);
            }
            secondLeft = left;
            secondRight = right;
        }
        layoutCentered(titleView, secondLeft, secondRight, getMeasuredHeight());
    }

    /**
     * SRC_IN keeps the tint color only where the arrow drawable has pixels, so the arrow shape
     * stays and only its color changes.
     */
    private void applyArrowTint(ColorStateList tintList) {
        if (arrowBlueView != null) {
            arrowBlueView.setImageDrawable(ViewUtils.tintDrawable(arrowBlueView.getDrawable(), tintList, PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * 添加箭头控件
     */
    private void addArrowView() {
        // Created once, hidden, and matched to the current enabled state. Large font selects the
        // heading-specific arrow image. The flag passed to ThemeResUtils.resolveResId is true when
        // stateFlag is set or JalsaVelUtils.isRomVersion13() is false.
        if (arrowView == null) {
            arrowView = new ImageView(context);
            arrowView.setId(R.id.arrow);
            arrowView.setVisibility(GONE);
            if (!isEnabled()) {
                setViewEnabled(arrowView, false);
            }
            int arrowId = isLargeFont ? R.drawable.torviria_vlistitem_heading_icon_arrow_right_rom14_0 : R.drawable.torviria_vlistitem_icon_arrow_rom13_0;
            int arrowColorId = ThemeResUtils.resolveResId(context, arrowId, stateFlag || !JalsaVelUtils.isRomVersion13(), "vigour_ic_btn_arrow_light", "drawable", "vivo");
            arrowView.setImageResource(arrowColorId);
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(arrowView, lp);
        }
    }

    /**
     * 添加加载中控件
     */
    private void addLoadingView() {
        // Created lazily, so rows that never show loading carry no spinner. It is a fixed 24dp
        // square and is added hidden; setLoadingVisible controls its visibility.
        if (progressBar == null) {
            progressBar = ListItemHelper.createProgressBar(context);
            progressBar.setId(R.id.loading);
            progressBar.setVisibility(GONE);
            if (!isEnabled()) {
                setViewEnabled(progressBar, false);
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ScrollUtils.dpToPx(context, 24), ScrollUtils.dpToPx(context, 24));
            addView(progressBar, lp);
        }
    }

    /**
     * 添加标题控件
     */
    private void addTitleView() {
        // Created once, hidden. Text size is 12sp in pad mode and 13sp otherwise; its color comes
        // from resolveResId using stateFlag, which initSubViews computes before calling this
        // method.
        if (titleView == null) {
            titleView = new ClickableSpanTextView(context);
            titleView.setId(R.id.title);
            titleView.setVisibility(GONE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isPadMode ? 12.0F : 13.0F);
            if (!isEnabled()) {
                setViewEnabled(titleView, false);
            }
            int titleColorId = ThemeResUtils.resolveResId(context, R.color.torviria_vlistitem_heading_title_color_rom13_0, stateFlag, "vigour_text_color_primary_light", "color", "vivo");
            titleView.setTextColor(ResourceUtils.getColor(context, titleColorId));
            //设置标题样式
            TextStyleUtils.styleTitle(titleView);
            //左对齐
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            lp.width = 0;
            addView(titleView, lp);
        }
    }

    /**
     * ColorStateList uses the first matching state set, so enabled plus pressed gets the color
     * with alpha adjusted to 77. The empty set matches every state, so it must stay last and acts
     * as the default.
     */
    private ColorStateList createTintList(int color) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                new int[]{}
        };
        int[] colors = new int[]{
                ResourceUtils.adjustAlpha(color, 77),
                color,
        };
        return new ColorStateList(states, colors);
    }

    /**
     * 创建头部控件
     *
     * @param widgetType 头部控件类型
     * @param typedArray 属性，可为空
     * @return 插入到固定插槽中的控件，类型不支持时为空
     */
    private View createHeadWidget(int widgetType, TypedArray typedArray) {
        // One LayoutParams object is built per call and given only to the view created in that
        // call. widgetType2 is updated before the switch, so an unsupported type still changes
        // layoutWidget's margin choice even though null is returned.
        ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
        View view = null;
        widgetType2 = widgetType;
        switch (widgetType) {
            case 16:
                // Only this blue arrow gets touch feedback and a field reference, which is what
                // later lets onFollowSystemColorChanged retint it.
                arrowBlueView = new ImageView(context);
                arrowBlueView.setImageResource(isLargeFont ? R.drawable.torviria_vlistitem_icon_arrow_right_blue_normal_rom14_0 : R.drawable.torviria_vlistitem_icon_arrow_right_blue_normal_rom13_5);
                arrowBlueView.setClickable(true);
                ViewUtils.setFeedbackEnabled(arrowBlueView);
                arrowBlueView.setScaleType(ImageView.ScaleType.CENTER);//设置居中显示
                lp.height = itemHeight;
                lp.width = ScrollUtils.dpToPx(context, 46);//箭头的宽度固定46dp
                arrowBlueView.setLayoutParams(lp);
                view = arrowBlueView;
                break;
            case 17:
                ImageView arrowUpView = new ImageView(context);
                arrowUpView.setImageResource(isLargeFont ? R.drawable.torviria_vlistitem_icon_arrow_up_rom14_0 : R.drawable.torviria_vlistitem_icon_arrow_up_rom13_5);
                arrowUpView.setClickable(true);
                arrowUpView.setScaleType(ImageView.ScaleType.CENTER);//设置居中显示
                lp.height = itemHeight;
                lp.width = ScrollUtils.dpToPx(context, 46);//箭头的宽度固定46dp
                arrowUpView.setLayoutParams(lp);
                view = arrowUpView;
                break;
            case 18:
                ImageView arrowDownView = new ImageView(context);
                arrowDownView.setClickable(true);
                arrowDownView.setScaleType(ImageView.ScaleType.CENTER);//设置居中显示
                arrowDownView.setImageResource(isLargeFont ? R.drawable.torviria_vlistitem_icon_arrow_down_rom14_0 : R.drawable.torviria_vlistitem_icon_arrow_down_rom13_5);
                lp.height = itemHeight;
                lp.width = ScrollUtils.dpToPx(context, 46);//箭头的宽度固定46dp
                arrowDownView.setLayoutParams(lp);
                view = arrowDownView;
                break;
            case 19:
                // The button text is read from attributes only when a TypedArray is given;
                // setWidgetType passes null, so a button created there starts without text until
                // setTextWidgetStr is called. Its width keeps the default from
                // generateDefaultLayoutParams.
                textWidgetView = ListItemHelper.createButton(context);
                textWidgetView.setClickable(true);
                if (typedArray != null && typedArray.hasValue(R.styleable.VListHeading_textWidgetStr)) {
                    ListItemHelper.setButtonText(textWidgetView, typedArray.getString(R.styleable.VListHeading_textWidgetStr));
                }
                lp.height = itemHeight;
                textWidgetView.setLayoutParams(lp);
                view = textWidgetView;
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Puts the arrow at the end edge, inside the padding and widgetMarginStart (left side in RTL),
     * using its measured width.
     */
    private void layoutArrow() {
        final boolean isLayoutRtl = isLayoutRtl();
        int left, right, paddingEnd = 0, paddingStart, secondRight = 0, secondLeft = 0;
        if (isLayoutRtl) {
            paddingStart = getPaddingStart();
            left = paddingStart + widgetMarginStart;
            secondLeft = left;
            secondRight = secondLeft + arrowView.getMeasuredWidth();
        } else {
            paddingEnd = getPaddingEnd();
            right = getWidth() - paddingEnd - widgetMarginStart;
            secondRight = right;
            secondLeft = secondRight - arrowView.getMeasuredWidth();
        }
        layoutCentered(arrowView, secondLeft, secondRight, getMeasuredHeight());
    }

    /**
     * Overrides the base hook with an empty body; this class positions the title only in
     * layoutTitle.
     */
    @Override
    protected void updateTitleLayout() {

    }

    @Override
    protected void prepareSummaryView() {
        // Created lazily and hidden. The 90dp max width is replaced on every onMeasure pass,
        // because each width-splitting branch there calls setMaxWidth on the summary. End gravity
        // keeps its text against the arrow or widget side.
        if (summaryView == null) {
            summaryView = new ClickableSpanTextView(context);
            summaryView.setId(R.id.summary);
            summaryView.setVisibility(GONE);
            if (!isEnabled()) {
                setViewEnabled(summaryView, false);
            }
            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
            int summaryColorId = ThemeResUtils.resolveResId(context, R.color.torviria_vlistitem_summary_color_rom13_0, stateFlag, "preference_summary_text_color", "color", "vivo");
            summaryView.setTextColor(ResourceUtils.getColor(context, summaryColorId));
            TextStyleUtils.styleSecondaryText(summaryView);
            summaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            summaryView.setMaxWidth(ScrollUtils.dpToPx(context, 90));//摘要最大宽度90dp
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(summaryView, lp);
        }
    }

    @Override
    protected void initSubViews() {
        //是否跟随系统主题色
        stateFlag = ThemeResUtils.isSystemResEnabled(context);
        addTitleView();
        addArrowView();
    }

    /**
     * Pure delegation; unlike setWidgetType below, it passes the view straight to the base with
     * the caller's type.
     */
    @Override
    public void setWidgetTypeAndView(int widgetType, View view) {
        super.setWidgetTypeAndView(widgetType, view);
    }

    /**
     * The order matters: summary bounds are taken from the arrow and widget, title bounds from the
     * summary and widget, and spinner bounds from the title, so these children must be placed
     * earlier in the same pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 箭头
        if (arrowView != null && arrowView.getVisibility() != GONE) {
            layoutArrow();
        }

        // 焦点控件 单独添加的自定义控件
        if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
         layoutWidget();
        }

        // 摘要
        if (summaryView != null && summaryView.getVisibility() != GONE) {
            layoutSummary();
        }

        // 标题控件
        if (titleView != null && titleView.getVisibility() != GONE) {
            layoutTitle();
        }

        if (progressBar != null && progressBar.getVisibility() != GONE) {
            layoutLoading();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base pass runs first so getMeasuredWidth is ready for the available-width
        // calculation below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 摘要
        if (summaryView != null && summaryView.getVisibility() == VISIBLE) {
            measureChildView(summaryView, widthMeasureSpec, heightMeasureSpec);
        }

        // 箭头
        if (arrowView != null && arrowView.getVisibility() == VISIBLE) {
            measureChildView(arrowView, widthMeasureSpec, heightMeasureSpec);
        }

        // 焦点控件 单独添加的自定义控件
        if (customWidgetView != null && customWidgetView.getVisibility() != GONE) {
            measureChildView(customWidgetView, widthMeasureSpec, heightMeasureSpec);
        }
        if (progressBar != null && progressBar.getVisibility() != GONE) {
            measureChildView(progressBar, widthMeasureSpec, heightMeasureSpec);
        }
        // 标题控件
        if (titleView != null && titleView.getVisibility() != GONE) {
            measureChildView(titleView, widthMeasureSpec, heightMeasureSpec);
        }
        // Natural widths of the title and summary text, each 0 when that view is hidden; they
        // drive the width split that follows.
        int leftTextWidth = 0, summaryWidth = 0;
        //左侧文字的宽度
        if (titleView != null && titleView.getVisibility() != GONE) {
            leftTextWidth = (int) measureTextWithDrawables(titleView);
        }
        //右侧的宽度
        if (summaryView != null && summaryView.getVisibility() != GONE) {
            summaryWidth = (int) measureTextWithDrawables(summaryView);
        }

        if (DEBUG) {
            LogUtils.logDebug("vlistitem_4.1.0.7", " leftTextWidth:" + leftTextWidth + " summaryWidth:" + summaryWidth + " text:" + titleView.getText());
        }
        // Width already taken on the row. With spinner 24 and paddingSmall10 10 that gives 34;
        // adding margin 24 and widget 46 gives 104; a 10 gap before the summary gives 114;
        // widgetSize 8 gives 122. A 360px row then leaves availableWidth 238.
        int secondWidth = 0;
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            secondWidth += !JalsaVelUtils.isRomVersion14() ? progressBar.getMeasuredWidth() + paddingSmall10 : progressBar.getMeasuredWidth() + widgetMarginStart;
        }
        secondWidth += widgetMarginStart + getWidgetWidth();
        if (summaryView != null && summaryView.getVisibility() == View.VISIBLE) {
            // The gap before the summary is widgetMarginStart when widgetType is 1 and
            // paddingSmall10 otherwise.
            secondWidth += widgetType == 1 ? widgetMarginStart : paddingSmall10;
        }
        secondWidth += widgetSize;
        final int usedWidth = secondWidth;//已使用的宽度，包括控件宽度及间距
        //列表剩余宽度
        int availableWidth = getMeasuredWidth() - usedWidth;
        if (DEBUG) {
            LogUtils.logDebug("vlistitem_4.1.0.7", "usedWidth:" + usedWidth + " listContentWidth:" + getMeasuredWidth() + " availableWidth:" + availableWidth + " text:" + titleView.getText());
        }
        // Cap for the shorter text when the longer one would wrap past two lines; with
        // availableWidth 238 this is round(83.3) = 83.
        final int maxLength = Math.round(availableWidth * 0.35f);//可用宽度的35%，作为较短一方的最大宽度
        // This branch runs when the texts do not fit together and at least one alone fills the
        // row. For example, with 238 available, both at 300 gives each round(238 * 0.5) = 119.
        if (leftTextWidth + summaryWidth > availableWidth && (leftTextWidth >= availableWidth || summaryWidth >= availableWidth)) {//摘要和标题的宽度大于列表剩余可用宽度，且其中一方不小于可用宽度
            if (leftTextWidth >= availableWidth) {
                if (summaryWidth >= availableWidth) {//标题和摘要都不小于可用宽度，则平分可用宽度
                    int itemWidth = Math.round(availableWidth * 0.5f);
                    //设置最大宽度，以重新计算文本高度
                    titleView.setMaxWidth(itemWidth);
                    measureTextWidth(titleView, itemWidth);
                    if (summaryView != null) {
                        //设置最大宽度，以重新计算文本高度
                        summaryView.setMaxWidth(itemWidth);
                        measureTextWidth(summaryView, itemWidth);
                    }
                    if (DEBUG) {
                        LogUtils.logDebug("vlistitem_4.1.0.7", "divide equally:" + itemWidth + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0) + " text:" + titleView.getText());
                    }
                } else {
                    // The summary is narrower than the available width here, so this divisor is at
                    // least 1. For example, with title 500 and summary 100, the divisor is 138 and
                    // line = 3. That exceeds two lines and 100 is above 83, so the summary is
                    // capped at 83 and the title gets 238 - 83 = 155.
                    int itemViewContentWidth = availableWidth - summaryWidth;
                    int line = leftTextWidth / itemViewContentWidth;
                    int mod = leftTextWidth % itemViewContentWidth;
                    if (line > 2 || (line == 2 && mod != 0)) {
                        if (summaryWidth > maxLength) {
                            if (summaryView != null) {
                                //设置最大宽度，以重新计算文本高度
                                summaryView.setMaxWidth(maxLength);
                                measureTextWidth(summaryView, maxLength);
                            }
                            itemViewContentWidth = availableWidth - maxLength;
                        } else {
                            //设置最大宽度，以重新计算文本高度
                            if (summaryView != null) {
                                summaryView.setMaxWidth(summaryWidth);
                                measureTextWidth(summaryView, summaryWidth);
                            }
                        }
                    } else {
                        //设置最大宽度，以重新计算文本高度
                        if (summaryView != null) {
                            summaryView.setMaxWidth(summaryWidth);
                            measureTextWidth(summaryView, summaryWidth);
                        }
                    }
                    //设置最大宽度，以重新计算文本高度
                    titleView.setMaxWidth(itemViewContentWidth);
                    measureTextWidth(titleView, itemViewContentWidth);
                    if (DEBUG) {
                        LogUtils.logDebug("vlistitem_4.1.0.7", "leftTextWidth >= availableWidth line:" + line + " mod:" + mod + " summaryWidth:" + summaryWidth + " maxLength:" + maxLength + " maxWidth:" + itemViewContentWidth + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0) + " text:" + titleView.getText());
                    }
                }
            } else if (summaryWidth >= availableWidth) {
                // Mirror of the title case: here the title is narrower than the available width,
                // so this divisor is at least 1. The title is cut to maxLength only when the
                // summary would need more than two full lines.
                int itemViewContentWidth = availableWidth - leftTextWidth;
                int line = summaryWidth / itemViewContentWidth;
                int mod = summaryWidth % itemViewContentWidth;
                if (line > 2 || (line == 2 && mod != 0)) {
                    if (leftTextWidth > maxLength) {
                        //设置最大宽度，以重新计算文本高度
                        titleView.setMaxWidth(maxLength);
                        measureTextWidth(titleView, maxLength);
                        itemViewContentWidth = availableWidth - maxLength;
                    } else {
                        //设置最大宽度，以重新计算文本高度
                        titleView.setMaxWidth(leftTextWidth);
                        measureTextWidth(titleView, leftTextWidth);
                    }
                } else {
                    //设置最大宽度，以重新计算文本高度
                    titleView.setMaxWidth(leftTextWidth);
                    measureTextWidth(titleView, leftTextWidth);
                }
                //设置最大宽度，以重新计算文本高度
                if (summaryView != null) {
                    summaryView.setMaxWidth(itemViewContentWidth);
                    measureTextWidth(summaryView, itemViewContentWidth);
                }
                if (DEBUG) {
                    LogUtils.logDebug("vlistitem_4.1.0.7", "summaryWidth >= availableWidth line:" + line + " mod:" + mod + " summaryWidth:" + summaryWidth + " maxLength:" + maxLength + " maxWidth:" + itemViewContentWidth + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0) + " text:" + titleView.getText());
                }
            }
        } else {
            //较短一方最多占用可用宽度的一半，较长一方使用剩余宽度
            boolean isTitleLayoutLonger = leftTextWidth >= summaryWidth;
            int halfContent = Math.round(availableWidth * 0.5f);
            int maxWidth;
            if (isTitleLayoutLonger) {
                if (summaryWidth > halfContent) {
                    if (summaryView != null) {
                        //设置最大宽度，以重新计算文本高度
                        summaryView.setMaxWidth(halfContent);
                        measureTextWidth(summaryView, halfContent);
                    }
                    maxWidth = availableWidth - halfContent;
                } else {
                    if (summaryView != null) {
                        //设置最大宽度，以重新计算文本高度
                        summaryView.setMaxWidth(summaryWidth);
                        measureTextWidth(summaryView, summaryWidth);
                    }
                    maxWidth = availableWidth - summaryWidth;
                }
                //设置最大宽度，以重新计算文本高度
                titleView.setMaxWidth(maxWidth);
                measureTextWidth(titleView, maxWidth);
                if (DEBUG) {
                    LogUtils.logDebug("vlistitem_4.1.0.7", "isTitleLayoutLonger summaryWidth:" + summaryWidth + " maxLength:" + halfContent + " maxWidth:" + maxWidth + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0) + " text:" + titleView.getText());
                }
            } else {
                //标题宽度不超过一半时使用自身宽度，否则使用一半，摘要使用剩余宽度
                if (leftTextWidth > halfContent) {
                    //设置最大宽度，以重新计算文本高度
                    titleView.setMaxWidth(halfContent);
                    measureTextWidth(titleView, halfContent);
                    maxWidth = availableWidth - halfContent;
                } else {
                    //设置最大宽度，以重新计算文本高度
                    titleView.setMaxWidth(leftTextWidth);
                    measureTextWidth(titleView, leftTextWidth);
                    maxWidth = availableWidth - leftTextWidth;
                }
                if (summaryView != null) {
                    //设置最大宽度，以重新计算文本高度
                    summaryView.setMaxWidth(maxWidth);
                    measureTextWidth(summaryView, maxWidth);
                }
                if (DEBUG) {
                    LogUtils.logDebug("vlistitem_4.1.0.7", "TitleLayoutLess leftTextWidth:" + leftTextWidth + " maxLength:" + halfContent + " maxWidth:" + maxWidth + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0) + " text:" + titleView.getText() + " titleWidth:" + titleView.getMeasuredWidth());
                }
            }
        }

        //重新计算最小高度
        if (titleView.getVisibility() != GONE) {
            // Adds vertical padding to the height of the possibly wrapped title. The minimum is
            // only raised, so the row keeps its tallest height across later measures.
            int itemHeight = titleView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (getMinimumHeight() < itemHeight) {
                this.setMinimumHeight(itemHeight);
            }
        }
        // With -2 passed where a measure spec is expected, the mode bits match neither AT_MOST nor
        // EXACTLY, so getDefaultSize returns the suggested minimum height unchanged. The row
        // height therefore ignores the parent's height spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), -2));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Fires when this view or an ancestor becomes visible, so the blue arrow tint is
        // recomputed at each show.
        if (visibility == VISIBLE) {
            onFollowSystemColorChanged();
        }
    }

    @Override
    protected void onFollowSystemColorChanged() {
        // DeviceUtils.applySystemColor calls one of these callbacks, and each one retints only the
        // blue arrow. The day and night callbacks take different indices from the same color
        // array.
        DeviceUtils.applySystemColor(context, followSystemColor, new DeviceUtils.SystemColorCallback() {
            @Override
            public void applyDefaultColor() {
                applyArrowTint(arrowColorList);
            }

            @Override
            public void setSystemColorRom13AndLess(float romVersion) {
                int systemColor = DeviceUtils.getLegacySystemColor();
                applyArrowTint(createTintList(systemColor));
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] systemColors) {
                applyArrowTint(createTintList(systemColors[2]));
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColors) {
                applyArrowTint(createTintList(systemColors[1]));
            }
        });
    }

    /**
     * 设置箭头颜色
     *
     * @param colorList 颜色只适用于蓝色箭头，为空时使用默认颜色
     */
    public void setArrowBlueWidgetColor(ColorStateList colorList) {
        // Has no effect until a type 16 header widget exists, so the widget type must be set
        // first. A null argument restores the default resource color, then the tint is applied
        // again through the system-color path.
        if (arrowBlueView != null) {
            this.arrowColorList = colorList != null ? colorList : ResourceUtils.getColorStateList(context, R.color.torviria_vlist_text_type_color_rom13_0);
            onFollowSystemColorChanged();
        }
    }

    /**
     * 设置加载框是否可见
     *
     * @param isVisible 是否显示
     */
    public void setLoadingVisible(boolean isVisible) {
        // The spinner is created only when shown. Hiding it before it exists does nothing, and
        // hiding sets GONE, which also removes it from measure and layout.
        if (isVisible) {
            addLoadingView();
        }
        if (progressBar != null) {
            progressBar.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    public void setTextWidgetColor(ColorStateList colorStateList) {
        // Does nothing when there is no custom widget; otherwise ListItemHelper colors whatever
        // customWidgetView holds.
        if (customWidgetView != null) {
            ListItemHelper.setButtonTextColor(customWidgetView, colorStateList);
        }
    }

    public void setTextWidgetStr(String text) {
        // Does nothing when there is no custom widget; this is how a type 19 button created
        // through setWidgetType gets its text.
        if (customWidgetView != null) {
            ListItemHelper.setButtonText(customWidgetView, text);
        }
    }

    @Override
    public void setWidgetType(int widgetType) {
        // Same dispatch as the constructor but without attributes. Types 16 to 19 become custom
        // views registered as type 4, and any other type goes to the base.
        View headWidget = createHeadWidget(widgetType, null);
        if (headWidget != null) {
            super.setWidgetTypeAndView(4, headWidget);
        } else {
            super.setWidgetType(widgetType);
        }

    }
}
