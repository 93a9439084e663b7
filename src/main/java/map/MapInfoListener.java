/*
 * Supplies info window contents for location markers: a text view with the marker title and the
 * tagged Location's distance, if set, inside the map's default window frame.
 */
package map;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evtanor.it.mobile.locator.core.entity.Location;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapInfoListener implements GoogleMap.InfoWindowAdapter {

    private final Context context;

    public MapInfoListener(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // null makes the map keep its default frame and ask getInfoContents instead.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        TextView textView = new TextView(context);
        // Relies on the Location tag set by LocationMarkerHelper; a marker with no tag gives null
        // here and withDistance then throws.
        Location location = (Location) marker.getTag();
        textView.setText(location.withDistance(marker.getTitle()));
        return textView;
    }
}
