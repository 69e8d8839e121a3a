/*
 * Checks how MainActivity treats SettingsStore on the first run and on later runs. On the first
 * run it must overwrite column 1 with 0 and column 3 with whether the device has a navigation bar,
 * then show StartFragment. Once the first-run preference is false, it must keep what is stored.
 * Seeding 1 and 7 makes an overwrite visible, because neither is the value the first run writes.
 */
package one.way.beachphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunStoresInitialSettingsAndShowsStartFragment() {
        // Turns on the accessibility service first, through StartFragmentTest's helper, before the
        // activity starts.
        StartFragmentTest.enableAccessibilityService();
        SettingsStore.getInstance(app).setSettingInt("ON_OFF", 1);
        SettingsStore.getInstance(app).setSettingInt("DEVICE_HAS_NAV_BAR", 7);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        SettingsStore store = SettingsStore.getInstance(app);
        assertEquals(0, store.getSettingInt(1));
        // The seeded 7 is neither 0 nor 1, so matching the computed navigation bar answer proves
        // the column was rewritten.
        assertEquals(DeviceUtils.hasNavigationBar(activity.getWindowManager(), activity) ? 1 : 0,
                store.getSettingInt(3));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof StartFragment);
    }

    @Test
    public void laterRunKeepsStoredSettings() {
        // Marks the app as already run under the first-time preference key.
        new PreferenceStore(app).setBoolean(app.getString(R.string.pref_is_app_running_first_time), false);
        SettingsStore.getInstance(app).setSettingInt("DEVICE_HAS_NAV_BAR", 7);

        Robolectric.buildActivity(MainActivity.class).setup();

        // Column 3 must still hold the seeded 7.
        assertEquals(7, SettingsStore.getInstance(app).getSettingInt(3));
    }
}
