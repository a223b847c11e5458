/*
 * Reads boolean feature switches from a private preferences file keyed by the flag id; any flag
 * never written reads as off.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.content.SharedPreferences;

public class FeatureFlags {

    private SharedPreferences preferences;

    private FeatureFlags(Context context) {
        preferences = context.getSharedPreferences("FeatureFlags", Context.MODE_PRIVATE);
    }

    public static FeatureFlags get(Context context) {
        return new FeatureFlags(context);
    }

    public boolean isEnabled(int id) {
        // The int id is looked up as its decimal string, so writers must store the flag under the
        // same text key.
        return preferences.getBoolean(String.valueOf(id), false);
    }
}
