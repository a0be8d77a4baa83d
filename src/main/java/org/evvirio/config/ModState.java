/*
 * Process-wide switches held in static fields: the mod starts disabled until enableMod runs, and a
 * separate maintenance flag starts off.
 */
package org.evvirio.config;

public class ModState {

    private static boolean disabled = true;

    private static boolean underMaintenance = false;

    public static void disableMod() {
        ModState.disabled = true;
    }

    public static void enableMod() {
        ModState.disabled = false;
    }

    public static boolean isDisabled() {
        return ModState.disabled;
    }

    public static boolean isUnderMaintenance() {
        return ModState.underMaintenance;
    }

    public static void setUnderMaintenance(boolean underMaintenance) {
        ModState.underMaintenance = underMaintenance;
    }
}
