/*
 * Shows a draggable bottom sheet inside a FrameLayout that starts GONE. ensureContainer inflates
 * the container layout into this view on first use, finds the coordinator and the rounded sheet
 * layout, and attaches a VBottomSheetBehavior that gets the callback built in the constructor.
 * getBehavior and the background setters call ensureContainer first. Settings made before that
 * (cancelable, maxHeight, themeConfig) are held in fields and applied when the behavior is
 * created. The callback moves shiftedView, toggles the drag handle and divider, refreshes the
 * drag-handle descriptions and hides the sheet on state 5; the title, image, description, content
 * and footer setters only record values in a SheetParams.
 */
package com.torviria.widget.sheet;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.torviria.widget.components.divider.VDivider;

import f0.s_2;

import g0.f_2;

import helper.HoverManager;
import helper.SheetParams;

import java.lang.reflect.Method;

import responsive.ResponsiveHelper;
import responsive.ResponsiveListener;
import responsive.ResponsiveState;

import utils.DeviceUtils;
import utils.ResourceUtils;
import utils.TraceLogger;
import utils.UiVersionHelper;
import utils.ViewUtils;

/**
 * 自定义的BottomSheetDialog对话框
 */
public class VBottomSheet extends FrameLayout implements ResponsiveListener {
    /**
     * Kept apart from getContext and used for every resource lookup and for the layout inflater.
     */
    private Context context;
    private FrameLayout container;
    private CoordinatorLayout coordinatorLayout;
    private VBottomSheetBehavior<LinearLayout> behavior;
    private VCustomRoundRectLayout bottomSheetLayout;
    /**
     * Translated vertically by onSlide so it tracks the sheet between its expanded and collapsed
     * offsets; nothing moves while it is null.
     */
    private View shiftedView;
    /**
     * Its visibility follows onShowDragBar, and onStateChanged rewrites its content description;
     * every use checks it for null first.
     */
    private ViewGroup dragHandleView;
    private ImageView titleImageView;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private View handleBar;
    private VHotspotButton closeBtn;
    private VHotspotButton mainBtn;
    private VHotspotButton secondaryBtn;
    private VDivider titleDivider;

    private boolean followSystemDarkMode = true;
    /**
     * Mirrored into the behavior's hideable flag, at creation in ensureContainer and later by
     * setCancelable.
     */
    boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    /**
     * Set to true on any call to setCanceledOnTouchOutside, whatever value is passed.
     */
    private boolean canceledOnTouchOutsideSet;
    boolean dismissWithAnimation;

    /**
     * While false, onTouchEvent consumes every touch that reaches this view, so touches do not
     * pass to views beneath it.
     */
    private boolean touchEventsEnabled = false;
    private VBottomSheetBehavior.BottomSheetCallback sheetCallback;

    private boolean hideTitleDivider = false;
    private boolean hideDragView = false;
    /**
     * 0 by default; setDragMode uses 1 and 2 to choose which states get drag-handle descriptions
     * and a 150 dp peek height.
     */
    private int dragMode = 0;
    /**
     * Held only until the behavior exists; ensureContainer passes it on, and after that
     * setMaxHeight goes straight to the behavior.
     */
    private int maxHeight = -1;
    private boolean followSystemRadius = true;
    /**
     * When true, hide() called in state 5 returns early and leaves this view and the sheet layout
     * visible.
     */
    private boolean keepVisible = false;

    private boolean hoverEnabled;
    private HoverManager hoverManager;

    /**
     * Last responsive state received, cached so that ensureContainer can apply it if the behavior
     * is created after the callback arrives.
     */
    private ResponsiveState themeConfig;
    private ResponsiveHelper configurationHelper;
    /**
     * Collects title, description, image, title view, content and footer; the setters below only
     * fill it.
     */
    private SheetParams sheetContent;

    /**
     * Caches the state and forwards it to the behavior if one exists; otherwise ensureContainer
     * applies the cached value later.
     */
    @Override
    public void onResponsiveLayout(Configuration newConfig, ResponsiveState config, boolean isOverlayChanged) {
        themeConfig = config;
        if (behavior != null) {
            behavior.setResponsiveState(config);
        }
    }

