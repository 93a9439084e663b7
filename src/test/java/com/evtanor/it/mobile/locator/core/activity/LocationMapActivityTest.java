/*
 * Robolectric tests drive LocationMapActivity through its menu, local broadcasts, simulated GPS
 * fixes and the map from the stubs folder, whose markers and info window are plain child views of
 * MapView. start builds the activity, captures the map and waits until the four locations are
 * loaded and drawn. Helpers then click menu items, read their titles, send fixes or search
 * broadcasts and inspect MapView's children. Background loading is awaited by polling with short
 * sleeps, while timed UI work is advanced by idling the paused main looper for given milliseconds.
 */
package com.evtanor.it.mobile.locator.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evtanor.it.mobile.locator.core.R;
import com.evtanor.it.mobile.locator.core.application.LocatorApplication;
import com.evtanor.it.mobile.locator.core.entity.Location;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import event.DataUpdateEvent;
import intent.LocationIntentExtras;
import location.LocationUpdateEvent;

@RunWith(RobolectricTestRunner.class)
public class LocationMapActivityTest {

    private ActivityController<LocationMapActivity> controller;
    private LocationMapActivity activity;
    private MapView mapView;
    private TextView infoBar;
    private GoogleMap map;
    /**
     * Set by onDataUpdate to the looper of the thread that received the DataUpdateEvent.
     */
    private Looper dataUpdateLooper;

    @After
    public void stop() {
        // Tears down whatever controller the test built, so every test must assign one.
        controller.pause().stop().destroy();
    }

    @Test
    public void startShowsInfoBarAndAMarkerPerLocation() {
        start();
        assertInfoBar(R.string.search_for_location);
        for (Location location : application().getLocations()) {
            // Each marker view is found by its location name; a non-null drawable shows the icon
            // resource resolved.
            assertNotNull(((ImageView) marker(location.getName())).getDrawable());
        }
    }

    @Test
    public void dealerLegendCyclesThroughMarkerNamesUntilLessorAgain() {
        start();
        click(R.id.action_switch_mode);
        assertInfoBar(R.string.loop_dealer);
        for (int name : new int[]{R.string.MarkerName_Dealer, R.string.MarkerName_Service, R.string.MarkerName_Default, R.string.MarkerName_Dealer}) {
            // Each 4500 ms of main-looper time should move the legend one entry on, and after
            // Default it wraps back to Dealer, which the last array entry checks.
            idle(4500);
            assertInfoBar(name);
            assertNotNull(infoBar.getCompoundDrawablesRelative()[0]);
        }
        click(R.id.action_switch_mode);
        // After switching back, 9000 ms lets the running legend loop end before the search hint
        // returns.
        idle(9000);
        assertInfoBar(R.string.search_for_location);
    }

    @Test
    public void switchModeIsKeptAcrossRestarts() {
        start();
        click(R.id.action_switch_mode);
        assertEquals("Mode: Dealer", title(R.id.action_switch_mode));
        // Waits until the four markers are drawn again after the switch before tearing down.
        await(() -> markers() == 4);
        controller.pause().stop().destroy();
        // Running onCreate again rereads the stored dealer flag and reloads locations, as on a
        // fresh process start.
        application().onCreate();
        start();
        assertEquals("Mode: Dealer", title(R.id.action_switch_mode));
        assertInfoBar(R.string.loop_dealer);
    }

    @Test
    public void shareLocationAsksForThePermissionFirst() {
        start();
        click(R.id.action_share_togglelocation);
        // OK in the rationale dialog triggers requestPermissions with code 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Still off: asking for the permission alone does not turn sharing on.
        assertEquals("Share my location: off", title(R.id.action_share_togglelocation));
        grantLocation();
        // 0 is PackageManager.PERMISSION_GRANTED; the grant is also made on the application first,
        // because resumeTracking checks the permission there.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertEquals("Share my location: on", title(R.id.action_share_togglelocation));
        fix(52.5, 13.4);
        // With sharing on and permission granted, the first fix moves the camera to zoom 5 and
        // turns on the my-location layer.
        await(() -> map.getCameraPosition().zoom == 5 && map.isMyLocationEnabled());
    }

