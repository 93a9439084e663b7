/*
 * Holds a global, mutable mode-switch flag and the show types a location_show broadcast carries.
 */
package intent;

public class LocationIntentExtras {

    public static boolean canSwitchMode = true;

    public enum ShowType {
        LIST_SELECTION,
        GOOGLE_SEARCH
    }
}