    private LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    /**
     * Lazily builds the view tree once; container doubles as the "already built" flag, so later
     * calls only return it.
     */
    private FrameLayout ensureContainer() {
        if (container == null) {
            // With this as root, View.inflate attaches the layout and returns the root, so
            // container refers to this view and the lookups below search the new children.
            container = (FrameLayout) View.inflate(
                    getContext(), R.layout.torviria_sheet_container_rom14_0, this);
            coordinatorLayout = container.findViewById(R.id.coordinator);

            bottomSheetLayout = (VCustomRoundRectLayout)
                    container.findViewById(R.id.design_bottom_sheet);
            // Clipping to the outline cuts children to the rounded shape of the sheet layout.
            bottomSheetLayout.setClipToOutline(true);
            bottomSheetLayout.setOutlineSpotShadowColor(context.getResources().getColor(R.color.torviria_sheet_shadow_color_rom14_0));
            bottomSheetLayout.setBackgroundColor(context.getResources().getColor(R.color.torviria_sheet_layout_color_rom14_0));
            behavior = VBottomSheetBehavior.from(bottomSheetLayout);
            // The callback and the stored settings are applied right after the behavior is
            // created, so state changes from then on reach the callback.
            behavior.addBottomSheetCallback(sheetCallback);
            behavior.setHideable(cancelable);
            behavior.setMaxHeight(maxHeight);
            behavior.setPeekHeight(-1);
            if(themeConfig != null) {
                behavior.setResponsiveState(themeConfig);
            }
            behavior.setSaveFlags(0);
        }
        return container;
    }

    /**
     * 将BitmapDrawable裁剪为顶部圆角，失败时退回纯色圆角背景
     */
    private Drawable roundCornersDrawable(BitmapDrawable drawable, int radius) {
        try {
            Bitmap bitmap = drawable.getBitmap();
            return new BitmapDrawable(context.getResources(), clipTopCorners(bitmap, radius));
        } catch (Exception e) {
            TraceLogger.error("VBottomSheetDialog", "Exception in clip drawable...");
            GradientDrawable fallback = (GradientDrawable) context.getResources().getDrawable(R.drawable.torviria_sheet_bg_rom14_0);
            // GradientDrawable radii come in x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, so four radius values followed by four zeros round only the top
            // corners.
            fallback.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            return fallback;
        }
    }

    /**
     * 按顶部两个圆角裁剪位图
     */
    private Bitmap clipTopCorners(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Path path = new Path();
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float diameter = radius * 2.0f;
        path.moveTo(radius, 0.0f);
        path.lineTo(width - radius, 0.0f);
        path.arcTo(new RectF(width - diameter, 0.0f, width, diameter), -90.0f, 90.0f);
        path.lineTo(width, height);
        path.lineTo(0.0f, height);
        path.lineTo(0.0f, radius);
        path.arcTo(new RectF(0.0f, 0.0f, diameter, diameter), -90.0f, -90.0f);
        path.close();
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return output;
    }

