package com.evtanor.it.mobile.locator.core.entity;

import com.evtanor.it.mobile.locator.core.marker.CustomMarker;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class Location implements Serializable {

    private final String name;
    private final String address;
    private final double latitude;
    private final double longitude;
    private final CustomMarker marker;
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

    // In metres; null until computed.
    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        return name;
    }
}
