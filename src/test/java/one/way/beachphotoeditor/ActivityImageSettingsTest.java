/*
 * Robolectric tests for the navigation-bar image screen: picking one of seven built-in images,
 * hiding the image on the home screen, and choosing an own image through CropImageActivity.
 * Settings are read back from SettingsStore by column number, and broadcasts are checked through
 * LocalBroadcastLog. The own-image path needs the storage permission; when it is denied, a dialog
 * leads to the app's system settings page.
 */
package one.way.beachphotoeditor;

import static one.way.beachphotoeditor.LocalBroadcastLog.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.Switch;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ActivityImageSettingsTest {
    /**
     * In display order, so a radio's index here equals the built-in image number stored for it.
     */
    private static final int[] RADIOS = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5,
            R.id.radio6, R.id.radio7};
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityImageSettings open() {
        return Robolectric.buildActivity(ActivityImageSettings.class).setup().get();
    }

    /**
     * The tests read columns by number: 6 holds the chosen image, 7 the cropped file path and 12
     * the hide flag.
     */
    private int stored(int column) {
        return SettingsStore.getInstance(app).getSettingInt(column);
    }

    /**
     * Returns the index of the checked radio, or -1 when none is checked, and fails if two are
     * checked at once.
     */
    private int checkedRadio(Activity activity) {
        int checked = -1;
        for (int i = 0; i < RADIOS.length; i++) {
            if (((RadioButton) activity.findViewById(RADIOS[i])).isChecked()) {
                assertEquals("only one radio is checked", -1, checked);
                checked = i;
            }
        }
        return checked;
    }

    /** Plays the user picking the given image file in the cropper's picker; returns the cropper. */
    private Activity cropImage(ShadowActivity.IntentForResult crop, int pickResult, File image) {
        // Setting up CropImageActivity makes it start its own picker; the test answers that picker
        // so the cropper finishes with a result.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(cropper).receiveResult(pick.intent, pickResult,
                image == null ? null : new Intent().setData(Uri.fromFile(image)));
        assertTrue(cropper.isFinishing());
        return cropper;
    }

    @Test
    public void builtInImageRowsAndHideCardStoreAndBroadcast() {
        LocalBroadcastLog log = LocalBroadcastLog.listen(R.string.action_image_changed, R.string.action_update_values);
        ActivityImageSettings activity = open();

        // The third container stores image 2, its zero-based index, and broadcasts only the image
        // change.
        activity.findViewById(R.id.radio_button3_container).performClick();
        assertEquals(2, stored(6));
        assertEquals(2, checkedRadio(activity));
        assertEquals(Collections.singletonList(s(R.string.action_image_changed)), log.actions());

        log.clear();
        // Each tap flips the switch and column 12 between 1 and 0, and sends update_values each
        // time but never image_changed.
        activity.findViewById(R.id.hide_image_home_screen_card_view).performClick();
        assertTrue(((Switch) activity.findViewById(R.id.on_off_switch)).isChecked());
        assertEquals(1, stored(12));
        activity.findViewById(R.id.hide_image_home_screen_card_view).performClick();
        assertFalse(((Switch) activity.findViewById(R.id.on_off_switch)).isChecked());
        assertEquals(0, stored(12));
        assertEquals(Collections.nCopies(2, s(R.string.action_update_values)), log.actions());
    }

    @Test
    public void reopeningChecksTheStoredImage() {
        // Stored before opening, so the screen must read these values when it starts.
        SettingsStore.getInstance(app).setSettingInt("WHICH_DEFAULT_IMAGE", 5);
        SettingsStore.getInstance(app).setSettingInt("HIDE_IMAGE_ON_HOME_SCREEN", 1);
        ActivityImageSettings activity = open();
        assertEquals(5, checkedRadio(activity));
        assertTrue(((Switch) activity.findViewById(R.id.on_off_switch)).isChecked());
    }

    @Test
    public void ownImageIsCroppedAndStoredAndACancelChangesNothing() throws Exception {
        // Granted first, so the card starts the cropper directly instead of asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityImageSettings activity = open();
        // Image 1 is chosen first, so the test can see that a cancelled crop leaves it in place.
        activity.findViewById(R.id.radio_button2_container).performClick();
        LocalBroadcastLog log = LocalBroadcastLog.listen(R.string.action_image_changed);

        activity.findViewById(R.id.add_own_image_card_view).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The activity must use 203 as the cropper's request code.
        assertEquals(203, crop.requestCode);
        Activity cropper = cropImage(crop, Activity.RESULT_CANCELED, null);
        // The cropper's result code and intent are passed back by hand, because Robolectric does
        // not route one activity's result to another.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(1, stored(6));
        assertEquals(1, checkedRadio(activity));

        File image = new File(app.getFilesDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // A real 40 by 20 PNG gives the cropper an image it can decode.
        try (OutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.add_own_image_card_view).performClick();
        crop = shadowOf(activity).getNextStartedActivityForResult();
        cropper = cropImage(crop, Activity.RESULT_OK, image);
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // Column 7 holds the path of the cropped file, which must exist and sit in the app's cache
        // directory.
        File cropped = new File(SettingsStore.getInstance(app).getSettingString(7));
        assertTrue(cropped.exists());
        assertEquals(app.getCacheDir(), cropped.getParentFile());
        // An own image stores 7185 in column 6; that value matches no radio index, so no radio
        // stays checked.
        assertEquals(7185, stored(6));
        assertEquals(-1, checkedRadio(activity));
        // Only the successful crop sends an image change; the cancelled one sent nothing.
        assertEquals(Arrays.asList(s(R.string.action_image_changed)), log.actions());
    }

    @Test
    public void deniedStoragePermissionShowsDialogThatOpensAppSettings() {
        ActivityImageSettings activity = open();
        activity.findViewById(R.id.add_own_image_card_view).performClick();
        // Without the permission, the card requests it, and Robolectric records that request as a
        // started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The denial below is answered with this same request code, 512.
        assertEquals(512, request.requestCode);

        activity.onRequestPermissionsResult(512, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Pressing the dialog's positive button must open the system details page for this app's
        // package.
        StartFragmentTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }
}