    public VBottomSheet(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBottomSheet(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttrs) {
        this(context, attrs, defStyleAttrs, 0);
    }

    public VBottomSheet(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttrs,
            int defStyleRes) {
        super(context, attrs, defStyleAttrs, defStyleRes);
        TraceLogger.info("vsheet_4.1.0.3", "new instance");
        this.context = context;
        // Only onStateChanged and onDragStart read hoverManager, which is created just below; the
        // callback runs only after being added to the behavior.
        sheetCallback = new VBottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset, int distanceOfBottomSheetToPeekHeightTop, int mCollapsedOffsetTop) {
                if (shiftedView != null) {
                    // With expandedOffset E = 100 and collapsedOffset C = 600: at distance 250 the
                    // view moves by E - 250 = -150; beyond C, say 700, it stays at E - C = -500;
                    // at E or above it is reset to 0.
                    if (distanceOfBottomSheetToPeekHeightTop > getBehavior().getExpandedOffset() && distanceOfBottomSheetToPeekHeightTop <= getBehavior().collapsedOffset) {
                        shiftedView.setTranslationY(getBehavior().getExpandedOffset() -
                                distanceOfBottomSheetToPeekHeightTop);
                    } else if (distanceOfBottomSheetToPeekHeightTop > getBehavior().collapsedOffset) {
                        shiftedView.setTranslationY(getBehavior().getExpandedOffset() - getBehavior().collapsedOffset);
                    } else {
                        shiftedView.setTranslationY(0);
                    }
                }
            }

            @Override
            public void onShowDragBar(@NonNull View bottomSheet, boolean showTopDragBar) {
                if (dragHandleView != null) {
                    // The handle shows only when the behavior asks for it and hideDragView is
                    // false.
                    if (showTopDragBar && !hideDragView) {
                        dragHandleView.setVisibility(VISIBLE);
                    } else {
                        dragHandleView.setVisibility(GONE);
                    }
                }
            }

            @Override
            public void onShowDivider(boolean showDivider) {
                // When hideTitleDivider is true the divider's visibility is left as it is.
                // INVISIBLE rather than GONE keeps its space, so the layout does not jump as it
                // toggles.
                if (titleDivider != null && hideTitleDivider == false) {
                    if (showDivider) {
                        titleDivider.setVisibility(VISIBLE);
                    } else {
                        titleDivider.setVisibility(INVISIBLE);
                    }
                }
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // 隐藏状态
                if (newState == 5) {
                    // When behavior.state already reads 5, hide() takes its second branch and
                    // makes this view GONE unless keepVisible is set.
                    hide();
                }
                if (hoverEnabled && hoverManager != null) {
                    hoverManager.setTargetView(dragHandleView);
                    hoverManager.update();
                }
                // Returning here also skips the state-1 hover hide at the end of this method when
                // there is no drag handle.
                if (dragHandleView == null) {
                    return;
                }
                // Mode 1 handles states 4 and 3, mode 2 adds state 6. Each branch sets the
                // description to the state string, a comma and the drag-view role string, then
                // calls s_2.a0 with the handle, g0.c_2.a_2.i, a role-description string and an f_2
                // whose a clicks the view and returns true.
                if (dragMode == 1) {
                    //展开和收起状态
                    if (newState == 4) {
                        dragHandleView.setContentDescription(getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                        s_2.a0(dragHandleView, g0.c_2.a_2.i,
                                getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0),
                                new f_2() {
                                    @Override
                                    public boolean a(View view, f_2.a_2 commandArguments) {
                                        view.callOnClick();
                                        return true;
                                    }
                                });
                    } else if (newState == 3) {
                        dragHandleView.setContentDescription(getContext().getString(R.string.torviria_sheet_expand_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                        s_2.a0(dragHandleView, g0.c_2.a_2.i,
                                getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0),
                                new f_2() {
                                    @Override
                                    public boolean a(View view, f_2.a_2 commandArguments) {
                                        view.callOnClick();
                                        return true;
                                    }
                                });
                    }
                } else if (dragMode == 2) {
                    //展开、半展开和收起状态
                    if (newState == 4) {
                        dragHandleView.setContentDescription(getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                        s_2.a0(dragHandleView, g0.c_2.a_2.i,
                                getContext().getResources().getString(R.string.torviria_sheet_half_expand_roledescription_rom14_0),
                                new f_2() {
                                    @Override
                                    public boolean a(View view, f_2.a_2 commandArguments) {
                                        view.callOnClick();
                                        return true;
                                    }
                                });
                    } else if (newState == 3) {
                        dragHandleView.setContentDescription(getContext().getString(R.string.torviria_sheet_expand_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                        s_2.a0(dragHandleView, g0.c_2.a_2.i,
                                getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0),
                                new f_2() {
                                    @Override
                                    public boolean a(View view, f_2.a_2 commandArguments) {
                                        view.callOnClick();
                                        return true;
                                    }
                                });
                    } else if (newState == 6) {
                        dragHandleView.setContentDescription(getContext().getString(R.string.torviria_sheet_half_expand_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                        s_2.a0(dragHandleView, g0.c_2.a_2.i,
                                getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0),
                                new f_2() {
                                    @Override
                                    public boolean a(View view, f_2.a_2 commandArguments) {
                                        view.callOnClick();
                                        return true;
                                    }
                                });
                    }
                }
                // 拖动状态
                if (newState == 1) {
                    hoverManager.setVisible(false);
                }
            }

            @Override
            public void onDragStart() {
                // Hides the hover panel as soon as a drag starts, but only while hover is enabled.
                if (hoverEnabled) {
                    hoverManager.setVisible(false);
                }
            }
        };
        hoverManager = new HoverManager();
        sheetContent = new SheetParams();
        // Starts hidden; the sheet becomes visible only through code outside this constructor.
        setVisibility(View.GONE);
        configurationHelper = new ResponsiveHelper();
        configurationHelper.bind(this);
        configurationHelper = new ResponsiveHelper();
        configurationHelper.bind(this);
    }

    @Override
    public Activity getResponsiveSubject() {
        return ViewUtils.getActivity(context);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The helper gets the new configuration first. The colors below are then read again from
        // resources so they match the new configuration.
        configurationHelper.onConfigurationChanged(newConfig);
        boolean followSysDarkMode = followSystemDarkMode;
        if (followSysDarkMode) {
            Resources resources = this.context.getResources();
            if (bottomSheetLayout != null) {
                // While followSystemDarkMode is true, this replaces any background set earlier
                // through setBackgroundColor or setBackgroundDrawable.
                bottomSheetLayout.setBackgroundColor(context.getResources().getColor(R.color.torviria_sheet_layout_color_rom14_0));
            }
            if (titleTextView != null) {
                titleTextView.setTextColor(resources.getColor(R.color.torviria_sheet_text_title_color_rom14_0));
            }
            if (descriptionTextView != null) {
                descriptionTextView.setTextColor(resources.getColor(R.color.torviria_sheet_text_description_color_rom14_0));
            }
            if (handleBar != null) {
                handleBar.setBackground(resources.getDrawable(R.drawable.torviria_sheet_handle_bar_rom14_0));
            }
            if (closeBtn != null) {
                closeBtn.setBackground(resources.getDrawable(R.drawable.torviria_sheet_exit_rom14_0));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, returning true consumes the gesture here instead of letting it fall
        // through to what lies behind the sheet.
        if (touchEventsEnabled) {
            return super.onTouchEvent(event);
        } else {// 触摸事件不执行穿透
            return true;
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Only pointer-class sources feed the hover manager, and not during a drag; getBehavior is
        // reached only when hover is enabled and may build the container. The event is always
        // passed to super afterwards as well.
        if (hoverEnabled && !getBehavior().isDragging() &&
                ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_HOVER_EXIT:
                    hoverManager.onHoverEvent(event);
                    break;
                default:
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Same gating as the generic-motion path. Down, up, move and cancel go to the hover
        // manager, and the event still goes through normal dispatch.
        if (hoverEnabled && !getBehavior().isDragging() &&
                ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0)) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    hoverManager.onTouchEvent(event);
                    break;
                default:
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBindResponsive(ResponsiveState config) {
        themeConfig = config;
        if (behavior != null) {
            behavior.setResponsiveState(config);
        }
    }

    /**
     * Platform Specific Code- OriginOS
     * 强制使用某一种主题
     */
    private void forceNightMode(View view, int nightMode) {
        // Calls View.setNightMode through reflection; any exception is swallowed, so where the
        // method is missing this does nothing.
        try {
            // 通过反射获取 setNightMode 方法的 Method 对象
            Method setNightModeMethod = View.class.getDeclaredMethod("setNightMode", int.class);

            // 设置方法可访问权限
            setNightModeMethod.setAccessible(true);

            // 调用 setNightMode 方法，传入指定值
            setNightModeMethod.invoke(view, nightMode);
        } catch (Exception e) {
        }
    }

    /**
     * Creating the behavior on demand also inflates the whole container, so calling this early
     * builds the view tree.
     */
    public VBottomSheetBehavior<LinearLayout> getBehavior() {
        if (behavior == null) {
            ensureContainer();
        }
        return behavior;
    }

    /**
     * 获取Sheet的主内容容器
     *
     * @return 支持圆角、系统主题色的主内容容器
     */
    public LinearLayout getBottomSheet() {
        // Null until ensureContainer has run through getBehavior, a background setter or another
        // caller.
        return bottomSheetLayout;
    }

    /**
     * 获取Sheet的关闭按钮
     */
    public VHotspotButton getCloseBtn() {
        return closeBtn;
    }

    /**
     * 获取Sheet的描述文本控件
     *
     * @return 描述文字控件
     */
    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    /**
     * 动画绑定状态
     */
    public boolean getDismissWithAnimation() {
        return dismissWithAnimation;
    }

    /**
     * 获取hover面板管理，实现外部定义的hover弹出内容
     */
    public HoverManager getHoverManager() {
        return hoverManager;
    }

    /**
     * 获取Sheet的主按钮
     */
    public VHotspotButton getMainBtn() {
        return mainBtn;
    }

    /**
     * 获得Sheet的次按钮
     */
    public VHotspotButton getSecondaryBtn() {
        return secondaryBtn;
    }

    /**
     * Starts from the level-1 radius. Only when followSystemRadius is set and the ROM version from
     * UiVersionHelper is at least 14 does the device corner level 0 to 3 pick the dimension; any
     * other level falls back to level 1.
     */
    public int getSystemRadius() {
        int radius;
        radius = context.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
        if (followSystemRadius && UiVersionHelper.getRomVersion(context) >= 14.0f) {
            int cornerLevel = DeviceUtils.getCornerLevel();
            switch (cornerLevel) {
                case 0:
                    radius = context.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve0_rom13_5);
                    break;
                case 1:
                    radius = context.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
                    break;
                case 2:
                    radius = context.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve2_rom13_5);
                    break;
                case 3:
                    radius = context.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve3_rom13_5);
                    break;
                default:
                    radius = context.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
            }
        }
        return radius;
    }

    /**
     * 获取Sheet的标题分隔线
     */
    public VDivider getTitleDividerView() {
        return titleDivider;
    }

    /**
     * 获取Sheet的标题图标控件
     *
     * @return 图标控件
     */
    public ImageView getTitleImageView() {
        return titleImageView;
    }

    /**
     * 获取Sheet的标题文本控件
     *
     * @return 标题文字控件
     */
    public TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Works in two steps: if the sheet is not in state 5 this only asks the behavior to go there.
     * On state 5, onStateChanged calls hide again, and once behavior.state reads 5 the second
     * branch hides the views.
     */
    public void hide() {
        final VBottomSheetBehavior<LinearLayout> behavior = getBehavior();
        // 5 为隐藏状态
        if (behavior.state != 5) {
            behavior.setState(5);
        } else {
            if (keepVisible) {
                return;
            }
            bottomSheetLayout.setVisibility(INVISIBLE);
            setVisibility(GONE);
        }
    }

    /**
     * 设置系统主题色的背景
     *
     * @param color 对应的系统主题色
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // The sheet layout must exist before its background can be replaced, so the container is
        // built if needed.
        if (bottomSheetLayout == null) {
            ensureContainer();
        }
        //状态防止被覆盖
        forceNightMode(bottomSheetLayout, 0);
        GradientDrawable drawable;
        // The radius uses the same rule as getSystemRadius, and only the two top corners are
        // rounded.
        int radius = getSystemRadius();
        drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.torviria_sheet_bg_rom14_0);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        drawable.setColor(color);
        bottomSheetLayout.setBackground(drawable);
    }

    /**
     * 设置系统主题色的背景
     *
     * @param drawable 背景自定义的drawable
     */
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // Goes to the sheet layout rather than to this view. Java picks overloads by static type,
        // so a BitmapDrawable held in a Drawable variable lands here without corner clipping.
        if (bottomSheetLayout == null) {
            ensureContainer();
        }
        //状态防止被覆盖
        forceNightMode(bottomSheetLayout, 0);
        bottomSheetLayout.setBackground(drawable);
    }

    /**
     * 设置系统主题色的背景
     *
     * @param drawable 背景自定义的BitmapDrawable
     */
    public void setBackgroundDrawable(BitmapDrawable drawable) {
        if (bottomSheetLayout == null) {
            ensureContainer();
        }
        //状态防止被覆盖
        forceNightMode(bottomSheetLayout, 0);
        // The bitmap is clipped to the current system radius once, at the time of this call.
        bottomSheetLayout.setBackground(roundCornersDrawable(drawable, getSystemRadius()));
    }

    /**
     * Sheet是否可以取消
     *
     * @param cancelable 是否可以取消
     */
    public void setCancelable(boolean cancelable) {
        // Acts only on a real change. Before the behavior exists the field alone is updated, and
        // ensureContainer applies it later.
        if (this.cancelable != cancelable) {
            this.cancelable = cancelable;
            if (behavior != null) {
                behavior.setHideable(cancelable);
            }
        }
    }

    /**
     * Sheet是否可以通过点击Sheet之外的区域来取消。
     *
     * 此操作隐含了setCancelable(boolean)
     *
     * @param canceledOnTouchOutside 是否可以通过点击Sheet之外的区域来取消
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        // Turning outside-touch cancel on also makes the sheet cancelable; turning it off leaves
        // cancelable as it is.
        if (canceledOnTouchOutside && !cancelable) {
            setCancelable(true);
        }
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.canceledOnTouchOutsideSet = true;
    }

    /**
     * 设置关闭按钮点击监听器
     *
     * @param listener 点击事件监听对象
     */
    public void setCloseButtonClickListener(final OnClickListener listener) {
        if (closeBtn != null) {
            // The caller's listener runs first, then the sheet hides if this view is still
            // visible. The listener is called without a null check, so it must be non-null.
            // Nothing is wired if closeBtn is null.
            closeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    if (getVisibility() == View.VISIBLE) {
                        hide();
                    }
                }
            });
        }
    }

