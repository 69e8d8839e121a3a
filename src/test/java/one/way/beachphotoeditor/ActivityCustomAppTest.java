/*
 * Robolectric tests for the per-app settings screen, which is opened with a LabeledItem in the
 * "data" extra. They drive its switch, black-list checkbox and colour picker, then check the
 * package's row in SettingsStore and the fill-app-info broadcasts recorded by LocalBroadcastLog. A
 * screen started without the extra finishes at once.
 */
package one.way.beachphotoeditor;

import static one.way.beachphotoeditor.LocalBroadcastLog.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ActivityCustomAppTest {
    private static final String PACKAGE = "com.example.app";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store the activity writes to; the tests read it back after each click.
     */
    private final SettingsStore store = SettingsStore.getInstance(app);

    private ActivityCustomApp open() {
        Intent intent = new Intent(app, ActivityCustomApp.class)
                .putExtra("data", new LabeledItem(PACKAGE, "Example", false));
        return Robolectric.buildActivity(ActivityCustomApp.class, intent).setup().get();
    }

    @Test
    public void switchBlackListAndColourStoreThePackageRow() {
        LocalBroadcastLog log = LocalBroadcastLog.listen(R.string.action_fill_AppInfo_Model_HashMap);
        ActivityCustomApp activity = open();

        activity.findViewById(R.id.choose_color_card_view).performClick();
        // While the switch is off, tapping the colour card opens no picker.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((Switch) activity.findViewById(R.id.on_off_switch)).performClick();
        // Turning the switch on adds the package's row with useCustom set to 1.
        assertEquals(1, store.getSelectedPackages().get(PACKAGE).getUseCustom());
        ((CheckBox) activity.findViewById(R.id.black_list_checkbox)).performClick();
        assertEquals(1, store.getSelectedPackage(PACKAGE).getBlackList());

        activity.findViewById(R.id.choose_color_card_view).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Child 2 of the picker's view is one colour swatch, and its tag holds the colour that the
        // click must store.
        View tapped = ((ViewGroup) shadowOf(picker).getView()).getChildAt(2);
        tapped.performClick();
        assertEquals((int) (Integer) tapped.getTag(), store.getSelectedPackage(PACKAGE).getCustomColor());
        // There is one broadcast each for the switch, the checkbox and the colour pick, and none
        // for the ignored first card tap.
        assertEquals(Collections.nCopies(3, s(R.string.action_fill_AppInfo_Model_HashMap)), log.actions());
    }

    @Test
    public void switchingOffRemovesTheRowAndUnchecksBlackList() {
        store.addSelectedPackage(PACKAGE);
        store.updatePackageSetting("USE_CUSTOM", PACKAGE, 1);
        store.updatePackageSetting("IS_BLACK_LIST", PACKAGE, 1);
        ActivityCustomApp activity = open();
        Switch onOff = activity.findViewById(R.id.on_off_switch);
        CheckBox blackList = activity.findViewById(R.id.black_list_checkbox);
        assertTrue(onOff.isChecked());
        assertTrue(blackList.isChecked());
        // Listening starts after setup, so only the broadcasts caused by switching off are
        // recorded.
        LocalBroadcastLog log = LocalBroadcastLog.listen(R.string.action_fill_AppInfo_Model_HashMap);

        onOff.performClick();

        // Switching off unchecks the black-list box and removes the package's row entirely instead
        // of storing 0.
        assertFalse(blackList.isChecked());
        assertFalse(store.getSelectedPackages().containsKey(PACKAGE));
        assertFalse(log.actions().isEmpty());
    }

    @Test
    public void withoutDataExtraItFinishes() {
        // create() alone is enough, because finishing is already requested during onCreate.
        assertTrue(Robolectric.buildActivity(ActivityCustomApp.class).create().get().isFinishing());
    }
}
