/*
 * Jumps the map camera, without animation, to a target and zoom, with bearing and tilt left at the
 * builder's defaults.
 */
package location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdater {

    public static void moveTo(LatLng latLng, float zoom, GoogleMap map) {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(latLng).zoom(zoom).build()));
    }
}
