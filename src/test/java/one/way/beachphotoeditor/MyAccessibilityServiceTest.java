/*
 * Drives the overlay accessibility service under Robolectric the way the system would: each test
 * seeds SettingsStore and preferences, builds the service, calls onServiceConnected by hand, and
 * then inspects the views added to the shadow window manager. Overlays are read by position in the
 * order they were added: index 0 is the colour bar, 1 the image and 2 the battery bar, and later
 * rows such as emoji or music are appended last. Changes reach the service in three ways:
 * window-state accessibility events, local broadcasts delivered synchronously, and system
 * broadcasts that only arrive once the main looper is idled. setUp clears static singletons and
 * flags so that no test sees another test's application, receivers or cached values.
 */
package one.way.beachphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import one.way.beachphotoeditor.audio.AudioVisualizerController;
import one.way.beachphotoeditor.audio.VisualizerView;

/** The overlay service as the system starts it once the user enables it. */
@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityServiceTest {
    /**
     * Package sent as a home-screen opening; in current-app mode the bar keeps the previous app's
     * colour, and in image mode the image and battery can be hidden here.
     */
    private static final String LAUNCHER = "com.google.android.apps.nexuslauncher";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same settings the service reads; tests write to it before connecting so the service
     * picks the values up on start.
     */
    private SettingsStore store;
    /**
     * Records every overlay the service adds or removes, in order, which is what the index-based
     * helpers below rely on.
     */
    private ShadowWindowManagerImpl windows;

    @Before
    public void setUp() {
        // Registers Picasso's content provider under this app's authority so Picasso has a context
        // when the service loads images.
        Robolectric.setupContentProvider(PicassoProvider.class, "one.way.beachphotoeditor.com.squareup.picasso");
        // Grants the draw-over-other-apps right that the overlays need.
        ShadowSettings.setCanDrawOverlays(true);
        // Static state from an earlier test would otherwise carry over, because the JVM is shared
        // between tests.
        AppFlags.enabled = false;
        EmojiActivity.preferences = null;
        // Singletons that would still hold an earlier test's application and services.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AppColorHelper.class, "instance", null);
        store = SettingsStore.getInstance(app);
        // Service switched on in settings, so connecting adds the overlays.
        store.setSettingInt("ON_OFF", 1);
        windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
    }

    /** Not the first run, on a device with a navigation bar. */
    private MyAccessibilityService connect() {
        new PreferenceStore(app).setBoolean(app.getString(R.string.pref_is_app_running_first_time), false);
        store.setSettingInt("DEVICE_HAS_NAV_BAR", 1);
        return connectAsSystem();
    }

    private MyAccessibilityService connectAsSystem() {
        // The service controller only runs onCreate; onServiceConnected is called by hand as the
        // system would after the user enables the service.
        MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        service.onServiceConnected();
        return service;
    }

    /**
     * Indexes the window manager's views in insertion order, for example 0 for the bar.
     */
    private View view(int index) {
        return windows.getViews().get(index);
    }

    /**
     * Assumes the bar's background is a ColorDrawable; the cast throws if the service has set any
     * other drawable.
     */
    private int barColor() {
        return ((ColorDrawable) view(0).getBackground()).getColor();
    }

    /**
     * A TYPE_WINDOW_STATE_CHANGED event carrying the package and an activity class under it is how
     * the service learns which app is in front.
     */
    private void open(MyAccessibilityService service, String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(packageName + ".Main");
        service.onAccessibilityEvent(event);
    }

    /**
     * Resolves the action from a string resource; sendBroadcastSync runs matching receivers at
     * once, and idling then runs anything they posted to the main looper.
     */
    private void send(int action, Intent extras) {
        Intent intent = new Intent(app.getString(action));
        if (extras != null) {
            intent.putExtras(extras);
        }
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartFindsTheBarAndAddsColourImageAndBatteryOverlays() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Makes the real display 126 pixels taller than the usable height; that gap is what the
        // first start is expected to find as a navigation bar.
        shadowOf(display).setRealHeight(DeviceUtils.getScreenHeight(windowManager) + 126);
        store.setSettingInt("SHOW_BATTERY_VIEW", 1);
        store.setSettingInt("BATTERY_VIEW_COLOR", Color.RED);

        connectAsSystem();

        // Column 3 reads 1 once the first start has recorded the bar.
        assertEquals(1, store.getSettingInt(3));
        List<View> views = windows.getViews();
        // Three overlays in order: the ripple colour bar, the image and the battery bar.
        assertEquals(3, views.size());
        assertTrue(views.get(0) instanceof RippleView);
        assertTrue(views.get(1) instanceof ImageView);
        View battery = views.get(2);
        assertEquals(Color.RED, ((ColorDrawable) battery.getBackground()).getColor());
        int width = DeviceUtils.getScreenWidth(windowManager);
        // No battery broadcast yet: the bar is placed for half charge.
        assertEquals(Math.round(width * 0.5), battery.getLayoutParams().width);

        // A system broadcast with only a level of 80 and no scale; the bar width then follows
        // level as a percent, so a 1000-pixel screen gives 800.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Math.round(width * 0.8), battery.getLayoutParams().width);
    }

    @Test
    public void withoutANavigationBarItOnlyToasts() {
        new PreferenceStore(app).setBoolean(app.getString(R.string.pref_is_app_running_first_time), false);
        store.setSettingInt("DEVICE_HAS_NAV_BAR", 0);
        connectAsSystem();
        // With no bar, nothing is added to the window manager and the user only sees the toast.
        assertTrue(windows.getViews().isEmpty());
        assertEquals(app.getString(R.string.device_does_not_have_nav_bar), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turningTheServiceOffStopsItsReceiversWithOrWithoutANavigationBar() {
        store.setSettingInt("SHOW_BATTERY_VIEW", 1);
        new PreferenceStore(app).setBoolean(app.getString(R.string.pref_is_app_running_first_time), false);
        store.setSettingInt("DEVICE_HAS_NAV_BAR", 1);
        ServiceController<MyAccessibilityService> controller = Robolectric.buildService(MyAccessibilityService.class).create();
        controller.get().onServiceConnected();
        // Width is captured before destroy so the later broadcast can be shown to have no effect.
        View battery = view(2);
        int width = battery.getLayoutParams().width;

        // Destroying the service must unregister its battery receiver; otherwise the level-80
        // broadcast would resize the still-held view.
        controller.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(width, battery.getLayoutParams().width);

        // A second service with no bar adds no overlays, and destroying it must still complete
        // without throwing.
        store.setSettingInt("DEVICE_HAS_NAV_BAR", 0);
        controller = Robolectric.buildService(MyAccessibilityService.class).create();
        controller.get().onServiceConnected();
        controller.destroy();
    }

    @Test
    public void currentAppModeColoursByPerAppSettingsTableAndTheAppsOwnColour() throws Exception {
        // Registers two packages with per-app rows: one with a custom colour and one marked with
        // IS_BLACK_LIST.
        store.addSelectedPackage("com.example.custom");
        store.updatePackageSetting("CUSTOM_COLOR", "com.example.custom", Color.BLUE);
        store.addSelectedPackage("com.example.hidden");
        store.updatePackageSetting("IS_BLACK_LIST", "com.example.hidden", 1);
        MyAccessibilityService service = connect();

        open(service, "com.example.custom");
        assertEquals(Color.BLUE, barColor());
        open(service, "com.example.hidden");
        // A package marked with IS_BLACK_LIST clears the bar to transparent instead of colouring
        // it.
        assertEquals(Color.TRANSPARENT, barColor());
        // Each change's ripple grows to cover the bar, the earlier one too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RippleView bar = (RippleView) view(0);
        // After 500 ms every ripple on the bar, including the first app's, has a radius equal to
        // the larger of the bar's width and height.
        for (StrokeStyle ripple : bar.ripples) {
            assertEquals(Math.max(bar.getWidth(), bar.getHeight()), ripple.getRadius(), 0.01f);
        }
        open(service, "com.whatsapp");
        // A package with no stored row and no installed icon still gets this specific colour.
        assertEquals(Color.parseColor("#075e54"), barColor());
        open(service, LAUNCHER);
        // Opening the launcher leaves the previous app's colour in place.
        assertEquals(Color.parseColor("#075e54"), barColor());

        // An installed app's own primary colour (its launch activity's theme) wins over the
        // icon and fallback sources.
        ComponentName themed = new ComponentName("com.example.themed", "com.example.themed.Main");
        // The launch activity is given a light Material theme and a MAIN/LAUNCHER filter, so the
        // service can resolve the package's launch activity and read its theme.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(themed).theme = android.R.style.Theme_Material_Light;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(themed, launcher);
        open(service, "com.example.themed");
        // The light Material theme's primary colour as seen on the bar.
        assertEquals(0xfff5f5f5, barColor());
        // A launch activity with no theme of its own uses the application's.
        ComponentName inherits = new ComponentName("com.example.inherits", "com.example.inherits.Main");
        // Only the application info carries the theme here; the activity's own theme is left
        // unset.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(inherits).applicationInfo.theme = android.R.style.Theme_Material_Light;
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(inherits, launcher);
        open(service, "com.example.inherits");
        assertEquals(0xfff5f5f5, barColor());
        // Opening the same package twice in a row does not recolour the bar, so the green set by
        // hand in between survives.
        open(service, "com.example.themed");
        view(0).setBackgroundColor(Color.GREEN);
        open(service, "com.example.themed");
        assertEquals(Color.GREEN, barColor());
    }

    /**
     * Installs a package with a solid 48x48 icon and no launch activity, so the icon is the only
     * colour source left for it.
     */
    private void installWithIcon(String packageName, int color) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new BitmapDrawable(app.getResources(), icon));
    }

    @Test
    public void currentAppModeTakesEachAppsOwnIconColourOnItsFirstOpening() {
        installWithIcon("com.example.red", Color.RED);
        installWithIcon("com.example.blue", Color.BLUE);
        MyAccessibilityService service = connect();

        // Palette's quantised red and blue.
        open(service, "com.example.red");
        // Idling lets the work posted after the event run before the bar is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xfff80000, barColor());
        open(service, "com.example.blue");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xff0000f8, barColor());
    }

    @Test
    public void staticModeGivesTheStoredColour() {
        // Radio item 1 stores static mode; the colour comes from STATIC_COLOR_INTEGER for every
        // app.
        store.setSettingInt("WHICH_RADIO_ITEM_SELECTED", 1);
        store.setSettingInt("STATIC_COLOR_INTEGER", Color.MAGENTA);
        MyAccessibilityService service = connect();
        open(service, "com.whatsapp");
        assertEquals(Color.MAGENTA, barColor());
    }

    @Test
    public void imageModeHidesTheImageAndBatteryInLaunchersWhenAsked() {
        // Radio item 2 stores image mode, with both home-screen hide options and the battery bar
        // turned on.
        store.setSettingInt("WHICH_RADIO_ITEM_SELECTED", 2);
        store.setSettingInt("HIDE_IMAGE_ON_HOME_SCREEN", 1);
        store.setSettingInt("SHOW_BATTERY_VIEW", 1);
        store.setSettingInt("HIDE_BATTERY_ON_HOME_SCREEN", 1);
        MyAccessibilityService service = connect();
        View image = view(1);
        View battery = view(2);
        assertEquals(View.VISIBLE, image.getVisibility());
        // In image mode the colour bar stays attached but is invisible.
        assertEquals(View.INVISIBLE, view(0).getVisibility());

        open(service, LAUNCHER);
        assertEquals(View.INVISIBLE, image.getVisibility());
        assertEquals(View.INVISIBLE, battery.getVisibility());
        open(service, "com.whatsapp");
        // Leaving the launcher brings both hidden overlays back.
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.VISIBLE, battery.getVisibility());
    }

    @Test
    public void aMissingCustomImageFileToasts() {
        // The stored path points to no file, so loading the custom image fails.
        store.setSettingInt("WHICH_DEFAULT_IMAGE", 7185);
        store.setSettingString("CUSTOM_IMAGE_URI", "/no/such/image.png");
        connect();
        // The toast appears only after the main looper runs the image load.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.image_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsBroadcastsChangeTheOverlays() {
        store.setSettingInt("SHOW_BATTERY_VIEW", 1);
        connect();
        View background = view(0);
        View image = view(1);
        View battery = view(2);

        // The colour travels in the "color" extra and is applied to the bar directly.
        send(R.string.action_sc_color_changed, new Intent().putExtra("color", Color.CYAN));
        assertEquals(Color.CYAN, ((ColorDrawable) background.getBackground()).getColor());
        send(R.string.action_use_image, null);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Switching to image mode shows the image and hides the bar.
        assertEquals(View.INVISIBLE, background.getVisibility());
        send(R.string.action_use_static_color, null);
        assertEquals(View.VISIBLE, background.getVisibility());
        // Going back to static mode shows the bar again with the last colour sent, cyan.
        assertEquals(Color.CYAN, ((ColorDrawable) background.getBackground()).getColor());

        send(R.string.action_battery_view_color_changed, new Intent().putExtra("color", Color.YELLOW));
        assertEquals(Color.YELLOW, ((ColorDrawable) battery.getBackground()).getColor());
        send(R.string.action_remove_battery_view, null);
        // Removing the battery bar leaves only the colour bar and the image.
        assertEquals(2, windows.getViews().size());
        send(R.string.action_show_battery_view, null);
        assertEquals(3, windows.getViews().size());

        // Removing all views empties the window manager; adding them back restores all three,
        // because SHOW_BATTERY_VIEW is still 1.
        send(R.string.action_remove_all_views, null);
        assertTrue(windows.getViews().isEmpty());
        send(R.string.action_add_all_views, null);
        assertEquals(3, windows.getViews().size());
    }

    @Test
    public void emojiRowShowsTheSavedEmojisAndFollowsUpdates() {
        MyAccessibilityService service = connect();
        // Emoji choices are stored as Gson JSON under EMOJI_PREFERENCE_DATA, and the row is read
        // from that value.
        EmojiPreferences saved = EmojiActivity.loadPreferences(app);
        EmojiItem star = new EmojiItem();
        star.setEmoji("\u2b50");
        saved.setFirstEmoji(star);
        store.setSettingString("EMOJI_PREFERENCE_DATA", new Gson().toJson(saved));

        send(R.string.action_show_emoji_view, null);
        // The emoji container is the newest overlay, so it is taken from the end of the list.
        FrameLayout container = (FrameLayout) view(windows.getViews().size() - 1);
        EmojiPreviewLayout row = container.findViewById(R.id.emojiView);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("\u2b50", row.firstView.getText().toString());

        EmojiItem moon = new EmojiItem();
        moon.setEmoji("\ud83c\udf19");
        saved.setFirstEmoji(moon);
        store.setSettingString("EMOJI_PREFERENCE_DATA", new Gson().toJson(saved));
        // EMOJI_UPDATE carries no data; the row reloads the emoji from the store, which was
        // changed just above.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("EMOJI_UPDATE"));
        assertEquals("\ud83c\udf19", row.firstView.getText().toString());

        send(R.string.action_remove_emoji_view, null);
        assertFalse(windows.getViews().contains(container));
    }

    /** The device's capture limits, which Robolectric's own Visualizer shadow leaves out. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        /**
         * Static Visualizer queries answered the same way for every instance, so the audio
         * controller can choose a capture size and rate.
         */
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[] {128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    @Test
    @Config(shadows = DeviceVisualizer.class)
    public void musicBarsShowWhileMusicPlaysAndGoWhenItStops() {
        // Granted because Visualizer capture requires RECORD_AUDIO.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        store.setSettingInt("SHOW_MUSIC_VIEW", 1);
        AudioManager audio = (AudioManager) connect().getSystemService(Context.AUDIO_SERVICE);

        // The shadow audio manager reports music playing when the widget is switched on.
        shadowOf(audio).setIsMusicActive(true);
        // StartFragment's music row sends this locally when the widget is switched on.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("customaction"));
        // Idling once runs the receivers, and the extra 300 ms runs any delayed posts that add the
        // bars.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        FrameLayout container = (FrameLayout) view(windows.getViews().size() - 1);
        VisualizerView bars = null;
        // The container can hold other children, so the search keeps the last VisualizerView it
        // finds.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof VisualizerView) {
                bars = (VisualizerView) container.getChildAt(i);
            }
        }
        assertNotNull(bars);

        shadowOf(audio).setIsMusicActive(false);
        // Music is now inactive, and this play-state broadcast makes the service check again and
        // take the widget down.
        app.sendBroadcast(new Intent("com.android.music.playstatechanged"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(windows.getViews().contains(container));
        // The bars are detached from the container as well as the container being removed from the
        // window.
        assertEquals(null, bars.getParent());
        // Its audio capture went with it.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(
                new Intent(AudioVisualizerController.featureEnabledAction).putExtra("enabled", false));
        // The bars' visibility is left as it was, so the disabled-feature broadcast no longer
        // reaches the removed bars.
        assertEquals(View.VISIBLE, bars.getVisibility());

        // With the emoji row taken down meanwhile, stopping leaves the detached container alone.
        send(R.string.action_show_emoji_view, null);
        // These four sends must complete without throwing; nothing further is asserted.
        send(R.string.action_show_music_widget, null);
        send(R.string.action_remove_emoji_view, null);
        send(R.string.action_remove_music_widget, null);
    }
}
