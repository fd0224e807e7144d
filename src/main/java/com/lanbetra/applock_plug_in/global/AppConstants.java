package com.lanbetra.applock_plug_in.global;

/**
 * Shared constants.
 */
public final class AppConstants {

    /** Companion plug-ins of lanbetra.toolbox.full, locked and unlocked together with it. */
    public static final String[] TOOLBOX_PACKAGES = {
            "com.lanbetra.shortcuts_plug_in",
            "lanbetra.toolbox.full.plugin.timer",
            "com.lanbetra.voicesetting_plug_in",
            "com.lanbetra.senorbox_plug_in",
            "com.lanbetra.permissioncheck_plugn_in",
            "com.lanbetra.checkadd_plug_in",
            "com.lanbetra.light_plug_in",
            "com.lanbetra.compass_plug_in",
            "com.lanbetra.barcodescan_plug_in"
    };
}
