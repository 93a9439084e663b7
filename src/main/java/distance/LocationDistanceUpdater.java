/*
 * Stores in a Location the straight-line distance in metres from a given point, computed by
 * android.location.Location.distanceBetween; with no point yet, the stored distance is left
 * unchanged.
 */
package distance;

import com.evtanor.it.mobile.locator.core.entity.Location;
import com.google.android.gms.maps.model.LatLng;

public class LocationDistanceUpdater {

    public static void update(LatLng latLng, Location location) {
        if (latLng == null) return;

        float[] results = new float[1];
        LatLng target = location.getLatLng();
        android.location.Location.distanceBetween(latLng.latitude, latLng.longitude, target.latitude, target.longitude, results);
        location.setDistance(results[0]);
    }
}
