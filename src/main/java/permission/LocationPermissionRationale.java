/*
 * Explains why location is needed and, only on OK, requests fine-location permission with request
 * code 1; cancel just closes the dialog.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;

import com.evtanor.it.mobile.locator.core.R;

public class LocationPermissionRationale {

    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.location_rationale)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
