// Stand-in for the Google Maps SDK (see MapView).
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    /**
     * Public here; the SDK's BitmapDescriptor exposes no fields.
     */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
