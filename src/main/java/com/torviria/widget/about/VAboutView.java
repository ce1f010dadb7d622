package com.torviria.widget.about;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.common.BbkTitleView;

import responsive.CarrierFileManager;
import responsive.CityCodeStore;
import responsive.ResponsiveConfigHelper;
import responsive.ResponsiveView;

import viewcompat.AccessibilityDelegate;
import viewcompat.AccessibilityHelper;

import accessibility.NodeInfo;

import utils.FontUtils;
import utils.RomUtils;
import utils.TraceLogger;
import utils.ViewUtils;

public class VAboutView extends RelativeLayout implements ResponsiveView {
    private final Context context;
    private ImageView appIcon;
    private TextView appNameView;
    private TextView appVersionView;
    private RelativeLayout appInfoContainer;
    private TextView agreementPolicyView;
    private TextView copyRightView;
    private FrameLayout preferenceContainer;
    private RelativeLayout.LayoutParams preferenceParams;
    private View rootView;
    /**
     * Read only by updateAppInfoPadding, and only when inModalDialog is true; it picks between the
     * modal and the default app-info padding.
     */
    private boolean modalFlag = false;
    /**
     * Recomputed by updatePreferenceMargin on every dimension update; used as the non-split top
     * margin of the preference container.
     */
    private int preferenceMarginTop;
    private ScrollView scrollView;
    private VToolbar titleBar;
    private LinearLayout appNameAndVersion;
    /**
     * Recomputed by updateAppInfoPadding; applied as the app-info top padding outside the split
     * branch.
     */
    private int appInfoPaddingTop;
    private int appIconSize;
    /**
     * The four bottom margins below are read once in the constructor and do not change with
     * responsive state.
     */
    private final int agreementBottomMargin;
    private final int copyRightBottomMargin;
    private final int agreementBottomMarginSplit;
    private final int copyRightBottomMarginSplit;
    private LinearLayout.LayoutParams agreementPolicyParams;
    private LinearLayout.LayoutParams copyRightParams;
    private int preferenceMarginTopSplit;
    private ResponsiveConfigHelper configHelper;
    /**
     * Set from the isInModalDialog XML attribute; it changes which dimension resources are chosen.
     */
    private boolean inModalDialog = false;

