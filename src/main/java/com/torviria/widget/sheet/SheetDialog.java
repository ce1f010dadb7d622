/*
 * Shows a bottom-sheet dialog. The setContentView overloads and the title setters only record
 * content and title options in a SheetParams; applyContentView later builds the container, title
 * row and touch handlers from them. The container holds a coordinator with a rounded sheet driven
 * by a VBottomSheetBehavior, and the behavior's callback keeps the divider, drag handle,
 * accessibility text and the hide path in step with the sheet state. On start, unless system
 * animations are off, a spring slides the sheet up from below while a value animator fades in a
 * dim drawn by the window background. Cancelling first sends the behavior to the hidden state and
 * only finishes once the sheet is there and the dim has faded out; cancel and dismiss are ignored
 * while the dialog is not attached to a window.
 */
package com.torviria.widget.sheet;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.torviria.widget.components.divider.VDivider;

import app.jalsavel.util.LogUtils;
import app.ui.NightModeUtil;
import helper.HoverEffect;
import helper.SheetParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import responsive.ResponsiveCallback;
import responsive.ResponsiveHelper;
import responsive.ResponsiveState;

import utils.DeviceUtils;
import utils.HoverUtils;
import utils.LayoutManagerUtils;
import utils.TextStyleUtils;
import utils.ViewUtils;

/**
 * Implements ResponsiveCallback so the ResponsiveHelper bound in the constructor can deliver a
 * ResponsiveState; the state is kept and passed to the behavior now if it exists, or later when
 * ensureContainer creates it.
 */
