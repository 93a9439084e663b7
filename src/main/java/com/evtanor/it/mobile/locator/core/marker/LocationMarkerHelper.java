/*
 * Keeps the map's location markers keyed by name, plus at most one separate search marker. attach
 * clears the map and draws one marker per location from the list given to setLocations;
 * updateMarker skips names already drawn, so two locations with the same name share one marker.
 * Each marker carries its Location as tag for the info window adapter, and selectLocation, hide
 * and clearSelection open or close info windows.
 */
package com.evtanor.it.mobile.locator.core.marker;

import android.content.Context;

import com.evtanor.it.mobile.locator.core.R;
import com.evtanor.it.mobile.locator.core.entity.Location;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// One marker a location name.
public class LocationMarkerHelper {

    private final Context context;
    /**
     * A name present here means its marker is on the map; refresh and attach empty it.
     */
    private final Map<String, Marker> markers = new HashMap<>();
    /**
     * Replaced whole by setLocations and read only when attach draws.
     */
    private volatile List<Location> locations = new ArrayList<>();
    /**
     * Kept out of markers, so refresh and selectLocation never touch it.
     */
    private Marker searchMarker;

    public LocationMarkerHelper(Context context) {
        this.context = context;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public CustomMarker[] getMarkers() {
        return CustomMarker.values();
    }

    public void updateMarker(Location location, GoogleMap map) {
        if (!markers.containsKey(location.getName())) {
            // A null type uses the default icon; otherwise the drawable is found by name, e.g.
            // DEALER gives ic_dealer_marker.
            int iconId = location.getMarker() == null
                    ? R.drawable.ic_default_marker
                    : context.getResources().getIdentifier(location.getMarker().getResourceId(), "drawable", context.getPackageName());
            markers.put(location.getName(), addMarker(location, iconId, map));
        }
    }

    public void attach(GoogleMap map) {
        // clear removes every marker from the map, the search marker included, so both the name
        // map and searchMarker are reset to match.
        map.clear();
        markers.clear();
        searchMarker = null;
        for (Location location : locations) {
            updateMarker(location, map);
        }
    }

    public void refresh() {
        // Removes location markers only; the search marker stays until replaced or cleared, and
        // later updateMarker calls draw the locations again.
        for (Marker marker : markers.values()) {
            marker.remove();
        }
        markers.clear();
    }

    public void selectLocation(Location location) {
        // A name without a location marker, such as a search result, does nothing.
        Marker marker = markers.get(location.getName());
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    public void addSearchMarker(Location location, GoogleMap map) {
        // Only one search marker at a time: the previous one is removed first.
        if (searchMarker != null) {
            searchMarker.remove();
        }
        // Always the default icon, and not entered in markers, so a search for a listed name
        // leaves two markers at once.
        searchMarker = addMarker(location, R.drawable.ic_default_marker, map);
    }

    public void clearSelection() {
        // hide has already closed the search marker's window before it is removed.
        hide();
        if (searchMarker != null) {
            searchMarker.remove();
            searchMarker = null;
        }
    }

    public void hide() {
        for (Marker marker : markers.values()) {
            marker.hideInfoWindow();
        }
        if (searchMarker != null) {
            searchMarker.hideInfoWindow();
        }
    }

    private Marker addMarker(Location location, int iconId, GoogleMap map) {
        Marker marker = map.addMarker(new MarkerOptions()
                .position(location.getLatLng())
                .title(location.getName())
                .icon(BitmapDescriptorFactory.fromResource(iconId)));
        marker.setTag(location);
        return marker;
    }
}
