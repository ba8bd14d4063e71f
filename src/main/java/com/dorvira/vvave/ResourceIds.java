/*
 * Holds fixed integer resource identifiers, grouped as notification icons and common entries.
 */
package com.dorvira.vvave;

/**
 * Resource Identifies.
 */
public final class ResourceIds {
    /**
     * notification icon.
     */
    public static final int ic_vvave_noti_ad = 2130837921;
    public static final int ic_vvave_noti_etc = 2130837922;
    public static final int ic_vvave_noti_event = 2130837923;
    public static final int ic_vvave_noti_notice = 2130837924;
    public static final int ic_vvave_noti_promotion = 2130837925;
    public static final int ic_vvave_noti_update = 2130837926;

    /**
     * common.
     */
    public static final int ic_vvave_info;
    public static final int ic_vvave_update;

    public static final int bt_vvave_popup;

    static {
        // These three are blank finals assigned here. Unlike the initialised ones above, they are
        // not compile-time constants, so they are read at run time rather than copied into
        // callers.
        bt_vvave_popup = 2130837581;
        ic_vvave_info = 2130837920;
        ic_vvave_update = 2130837927;
    }
}
