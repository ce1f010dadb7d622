package com.torviria.widget.about;

/**
 * View IDs for the about screen. Each must match an id declared in the layout resources.
 */
public final class R$id {
    public static final int nested_scroll_layout = 2131230992;
    public static final int nested_scroll_view = 2131230993;
    public static final int vigour_agreement_policy = 2131231194;
    public static final int vigour_app_icon = 2131231195;
    public static final int vigour_app_info_container = 2131231196;
    public static final int vigour_app_name = 2131231197;
    public static final int vigour_app_name_and_version = 2131231198;
    public static final int vigour_app_version = 2131231199;
    public static final int vigour_copy_right = 2131231200;
    public static final int vigour_preference_container = 2131231201;
    public static final int vigour_title_bar_group = 2131231202;

    private R$id() {
    }
}
