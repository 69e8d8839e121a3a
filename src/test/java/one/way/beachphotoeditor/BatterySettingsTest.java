/*
 * Drives BatterySettings through its position rows, colour picker, size bar and hide switch. For
 * each control it checks that the value reaches a SettingsStore column and the matching local
 * broadcast. A second test checks that reopening the screen restores stored values without
 * broadcasting. LocalBroadcastLog is registered before the activity is built, so any broadcast
 * sent during setup is recorded too.
 */
package one.way.beachphotoeditor;

import static one.way.beachphotoeditor.LocalBroadcastLog.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BatterySettingsTest {
    /**
     * The position rows in order; a row's index in this array is the value expected in column 8
     * and in the position extra.
     */
    private static final int[] ROWS = {R.id.item_top, R.id.item_middle, R.id.item_bottom};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads an int column by its number from the application's SettingsStore.
     */
    private int stored(int column) {
        return SettingsStore.getInstance(app).getSettingInt(column);
    }

    /**
     * Uses StartFragmentTest.in to find the radio button inside the given row.
     */
    private boolean radioChecked(BatterySettings activity, int row) {
        return ((RadioButton) StartFragmentTest.in(activity, row, R.id.radio_button)).isChecked();
    }

    @Test
    public void positionColourSizeAndHideAreStoredAndBroadcast() {
        LocalBroadcastLog log = LocalBroadcastLog.listen(R.string.action_battery_view_position_changed,
                R.string.action_battery_view_color_changed, R.string.action_battery_view_size_changed,
                R.string.action_update_values);
        BatterySettings activity = Robolectric.buildActivity(BatterySettings.class).setup().get();

        // Clicking row i must store i, check only row i's radio and broadcast position i; clicking
        // item_bottom, for example, gives 2 in all three places.
        for (int i = 0; i < ROWS.length; i++) {
            activity.findViewById(ROWS[i]).performClick();
            assertEquals(i, stored(8));
            for (int j = 0; j < ROWS.length; j++) {
                assertEquals(i == j, radioChecked(activity, ROWS[j]));
            }
            assertEquals(i, log.last().getIntExtra("position", -1));
        }

        activity.findViewById(R.id.choose_color_card_view).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker's content view is a group of swatches, each tagged with its colour int; the
        // fifth child is tapped, and its tag is the colour expected everywhere after.
        View tapped = ((ViewGroup) shadowOf(picker).getView()).getChildAt(4);
        int color = (Integer) tapped.getTag();
        tapped.performClick();
        assertEquals(color, stored(10));
        assertEquals(color, log.last().getIntExtra("color", 0));
        // The chosen colour must also become the ColorDrawable background of the preview button.
        assertEquals(color, ((ColorDrawable) activity.findViewById(R.id.image_button_color).getBackground()).getColor());

        SeekBar size = activity.findViewById(R.id.battery_view_size_seek_bar);
        // Moving the bar broadcasts the size at once, but column 9 keeps the 100 it held until
        // tracking stops.
        size.setProgress(40);
        assertEquals(40, log.last().getIntExtra("size", -1));
        assertEquals(100, stored(9));
        // setProgress does not fire touch callbacks, so the stop of tracking is triggered by hand
        // through the listener the shadow captured; only then is 40 stored.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(40, stored(9));

        // One click on the card turns the switch on, stores 1 in column 13 and sends the
        // update-values action as the latest broadcast.
        activity.findViewById(R.id.hide_battery_home_screen_card_view).performClick();
        assertTrue(((Switch) activity.findViewById(R.id.on_off_switch)).isChecked());
        assertEquals(1, stored(13));
        assertEquals(s(R.string.action_update_values), log.last().getAction());
    }

    @Test
    public void reopeningRestoresBatterySettingsWithoutBroadcasting() {
        // Seeds middle position, size 30 and hide on before the activity exists; the log listens
        // only for the size action, so restoring the bar must not send it.
        SettingsStore store = SettingsStore.getInstance(app);
        store.setSettingInt("BATTERY_VIEW_POSITION", 1);
        store.setSettingInt("BATTERY_VIEW_SIZE", 30);
        store.setSettingInt("HIDE_BATTERY_ON_HOME_SCREEN", 1);
        LocalBroadcastLog log = LocalBroadcastLog.listen(R.string.action_battery_view_size_changed);

        BatterySettings activity = Robolectric.buildActivity(BatterySettings.class).setup().get();

        assertTrue(radioChecked(activity, R.id.item_middle));
        assertFalse(radioChecked(activity, R.id.item_top));
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.battery_view_size_seek_bar)).getProgress());
        assertTrue(((Switch) activity.findViewById(R.id.on_off_switch)).isChecked());
        // actions() idles the main looper first, so even a queued size broadcast from setup would
        // make this list non-empty.
        assertTrue(log.actions().isEmpty());
    }
}
