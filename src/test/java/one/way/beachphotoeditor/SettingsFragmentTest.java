/*
 * Opens SettingsFragment through MainActivity's custome row and checks that it behaves like the
 * start screen: choosing a mode stores it and sends local broadcasts, the on/off card asks for
 * accessibility when the service is not enabled, and back returns to StartFragment.
 * LocalBroadcastLog records the broadcasts, and StartFragmentTest's helpers enable the service and
 * find views within a row.
 */
package one.way.beachphotoeditor;

import static one.way.beachphotoeditor.LocalBroadcastLog.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the row and idles for the fragment transaction; every test starts from the fragment
     * this asserts is showing.
     */
    private MainActivity openSettingsFragment() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.custome).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
        return activity;
    }

    @Test
    public void customeRowOpensSettingsFragmentWithTheSameChoices() {
        // Marks the service as enabled so switching on does not stop at the accessibility dialog.
        StartFragmentTest.enableAccessibilityService();
        MainActivity activity = openSettingsFragment();
        LocalBroadcastLog log = LocalBroadcastLog.listen(R.string.action_use_image,
                R.string.action_add_all_views, R.string.action_update_values);

        activity.findViewById(R.id.item_image).performClick();
        // Column 2 holds the chosen mode, and the image row stores 2.
        assertEquals(2, SettingsStore.getInstance(app).getSettingInt(2));
        assertTrue(((RadioButton) StartFragmentTest.in(activity, R.id.item_image, R.id.radio_button)).isChecked());
        // Only the mode action and then update_values are sent; add_all_views is absent because
        // the service is still switched off.
        assertEquals(Arrays.asList(s(R.string.action_use_image), s(R.string.action_update_values)), log.actions());

        activity.findViewById(R.id.on_off_card_view).performClick();
        assertTrue(((Switch) activity.findViewById(R.id.on_off_switch)).isChecked());
        assertEquals(1, SettingsStore.getInstance(app).getSettingInt(1));
        assertTrue(log.actions().contains(s(R.string.action_add_all_views)));
    }

    @Test
    public void withTheServiceOffSwitchingOnAsksForAccessibilityOnce() {
        MainActivity activity = openSettingsFragment();
        // Counts the dialogs already shown, so exactly one new dialog can be required.
        int shown = ShadowDialog.getShownDialogs().size();

        activity.findViewById(R.id.on_off_card_view).performClick();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(app.getText(R.string.accessibility_service_description).toString(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backOnTheSecondPageWithTheEmojiRowOffReturnsToStartFragment() {
        MainActivity activity = openSettingsFragment();

        // A full press, down then up, followed by idling so the fragment swap completes.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof StartFragment);
        // Back replaces the fragment but does not finish the activity.
        assertFalse(activity.isFinishing());
    }
}
