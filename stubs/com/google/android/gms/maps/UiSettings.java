// Stand-in for the Google Maps SDK (see MapView).
package com.google.android.gms.maps;

public class UiSettings {

    /**
     * Ignores the flag; the SDK shows or hides the button.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
