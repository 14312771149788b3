/*
 * Reads and writes booleans in the app's default shared preferences; apply saves asynchronously,
 * and purchase reads the PURCHASE flag, false when never stored.
 */
package plus.social.com.social.others;

import android.content.Context;
import android.preference.PreferenceManager;

public class Preference {
    public static void savePreferences(String key, boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean purchase(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PURCHASE", false);
    }
}
