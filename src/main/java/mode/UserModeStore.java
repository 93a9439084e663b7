/*
 * Persists two flags, dealer mode and location sharing, in the private user_mode preferences; both
 * read false until first toggled.
 */
package mode;

import android.content.Context;
import android.content.SharedPreferences;

public class UserModeStore {

    private final SharedPreferences preferences;

    public UserModeStore(Context context) {
        preferences = context.getSharedPreferences("user_mode", Context.MODE_PRIVATE);
    }

    public boolean isDealer() {
        return preferences.getBoolean("dealer", false);
    }

    public void toggleMode() {
        // apply writes to disk in the background but updates the in-memory value at once, so an
        // immediate isDealer already sees the new value.
        preferences.edit().putBoolean("dealer", !isDealer()).apply();
    }

    public boolean isLocationSharing() {
        return preferences.getBoolean("location_sharing", false);
    }

    public void toggleLocationSharing() {
        preferences.edit().putBoolean("location_sharing", !isLocationSharing()).apply();
    }
}
