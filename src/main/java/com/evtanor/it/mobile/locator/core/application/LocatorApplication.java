/*
 * Holds process-wide state: the location list, the dealer or lessor mode string and the GPS
 * listener that republishes each fix as an EventBus LocationUpdateEvent. onCreate reads the stored
 * mode and starts loading locations from a raw JSON resource on a background thread. When loading
 * ends, the list is swapped in whole and, if an activity registered itself, a DataUpdateEvent is
 * posted on that activity's UI thread. GPS updates start only through resumeTracking, and only
 * with fine-location permission.
 */
package com.evtanor.it.mobile.locator.core.application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;

import com.evtanor.it.mobile.locator.core.R;
import com.evtanor.it.mobile.locator.core.entity.Location;
import com.evtanor.it.mobile.locator.core.marker.CustomMarker;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import event.DataUpdateEvent;
import location.LocationUpdateEvent;
import mode.UserModeStore;

public class LocatorApplication extends Application {

    /**
     * Weak, so holding it does not keep a destroyed activity alive; the last registered activity
     * wins, and no event is posted when none is alive.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);

    private final LocationListener locationListener =
            location -> EventBus.getDefault().post(new LocationUpdateEvent(location));
    /**
     * volatile because the loader thread assigns it while UI code reads it; the list is replaced
     * whole, never filled in place.
     */
    private volatile List<Location> locations = new ArrayList<>();
    private UserModeStore userModeStore;
    private String mode;

    public static void registerActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        userModeStore = new UserModeStore(this);
        // Read once here; a later toggle in the store changes this string only through setMode.
        mode = userModeStore.isDealer() ? "Dealer" : "Lessor";
        // Until this thread finishes, getLocations returns the empty initial list; calling
        // onCreate again reloads.
        new Thread(this::loadLocations).start();
    }

    private void loadLocations() {
        // The \A delimiter makes next() return the whole stream as one token; an empty resource
        // makes next() throw NoSuchElementException.
        String json = new Scanner(getResources().openRawResource(R.raw.locations)).useDelimiter("\\A").next();
        List<Location> loaded = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // marker must name a constant such as DEALER, otherwise valueOf throws
                // IllegalArgumentException; an absent marker gives null, which the marker helper
                // draws with the default icon.
                loaded.add(new Location(item.getString("name"), item.getString("address"),
                        item.getDouble("latitude"), item.getDouble("longitude"),
                        item.has("marker") ? CustomMarker.valueOf(item.getString("marker")) : null));
            }
        } catch (JSONException e) {
            // Malformed JSON or an item missing name, address, latitude or longitude ends the
            // loader thread with this exception instead of a partial list.
            throw new IllegalStateException(e);
        }
        // Assigned only after the whole array parsed, so readers see either the old list or the
        // complete new one.
        locations = loaded;
        Activity activity = activityRef.get();
        if (activity != null) {
            // EventBus delivers to subscribers on the posting thread by default, so posting inside
            // runOnUiThread lets them update views.
            activity.runOnUiThread(() -> EventBus.getDefault().post(new DataUpdateEvent()));
        }
    }

    public void resumeTracking() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Updates at most every 1000 ms with no minimum distance; this overload delivers on
            // the calling thread's Looper, so it must be called from a looper thread such as the
            // main one.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
        }
    }

    public List<Location> getLocations() {
        return locations;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public UserModeStore getUserModeStore() {
        return userModeStore;
    }
}
