/*
 * Opens the system details screen for this app, addressed by a URI such as
 * package:com.evtanor.it.mobile.locator.core.
 */
package settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class ShowSettingsHelper {

    public static void show(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
