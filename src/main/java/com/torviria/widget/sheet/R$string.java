/*
 * Integer constants that name the sheet's behaviors string, role descriptions for the button and
 * drag view, and the collapse, expand and half-expand strings.
 */
package com.torviria.widget.sheet;

public final class R$string {
    public static final int torviria_sheet_behaviors_rom14_0 = 2131493080;
    public static final int torviria_sheet_button_roledescription_rom14_0 = 2131493081;
    /**
     * Collapse, expand and half_expand each have a roledescription entry and a state entry.
     */
    public static final int torviria_sheet_collapse_roledescription_rom14_0 = 2131493082;
    public static final int torviria_sheet_collapse_state_rom14_0 = 2131493083;
    public static final int torviria_sheet_drag_view_roledescription_rom14_0 = 2131493084;
    public static final int torviria_sheet_expand_roledescription_rom14_0 = 2131493085;
    public static final int torviria_sheet_expand_state_rom14_0 = 2131493086;
    public static final int torviria_sheet_half_expand_roledescription_rom14_0 = 2131493087;
    public static final int torviria_sheet_half_expand_state_rom14_0 = 2131493088;

    private R$string() {
    }
}