public class SheetDialog extends Dialog implements ResponsiveCallback {
    /**
     * Last state received from the responsive callbacks, stored so ensureContainer can apply it to
     * a behavior created after the callback arrived.
     */
    private ResponsiveState responsiveState;
    /**
     * Fades dimAlpha up on start; startHideAnimation cancels it if it is still running, so a late
     * show fade does not fight the hide fade.
     */
    private ValueAnimator showAnimator;
    /**
     * Fades dimAlpha down to 0 when hiding; its end listener calls cancel to finish closing the
     * dialog.
     */
    private ValueAnimator hideAnimator;
    /**
     * Read once in onCreate from HoverUtils; gates hover target setup and the forwarding of hover
     * and touch events to hoverEffect.
     */
    private boolean hoverEffectEnabled;
    private VBottomSheetBehavior<LinearLayout> behavior;
    private FrameLayout container;
    private CoordinatorLayout coordinator;
    private VCustomRoundRectLayout sheetLayout;
    private SpringAnimation springAnimation;
    /**
     * False until canceledOnTouchOutside holds a known value, either read lazily from the theme in
     * isCloseOnTouchOutside or written by setCanceledOnTouchOutside.
     */
    private boolean touchOutsideResolved;
    private View titleView;
    private ViewGroup buttonGroup;
    private VHotspotButton mainButton;
    private VHotspotButton secondaryButton;
    private VHotspotButton closeButton;
    private ViewGroup dragHandle;
    private ImageView dragIcon;
    private VDivider divider;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private ImageView titleImageView;
    boolean enabled = true;
    private boolean useDefaultDim = true;
    /**
     * Mirrors Dialog's cancelable flag and also decides whether the behavior may hide, whether an
     * outside tap or the accessibility dismiss action cancels, and how the back key behaves.
     */
    boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean dimDisabled = false;
    /**
     * When true, attachContent installs no click listener on the outside area; combined with
     * dimDisabled, onTouchEvent hands touches to the owning Activity.
     */
    private boolean outsideTouchPassThrough = false;
    /**
     * When true the sheet callback leaves the divider's visibility untouched, whatever the
     * behavior reports.
     */
    private boolean dividerHidden = false;
    /**
     * Set by hideDragHandle. setupTitleView reads it, so it must be set before applyContentView;
     * it also stops the callback from showing the handle again.
     */
    private boolean dragHandleHidden = false;
    /**
     * 0 leaves the drag handle click inert; 1 toggles between collapsed and expanded; 2 cycles
     * collapsed, half expanded and expanded, but only while touch exploration is on. This class
     * assigns only the initial value.
     */
    private int expandMode = 0;
    /**
     * Handed to the behavior once, when ensureContainer creates it.
     */
    private int peekHeight = -1;
    private boolean defaultEnabled = true;
    /**
     * Window background used as the scrim. The darkening comes from its alpha, because onCreate
     * sets the window's own dim amount to 0.
     */
    private Drawable dimDrawable = new ColorDrawable(-16777216);
    /**
     * Current scrim alpha, 0 while hidden. Both fades start from it, so an interrupted fade
     * continues from the alpha it had reached.
     */
    private int dimAlpha = 0;
    /**
     * Fraction used in place of the night and day defaults when useDefaultDim is false; it is
     * multiplied by 256 to get the alpha.
     */
    private float customDimAmount = 0.3f;
    /**
     * Passed to window.setLayout in onCreate; the later setLayout call there replaces this width
     * with params.width.
     */
    private int windowWidth = -1;
    private int windowHeight = -1;
    /**
     * Applied to the window in onCreate.
     */
    private int softInputMode = 32;
    /**
     * -1 means no gravity of its own. Even when it is set, onCreate applies params.gravity
     * afterwards, and that call takes effect last.
     */
    private int windowGravity = -1;
    /**
     * True from the start to the end of the hide fade. cancel returns early while it is set, so
     * the dialog stays up until the fade ends and the end listener calls cancel again.
     */
    private boolean hideAnimating = false;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; cancel and dismiss do nothing
     * while it is false.
     */
    private boolean attached = false;
    /**
     * Window title announced under touch exploration; when it is empty, onCreate falls back to the
     * platform's default popup title.
     */
    private String windowTitle = null;
    private final HoverEffect hoverEffect = new HoverEffect();
    /**
     * Registered on the behavior in ensureContainer; it turns sheet events into divider, handle,
     * hover and accessibility updates and starts the hide sequence.
     */
    private VBottomSheetBehavior.SheetCallback sheetCallback = new VBottomSheetBehavior.SheetCallback() {
        @Override
        public void onDividerVisibilityChanged(boolean visible) {
            // INVISIBLE rather than GONE keeps the divider's space, so toggling it does not shift
            // the content below.
            if (SheetDialog.this.divider != null && !SheetDialog.this.dividerHidden) {
                if (visible) {
                    SheetDialog.this.divider.setVisibility(View.VISIBLE);
                } else {
                    SheetDialog.this.divider.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onDragHandleVisibilityChanged(View view, boolean visible) {
            if (SheetDialog.this.dragHandle != null) {
                // A handle hidden through hideDragHandle stays GONE even when the behavior asks
                // for it to be visible.
                if (visible && !SheetDialog.this.dragHandleHidden) {
                    SheetDialog.this.dragHandle.setVisibility(View.VISIBLE);
                } else {
                    SheetDialog.this.dragHandle.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onSlide(View view, float slideOffset, int offset, int range) {
        }

        @Override
        public void onHideStarted() {
            if (SheetDialog.this.hoverEffectEnabled) {
                SheetDialog.this.hoverEffect.setEffectVisible(false);
            }
            // Stops the opening spring so it no longer writes translationY while the behavior
            // moves the sheet away.
            if (SheetDialog.this.springAnimation != null && SheetDialog.this.springAnimation.isRunning()) {
                SheetDialog.this.springAnimation.cancel();
            }
            SheetDialog.this.startHideAnimation();
        }

        @Override
        public void onStateChanged(View view, int newState) {
            // State 5 is the hidden state that cancel requests. Reaching it calls cancel again,
            // which now passes the state check and closes the dialog unless the hide fade is still
            // running, in which case the fade's end does it.
            if (newState == 5) {
                SheetDialog.this.cancel();
            }
            // The handle has moved with the sheet, so the hover highlight is re-targeted to its
            // new bounds.
            if (SheetDialog.this.hoverEffectEnabled) {
                SheetDialog.this.hoverEffect.updateTarget(SheetDialog.this.dragHandle);
                SheetDialog.this.hoverEffect.refresh();
            }
            if (SheetDialog.this.dragHandle == null) {
                return;
            }
            // 4: collapsed, 3: expanded, 6: half expanded
            if (SheetDialog.this.expandMode == 1) {
                // In mode 1 the spoken text names the current state, and the click action is
                // relabelled with the state a click leads to, matching the handle click listener:
                // collapsed offers expand, expanded offers collapse.
                if (newState == 4) {
                    SheetDialog.this.dragHandle.setContentDescription(SheetDialog.this.getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0) + "," + SheetDialog.this.getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                    ViewCompat.replaceAccessibilityAction(SheetDialog.this.dragHandle, AccessibilityActionCompat.ACTION_CLICK, SheetDialog.this.getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(View view, CommandArguments arguments) {
                            // Routes the accessibility click through the handle's click listener,
                            // so touch and screen-reader activation share one state change.
                            view.callOnClick();
                            return true;
                        }
                    });
                } else if (newState == 3) {
                    SheetDialog.this.dragHandle.setContentDescription(SheetDialog.this.getContext().getString(R.string.torviria_sheet_expand_state_rom14_0) + "," + SheetDialog.this.getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                    ViewCompat.replaceAccessibilityAction(SheetDialog.this.dragHandle, AccessibilityActionCompat.ACTION_CLICK, SheetDialog.this.getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(View view, CommandArguments arguments) {
                            view.callOnClick();
                            return true;
                        }
                    });
                }
            } else if (SheetDialog.this.expandMode == 2) {
                // In mode 2 the labels follow the click listener's cycle: collapsed offers half
                // expand, half expanded offers expand, and expanded offers collapse.
                if (newState == 4) {
                    SheetDialog.this.dragHandle.setContentDescription(SheetDialog.this.getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0) + "," + SheetDialog.this.getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                    ViewCompat.replaceAccessibilityAction(SheetDialog.this.dragHandle, AccessibilityActionCompat.ACTION_CLICK, SheetDialog.this.getContext().getResources().getString(R.string.torviria_sheet_half_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(View view, CommandArguments arguments) {
                            view.callOnClick();
                            return true;
                        }
                    });
                } else if (newState == 3) {
                    SheetDialog.this.dragHandle.setContentDescription(SheetDialog.this.getContext().getString(R.string.torviria_sheet_expand_state_rom14_0) + "," + SheetDialog.this.getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                    ViewCompat.replaceAccessibilityAction(SheetDialog.this.dragHandle, AccessibilityActionCompat.ACTION_CLICK, SheetDialog.this.getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(View view, CommandArguments arguments) {
                            view.callOnClick();
                            return true;
                        }
                    });
                } else if (newState == 6) {
                    SheetDialog.this.dragHandle.setContentDescription(SheetDialog.this.getContext().getString(R.string.torviria_sheet_half_expand_state_rom14_0) + "," + SheetDialog.this.getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                    ViewCompat.replaceAccessibilityAction(SheetDialog.this.dragHandle, AccessibilityActionCompat.ACTION_CLICK, SheetDialog.this.getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(View view, CommandArguments arguments) {
                            view.callOnClick();
                            return true;
                        }
                    });
                }
            }
            // For state 1 the hover highlight is switched off.
            if (newState == 1) {
                SheetDialog.this.hoverEffect.setEffectVisible(false);
            }
        }
    };
    /**
     * Owner context from the constructor; used for resources, system settings and services, and as
     * the Activity for responsive handling and touch pass-through.
     */
    private Context context;
    /**
     * Holds content, title, button and sizing options until applyContentView and onCreate consume
     * them; setters write only here, so changes made after those calls do not reach views already
     * built.
     */
    private SheetParams params;
    /**
     * Set false in the constructor and read in onAttachedToWindow to decide whether content draws
     * behind the navigation bar.
     */
    private boolean immersiveNavigation;
    private ResponsiveHelper responsiveHelper;

    /**
     * Builds only the dialog shell: the theme, a window without a title feature and the responsive
     * binding. The sheet views are created lazily by ensureContainer. requestWindowFeature has to
     * run before the window content is set, which is why it is called here.
     */
    public SheetDialog(Context context) {
        super(context, getDialogTheme());
        LogUtils.logDebug("vsheet_4.1.0.3", "new instance");
        this.context = context;
        this.params = new SheetParams();
        // Window.FEATURE_NO_TITLE
        requestWindowFeature(1);
        this.immersiveNavigation = false;
        this.responsiveHelper = new ResponsiveHelper();
        this.responsiveHelper.bind(this);
    }

    /**
     * Static because its result is needed as an argument to super(...), before the instance
     * exists.
     */
    private static int getDialogTheme() {
        return R.style.BottomSheetDialog;
    }

    /**
     * Chooses and fills the title row from params. A custom title view is used as given, with no
     * further wiring; otherwise a layout is inflated once and its handle, divider, buttons and
     * texts are looked up and bound. The inflated layouts must provide the drag handle and close
     * button, which are used directly.
     */
    private void setupTitleView() {
        SheetParams sheetParams = this.params;
        View customTitleView = sheetParams.customTitleView;
        // A custom title view is taken only when no title view exists yet, so later changes to
        // customTitleView have no effect.
        if (customTitleView != null) {
            if (this.titleView == null) {
                this.titleView = customTitleView;
            }
        } else {
            if (this.titleView == null) {
                // Any title image or description selects the image-left layout; otherwise
                // titleGravity picks between the centered and left-aligned text layouts.
                if (sheetParams.titleImage == null && sheetParams.titleImageRes == 0 && sheetParams.description == null) {
                    int titleGravity = sheetParams.titleGravity;
                    if (titleGravity == 0) {
                        // centered unless both buttons are present
                        if (sheetParams.mainButtonDrawable == null && sheetParams.mainButtonRes == 0 || sheetParams.secondaryButtonDrawable == null && sheetParams.secondaryButtonRes == 0) {
                            this.titleView = getLayoutInflater().inflate(R.layout.torviria_sheet_title_center_rom14_0, null, false);
                        } else {
                            this.titleView = getLayoutInflater().inflate(R.layout.torviria_sheet_title_left_rom14_0, null, false);
                        }
                    } else if (titleGravity != Gravity.START && titleGravity != Gravity.LEFT) {
                        this.titleView = getLayoutInflater().inflate(R.layout.torviria_sheet_title_center_rom14_0, null, false);
                    } else {
                        this.titleView = getLayoutInflater().inflate(R.layout.torviria_sheet_title_left_rom14_0, null, false);
                    }
                } else {
                    this.titleView = getLayoutInflater().inflate(R.layout.torviria_sheet_title_image_left_rom14_0, null, false);
                    this.titleImageView = this.titleView.findViewById(R.id.sheet_dialog_title_image);
                    NightModeUtil.setNightModeZero(this.titleImageView);
                    this.descriptionTextView = this.titleView.findViewById(R.id.sheet_dialog_title_description);
                    NightModeUtil.setNightModeZero(this.descriptionTextView);
                    TextStyleUtils.styleSecondaryText(this.descriptionTextView);
                }
            }
            // These lookups also run when a title view is reused, so a repeated call rebinds the
            // fields and listeners to the same views.
            this.buttonGroup = this.titleView.findViewById(R.id.sheet_btn);
            this.dragHandle = this.titleView.findViewById(R.id.drag_hot);
            this.dragIcon = this.titleView.findViewById(R.id.sheet_dialog_title_drag_icon);
            if (this.dragHandleHidden) {
                this.dragHandle.setVisibility(View.GONE);
            }
            this.divider = this.titleView.findViewById(R.id.divider);
            this.mainButton = this.titleView.findViewById(R.id.sheet_dialog_main_button);
            this.secondaryButton = this.titleView.findViewById(R.id.sheet_dialog_secondary_button);
            this.closeButton = this.titleView.findViewById(R.id.sheet_dialog_close_button);
            this.titleTextView = this.titleView.findViewById(R.id.sheet_dialog_title);
            TextStyleUtils.styleTitle(this.titleTextView);
            NightModeUtil.setNightModeZero(this.dragIcon);
            NightModeUtil.setNightModeZero(this.titleTextView);
            // In mode 0 a click on the handle does nothing, because neither branch matches.
            this.dragHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SheetDialog.this.expandMode == 1) {
                        if (SheetDialog.this.getBehavior().getState() == 4) {
                            SheetDialog.this.getBehavior().animateToState(3);
                        } else if (SheetDialog.this.getBehavior().getState() == 3) {
                            SheetDialog.this.getBehavior().animateToState(4);
                        }
                    } else if (SheetDialog.this.expandMode == 2 && SheetDialog.this.isTouchExplorationEnabled()) {
                        if (SheetDialog.this.getBehavior().getState() == 4) {
                            SheetDialog.this.getBehavior().animateToState(6);
                        } else if (SheetDialog.this.getBehavior().getState() == 3) {
                            SheetDialog.this.getBehavior().animateToState(4);
                        } else if (SheetDialog.this.getBehavior().getState() == 6) {
                            SheetDialog.this.getBehavior().animateToState(3);
                        }
                    }
                }
            });
            ViewCompat.setAccessibilityDelegate(this.dragHandle, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(view, info);
                    // Removes long click from the node, leaving click as the action a screen
                    // reader offers on the handle.
                    info.removeAction(AccessibilityActionCompat.ACTION_LONG_CLICK);
                }
            });
            this.dragHandle.setContentDescription(getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
            // Reflectively sets night mode 0 on the close button; if the method is missing, the
            // failure is swallowed and the button is left as it was.
            setNightMode(this.closeButton, 0);
            this.closeButton.setBackgroundResource(R.drawable.torviria_sheet_exit_rom14_0);
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SheetDialog.this.isShowing()) {
                        // Goes through cancel, so closing runs the same hide-then-cancel sequence
                        // as a swipe down.
                        SheetDialog.this.cancel();
                    }
                }
            });
            this.closeButton.setContentDescription(getContext().getString(R.string.torviria_sheet_button_roledescription_rom14_0));
            CharSequence title = this.params.title;
            if (title != null) {
                TextView textView = this.titleTextView;
                if (textView != null) {
                    textView.setText(title);
                }
            }
            CharSequence description = this.params.description;
            if (description != null) {
                // The description view exists only in the image-left layout, so in the text
                // layouts a description is silently dropped.
                TextView textView = this.descriptionTextView;
                if (textView != null) {
                    textView.setText(description);
                }
            }
            if (this.params.titleImage != null) {
                ImageView imageView = this.titleImageView;
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    this.titleImageView.setBackground(this.params.titleImage);
                }
            }
            // When both a drawable and a resource are given, the resource is applied second and is
            // the one that remains.
            if (this.params.titleImageRes != 0) {
                ImageView imageView = this.titleImageView;
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    this.titleImageView.setBackgroundResource(this.params.titleImageRes);
                }
            }
            // A button becomes visible only when a drawable or resource is configured for it; as
            // with the title image, a resource given together with a drawable wins.
            if (this.params.mainButtonDrawable != null) {
                VHotspotButton button = this.mainButton;
                if (button != null) {
                    button.setVisibility(View.VISIBLE);
                    this.mainButton.setBackground(this.params.mainButtonDrawable);
                    this.mainButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // no action is bound to this button
                        }
                    });
                }
            }
            if (this.params.mainButtonRes != 0) {
                VHotspotButton button = this.mainButton;
                if (button != null) {
                    button.setVisibility(View.VISIBLE);
                    this.mainButton.setBackgroundResource(this.params.mainButtonRes);
                    this.mainButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // no action is bound to this button
                        }
                    });
                }
            }
            if (this.params.secondaryButtonDrawable != null) {
                VHotspotButton button = this.secondaryButton;
                if (button != null) {
                    button.setVisibility(View.VISIBLE);
                    this.secondaryButton.setBackground(this.params.secondaryButtonDrawable);
                    this.secondaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // no action is bound to this button
                        }
                    });
                }
            }
            if (this.params.secondaryButtonRes != 0) {
                VHotspotButton button = this.secondaryButton;
                if (button != null) {
                    button.setVisibility(View.VISIBLE);
                    this.secondaryButton.setBackgroundResource(this.params.secondaryButtonRes);
                    this.secondaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // no action is bound to this button
                        }
                    });
                }
            }
        }
    }

    /**
     * Treats the global animator duration scale "0" as animations off. A missing setting gives a
     * null string, which makes parseFloat throw, so the result is false; "0.5" also gives false.
     */
    private boolean isAnimationDisabled() {
        String scale = Settings.Global.getString(this.context.getContentResolver(), "animator_duration_scale");
        try {
            return Float.parseFloat(scale) == 0.0f;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Looks up View.setNightMode reflectively and invokes it; any exception is ignored, leaving
     * the view unchanged.
     */
    private void setNightMode(View view, int mode) {
        try {
            Method declaredMethod = Class.forName("android.view.View").getDeclaredMethod("setNightMode", Integer.TYPE);
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(view, Integer.valueOf(mode));
        } catch (Exception ignored) {
        }
    }

    /**
     * Assembles the sheet: the title row first, then the content, in a freshly emptied sheet
     * layout. It also wires the outside tap, the accessibility dismiss action and touch
     * swallowing, and returns the outer container for super.setContentView. applyContentView
     * passes 0 as layoutResId, so the content comes from params.
     */
    private View attachContent(int layoutResId, View view, ViewGroup.LayoutParams layoutParams) {
        ensureContainer();
        CoordinatorLayout coordinatorLayout = this.container.findViewById(R.id.coordinator);
        if (layoutResId != 0 && view == null) {
            view = getLayoutInflater().inflate(layoutResId, (ViewGroup) coordinatorLayout, false);
        }
        setupTitleView();
        // Emptying the sheet first keeps a repeated call from stacking duplicate children; the
        // title view must also be removed before it is added again.
        this.sheetLayout.removeAllViews();
        if (this.titleView != null) {
            this.sheetLayout.addView(this.titleView);
        }
        // The content view must already be set, because ViewGroup rejects a null child. Without
        // layout params the sheet layout supplies its defaults.
        if (layoutParams == null) {
            this.sheetLayout.addView(view);
        } else {
            this.sheetLayout.addView(view, layoutParams);
        }
        // With pass-through on, the outside area gets no listener here, and onTouchEvent decides
        // where outside touches go.
        if (!this.outsideTouchPassThrough) {
            coordinatorLayout.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All three checks must hold. For example, a cancelable, showing dialog whose
                    // theme turns off windowCloseOnTouchOutside ignores the tap.
                    if (SheetDialog.this.cancelable && SheetDialog.this.isShowing() && SheetDialog.this.isCloseOnTouchOutside()) {
                        SheetDialog.this.cancel();
                    }
                }
            });
        }
        ViewCompat.setAccessibilityDelegate(this.sheetLayout, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(view, info);
                // The dismiss action is offered only while the dialog is cancelable, so a screen
                // reader cannot dismiss a sheet that a back press would not cancel.
                if (SheetDialog.this.cancelable) {
                    // AccessibilityNodeInfo.ACTION_DISMISS
                    info.addAction(1048576);
                    info.setDismissable(true);
                } else {
                    info.setDismissable(false);
                }
            }

            @Override
            public boolean performAccessibilityAction(View view, int action, Bundle args) {
                // Other actions, and dismiss on a non-cancelable sheet, fall through to the
                // default handling.
                if (action == 1048576 && SheetDialog.this.cancelable) {
                    SheetDialog.this.cancel();
                    return true;
                }
                return super.performAccessibilityAction(view, action, args);
            }
        });
        // consume touches so they do not reach the outside area
        this.sheetLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        return this.container;
    }

    /**
     * Creates the container, sheet and behavior once and returns the same container afterwards.
     * Field values are copied into the behavior at creation; later, only setCancelable,
     * setDraggable and the responsive callbacks update it.
     */
    private FrameLayout ensureContainer() {
        if (this.container == null) {
            FrameLayout frameLayout = (FrameLayout) View.inflate(getContext(), R.layout.torviria_sheet_dialog_container_rom14_0, null);
            this.container = frameLayout;
            this.coordinator = frameLayout.findViewById(R.id.coordinator);
            VCustomRoundRectLayout roundRectLayout = this.container.findViewById(R.id.design_bottom_sheet);
            this.sheetLayout = roundRectLayout;
            // Clipping to the outline makes children follow the sheet's rounded shape.
            roundRectLayout.setClipToOutline(true);
            this.sheetLayout.setOutlineSpotShadowColor(this.context.getResources().getColor(R.color.torviria_sheet_shadow_color_rom14_0));
            this.sheetLayout.setBackgroundColor(this.context.getResources().getColor(R.color.torviria_sheet_layout_color_rom14_0));
            VBottomSheetBehavior<LinearLayout> sheetBehavior = VBottomSheetBehavior.from(this.sheetLayout);
            this.behavior = sheetBehavior;
            // The callback must be registered before any state change, because hiding and
            // cancelling depend on it.
            sheetBehavior.addSheetCallback(this.sheetCallback);
            this.behavior.setHideable(this.cancelable);
            this.behavior.setPeekHeight(this.peekHeight);
            this.behavior.setMaxWidth(-1);
            ResponsiveState state = this.responsiveState;
            if (state != null) {
                this.behavior.setResponsiveState(state);
            }
            this.behavior.setExpandOffset(0);
        }
        return this.container;
    }

    /**
     * Builds the container on first use, so callers get a non-null behavior even before
     * applyContentView.
     */
    public VBottomSheetBehavior<LinearLayout> getBehavior() {
        if (this.behavior == null) {
            ensureContainer();
        }
        return this.behavior;
    }

    public void hideDragHandle() {
        this.dragHandleHidden = true;
    }

    /**
     * True only when the accessibility manager exists, is enabled, and has touch exploration
     * turned on.
     */
    boolean isTouchExplorationEnabled() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) this.context.getSystemService("accessibility");
        return accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }

    /**
     * Creates the container if needed so the setting reaches the behavior.
     */
    public void setDraggable(boolean draggable) {
        getBehavior().setDraggable(draggable);
    }

    /**
     * Stored only; it takes effect when applyContentView builds the title row.
     */
    public void setTitleInfo(String title, int gravity) {
        SheetParams sheetParams = this.params;
        sheetParams.title = title;
        sheetParams.titleGravity = gravity;
    }

    /**
     * Reads windowCloseOnTouchOutside from the theme once, defaulting to true if the attribute is
     * missing, and caches the result unless setCanceledOnTouchOutside has already fixed it.
     */
    boolean isCloseOnTouchOutside() {
        if (!this.touchOutsideResolved) {
            TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
            this.canceledOnTouchOutside = typedArray.getBoolean(0, true);
            typedArray.recycle();
            this.touchOutsideResolved = true;
        }
        return this.canceledOnTouchOutside;
    }

    /**
     * Fades the scrim from the current dimAlpha to 0 over 300 ms, for example 76 down to 0, then
     * calls cancel. It returns early while a hide fade is running, so repeated hide starts do not
     * restart it. With the dim disabled no fade runs, hideAnimating stays false, and a cancel from
     * the hidden state closes at once.
     */
    public void startHideAnimation() {
        ValueAnimator runningHide = this.hideAnimator;
        if (runningHide != null && runningHide.isRunning()) {
            return;
        }
        ValueAnimator runningShow = this.showAnimator;
        if (runningShow != null && runningShow.isRunning()) {
            this.showAnimator.cancel();
        }
        if (this.dimDisabled) {
            return;
        }
        this.hideAnimator = ValueAnimator.ofInt(this.dimAlpha, 0);
        this.hideAnimator.setDuration(300L);
        this.hideAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        this.hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Reads the shared hideAnimator field, so the value comes from the animator
                // created in this call unless a later call has replaced it.
                SheetDialog.this.dimAlpha = (Integer) SheetDialog.this.hideAnimator.getAnimatedValue();
                SheetDialog.this.dimDrawable.setAlpha(SheetDialog.this.dimAlpha);
            }
        });
        this.hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Cleared before calling cancel, otherwise cancel would return early because of
                // the hideAnimating check.
                SheetDialog.this.hideAnimating = false;
                // Skips cancelling a dialog that has already gone away by another path, such as
                // dismiss.
                if (SheetDialog.this.isShowing()) {
                    SheetDialog.this.cancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                SheetDialog.this.hideAnimating = true;
            }
        });
        this.hideAnimator.start();
    }

    @Override
    public void cancel() {
        if (!this.attached) {
            return;
        }
        VBottomSheetBehavior<LinearLayout> sheetBehavior = getBehavior();
        // first move the sheet to the hidden state; the dialog is cancelled once it gets there
        if (sheetBehavior.state != 5) {
            sheetBehavior.setState(5);
            return;
        }
        if (this.hideAnimating) {
            return;
        }
        // The sheet is hidden before the dialog closes; onStart makes it visible again when the
        // sheet is next shown.
        this.sheetLayout.setVisibility(View.INVISIBLE);
        super.cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration, ResponsiveState state, boolean changed) {
        this.responsiveState = state;
        VBottomSheetBehavior<LinearLayout> sheetBehavior = this.behavior;
        if (sheetBehavior != null) {
            sheetBehavior.setResponsiveState(state);
        }
    }

    @Override
    public void dismiss() {
        if (!this.attached) {
            return;
        }
        this.sheetLayout.setVisibility(View.INVISIBLE);
        this.dimAlpha = 0;
        this.dimDrawable.setAlpha(0);
        super.dismiss();
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        // pointer sources only; hover enter, move and exit
        if (this.hoverEffectEnabled && !getBehavior().isDragging()) {
            if ((motionEvent.getSource() & 2) != 0) {
                int action = motionEvent.getAction();
                if (action == 9 || action == 7 || action == 10) {
                    this.hoverEffect.dispatchHoverEvent(motionEvent);
                }
            }
        }
        return super.dispatchGenericMotionEvent(motionEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Same filter as for hover: pointer-sourced events with four touch action codes reach the
        // hover effect while the sheet is not dragged, and normal dispatch follows.
        if (this.hoverEffectEnabled && !getBehavior().isDragging()) {
            if ((motionEvent.getSource() & 2) != 0) {
                int action = motionEvent.getAction();
                if (action == 0 || action == 2 || action == 1 || action == 3) {
                    this.hoverEffect.dispatchTouchEvent(motionEvent);
                }
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void setThemeConfig(ResponsiveState state) {
        this.responsiveState = state;
        VBottomSheetBehavior<LinearLayout> sheetBehavior = this.behavior;
        if (sheetBehavior != null) {
            sheetBehavior.setResponsiveState(state);
        }
    }

    @Override
    public Activity getResponsiveSubject() {
        return ViewUtils.getActivity(this.context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        Window window = getWindow();
        if (window != null) {
            boolean drawBehindNavigation = this.immersiveNavigation && Color.alpha(window.getNavigationBarColor()) < 255;
            FrameLayout frameLayout = this.container;
            if (frameLayout != null) {
                frameLayout.setFitsSystemWindows(!drawBehindNavigation);
            }
            CoordinatorLayout coordinatorLayout = this.coordinator;
            if (coordinatorLayout != null) {
                coordinatorLayout.setFitsSystemWindows(!drawBehindNavigation);
            }
            if (drawBehindNavigation) {
                // SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                window.getDecorView().setSystemUiVisibility(768);
            }
        }
    }

    @Override
    public void onBackPressed() {
        VHotspotButton vHotspotButton = this.closeButton;
        if (vHotspotButton != null && vHotspotButton.getVisibility() == View.GONE && !this.cancelable) {
            if (getBehavior().getState() != 4) {
                getBehavior().setState(4);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        if (window != null) {
            // A transparent status bar needs the system bar background flag added next to take
            // effect.
            window.setStatusBarColor(0);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            window.addFlags(Integer.MIN_VALUE);
            // A title is set only under touch exploration, so screen readers have something to
            // announce for the window; the fallback string is found by name in the platform
            // package.
            if (isTouchExplorationEnabled()) {
                if (!LayoutManagerUtils.isEmpty(this.windowTitle)) {
                    window.setTitle(this.windowTitle);
                } else {
                    window.setTitle(getContext().getString(getContext().getResources().getIdentifier("popup_window_default_title", "string", "android")));
                }
            }
            window.setLayout(this.windowWidth, this.windowHeight);
            window.setSoftInputMode(this.softInputMode);
            int gravity = this.windowGravity;
            if (gravity != -1) {
                window.setGravity(gravity);
            }
            window.setDimAmount(0.0f);
            window.setWindowAnimations(0);
            window.setGravity(this.params.gravity);
            window.setLayout(this.params.width, this.windowHeight);
            this.dimDrawable.setAlpha(0);
            window.setBackgroundDrawable(this.dimDrawable);
            // Hover targets are the views built by applyContentView, so that must run before the
            // first show for the targets to exist.
            boolean hoverEnabled = HoverUtils.isHoverEnabled();
            this.hoverEffectEnabled = hoverEnabled;
            if (hoverEnabled) {
                this.hoverEffect.init((ViewGroup) window.getDecorView(), this.context);
                List<View> targets = new ArrayList<>();
                List<Integer> sizes = new ArrayList<>();
                targets.add(this.closeButton);
                targets.add(this.mainButton);
                targets.add(this.secondaryButton);
                sizes.add(36);
                sizes.add(36);
                sizes.add(36);
                // The drag handle gets its own target sizes, and the three buttons share one size
                // list inside the button group.
                this.hoverEffect.addTarget(this.dragHandle, 60, 20, 8);
                this.hoverEffect.addTargetGroup(this.buttonGroup, targets, sizes, sizes, 8);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // From here on cancel and dismiss are ignored until the dialog is attached again.
        this.attached = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        VBottomSheetBehavior<LinearLayout> sheetBehavior = this.behavior;
        if (sheetBehavior != null && sheetBehavior.getState() == 5) {
            this.behavior.resetState(4);
        }
        if (this.sheetLayout != null) {
            // With animations off, the sheet and dim appear at once. For example, the day default
            // gives (int)(0.3 × 256) = 76 and night gives (int)(0.6 × 256) = 153.
            if (isAnimationDisabled()) {
                this.sheetLayout.setVisibility(View.VISIBLE);
                if (!this.dimDisabled) {
                    this.dimAlpha = (int) ((this.useDefaultDim ? DeviceUtils.isNightMode(this.context) ? 0.6f : 0.3f : this.customDimAmount) * 256.0f);
                    this.dimDrawable.setAlpha(this.dimAlpha);
                    return;
                }
                return;
            }
            // Waits for layout so the parent height and the sheet top are known; the listener
            // removes itself first so the setup runs once per layout request.
            this.sheetLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    SheetDialog.this.sheetLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height = ((View) SheetDialog.this.sheetLayout.getParent()).getHeight();
                    int top = SheetDialog.this.sheetLayout.getTop();
                    SheetDialog.this.springAnimation = new SpringAnimation(SheetDialog.this.sheetLayout, DynamicAnimation.TRANSLATION_Y, 0.0f);
                    DynamicAnimation<?> animation = SheetDialog.this.springAnimation;
                    // Starts the sheet just below the parent. For example, a parent 2000 px tall
                    // with the sheet top at 1200 gives a start translation of 800, which the
                    // spring brings to 0.
                    float offset = height - top;
                    animation.setStartValue(offset);
                    // A damping ratio above 1 is overdamped, so the sheet settles without bouncing
                    // past its resting position.
                    SheetDialog.this.springAnimation.getSpring().setStiffness(800.0f);
                    SheetDialog.this.springAnimation.getSpring().setDampingRatio(1.1f);
                    SheetDialog.this.springAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                        @Override
                        public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
                            // Reports the sheet's visual top, layout top plus current translation,
                            // so slide listeners track the spring as they would a drag.
                            SheetDialog.this.getBehavior().dispatchOnSlide((int) (SheetDialog.this.sheetLayout.getTop() + value));
                            // The sheet was left INVISIBLE by an earlier cancel or dismiss; it is
                            // shown on the first spring frame, once it is already offset.
                            if (SheetDialog.this.sheetLayout.getVisibility() != View.VISIBLE) {
                                SheetDialog.this.sheetLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    if (SheetDialog.this.dragHandle != null) {
                        // After the spring settles, the handle's accessibility text and click
                        // label are set for the state the sheet is in, using the same mapping as
                        // the state callback.
                        SheetDialog.this.springAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
                                if (SheetDialog.this.hoverEffectEnabled) {
                                    SheetDialog.this.hoverEffect.updateTarget(SheetDialog.this.dragHandle);
                                    SheetDialog.this.hoverEffect.refresh();
                                }
                                int state = SheetDialog.this.getBehavior().state;
                                if (SheetDialog.this.expandMode == 1) {
                                    if (state == 4) {
                                        SheetDialog.this.dragHandle.setContentDescription(SheetDialog.this.getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0) + "," + SheetDialog.this.getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                                        ViewCompat.replaceAccessibilityAction(SheetDialog.this.dragHandle, AccessibilityActionCompat.ACTION_CLICK, SheetDialog.this.getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                                            @Override
                                            public boolean perform(View view, CommandArguments arguments) {
                                                view.callOnClick();
                                                return true;
                                            }
                                        });
                                    } else if (state == 3) {
                                        SheetDialog.this.dragHandle.setContentDescription(SheetDialog.this.getContext().getString(R.string.torviria_sheet_expand_state_rom14_0) + "," + SheetDialog.this.getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                                        ViewCompat.replaceAccessibilityAction(SheetDialog.this.dragHandle, AccessibilityActionCompat.ACTION_CLICK, SheetDialog.this.getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                                            @Override
                                            public boolean perform(View view, CommandArguments arguments) {
                                                view.callOnClick();
                                                return true;
                                            }
                                        });
                                    }
                                } else if (SheetDialog.this.expandMode == 2) {
                                    if (state == 4) {
                                        SheetDialog.this.dragHandle.setContentDescription(SheetDialog.this.getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0) + "," + SheetDialog.this.getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                                        ViewCompat.replaceAccessibilityAction(SheetDialog.this.dragHandle, AccessibilityActionCompat.ACTION_CLICK, SheetDialog.this.getContext().getResources().getString(R.string.torviria_sheet_half_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                                            @Override
                                            public boolean perform(View view, CommandArguments arguments) {
                                                view.callOnClick();
                                                return true;
                                            }
                                        });
                                    } else if (state == 3) {
                                        SheetDialog.this.dragHandle.setContentDescription(SheetDialog.this.getContext().getString(R.string.torviria_sheet_expand_state_rom14_0) + "," + SheetDialog.this.getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                                        ViewCompat.replaceAccessibilityAction(SheetDialog.this.dragHandle, AccessibilityActionCompat.ACTION_CLICK, SheetDialog.this.getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                                            @Override
                                            public boolean perform(View view, CommandArguments arguments) {
                                                view.callOnClick();
                                                return true;
                                            }
                                        });
                                    } else if (state == 6) {
                                        SheetDialog.this.dragHandle.setContentDescription(SheetDialog.this.getContext().getString(R.string.torviria_sheet_half_expand_state_rom14_0) + "," + SheetDialog.this.getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                                        ViewCompat.replaceAccessibilityAction(SheetDialog.this.dragHandle, AccessibilityActionCompat.ACTION_CLICK, SheetDialog.this.getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                                            @Override
                                            public boolean perform(View view, CommandArguments arguments) {
                                                view.callOnClick();
                                                return true;
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                    // Applies the offset before the first frame so the sheet is never drawn at its
                    // resting place before sliding in.
                    SheetDialog.this.sheetLayout.setTranslationY(offset);
                    boolean startDim = false;
                    if (!SheetDialog.this.dimDisabled) {
                        float dimAmount = SheetDialog.this.useDefaultDim ? DeviceUtils.isNightMode(SheetDialog.this.context) ? 0.6f : 0.3f : SheetDialog.this.customDimAmount;
                        // Fades from the current dimAlpha to the target, for example 0 to 76 by
                        // day, starting 50 ms after the spring.
                        SheetDialog.this.showAnimator = ValueAnimator.ofInt(SheetDialog.this.dimAlpha, (int) (dimAmount * 256.0f));
                        startDim = true;
                        SheetDialog.this.showAnimator.setDuration(300L);
                        SheetDialog.this.showAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
                        SheetDialog.this.showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                SheetDialog.this.dimAlpha = (Integer) SheetDialog.this.showAnimator.getAnimatedValue();
                                SheetDialog.this.dimDrawable.setAlpha(SheetDialog.this.dimAlpha);
                            }
                        });
                        SheetDialog.this.showAnimator.setStartDelay(50L);
                    }
                    final boolean shouldStartDim = startDim;
                    // Posting starts both animations after the current layout pass has finished.
                    SheetDialog.this.sheetLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            SheetDialog.this.springAnimation.start();
                            if (shouldStartDim) {
                                SheetDialog.this.showAnimator.start();
                            }
                        }
                    });
                }
            });
            // Forces a layout pass so the global-layout listener above fires even if nothing else
            // has changed.
            this.sheetLayout.requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Context ownerContext = this.context;
        if (ownerContext instanceof Activity && this.dimDisabled && this.outsideTouchPassThrough) {
            return ((Activity) ownerContext).dispatchTouchEvent(motionEvent);
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        if (this.cancelable != flag) {
            this.cancelable = flag;
            VBottomSheetBehavior<LinearLayout> sheetBehavior = this.behavior;
            if (sheetBehavior != null) {
                sheetBehavior.setHideable(flag);
            }
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Enabling outside-tap cancel also makes the dialog cancelable, because the outside
        // listener requires cancelable. Marking the value resolved stops the theme from overriding
        // it later.
        if (cancel && !this.cancelable) {
            setCancelable(true);
        }
        this.canceledOnTouchOutside = cancel;
        this.touchOutsideResolved = true;
    }

    @Override
    public void setContentView(int layoutResID) {
        if (layoutResID != 0) {
            this.params.contentView = getLayoutInflater().inflate(layoutResID, this.coordinator, false);
        }
    }

    @Override
    public void setTitle(int titleId) {
        this.params.title = this.context.getString(titleId);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Must be called after the content is set and before show, so the sheet, title row and hover
     * targets exist when onCreate and onStart use them.
     */
    public void applyContentView() {
        SheetParams sheetParams = this.params;
        super.setContentView(attachContent(0, sheetParams.contentView, sheetParams.contentParams));
    }

    @Override
    public void setContentView(View view) {
        this.params.contentView = view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        SheetParams sheetParams = this.params;
        sheetParams.contentView = view;
        sheetParams.contentParams = layoutParams;
    }
}
