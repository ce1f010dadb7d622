/*
 * Holds six int constants, one per name, valued 0x7f040000 to 0x7f040005 in declaration order;
 * they are inlined into readers at compile time.
 */
package com.vivo.jalsavel;

public final class R$bool {
    public static final int abc_action_bar_embed_tabs = 0x7f040000;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f040001;
    public static final int config_materialPreferenceIconSpaceReserved = 0x7f040002;
    public static final int is_support_globaltheme = 0x7f040003;
    public static final int torviria_vtoolbar_drawInEdit_rom13_5 = 0x7f040004;
    public static final int torviria_vtoolbar_isuselandstylewhenorientationland_rom13_5 = 0x7f040005;

    private R$bool() {
    }
}
