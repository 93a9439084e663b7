/*
 * Shows saved locations as markers on a Google map, with menu actions and an info banner that, in
 * "Dealer" mode, cycles through the marker names and icons with fades. onCreate starts the map
 * request, registers a local broadcast receiver and runs a background task that loads locations
 * into the marker helper and posts marker updates to the UI thread. googleMap stays null until
 * onMapReady, and currentLatLng stays null until the first location event arrives over EventBus.
 * EventBus delivery is active only between onStart and onStop, and each lifecycle callback is
 * forwarded to the MapView.
 */
package com.evtanor.it.mobile.locator.core.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.evtanor.it.mobile.locator.core.R;
import com.evtanor.it.mobile.locator.core.application.LocatorApplication;
import com.evtanor.it.mobile.locator.core.entity.Location;
import com.evtanor.it.mobile.locator.core.marker.CustomMarker;
import com.evtanor.it.mobile.locator.core.marker.LocationMarkerHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;
import distance.LocationDistanceUpdater;
import error.UnsupportedAnimationException;
import event.DataUpdateEvent;
import intent.LocationIntentExtras;
import location.CameraUpdater;
import location.LocationUpdateEvent;
import map.MapInfoListener;
import mode.UserModeStore;
import permission.LocationPermissionRationale;
import settings.ShowSettingsHelper;
import share.BitmapShareHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationMapActivity
        extends BaseActivity
        implements OnMapReadyCallback,
        OnInfoWindowClickListener {

    /**
     * Holds the activity only weakly, so a pending task does not keep a finished activity alive.
     * It reads the location list off the main thread, gives it to the marker helper, then queues
     * one UI-thread marker update per location, because map objects are changed only on the main
     * thread.
     */
    private static class LoadLocationsTask
            extends AsyncTask<Void, Void, Void> {

        private final WeakReference<LocationMapActivity> activityRef;

        LoadLocationsTask(LocationMapActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... args) {
            LocationMapActivity activity = this.activityRef.get();
            if (activity == null) {
                return null;
            } else {
                List<Location> locations = activity.getLocatorApplication().getLocations();
                activity.markerHelper.setLocations(locations);
                // googleMap is read here on the worker thread. Before onMapReady it is null, so
                // the list is stored but no marker updates are queued.
                if (activity.googleMap == null) {
                    return null;
                } else {
                    for (final Location location : locations) {
                        activity.runOnUiThread(() ->
                                activity.markerHelper.updateMarker(location, activity.googleMap));
                    }
                    return null;
                }
            }
        }
    }

    private MapView mapView;
    private TextView infoTextView;
    private UserModeStore userModeStore;
    /**
     * Written on the EventBus background thread in onLocationChangeEvent and read on the UI
     * thread. Null means no fix has arrived yet.
     */
    private LatLng currentLatLng;
    private GoogleMap googleMap;
    /**
     * The fade listeners check this after each fade to decide whether to start the next one.
     * Clearing it ends the loop once the current fade finishes.
     */
    private boolean isAnimating = false;
    private LocationMarkerHelper markerHelper;
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance.
     */
    private BroadcastReceiver locationReceiver;

    private void refreshLocationEnabled() {
        if (googleMap != null) {
            // The my-location layer is shown only when sharing is on and a fix exists. Before the
            // map is ready the call is skipped.
            googleMap.setMyLocationEnabled(userModeStore.isLocationSharing() && currentLatLng != null);
        }
    }

    /**
     * Sets the static banner text first. In Dealer mode the cycling listener overwrites that text
     * when each fade-in starts.
     */
    private void refreshInfoState() {
        updateInfoText();
        if (getLocatorApplication().getMode().equals("Dealer")) {
            if (!isAnimating) {
                startInfoAnimation();
            }
        } else if (isAnimating) {
            // The flag is cleared before cancel because cancelling a running animation fires
            // onAnimationEnd. With the flag still set, that callback would start the next fade.
            isAnimating = false;
            infoTextView.getAnimation().cancel();
            infoTextView.getAnimation().reset();
        }
    }

    private void refreshLocationState() {
        // The stored sharing flag is flipped first, so both the map layer and the menu title read
        // the new value. invalidateOptionsMenu makes onPrepareOptionsMenu rebuild the toggle
        // title.
        userModeStore.toggleLocationSharing();
        refreshLocationEnabled();
        invalidateOptionsMenu();
    }

    /**
     * Chains fade-out to fade-in while the loop is active. Neither animation sets a repeat count,
     * so onAnimationRepeat treats a repeat as an error and throws.
     */
    private Animation.AnimationListener createFadeOutListener(Animation fadeIn) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAnimating) {
                    infoTextView.startAnimation(fadeIn);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

                throw new UnsupportedAnimationException();
            }
        };
    }

    /**
     * Shows the next name and icon pair each time a fade-in starts, then restarts the fade-out
     * when the fade-in ends. Both lists must be the same length, because the index wraps by the
     * icon count.
     */
    private Animation.AnimationListener createCyclingListener(
            ArrayList<String> infoTexts,
            ArrayList<Integer> icons,
            Animation fadeOut) {
        return new Animation.AnimationListener() {
            // Belongs to this listener instance, so a loop restarted from the view's existing
            // animation picks up where it stopped.
            int index = 0;

            @Override
            public void onAnimationStart(Animation animation) {
                showInfo(
                        infoTexts.get(index),
                        icons.get(index));
                // For example, with two custom markers plus the default there are 3 entries, and
                // index 2 becomes (2 + 1) % 3 = 0, back to the first name.
                index = (index + 1) % icons.size();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAnimating) {
                    infoTextView.startAnimation(fadeOut);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                throw new UnsupportedAnimationException();
            }
        };
    }

    private LocatorApplication getLocatorApplication() {
        return (LocatorApplication) this.getApplication();
    }

    private void startInfoAnimation() {
        if (infoTextView != null) {
            // Full opacity is restored, because a stop during a fade could have left the view
            // partly transparent.
            infoTextView.setAlpha(1.0f);
            // After the first run the view keeps its fade-out animation, so it is restarted
            // instead of being rebuilt. The old listeners and their index are reused.
            if (infoTextView.getAnimation() != null) {
                isAnimating = true;
                infoTextView.startAnimation(infoTextView.getAnimation());
            } else {
                ArrayList<Integer> markIcons = new ArrayList<>();
                ArrayList<String> markNames = new ArrayList<>();

                Resources resources = getResources();
                for (CustomMarker marker : markerHelper.getMarkers()) {
                    // Names and icons are found by resource name in this package at runtime. An
                    // icon name with no match yields 0, which showInfo treats as no drawable.
                    markNames.add(resources.getString(resources.getIdentifier(marker.getDisplayNameId(), "string", getPackageName())));
                    markIcons.add(resources.getIdentifier(marker.getResourceId(), "drawable", getPackageName()));
                }
                // The default entry is always appended, so the lists are never empty and the
                // modulo in the cycling listener never divides by zero.
                markNames.add(getResources().getString(R.string.MarkerName_Default));
                markIcons.add(R.drawable.ic_default_marker);

                Animation fadeOutAnimation = new AlphaAnimation(1, 0);
                fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
                // One cycle takes 4500 ms: a 500 ms fade-in, a 3500 ms hold before the fade-out
                // starts, then a 500 ms fade-out.
                fadeOutAnimation.setDuration(500);
                fadeOutAnimation.setStartOffset(3500);

                Animation fadeInAnimation = new AlphaAnimation(0, 1);
                fadeInAnimation.setInterpolator(new DecelerateInterpolator());
                fadeInAnimation.setDuration(500);

                fadeOutAnimation.setAnimationListener(createFadeOutListener(fadeInAnimation));
                fadeInAnimation.setAnimationListener(createCyclingListener(markNames, markIcons, fadeOutAnimation));

                isAnimating = true;
                // Attached with setAnimation rather than started, so it runs when the view is next
                // drawn. The current text is held for 3500 ms before the first fade-in shows a
                // marker name.
                infoTextView.setAnimation(fadeOutAnimation);
            }
        }
    }

    private void registerLocationReceiver() {
        // Does nothing before the map is ready. A missing show-type extra casts to null and so
        // takes the selectLocation branch.
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (googleMap != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Location location = (Location) bundle.get("com.evtanor.it.mobile.locator.intent.location_show_selection");
                        if (location != null) {
                            // Centers on the received location at zoom 10, closer than the zoom 5
                            // used for the user's own position.
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(location.getLatLng())
                                    .zoom(10)
                                    .build();
                            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            if (((LocationIntentExtras.ShowType) bundle.get("com.evtanor.it.mobile.locator.intent.location_show_type"))
                                    == LocationIntentExtras.ShowType.GOOGLE_SEARCH) {
                                markerHelper.addSearchMarker(location, googleMap);
                            } else {
                                markerHelper.selectLocation(location);
                            }
                        }
                    }
                }
            }
        };

        // Uses the process-local broadcast manager on the application context. onDestroy
        // unregisters from the same instance.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(locationReceiver,
                new IntentFilter("com.evtanor.it.mobile.locator.core.location_show"));
    }

    /**
     * Zoom 5, and no move before the first fix and the map.
     */
    private void moveCameraToCurrent() {
        if (currentLatLng == null || googleMap == null) return;

        CameraUpdater.moveTo(currentLatLng, 5, googleMap);
    }

    /**
     * Called both from onMapReady and on the first fix. Whichever of the two arrives second
     * actually moves the camera, because moveCameraToCurrent returns until both exist.
     */
    private void refreshMap() {
        refreshLocationEnabled();
        moveCameraToCurrent();
    }

    // Returning false keeps the map's default marker click handling.
    private boolean onMarkerClicked(Marker marker) {
        Object data = marker.getTag();
        if (data instanceof Location) {
            Location location = (Location) data;
            // currentLatLng can still be null here if no fix has arrived. It is passed on
            // unchanged.
            LocationDistanceUpdater.update(currentLatLng, location);
        }
        return false;
    }

    private void shareBitmap(Bitmap bitmap) {
        BitmapShareHelper bitmapShareHelper = new BitmapShareHelper(this);
        // Sharing starts only if the helper reports the bitmap saved. Otherwise the snapshot
        // action does nothing visible.
        if (bitmapShareHelper.save(bitmap)) {
            Uri imageUri = bitmapShareHelper.getUri();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        }
    }

    private void updateInfoText() {
        int infoStringId =
                getLocatorApplication().getMode().equals("Dealer")
                        ? R.string.loop_dealer
                        : R.string.search_for_location;
        // Icon id 0 clears the leading drawable that an earlier cycle may have set.
        showInfo(getResources().getString(infoStringId), 0);
    }

    private void showInfo(String infoText, int iconId) {
        infoTextView.setText(infoText);
        infoTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconId, 0, 0, 0);
        infoTextView.invalidate();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The map is stored first, because refreshMap and the marker and receiver code check
        // googleMap for null.
        googleMap = map;
        map.setInfoWindowAdapter(new MapInfoListener(this));
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnMarkerClickListener(this::onMarkerClicked);

        // 60 dp is converted to pixels for the current screen. At density 3.0 this gives 180 px of
        // top padding for the map's controls and camera center.
        float topPaddingPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                60,
                getResources().getDisplayMetrics());

        googleMap.setPadding(0, (int) topPaddingPx, 0, 0);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        markerHelper.attach(googleMap);
        refreshMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userModeStore is set before anything that reads it, such as the menu callbacks.
        userModeStore = getLocatorApplication().getUserModeStore();
        setContentView(R.layout.activity_location_map);
        LocatorApplication.registerActivity(this);

        infoTextView = findViewById(R.id.mapInfo);
        mapView = findViewById(R.id.mapview);
        // The MapView needs onCreate with the saved state before getMapAsync.
        mapView.onCreate(savedInstanceState);
        // Created before the map request and the load task, because onMapReady and the task both
        // use it.
        markerHelper = new LocationMarkerHelper(this);
        mapView.getMapAsync(this);
        registerLocationReceiver();

        new LoadLocationsTask(this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.locationmap_menu, menu);

        MenuItem showToggleItem = menu.findItem(R.id.action_share_togglelocation);
        int shareStringId = userModeStore.isLocationSharing() ? R.string.Menu_ShareLocation_Enabled : R.string.Menu_ShareLocation_Disabled;
        showToggleItem.setTitle(getResources().getString(R.string.Menu_ShareLocation) + " " + getResources().getString(shareStringId));

        // When mode switching is not allowed the item is removed, and onOptionsItemSelected never
        // sees its id.
        if (LocationIntentExtras.canSwitchMode) {
            MenuItem switchModeItem = menu.findItem(R.id.action_switch_mode);
            int switchModeStringId = getLocatorApplication().getMode().equals("Dealer")
                    ? R.string.Menu_SwitchMode_Dealer
                    : R.string.Menu_SwitchMode_Lessor;
            switchModeItem.setTitle(getResources().getString(R.string.Menu_SwitchMode) + " " + getResources().getString(switchModeStringId));
        } else {
            menu.removeItem(R.id.action_switch_mode);
        }

        return true;
    }

    /**
     * Delivered on the posting thread, since no thread mode is given. The helper is refreshed
     * before a new load task repopulates it.
     */
    @Subscribe
    public void onDataUpdateComplete(DataUpdateEvent event) {
        Log.d("LocationMapActivity", "Received DataUpdateComplete event");

        markerHelper.refresh();

        new LoadLocationsTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so broadcasts arriving during teardown cannot touch the map.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(locationReceiver);
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Runs on an EventBus background thread. Only the first fix triggers a UI refresh. Later fixes
     * just update the field used by marker clicks and the my-location check.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLocationChangeEvent(LocationUpdateEvent event) {
        Log.d("LocationMapActivity", "Received and location: " + event.getLocation().toString());

        boolean isInitialLocation = currentLatLng == null;
        currentLatLng = new LatLng(
                event.getLocation().getLatitude(),
                event.getLocation().getLongitude());

        if (isInitialLocation) {
            runOnUiThread(this::refreshMap);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share_clearselecion:
                // Clears the marker selection, then shows a confirmation toast.
                markerHelper.clearSelection();

                Toast.makeText(this, R.string.clearselection_msg, Toast.LENGTH_LONG).show();
                return true;

            case R.id.action_share_togglelocation:
                // Without permission a rationale is shown instead. The toggle then happens in
                // onRequestPermissionsResult once request code 1 is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    refreshLocationState();
                } else {
                    LocationPermissionRationale.show(this);
                }
                return true;

            case R.id.action_share_location_list:
                // Markers are hidden before the list screen opens. SINGLE_TOP reuses that screen
                // if it is already on top of the stack.
                markerHelper.hide();
                Intent intentList = new Intent(getBaseContext(),
                        LocationListActivity.class);
                intentList.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentList);
                return true;

            case R.id.action_settings:
                ShowSettingsHelper.show(this);
                return true;

            case R.id.action_share_snapshot:
                // snapshot is asynchronous and calls shareBitmap with the image. The action is
                // ignored before the map is ready.
                if (googleMap != null) googleMap.snapshot(this::shareBitmap);
                return true;

            case R.id.action_licence:
                OssLicensesMenuActivity.setActivityTitle(getString(R.string.title_activity_licences));
                startActivity(new Intent(this, OssLicensesMenuActivity.class));
                return true;

            case R.id.action_switch_mode:
                LocatorApplication locatorApplication = getLocatorApplication();

                // The store is toggled first, and its result is mirrored into the application's
                // mode string, which the banner and menu code compare against "Dealer".
                userModeStore.toggleMode();

                if (userModeStore.isDealer()) {
                    locatorApplication.setMode("Dealer");
                } else {
                    locatorApplication.setMode("Lessor");
                }
                int switchModeStringId = getLocatorApplication().getMode().equals("Dealer")
                        ? R.string.Menu_SwitchMode_Dealer
                        : R.string.Menu_SwitchMode_Lessor;
                item.setTitle(getResources().getString(R.string.Menu_SwitchMode) + " " + getResources().getString(switchModeStringId));
                // Starts or stops the banner loop for the new mode before the markers are
                // reattached and reloaded.
                refreshInfoState();
                markerHelper.attach(googleMap);

                new LoadLocationsTask(this).execute();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, including after invalidateOptionsMenu, so the
        // toggle title follows the stored sharing flag.
        MenuItem toggleItem = menu.findItem(R.id.action_share_togglelocation);
        int stringId = userModeStore.isLocationSharing() ? R.string.Menu_ShareLocation_Enabled : R.string.Menu_ShareLocation_Disabled;
        toggleItem.setTitle(getResources().getString(R.string.Menu_ShareLocation) + " " + getResources().getString(stringId));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only for request code 1 with the first result granted. A denial leaves sharing
        // unchanged.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onLocationPermissionGranted();
            refreshLocationState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Restarts the banner loop in Dealer mode after the activity comes back to the foreground.
        refreshInfoState();
        getLocatorApplication().resumeTracking();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits location and data events to the
        // visible period.
        EventBus.getDefault().register(this);
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();

        // The tag is cast straight to Location. The detail screen receives it under the same extra
        // key the broadcast receiver reads.
        Location location = (Location) marker.getTag();

        Intent showDetails = new Intent(this, LocationDetailActivity.class);
        showDetails.putExtra("com.evtanor.it.mobile.locator.intent.location_show_selection", location);
        startActivity(showDetails);
    }
}
