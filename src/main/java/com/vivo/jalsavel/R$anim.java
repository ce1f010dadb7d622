/*
 * Holds one int constant per animation name, each value one greater than the field before it,
 * running from 0x7f010000 to 0x7f01003d across sixty-two fields. Callers read them as static
 * fields of a class that can't be instantiated or extended, so the class carries no state and
 * needs no call order. Every field is a constant variable, so the Java compiler copies its value
 * into each class that reads it, and a renumbering here only reaches those callers once they are
 * recompiled.
 */
package com.vivo.jalsavel;

/**
 * Final with a private constructor, so it serves only as a namespace for the fields below.
 */
public final class R$anim {
    /**
     * Every value in this class is unique; two fields sharing one would be indistinguishable to
     * any code holding just the int.
     */
    public static final int abc_fade_in = 0x7f010000;
    public static final int abc_fade_out = 0x7f010001;
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
    public static final int abc_popup_enter = 0x7f010003;
    public static final int abc_popup_exit = 0x7f010004;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
    public static final int abc_slide_in_bottom = 0x7f010006;
    public static final int abc_slide_in_top = 0x7f010007;
    public static final int abc_slide_out_bottom = 0x7f010008;
    public static final int abc_slide_out_top = 0x7f010009;
    public static final int abc_tooltip_enter = 0x7f01000a;
    public static final int abc_tooltip_exit = 0x7f01000b;
    public static final int activity_exit = 0x7f01000c;
    /**
     * The six btn_checkbox_ fields take 0x7f01000d through 0x7f010012, then the six btn_radio_
     * fields continue with 0x7f010013 through 0x7f010018.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f01000d;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f01000e;
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f01000f;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010010;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010011;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010012;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010013;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010014;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010015;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010016;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010017;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f010018;
    public static final int fragment_fast_out_extra_slow_in = 0x7f010019;
    /**
     * From here the torviria_ fields fill 0x7f01001a to 0x7f010035; inserting a field in the
     * middle of this run would leave a duplicate unless each later value is also raised by one.
     */
    public static final int torviria_anim_fab_down_rom14_0 = 0x7f01001a;
    public static final int torviria_anim_fab_up_rom14_0 = 0x7f01001b;
    public static final int torviria_anim_touch_down_interpolator_rom13_0 = 0x7f01001c;
    public static final int torviria_anim_touch_up_interpolator_rom13_0 = 0x7f01001d;
    public static final int torviria_dialog_center_window_enter_interpolator_rom13_5 = 0x7f01001e;
    public static final int torviria_dialog_center_window_enter_interpolator_rom13_5_loading = 0x7f01001f;
    public static final int torviria_dialog_center_window_enter_interpolator_second_rom13_5 = 0x7f010020;
    public static final int torviria_dialog_center_window_enter_rom_13_5 = 0x7f010021;
    public static final int torviria_dialog_center_window_enter_rom_13_5_loading = 0x7f010022;
    public static final int torviria_dialog_center_window_exit_interpolator_rom13_5 = 0x7f010023;
    public static final int torviria_dialog_center_window_exit_rom13_5 = 0x7f010024;
    public static final int torviria_dialog_center_window_exit_rom13_5_loading = 0x7f010025;
    public static final int torviria_dialog_center_window_interpolator_rom13_5 = 0x7f010026;
    public static final int torviria_dialog_menu_enter_interpolator_rom13_5 = 0x7f010027;
    public static final int torviria_dialog_menu_enter_interpolator_rom14_0_ime = 0x7f010028;
    public static final int torviria_dialog_menu_exit_interpolator_rom13_5 = 0x7f010029;
    public static final int torviria_dialog_menu_exit_interpolator_rom14_0 = 0x7f01002a;
    public static final int torviria_dialog_menu_exit_interpolator_rom14_0_ime = 0x7f01002b;
    public static final int torviria_dialog_menu_exit_interpolator_rom14_0_ime_alpha = 0x7f01002c;
    public static final int torviria_dialog_menu_window_enter_rom13_5 = 0x7f01002d;
    public static final int torviria_dialog_menu_window_enter_rom14_0_ime = 0x7f01002e;
    public static final int torviria_dialog_menu_window_enter_special = 0x7f01002f;
    public static final int torviria_dialog_menu_window_enter_spring_back_interpolator_rom13_5 = 0x7f010030;
    public static final int torviria_dialog_menu_window_exit_rom13_5 = 0x7f010031;
    public static final int torviria_dialog_menu_window_exit_rom14_0 = 0x7f010032;
    public static final int torviria_dialog_menu_window_exit_rom14_0_ime = 0x7f010033;
    public static final int torviria_dialog_menu_window_exit_special = 0x7f010034;
    public static final int torviria_dialog_menu_window_exit_spring_back_interpolator_rom13_5 = 0x7f010035;
    /**
     * These two are separate from abc_slide_in_bottom and abc_slide_out_bottom above, holding
     * 0x7f010036 and 0x7f010037 rather than 0x7f010006 and 0x7f010008.
     */
    public static final int slide_in_bottom = 0x7f010036;
    public static final int slide_out_bottom = 0x7f010037;
    /**
     * The last six fields, prefixed vigour_, end the sequence at 0x7f01003d; a field appended
     * after them would take 0x7f01003e to keep the run unbroken.
     */
    public static final int vigour_menu_enter_interpolator = 0x7f010038;
    public static final int vigour_menu_exit_interpolator = 0x7f010039;
    public static final int vigour_menu_window_enter = 0x7f01003a;
    public static final int vigour_menu_window_enter_springback_interpolator = 0x7f01003b;
    public static final int vigour_menu_window_exit = 0x7f01003c;
    public static final int vigour_menu_window_exit_springback_interpolator = 0x7f01003d;

    /**
     * Never called inside the class, so no instance exists and the fields are reached only through
     * the class name.
     */
    private R$anim() {
    }
}
