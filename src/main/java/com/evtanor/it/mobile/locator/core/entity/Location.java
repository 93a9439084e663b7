/*
 * Serializable value for one place: name, address, coordinates and an optional marker type, plus a
 * mutable distance that the distance updater sets from the last fix. toString gives the name,
 * which list adapters display, and withDistance appends the distance to any label.
 */
package com.evtanor.it.mobile.locator.core.entity;

import com.evtanor.it.mobile.locator.core.marker.CustomMarker;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Locale;

public class Location implements Serializable {

    private final String name;
    private final String address;
    private final double latitude;
    private final double longitude;
    private final CustomMarker marker;
    // In metres; null until computed.
    private Float distance;

    public Location(String name, String address, double latitude, double longitude, CustomMarker marker) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.marker = marker;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public CustomMarker getMarker() {
        return marker;
    }

    /**
     * null clears it, after which withDistance returns its text unchanged.
     */
    public void setDistance(Float distance) {
        this.distance = distance;
    }

    // The text with the distance in km on a line below, once computed.
    public String withDistance(String text) {
        // Example: 694912 m gives "694.9 km" on a new line; Locale.US keeps the decimal point
        // whatever the device locale.
        return distance == null ? text : text + String.format(Locale.US, "\n%.1f km", distance / 1000);
    }

    /**
     * A new LatLng on each call, built from the stored coordinates.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        return name;
    }
}
