/*
 * Hosts StartFragment in a full-screen window that keeps the screen on. On creation it reads a
 * first-run preference. When that is true, it seeds the settings store with ON_OFF set to 0 and
 * DEVICE_HAS_NAV_BAR set to 1 or 0, depending on DeviceUtils. onStart and onStop switch the static
 * AppFlags.enabled flag, so the flag tracks whether this activity is between start and stop.
 */
package one.way.beachphotoeditor;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private PreferenceStore preferenceHelper;
    private SettingsStore databaseHelper;

    @Override
    @TargetApi(23)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        preferenceHelper = new PreferenceStore(getApplicationContext());
        databaseHelper = SettingsStore.getInstance(getApplicationContext());

        getFragmentManager().beginTransaction().replace(R.id.fragment_container, new StartFragment()).commit();
        preferenceHelper.getBoolean(getString(R.string.pref_is_app_running_first_time), true);
        // The preference defaults to true when its key is absent, so a launch with no stored value
        // takes this branch.
        if (preferenceHelper.getBoolean(
                getString(R.string.pref_is_app_running_first_time), true)) {
            databaseHelper.setSettingInt("ON_OFF", 0);
            // Only the result of the navigation-bar check is stored, as 1 for present and 0 for
            // absent.
            if (DeviceUtils.hasNavigationBar(this.getWindowManager(), this)) {
                databaseHelper.setSettingInt("DEVICE_HAS_NAV_BAR", 1);
            } else {
                databaseHelper.setSettingInt("DEVICE_HAS_NAV_BAR", 0);
            }
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, new StartFragment()).commit();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set after super.onStart and cleared after super.onStop, so it is true only while the
        // activity is started.
        AppFlags.enabled = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppFlags.enabled = false;
    }
}
