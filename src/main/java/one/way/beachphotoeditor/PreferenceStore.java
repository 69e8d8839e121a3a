/*
 * Thin wrapper over the app's default SharedPreferences for boolean flags. setBoolean writes with
 * apply(), which updates memory at once and saves to disk in the background. getBoolean returns
 * defaultResult when the key is absent.
 */
package one.way.beachphotoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    private SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setBoolean(String key, boolean result) {
        this.preferences.edit().putBoolean(key, result).apply();
    }

    public boolean getBoolean(String key, boolean defaultResult)    {
        return this.preferences.getBoolean(key, defaultResult);
    }
}
