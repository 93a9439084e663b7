/*
 * Has the application start GPS tracking once a subclass reports the location permission granted.
 */
package base;

import android.app.Activity;

import com.evtanor.it.mobile.locator.core.application.LocatorApplication;

public class BaseActivity extends Activity {

    protected void onLocationPermissionGranted() {
        ((LocatorApplication) getApplication()).resumeTracking();
    }
}
