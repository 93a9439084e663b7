/*
 * EventBus event carrying one platform location fix, posted by the application's GPS listener.
 */
package location;

import android.location.Location;

public class LocationUpdateEvent {

    private final Location location;

    public LocationUpdateEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
