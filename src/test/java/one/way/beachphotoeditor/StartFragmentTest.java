/*
 * Drives MainActivity's start screen to check that each row writes its SettingsStore column and
 * sends the matching local broadcasts in order, that settings buttons and dialogs start the right
 * screens, and that reopening the activity restores the stored state. Whether the accessibility
 * service counts as enabled comes only from the secure setting that enableAccessibilityService
 * writes, which SettingsFragmentTest also relies on. LocalBroadcastLog records broadcasts, so
 * assertions compare exact ordered action lists.
 */
package one.way.beachphotoeditor;

import static one.way.beachphotoeditor.LocalBroadcastLog.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Lists this app's service in ENABLED_ACCESSIBILITY_SERVICES, which is the check that lets
     * switching on skip the accessibility dialog.
     */
    static void enableAccessibilityService() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, MyAccessibilityService.class).flattenToString());
    }

    /**
     * Rows reuse the same child ids, so the lookup is scoped to one row first.
     */
    static View in(Activity activity, int rowId, int childId) {
        return activity.findViewById(rowId).findViewById(childId);
    }

    /** Dialog buttons deliver their click through the main looper. */
    static void press(android.app.Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup runs create, start and resume, so permission dialogs and stored state are already
     * applied.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads one integer column of the settings table.
     */
    private int stored(int column) {
        return SettingsStore.getInstance(app).getSettingInt(column);
    }

    private Switch onOff(Activity activity) {
        return activity.findViewById(R.id.on_off_switch);
    }

    @Test
    public void onOffCardAndColourRowsStoreAndBroadcast() {
        enableAccessibilityService();
        MainActivity activity = start();
        LocalBroadcastLog log = LocalBroadcastLog.listen(R.string.action_add_all_views,
                R.string.action_remove_all_views, R.string.action_use_opened_app_color,
                R.string.action_use_static_color, R.string.action_use_image, R.string.action_update_values);

        // With the service enabled, switching on stores 1 and sends add_all_views.
        activity.findViewById(R.id.on_off_card_view).performClick();
        assertTrue(onOff(activity).isChecked());
        assertEquals(1, stored(1));
        assertTrue(log.actions().contains(s(R.string.action_add_all_views)));

        // Parallel arrays: row i sends action i and stores mode i, so 0 is current-app colour, 1
        // is static colour and 2 is image.
        int[] rows = {R.id.item_color_from_current_app, R.id.item_custom_color, R.id.item_image};
        int[] actions = {R.string.action_use_opened_app_color, R.string.action_use_static_color, R.string.action_use_image};
        for (int i = 0; i < rows.length; i++) {
            log.clear();
            activity.findViewById(rows[i]).performClick();
            assertEquals(i, stored(2));
            for (int j = 0; j < rows.length; j++) {
                assertEquals(i == j, ((RadioButton) in(activity, rows[j], R.id.radio_button)).isChecked());
                // Only the selected row shows its settings button; the others are INVISIBLE, not
                // GONE.
                assertEquals(i == j ? View.VISIBLE : View.INVISIBLE,
                        in(activity, rows[j], R.id.image_button_settings).getVisibility());
            }
            // Each choice sends exactly its mode action followed by update_values.
            assertEquals(Arrays.asList(s(actions[i]), s(R.string.action_update_values)), log.actions());
        }

        log.clear();
        // Switching off sends remove_all_views, and update_values is still the last broadcast.
        activity.findViewById(R.id.on_off_card_view).performClick();
        assertFalse(onOff(activity).isChecked());
        assertEquals(0, stored(1));
        assertTrue(log.actions().contains(s(R.string.action_remove_all_views)));
        assertEquals(s(R.string.action_update_values), log.last().getAction());
    }

    @Test
    public void featureTogglesStoreAlwaysButBroadcastOnlyWhileOn() {
        enableAccessibilityService();
        MainActivity activity = start();
        LocalBroadcastLog log = LocalBroadcastLog.listen(s(R.string.action_show_battery_view),
                s(R.string.action_remove_battery_view), "customaction", s(R.string.action_show_emoji_view),
                s(R.string.action_update_values));

        // While switched off, ticking the battery row stores 1 and sends only update_values.
        activity.findViewById(R.id.item_battery_view).performClick();
        assertEquals(1, stored(4));
        assertTrue(((CheckBox) in(activity, R.id.item_battery_view, R.id.check_box)).isChecked());
        assertEquals(View.VISIBLE, in(activity, R.id.item_battery_view, R.id.image_button_settings).getVisibility());
        assertEquals(Arrays.asList(s(R.string.action_update_values)), log.actions());

        // Switching on comes before clearing the log, so only the three toggle clicks are
        // recorded.
        activity.findViewById(R.id.on_off_card_view).performClick();
        log.clear();
        activity.findViewById(R.id.musicEqualizer).performClick();
        activity.findViewById(R.id.item_emoji).performClick();
        activity.findViewById(R.id.item_battery_view).performClick();
        // Columns 14 and 18 read 1 after the music and emoji clicks, and the second battery click
        // clears column 4.
        assertEquals(1, stored(14));
        assertEquals(1, stored(18));
        assertEquals(0, stored(4));
        assertEquals(View.INVISIBLE, in(activity, R.id.item_battery_view, R.id.image_button_settings).getVisibility());
        // Once switched on, each toggle sends its own action and then update_values; the music
        // row's action is the literal "customaction".
        assertEquals(Arrays.asList("customaction", s(R.string.action_update_values),
                s(R.string.action_show_emoji_view), s(R.string.action_update_values),
                s(R.string.action_remove_battery_view), s(R.string.action_update_values)), log.actions());
    }

    @Test
    public void settingsButtonsOpenTheirScreens() {
        MainActivity activity = start();
        // Parallel arrays pairing each row with the screen its settings button starts.
        int[] rows = {R.id.item_color_from_current_app, R.id.item_image, R.id.item_battery_view,
                R.id.musicEqualizer, R.id.item_emoji};
        Class<?>[] screens = {ActiveAppSettings.class, ActivityImageSettings.class, BatterySettings.class,
                MusicEqualizerActivity.class, EmojiActivity.class};
        for (int i = 0; i < rows.length; i++) {
            in(activity, rows[i], R.id.image_button_settings).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only its own row's
            // start.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void staticColourPickerStoresAndBroadcastsEachPick() {
        MainActivity activity = start();
        LocalBroadcastLog log = LocalBroadcastLog.listen(R.string.action_sc_color_changed);

        in(activity, R.id.item_custom_color, R.id.image_button_settings).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Child 3 of the picker's view is a colour swatch whose tag holds its colour integer.
        View tapped = ((ViewGroup) shadowOf(picker).getView()).getChildAt(3);
        int color = (Integer) tapped.getTag();
        tapped.performClick();
        // A tap stores the colour in column 5 and broadcasts it in the "color" extra.
        assertEquals(color, stored(5));
        assertEquals(color, log.last().getIntExtra("color", 0));

        // The stored value is cleared first, so the positive button is shown to write the picked
        // colour again.
        SettingsStore.getInstance(app).setSettingInt("STATIC_COLOR_INTEGER", 0);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(color, stored(5));
    }

    @Test
    public void permissionDialogsOpenTheSystemScreens() {
        MainActivity activity = start();

        // Overlay permission is not granted by default, so the first dialog shown asks for it.
        AlertDialog overlay = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        press(overlay, DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The overlay settings intent targets this package through a package: URI.
        assertEquals("package:" + app.getPackageName(), intent.getDataString());

        // Next comes the accessibility dialog, which opens the system accessibility settings.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With both rights held, opening the screen asks for neither.
        ShadowSettings.setCanDrawOverlays(true);
        enableAccessibilityService();
        ShadowDialog.reset();
        start();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void withServiceOffSwitchingOnAsksForAccessibilityAndCancelTurnsOff() {
        // ON_OFF is stored as 1 while the service is not enabled in secure settings.
        new PreferenceStore(app).setBoolean(app.getString(R.string.pref_is_app_running_first_time), false);
        SettingsStore.getInstance(app).setSettingInt("ON_OFF", 1);
        MainActivity activity = start();
        // Opening the screen corrects the stale value: the switch shows off and the column is
        // rewritten to 0.
        assertFalse(onOff(activity).isChecked());
        assertEquals(0, stored(1));
        LocalBroadcastLog log = LocalBroadcastLog.listen(R.string.action_add_all_views);

        activity.findViewById(R.id.on_off_card_view).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getText(R.string.accessibility_service_description).toString(),
                shadowOf(dialog).getMessage().toString());
        // The switch turns on and stores 1 while the dialog is open, yet add_all_views is held
        // back.
        assertTrue(onOff(activity).isChecked());
        assertEquals(1, stored(1));
        assertTrue(log.actions().isEmpty());

        // Cancelling the dialog turns the switch off again and stores 0.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(onOff(activity).isChecked());
        assertEquals(0, stored(1));
    }

    @Test
    public void reopeningRestoresStoredState() {
        enableAccessibilityService();
        new PreferenceStore(app).setBoolean(app.getString(R.string.pref_is_app_running_first_time), false);
        SettingsStore store = SettingsStore.getInstance(app);
        store.setSettingInt("ON_OFF", 1);
        // Mode 2 is image, so the image row should come back selected with its settings button
        // shown.
        store.setSettingInt("WHICH_RADIO_ITEM_SELECTED", 2);
        store.setSettingInt("SHOW_BATTERY_VIEW", 1);
        store.setSettingInt("SHOW_MUSIC_VIEW", 1);

        MainActivity activity = start();

        assertTrue(onOff(activity).isChecked());
        assertTrue(((RadioButton) in(activity, R.id.item_image, R.id.radio_button)).isChecked());
        assertFalse(((RadioButton) in(activity, R.id.item_custom_color, R.id.radio_button)).isChecked());
        assertEquals(View.VISIBLE, in(activity, R.id.item_image, R.id.image_button_settings).getVisibility());
        assertTrue(((CheckBox) in(activity, R.id.item_battery_view, R.id.check_box)).isChecked());
        assertTrue(((CheckBox) in(activity, R.id.musicEqualizer, R.id.check_box)).isChecked());
        assertFalse(((CheckBox) in(activity, R.id.item_emoji, R.id.check_box)).isChecked());
        assertEquals(View.INVISIBLE, in(activity, R.id.item_emoji, R.id.image_button_settings).getVisibility());
    }
}