    public VAboutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VAboutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VAboutView, defStyleAttr, 0);
        // This flag must be read before updateDimensions, since padding, icon size and preference
        // margin all branch on it.
        inModalDialog = typedArray.getBoolean(R.styleable.VAboutView_isInModalDialog, false);
        typedArray.recycle();
        preferenceMarginTopSplit = context.getResources().getDimensionPixelSize(R.dimen.torviria_about_preference_margin_top_split_13_5);
        agreementBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.torviria_about_agreement_policy_margin_bottom_rom13_5);
        agreementBottomMarginSplit = context.getResources().getDimensionPixelSize(R.dimen.torviria_about_agreement_policy_margin_bottom_split_rom13_5);
        copyRightBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.torviria_about_copy_right_margin_bottom_rom13_5);
        copyRightBottomMarginSplit = context.getResources().getDimensionPixelSize(R.dimen.torviria_about_copy_right_margin_bottom_split_rom13_5);
        // Must run before initView, which sizes the icon with appIconSize; after it, the icon
        // would be sized with 0.
        updateDimensions(false);
        initView();
        // The helper is created after initView because responsive callbacks reach
        // updateLayoutMargins, which dereferences the inflated views.
        configHelper = new ResponsiveConfigHelper();
        configHelper.bind(this);
        TraceLogger.info("VAboutView", "vabout_4.1.0.2");
    }

    public TextView getAgreementPolicyView() {
        return this.agreementPolicyView;
    }

    public TextView getCopyRightView() {
        return this.copyRightView;
    }

    /**
     * Chooses split or normal spacing from cityCodeInfo's flags, code and mode. Any one of four
     * conditions selects split values. Only views that are VISIBLE are updated, so a hidden view
     * keeps whatever margin it had before. The params objects are the ones held by the views, so
     * the new values are written straight into them.
     */
    private void updateLayoutMargins(CityCodeStore cityCodeInfo) {
        boolean isSmallWidthInFullScreen = false;
        boolean isMediumWidthInFullScreen = !cityCodeInfo.hasFlag(2) && cityCodeInfo.isFlagEnabled(256);
        boolean isSmallWidthAndMediumHeightInFullScreen = cityCodeInfo.hasFlag(4) && (CarrierFileManager.isCarrier(cityCodeInfo.getCode()) || cityCodeInfo.mode == 2);
        boolean isLargeWidthInFullScreen = (cityCodeInfo.hasFlag(1) || cityCodeInfo.hasFlag(16)) && (CarrierFileManager.isCarrier(cityCodeInfo.getCode()) || cityCodeInfo.mode == 2);
        if (cityCodeInfo.hasFlag(8) && cityCodeInfo.isFlagEnabled(14)) {
            isSmallWidthInFullScreen = true;
        }
        boolean isSmallWidthInSplitScreen = isMediumWidthInFullScreen || isSmallWidthAndMediumHeightInFullScreen || isLargeWidthInFullScreen || isSmallWidthInFullScreen;
        // This result does not pick the branch below; it selects which dimension resources
        // updateDimensions loads.
        boolean isMiniWidthInSplitScreen = CarrierFileManager.isCarrier(cityCodeInfo.getCode()) && cityCodeInfo.mode == 1;
        // Runs before the branches so the else path reads freshly loaded appInfoPaddingTop and
        // preferenceMarginTop.
        updateDimensions(isMiniWidthInSplitScreen);
        if (isSmallWidthInSplitScreen) {
            if (this.appInfoContainer.getVisibility() == VISIBLE) {
                // In split layouts the app-info block loses its top padding entirely instead of
                // getting a smaller value.
                this.appInfoContainer.setPadding(0, 0,0, 0);
            }
            if (this.copyRightView.getVisibility() == VISIBLE) {
                this.copyRightParams.bottomMargin = copyRightBottomMarginSplit;
            }
            if (this.agreementPolicyView.getVisibility() == VISIBLE) {
                this.agreementPolicyParams.bottomMargin = agreementBottomMarginSplit;
            }
            if (this.preferenceContainer.getVisibility() == VISIBLE) {
                this.preferenceParams.topMargin = preferenceMarginTopSplit;
            }
        } else {
            if (this.appInfoContainer.getVisibility() == VISIBLE) {
                this.appInfoContainer.setPadding(0, appInfoPaddingTop, 0, 0);
            }
            if (this.copyRightView.getVisibility() == VISIBLE) {
                this.copyRightParams.bottomMargin = copyRightBottomMargin;
            }
            if (this.agreementPolicyView.getVisibility() == VISIBLE) {
                this.agreementPolicyParams.bottomMargin = agreementBottomMargin;
            }
            if (this.preferenceContainer.getVisibility() == VISIBLE) {
                this.preferenceParams.topMargin = preferenceMarginTop;
            }
        }
    }

    /**
     * Outside RomUtils.isRom13_5() the default resource is always used. Inside it, the mini-split
     * case wins over the modal-dialog case, and the modal-dialog case then uses modalFlag to
     * choose.
     */
    private void updateAppInfoPadding(boolean isMiniWidthInSplitScreen) {
        int paddingTopMobile = R.dimen.torviria_about_app_info_padding_top_rom13_5;
        if (RomUtils.isRom13_5()) {
            if (isMiniWidthInSplitScreen) {
                paddingTopMobile = R.dimen.torviria_pad_vertical_screen_split_about_preference_margin_top_rom13_5;
            } else if (inModalDialog) {
                paddingTopMobile = modalFlag ? R.dimen.torviria_pad_modal_dialog_about_app_info_padding_top_rom13_5 : R.dimen.torviria_about_app_info_padding_top_rom13_5;
            } else {
                paddingTopMobile = R.dimen.torviria_pad_about_app_info_padding_top_rom13_5;
            }
        }
        this.appInfoPaddingTop = this.context.getResources().getDimensionPixelSize(paddingTopMobile);
    }

    /**
     * Same decision order as updateAppInfoPadding. The modal-dialog case has no modalFlag
     * sub-choice here.
     */
    private void updatePreferenceMargin(boolean isMiniWidthInSplitScreen) {
        int preferenceMarginTopMobile = R.dimen.torviria_about_preference_margin_top_rom13_5;
        if (RomUtils.isRom13_5()) {
            if (isMiniWidthInSplitScreen) {
                preferenceMarginTopMobile = R.dimen.torviria_pad_vertical_screen_split_about_preference_margin_top_rom13_5;
            } else if (inModalDialog) {
                preferenceMarginTopMobile = R.dimen.torviria_pad_modal_dialog_about_preference_margin_top_rom13_5;
            } else {
                preferenceMarginTopMobile = R.dimen.torviria_pad_about_preference_margin_top_rom13_5;
            }
        }
        this.preferenceMarginTop = this.context.getResources().getDimensionPixelSize(preferenceMarginTopMobile);
    }

    private void updateDimensions(boolean isMiniWidthInSplitScreen) {
        updateAppInfoPadding(isMiniWidthInSplitScreen);
        // The larger pad icon size is used only on RomUtils.isRom13_5() outside a modal dialog.
        // The value is refreshed on every update, but it reaches the icon only through the setSize
        // call in initView.
        this.appIconSize = this.context.getResources().getDimensionPixelSize(RomUtils.isRom13_5() && !inModalDialog
                ? R.dimen.torviria_pad_about_app_icon_width_height_rom13_5 : R.dimen.torviria_about_app_icon_width_height_rom13_5);
        updatePreferenceMargin(isMiniWidthInSplitScreen);
    }

    private void initView() {
        TraceLogger.info("VAboutView", "initView_vabout_4.1.0.2");
        // The null check keeps inflation and view lookup from running twice.
        if (this.rootView == null) {
            int layoutId = R.layout.torviria_about_view_layout_rom13_5;
            // With attachToRoot true, inflate returns this view itself, so rootView is this layout
            // and lookups search the inflated children.
            rootView = LayoutInflater.from(context).inflate(layoutId, this, true);
            titleBar = rootView.findViewById(R.id.vigour_title_bar_group);
            titleBar.setNavigationIcon(BbkTitleView.TITLE_BTN_BACK);
            appInfoContainer = rootView.findViewById(R.id.vigour_app_info_container);
            appIcon = rootView.findViewById(R.id.vigour_app_icon);
            ViewUtils.setSize(appIcon, appIconSize, appIconSize);
            // Content views start INVISIBLE, which keeps their space in the layout, until a setter
            // makes them visible.
            appIcon.setVisibility(View.INVISIBLE);
            appNameView = rootView.findViewById(R.id.vigour_app_name);
            appNameView.setVisibility(View.INVISIBLE);
            FontUtils.setMediumFont(appNameView);
            appVersionView = rootView.findViewById(R.id.vigour_app_version);
            appVersionView.setVisibility(View.INVISIBLE);
            FontUtils.setRegularFont(appVersionView);
            agreementPolicyView = rootView.findViewById(R.id.vigour_agreement_policy);
            agreementPolicyView.setVisibility(View.INVISIBLE);
            FontUtils.setRegularFont(agreementPolicyView);
            // LinkMovementMethod makes clickable spans in the agreement text respond to taps. The
            // transparent highlight removes the tap highlight.
            agreementPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
            agreementPolicyView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            // These casts require the layout resource to place the views under a LinearLayout, and
            // the preference container under a RelativeLayout.
            agreementPolicyParams = (LinearLayout.LayoutParams) agreementPolicyView.getLayoutParams();
            copyRightView = rootView.findViewById(R.id.vigour_copy_right);
            copyRightView.setVisibility(View.INVISIBLE);
            FontUtils.setRegularFont(copyRightView);
            copyRightParams = (LinearLayout.LayoutParams) copyRightView.getLayoutParams();
            preferenceContainer = rootView.findViewById(R.id.vigour_preference_container);
            // GONE, unlike the other views, so the container takes no space. No shown setter makes
            // it visible.
            preferenceContainer.setVisibility(GONE);
            preferenceParams = (RelativeLayout.LayoutParams) preferenceContainer.getLayoutParams();
            appNameAndVersion = rootView.findViewById(R.id.vigour_app_name_and_version);
            scrollView = rootView.findViewById(R.id.nested_scroll_view);
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The divider shows whenever the content is scrolled away from the top.
                    titleBar.setTitleDividerVisibility(scrollY != 0);
                }
            });
        }
    }

    private void initAccessibility() {
        // Replaces any earlier delegate, so each call rebuilds one combined description for the
        // name and version. For example, name "Notes" and version "1.0" give "Notes,1.0", a
        // visible name alone gives "Notes,", and with neither visible no description is set.
        AccessibilityHelper.setAccessibilityDelegate(appNameAndVersion, new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, NodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                StringBuilder contentDescription = new StringBuilder();
                if (appNameView.getVisibility() == View.VISIBLE) {
                    contentDescription.append(appNameView.getText());
                    contentDescription.append(",");
                }
                if (appVersionView.getVisibility() == View.VISIBLE) {
                    contentDescription.append(appVersionView.getText());
                }
                if (contentDescription.length() > 0) {
                    info.setContentDescription(contentDescription.toString());
                }
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change so the helper can drive the responsive callbacks below.
        configHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResponsiveConfigurationChanged(Configuration config, CityCodeStore cityCodeInfo, boolean isOrientationChanged) {
        // Both the configuration callback and the state callback reduce to the same margin update.
        updateLayoutMargins(cityCodeInfo);
    }

    @Override
    public void onResponsiveStateChanged(CityCodeStore cityCodeInfo) {
        updateLayoutMargins(cityCodeInfo);
    }

    @Override
    public Activity getResponsiveSubject() {
        return ViewUtils.getActivity(context);
    }

    public void setAgreementPolicy(CharSequence agreementPolicy) {
        // Visibility is set before the text. No shown method hides these views again.
        this.agreementPolicyView.setVisibility(View.VISIBLE);
        this.agreementPolicyView.setText(agreementPolicy);
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon.setVisibility(View.VISIBLE);
        this.appIcon.setImageDrawable(appIcon);
    }

    public void setAppName(String appName) {
        this.appNameView.setVisibility(View.VISIBLE);
        this.appNameView.setText(appName);
        // Reinstalls the accessibility delegate so the combined description matches what is now
        // visible.
        initAccessibility();
    }

    public void setAppVersion(String version) {
        this.appVersionView.setVisibility(View.VISIBLE);
        this.appVersionView.setText(version);
        initAccessibility();
    }

    public void setCopyRight(String copyRight) {
        this.copyRightView.setVisibility(View.VISIBLE);
        this.copyRightView.setText(copyRight);
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        this.titleBar.setNavigationOnClickListener(listener);
    }

    public ImageView getAppIcon() {
        return this.appIcon;
    }

    public TextView getAppVersionView() {
        return this.appVersionView;
    }

    public void setTitleBarText(String title) {
        this.titleBar.setTitle(title);
    }

    public VToolbar getTitleBar() {
        return this.titleBar;
    }

    public void setFollowSystemColor(boolean enable) {
        // Takes effect only when the agreement view is a ClickableSpanTextView; otherwise the call
        // does nothing.
        if (agreementPolicyView != null && agreementPolicyView  instanceof ClickableSpanTextView) {
            ((ClickableSpanTextView) agreementPolicyView).setFollowSystemColor(enable);
        }
    }

    public ScrollView getScrollView() {
        return this.scrollView;
    }

    public void setNavigationContentDescription(String contentDescription) {
        this.titleBar.setNavigationContentDescription(contentDescription);
    }
}
