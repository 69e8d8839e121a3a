/*
 * Robolectric tests for the screen that lists launcher apps. They register fake launcher entries
 * with the shadow PackageManager, open ActiveAppSettings, and check the row order, the
 * settings-button icons, the icons loaded through Picasso and the click that opens per-app
 * settings. AsyncTask work runs inline, so the list is filled when setup returns, but the icons
 * still need the main looper idled. A selected package shows a different settings icon from an
 * unselected one.
 */
package one.way.beachphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActiveAppSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Adds a launcher activity; its package is installed, with that icon, only when an icon is passed. */
    private void addLauncherApp(String packageName, String label, Bitmap icon) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // Registered for the MAIN intent with CATEGORY_LAUNCHER, so a launcher query finds the
        // entry even when no package is installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        // Without an installed package, getApplicationIcon throws NameNotFoundException; the
        // placeholder test relies on this failure.
        if (icon != null) {
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = packageName;
            packageInfo.applicationInfo = info.activityInfo.applicationInfo;
            shadowOf(app.getPackageManager()).installPackage(packageInfo);
            // Wrapping the icon in a BitmapDrawable makes AppIconRequestHandler return this same
            // Bitmap, which lets the first test use assertSame.
            shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new BitmapDrawable(app.getResources(), icon));
        }
    }

    /** Lets Picasso's worker thread load the row's icon and deliver it on the main looper. */
    private static void awaitIcon(ImageView image) throws InterruptedException {
        // Polls up to 100 times, about 2 seconds of real sleep, and each round idles the main
        // looper by 250 ms of fake time so posted deliveries run. On timeout it returns quietly
        // and leaves the assertion to fail.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static Bitmap icon(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The row whose label is the given package, after laying the list out. */
    private View row(RecyclerView list, String packageName) {
        // Measuring and laying out at a fixed 1080 by 5000 pixels makes the RecyclerView bind a
        // row for every fake app; without a layout it has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Rows are found by matching their app_label text against the given package name.
            if (packageName.equals(((TextView) child.findViewById(R.id.app_label)).getText().toString())) {
                return child;
            }
        }
        // A missing row fails the test with the package name in the message.
        throw new AssertionError("no row for " + packageName);
    }

    private int position(RecyclerView list, String packageName) {
        return list.getChildAdapterPosition(row(list, packageName));
    }

    @Test
    public void listsLauncherAppsByLabelWithIconsAndOpensPerAppSettings() throws Exception {
        // Runs AsyncTask background work on the calling thread, so the app list loads
        // synchronously inside setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap zuluIcon = icon(Color.RED);
        addLauncherApp("com.example.zulu", "Zulu", zuluIcon);
        addLauncherApp("com.example.alpha", "Alpha", icon(Color.BLUE));
        // Marks zulu as selected, so its row shows the colour settings icon while alpha keeps the
        // default icon.
        SettingsStore.getInstance(app).addSelectedPackage("com.example.zulu");

        ActiveAppSettings activity = Robolectric.buildActivity(ActiveAppSettings.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The loading dialog has already been dismissed, because the inline load finished during
        // setup.
        assertFalse(progress.isShowing());

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Alpha comes before Zulu although it was added second, which shows the list is sorted and
        // not kept in insertion order.
        assertTrue(position(list, "com.example.alpha") < position(list, "com.example.zulu"));
        ImageButton zuluButton = row(list, "com.example.zulu").findViewById(R.id.image_btn_custom);
        ImageButton alphaButton = row(list, "com.example.alpha").findViewById(R.id.image_btn_custom);
        assertEquals(R.drawable.ic_setting_color, shadowOf(zuluButton.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_setting_icon_recyclerview, shadowOf(alphaButton.getDrawable()).getCreatedFromResId());

        ImageView zuluImage = row(list, "com.example.zulu").findViewById(R.id.app_image);
        awaitIcon(zuluImage);
        // assertSame checks that the row shows the exact Bitmap installed for zulu.
        assertSame(zuluIcon, ((BitmapDrawable) zuluImage.getDrawable()).getBitmap());

        zuluButton.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityCustomApp.class.getName(), started.getComponent().getClassName());
        // The started intent carries the row's LabeledItem as a Serializable "data" extra, the
        // same key ActivityCustomAppTest passes in.
        assertEquals("com.example.zulu", ((LabeledItem) started.getSerializableExtra("data")).getPackageName());
    }

    @Test
    public void aRowWhosePackageIsNotInstalledShowsThePlaceholderIcon() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A null icon leaves the package uninstalled, so the request for its icon fails.
        addLauncherApp("com.example.gone", "Gone", null);

        ActiveAppSettings activity = Robolectric.buildActivity(ActiveAppSettings.class).setup().get();
        ImageView image = row(activity.findViewById(R.id.recyclerView), "com.example.gone").findViewById(R.id.app_image);
        awaitIcon(image);
        // After the icon request fails, the row shows the placeholder resource.
        assertEquals(R.drawable.ic_android_head, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