    /**
     * 设置关闭按钮图标的颜色
     *
     * @param color 对应的系统主题色
     */
    public void setCloseButtonColor(@ColorInt int color) {
        if (closeBtn != null) {
            // The cast requires the exit resource to be a VectorDrawable; the tinted copy then
            // replaces the button background.
            VectorDrawable drawable = (VectorDrawable) context.getResources().getDrawable(R.drawable.torviria_sheet_exit_rom14_0);
            if (drawable != null) {
                // 确保Drawable不为空
                drawable.setTint(color);
                // 将修改后的Drawable设置为ImageView的背景
                closeBtn.setBackground(drawable);
            }
        }
    }

    /**
     * 设置Sheet的主要内容控件
     *
     * @param layoutResID 内容控件id资源
     */
    public void setContentView(@LayoutRes int layoutResID) {
        // Resource id 0 is ignored. The coordinator is passed as parent only so the layout params
        // resolve; with attach false the view is stored, not added.
        if (layoutResID != 0) {
            ensureContainer();
            View content = getLayoutInflater().inflate(layoutResID, coordinatorLayout, false);
            sheetContent.contentView = content;
        }
    }

    /**
     * 设置Sheet的描述文本
     *
     * @param description 描述文字资源id
     */
    public void setDescription(@StringRes int description) {
        // The string is resolved right away with the stored context, so a later locale change does
        // not update it.
        sheetContent.description = context.getString(description);
    }

