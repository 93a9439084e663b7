/*
 * Lists the marker kinds a location's JSON may name, each pairing a string key with a drawable
 * name that the marker helper resolves at runtime.
 */
package com.evtanor.it.mobile.locator.core.marker;

public enum CustomMarker {
    DEALER("MarkerName_Dealer", "ic_dealer_marker"),
    SERVICE("MarkerName_Service", "ic_service_marker");

    private final String displayNameId;
    private final String resourceId;

    CustomMarker(String displayNameId, String resourceId) {
        this.displayNameId = displayNameId;
        this.resourceId = resourceId;
    }

    public String getDisplayNameId() {
        return displayNameId;
    }

    public String getResourceId() {
        return resourceId;
    }
}