    @Test
    public void firstFixMovesTheCameraAndTheLayerFollowsSharing() {
        grantLocation();
        start();
        fix(52.5, 13.4);
        // Exact double equality holds because the map keeps the target exactly as given.
        await(() -> map.getCameraPosition().target.latitude == 52.5);
        assertEquals(5, map.getCameraPosition().zoom, 0);
        // With sharing off, a fix moves the camera but leaves the my-location layer off until
        // sharing is toggled.
        assertFalse(map.isMyLocationEnabled());
        click(R.id.action_share_togglelocation);
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void fixAndSnapshotBeforeTheMapLoads() {
        // Only create runs here, so the map has not been delivered when the fix and snapshot
        // arrive.
        controller = Robolectric.buildActivity(LocationMapActivity.class).create();
        activity = controller.get();
        // A fix at 0,0 with an empty provider name, sent straight to the event handler.
        activity.onLocationChangeEvent(new LocationUpdateEvent(new android.location.Location("")));
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_snapshot)));
        ((MapView) activity.findViewById(R.id.mapview)).getMapAsync(googleMap -> map = googleMap);
        idle(0);
        // Once the map arrives the camera is at zoom 5, so the early fix was kept and applied.
        assertEquals(5, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void markerClickShowsNameAndDistanceFromTheLastFix() {
        grantLocation();
        start();
        // No fix has arrived yet, so the info window shows the name alone.
        marker("North Motors").performClick();
        assertEquals("North Motors", infoWindow().getText().toString());
        fix(54.32, 10.13);
        await(() -> map.getCameraPosition().zoom == 5);
        marker("Alpine Cars").performClick();
        // Distance from the fix at 54.32, 10.13 to Alpine Cars at latitude 48.14, in km to one
        // decimal.
        assertEquals("Alpine Cars\n694.9 km", infoWindow().getText().toString());
    }

    @Test
    public void infoWindowClickOpensTheDetails() {
        start();
        marker("Rhine Service Point").performClick();
        // Clicking the window starts LocationDetailActivity with the marker's Location.
        infoWindow().performClick();
        Activity details = open(LocationDetailActivity.class);
        // Name and address on two lines and no distance line, since no fix arrived.
        assertEquals("Rhine Service Point\n12 Quay Street, Cologne", ((TextView) content(details)).getText().toString());
    }

    @Test
    public void listChoiceMovesTheMapThereAndSelectsIt() {
        start();
        click(R.id.action_share_location_list);
        Activity list = open(LocationListActivity.class);
        ((ListView) content(list)).performItemClick(null, 2, 2);
        idle(0);
        // Position 2 is Alpine Cars in the resource's order; the click broadcasts it and finishes
        // the list.
        assertTrue(list.isFinishing());
        // A list choice centres on the location, here latitude 48.14, at zoom 10 and opens its
        // info window.
        assertEquals(48.14, map.getCameraPosition().target.latitude, 0);
        assertEquals(10, map.getCameraPosition().zoom, 0);
        assertEquals("Alpine Cars", infoWindow().getText().toString());
    }

    @Test
    public void searchBroadcastAddsOneSearchMarkerAtATime() {
        start();
        search("Old Town");
        search("Harbour");
        // Four location markers plus one search marker: the second search removed the first one's
        // marker.
        assertEquals(5, markers());
        assertNotNull(marker("Harbour"));
        assertEquals(10, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void clearSelectionClosesTheInfoWindowAndDropsTheSearchMarker() {
        start();
        search("Harbour");
        marker("City Lease Office").performClick();
        click(R.id.action_share_clearselecion);
        assertEquals(activity.getString(R.string.clearselection_msg), ShadowToast.getTextOfLatestToast());
        assertNull(infoWindow());
        // Clearing closes the open window and drops the search marker, leaving only the four
        // location markers.
        assertEquals(4, markers());
    }

    @Test
    public void settingsOpenTheAppsSystemSettings() {
        start();
        click(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.evtanor.it.mobile.locator.core", intent.getDataString());
    }

    @Test
    public void snapshotIsSharedAsAPng() throws Exception {
        start();
        click(R.id.action_share_snapshot);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the send intent, whose stream extra is the FileProvider URI of the
        // saved snapshot.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // A PNG file begins with byte 0x89 followed by the letters PNG; the first two bytes
            // are checked.
            assertEquals(0x89, in.read());
            assertEquals('P', in.read());
        }
    }

    @Test
    public void licencesShowTheShippedLibraries() {
        start();
        click(R.id.action_licence);
        Activity licences = open(OssLicensesMenuActivity.class);
        assertEquals(activity.getString(R.string.title_activity_licences), licences.getTitle().toString());
        // The licences screen's text lists EventBus among the bundled libraries.
        assertTrue(((TextView) content(licences)).getText().toString().contains("EventBus"));
    }

    @Test
    public void dataUpdateRedrawsTheMarkersOnTheUiThread() {
        start();
        // Subscribing this test records the thread on which each DataUpdateEvent arrives.
        EventBus.getDefault().register(this);
        // Reloads on a new thread, yet the event must still arrive on the main looper through
        // runOnUiThread.
        application().onCreate();
        await(() -> dataUpdateLooper != null);
        EventBus.getDefault().unregister(this);
        assertEquals(Looper.getMainLooper(), dataUpdateLooper);
        // The activity redraws the four markers after the update.
        await(() -> markers() == 4);
    }

    @Subscribe
    public void onDataUpdate(DataUpdateEvent event) {
        dataUpdateLooper = Looper.myLooper();
    }

    private void start() {
        // setup runs create, start, postCreate, resume and visible in order.
        controller = Robolectric.buildActivity(LocationMapActivity.class).setup();
        activity = controller.get();
        mapView = activity.findViewById(R.id.mapview);
        infoBar = activity.findViewById(R.id.mapInfo);
        // The map may arrive later, so the field is filled by callback.
        mapView.getMapAsync(googleMap -> map = googleMap);
        // Loading runs on a background thread, so this polls until four locations exist and all
        // four marker views are present.
        await(() -> application().getLocations().size() == 4 && markers() == 4);
        // A further 100 ms lets UI work posted during start run.
        idle(100);
    }

    private LocatorApplication application() {
        return (LocatorApplication) RuntimeEnvironment.getApplication();
    }

    private void assertInfoBar(int stringId) {
        assertEquals(activity.getString(stringId), infoBar.getText().toString());
    }

    private void grantLocation() {
        shadowOf(application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void idle(long millis) {
        // Runs main-looper tasks due within the given time and advances the clock; 0 runs only
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(BooleanSupplier condition) {
        // Up to 500 tries 10 ms apart, about 5 s in all, running due main-looper tasks after each
        // sleep; the final assert fails the test on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            LockSupport.parkNanos(10_000_000);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    // The action bar's options menu, prepared again once invalidated.
    private Menu menu() {
        // Lets a pending menu invalidation rebuild the menu before it is read.
        idle(100);
        // The platform action bar is a Toolbar with the framework id action_bar, looked up by name
        // as it is not in the public R.
        Toolbar actionBar = activity.getWindow().getDecorView().findViewById(activity.getResources().getIdentifier("action_bar", "id", "android"));
        return actionBar.getMenu();
    }

    private void click(int itemId) {
        // 0 means no flags.
        menu().performIdentifierAction(itemId, 0);
        idle(0);
    }

    private String title(int itemId) {
        return menu().findItem(itemId).getTitle().toString();
    }

    private Activity open(Class<? extends Activity> activityClass) {
        // Builds the activity the activity under test last started, from that same intent, and
        // runs it through setup.
        return Robolectric.buildActivity(activityClass, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static View content(Activity activity) {
        // Each screen here sets a single view as content, so it is the first child of
        // android.R.id.content.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void fix(double latitude, double longitude) {
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The LocationManager shadow delivers this fix to listeners registered for GPS.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    private void search(String name) {
        Intent intent = new Intent("com.evtanor.it.mobile.locator.core.location_show");
        // Same action and extras as a list choice but typed GOOGLE_SEARCH, with no address and no
        // marker type.
        intent.putExtra("com.evtanor.it.mobile.locator.intent.location_show_selection", new Location(name, "", 53.55, 9.99, null));
        intent.putExtra("com.evtanor.it.mobile.locator.intent.location_show_type", LocationIntentExtras.ShowType.GOOGLE_SEARCH);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        idle(0);
    }

    private int markers() {
        // Every marker is an ImageView child and the open info window is the only other child, so
        // it is left out of the count.
        return mapView.getChildCount() - (infoWindow() == null ? 0 : 1);
    }

    private View marker(String title) {
        ArrayList<View> views = new ArrayList<>();
        // Marker views carry their title as content description, as the map's addMarker sets it.
        mapView.findViewsWithText(views, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Throws IndexOutOfBoundsException when no marker has that title.
        return views.get(0);
    }

    private TextView infoWindow() {
        for (int i = 0; i < mapView.getChildCount(); i++) {
            // The info window is the only child that is not an ImageView.
            if (!(mapView.getChildAt(i) instanceof ImageView)) {
                return (TextView) mapView.getChildAt(i);
            }
        }
        return null;
    }
}