    /**
     * 通过Sheet dismiss时应用动画来绑定状态
     *
     * @param dismissWithAnimation 是否开启
     */
    public void setDismissWithAnimation(boolean dismissWithAnimation) {
        this.dismissWithAnimation = dismissWithAnimation;
    }

    /**
     * 设置Sheet的拖动模式，可选：1或2
     *
     * @param mode 模式类型
     */
    public void setDragMode(int mode) {
        // The mode is stored for onStateChanged and passed to the behavior before the peek height
        // is set.
        dragMode = mode;
        getBehavior().setDragMode(mode);
        switch (mode) {
            case 1:
                //展开和收起状态
                getBehavior().setPeekHeight(ResourceUtils.dp2Px(150));
                if (dragHandleView == null) {
                    break;
                }
                // Mode 1 sets only the s_2.a0 entry for the current state 4 or 3; the content
                // description is left until the next state change.
                if (getBehavior().getState() == 4) {
                    s_2.a0(dragHandleView, g0.c_2.a_2.i,
                            getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0),
                            new f_2() {
                                @Override
                                public boolean a(View view, f_2.a_2 commandArguments) {
                                    view.callOnClick();
                                    return true;
                                }
                            });
                } else if (getBehavior().getState() == 3) {
                    s_2.a0(dragHandleView, g0.c_2.a_2.i,
                            getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0),
                            new f_2() {
                                @Override
                                public boolean a(View view, f_2.a_2 commandArguments) {
                                    view.callOnClick();
                                    return true;
                                }
                            });
                }
                break;
            case 2:
                //展开、半展开和收起状态
                getBehavior().setPeekHeight(ResourceUtils.dp2Px(150));
                // Mode 2 turns off fit-to-contents in addition to the 150 dp peek height.
                getBehavior().setFitToContents(false);
                break;
            default:
                // Any mode other than 1 or 2 restores the peek height of -1 that ensureContainer
                // sets.
                getBehavior().setPeekHeight(-1);
                break;
        }
    }

    /**
     * Sheet是否可以拖拽
     *
     * @param draggable 是否可以拖拽
     */
    public void setDraggable(boolean draggable) {
        getBehavior().setDraggable(draggable);
    }

    /**
     * 设置固定在Sheet底部的界面
     */
    @Deprecated
    public void setFixedFooterView(View view) {
        sheetContent.footerView = view;
    }

    /**
     * 设置Sheet是否跟随系统深浅色模式
     *
     * @param follow 是否跟随
     */
    public void setFollowSystemDarkMode(boolean follow) {
        this.followSystemDarkMode = follow;
    }

    /**
     * 设置Sheet的是否跟系统设置圆角
     *
     * @param follow 是否跟随
     */
    public void setFollowSystemRadius(boolean follow) {
        // The flag is propagated to the field, the behavior and the sheet layout; getBehavior has
        // already built the layout, so the null check that follows finds it present.
        this.followSystemRadius = follow;
        getBehavior().setFollowSystemRadius(follow);
        if (bottomSheetLayout == null) {
            ensureContainer();
        }
        bottomSheetLayout.setFollowSystemRadius(follow);
    }

    /**
     * 设置固定在Sheet底部的界面
     */
    public void setFooterView(View view) {
        sheetContent.footerView = view;
    }

    /**
     * 设置Sheet的图标
     *
     * @param imageResId 图标资源id
     */
    public void setImage(@DrawableRes int imageResId) {
        sheetContent.imageRes = imageResId;
    }

    /**
     * 设置sheet的最大高度
     */
    public void setMaxHeight(int height) {
        // Once the behavior exists the height goes straight to it and the field is not updated.
        if (behavior != null) {
            behavior.setMaxHeight(height);
        } else {
            this.maxHeight = height;
        }
    }

    /**
     * 设置Sheet当前状态
     *
     * @param status 要设置的状态
     */
    public void setState(int status) {
        // Accepts the same integer states the callback handles (for example 3, 4, 5, 6); it may
        // build the container first.
        getBehavior().setState(status);
    }

    /**
     * 设置Sheet的标题
     *
     * @param title 标题文字资源id
     */
    public void setTitle(@StringRes int title) {
        sheetContent.title = context.getString(title);
    }

    /**
     * 设置Sheet的标题控件
     *
     * @param view 自定义布局
     */
    public void setTitleView(View view) {
        sheetContent.titleView = view;
    }

    //属性设置

    /**
     * 设置Sheet的主要内容控件
     *
     * @param view 内容控件
     */
    public void setContentView(View view) {
        sheetContent.contentView = view;
    }

    /**
     * 设置Sheet的描述文本
     */
    public void setDescription(String description) {
        sheetContent.description = description;
    }

    /**
     * 设置Sheet的图标
     *
     * @param drawable 图标自定义的Drawable
     */
    public void setImage(Drawable drawable) {
        sheetContent.imageDrawable = drawable;
    }

    /**
     * 设置Sheet的标题
     *
     * @param title 标题文字
     */
    public void setTitle(String title) {
        sheetContent.title = title;
    }
}
