/*
 * Draws overlay windows across the navigation bar area from an accessibility service: a coloured
 * strip or an image in its place, a battery bar whose length follows the battery level, and a
 * shared row that holds an emoji view and an animated music visualizer. onServiceConnected reads
 * the settings, positions and adds the views, then registers the receivers. From then on,
 * window-state events recolour the strip for the app in front. Local broadcasts from the app's
 * screens, plus the platform battery, configuration and music broadcasts, change settings, layout
 * and visibility. The position methods fill layoutMode and the two LayoutParams fields, and
 * updateLayouts or updateBatteryLayout push those to the WindowManager. onDestroy removes the
 * windows and unregisters the receivers only when a navigation bar setting was found at
 * connection.
 */
package one.way.beachphotoeditor;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import one.way.beachphotoeditor.audio.AudioVisualizerController;
import one.way.beachphotoeditor.audio.VisualizerView;
import renderer.BarStyle;

/**
 * Receivers are registered only after createViews has built the views, so their handlers
 * dereference the view fields without null checks, except in the emoji and music branches.
 */
public class MyAccessibilityService extends AccessibilityService{
    WindowManager windowManager;
    /**
     * Set by MusicStateReceiver on each broadcast and cleared again by its delayed check; nothing
     * else in this class reads it.
     */
    SettingsStore musicPrefs;
    /**
     * Rebuilt on each show of the emoji or music row: full real display width, one navigation bar
     * high, x 0, y minus the navigation bar height, bottom-left gravity.
     */
    WindowManager.LayoutParams emojiLayoutParams;
    /**
     * Inflated once from the navbar layout in onServiceConnected. It hosts the emoji view and any
     * visualizer and is a single window for both rows, so removing it takes both rows off the
     * screen.
     */
    FrameLayout emojiContainer;
    EmojiPreviewLayout emojiView;
    /**
     * Non-null while a music widget is shown; the frame Runnable reads this field on each tick,
     * and closeMusicRow sets it to null to end the animation.
     */
    VisualizerView visualizerView ;
    // One per music widget shown since the last remove; each is released when the widget goes.
    ArrayList<AudioVisualizerController> audioControllers = new ArrayList<>();
    /**
     * Filled by setupVisualizer. Each shown music widget gets a fresh instance that is registered
     * as a listener on its view, while the bar broadcasts refill only the newest one.
     */
    BarStyle visualizerSettings;
    EmojiDataStore emojiDataStore;

    /**
     * Setting 2: 0 looks up a colour for each foreground app, 1 uses staticColor, and 2 shows the
     * image instead of the coloured strip.
     */
    private int colorMode;
    /**
     * Setting 4; only a value of 1 lets the battery bar be added with the other views or relaid
     * out.
     */
    private int batteryEnabled;
    /**
     * Package of the last recolour, written by setBarColor. A repeat event from that package
     * returns early, unless the package has its own entry in appInfoMap.
     */
    private String lastColorPackage = "";

    private int staticColor;
    /**
     * Used as a percentage by computeBarSize, so the bar length follows it. It comes from
     * DeviceUtils in loadSettings and from the battery broadcast afterwards.
     */
    private int batteryLevel;
    /**
     * Setting 1, also forced to 1 by the add_all_views broadcast; only 1 lets the strip, the image
     * and the battery bar be added or updated.
     */
    private int overlayEnabled;

    /**
     * From setting 8 or the position broadcast. Both position methods treat 1 as middle. 0 means
     * bottom on the bottom layout, and 2 means top on the side layout.
     */
    private int batteryPosition;
    /**
     * Bar thickness as a percentage of the navigation bar height, from setting 9 or the size
     * broadcast; computeBatterySize raises values below 2 to 2.
     */
    private int batterySize;
    private int batteryColor;
    /**
     * Setting 12; when it is 1 in image mode, the image is hidden while a launcher package is in
     * front.
     */
    private int iconHideInList;
    /**
     * Setting 13; when it is 1 with the battery bar enabled, the bar is hidden while a launcher
     * package is in front.
     */
    private int batteryHideInList;
    private int musicWidgetVisibility;
    /**
     * Setting 3, read at connection. A value of 0 means no overlays, no receivers, ignored
     * accessibility events and an early return in onDestroy.
     */
    private int navBarSetting;
    /**
     * Setting 6; 7185 selects the file path stored in setting 7, and any other value is mapped
     * through DeviceUtils.getImageResource.
     */
    private int imageSource;

    private String currentPackage = "";
    /**
     * 1 bottom, 2 side, 3 bottom-left. It is set by updateLayoutMode and the configuration
     * receiver, and read by loadIcon for the image rotation and by refreshLayout to choose the
     * battery position method.
     */
    private int layoutMode;

    /**
     * Shared by backgroundView and iconView, so the strip and the image cover the same rectangle
     * and visibility decides which one shows.
     */
    private WindowManager.LayoutParams iconLayoutParams;
    private WindowManager.LayoutParams batteryLayoutParams;
    private RippleView backgroundView;
    /**
     * Replaced at connection with the launcher packages from colorResolver. Events from these
     * packages keep the current colour and may hide the battery bar or the image.
     */
    private ArrayList<String> excludedPackages=new ArrayList<>();
    private AppColorHelper colorResolver;
    private ImageView iconView;
    /**
     * Per-package settings from settingsStore, reloaded on the fill broadcast; an entry here takes
     * precedence over every other colour rule for that package.
     */
    private HashMap<String,PackageSettings> appInfoMap=new HashMap<>();
    /**
     * Package-to-colour map from colorResolver, consulted after the static-colour check and before
     * the dynamic lookup.
     */
    private HashMap<String ,Integer> staticColorMap=new HashMap<>();
    private SettingsStore settingsStore;
    private PreferenceStore firstRunPrefs;
    /**
     * A plain coloured view whose length is set through batteryLayoutParams; it has no content of
     * its own.
     */
    View batteryView;

    BroadcastReceiver batteryReceiver =new BatteryLevelReceiver();
    BroadcastReceiver configReceiver =new ConfigChangeReceiver();
    BroadcastReceiver actionReceiver =new ActionReceiver();
    /**
     * Registered twice, on the platform play-state broadcast and locally on customaction, and
     * unregistered from both in onDestroy.
     */
    BroadcastReceiver musicReceiver = new MusicStateReceiver();
    /**
     * Index into the decoded frame list. It is shared by every frame Runnable and wraps to 0 once
     * it passes the last frame.
     */
    int frameIndex = 0;
    /**
     * Fetched again on each music broadcast before the delayed check reads it.
     */
    AudioManager audioManager;


    /**
     * Empty Picasso callback for the bottom layout; success and failure of the load are both
     * ignored.
     */
    class IconCallbackMode1 implements Callback {
        public IconCallbackMode1() {}

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Exception e) {
        }
    }

    /**
     * Empty callback used for the side layout's rotated load.
     */
    class IconCallbackMode2 implements Callback {
        public IconCallbackMode2() {}

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Exception e) {
        }
    }

    /**
     * Empty callback used for the bottom-left layout's load.
     */
    class IconCallbackMode3 implements Callback {
        public IconCallbackMode3() {}

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Exception e) {
        }
    }

    /**
     * Loads the image into iconView for the current layoutMode. Built-in resources are fitted to
     * the view and rotated 270 degrees for the side layout. Custom files are loaded without fit,
     * rotated 270 degrees in every mode except 1 and 3. With a built-in image and a layoutMode
     * outside 1 to 3, nothing is loaded and the previous image stays.
     */
    private void loadIcon() {
        // 7185 marks a custom image whose file path is stored in the settings
        if(imageSource != 7185){
            // Resolves the setting value to a drawable id; the three branches below differ only in
            // rotation and callback.
            int resId = DeviceUtils.getImageResource(imageSource);
            if (layoutMode == 1){ //LayoutMode.bottom
                RequestCreator r = Picasso.get().load(resId);
                r.fit();
                r.rotate(0.0F);
                r.into(iconView,new IconCallbackMode1());
            } else if(layoutMode == 3 /*LayoutMode.bottom_left*/){
                RequestCreator r = Picasso.get().load(resId);
                r.fit();
                r.rotate(0.0F);
                r.into(iconView,new IconCallbackMode3());
            } else if(layoutMode == 2 /*LayoutMode.side*/){
                RequestCreator r = Picasso.get().load(resId);
                r.fit();
                r.rotate(270.0F);
                r.into(iconView,new IconCallbackMode2());
            }
        } else {
            // Setting 7 holds the custom image path. A null path loads nothing, and a missing file
            // only shows a toast, leaving the previous image in place.
            String icon = settingsStore.getSettingString(7);
            if (icon != null) {
                File f = new File(icon);
                if (!f.exists()) {
                    showToast(getString(R.string.image_not_exist));
                } else {
                    // Any layoutMode other than 1 or 3, not just 2, falls to the 270-degree branch
                    // here.
                    if (layoutMode == 1 || layoutMode == 3 /*LayoutMode.bottom or LayoutMode.bottom_left */) {
                        RequestCreator r = Picasso.get().load(f);
                        r.rotate(0.0F);
                        r.into(iconView);
                    } else {
                        RequestCreator r = Picasso.get().load(f);
                        r.rotate(270.0F);
                        r.into(iconView);
                    }
                }
            }
        }
    }

    /**
     * Pushes batteryLayoutParams to the battery window. If the bar is not attached, the
     * WindowManager throws and the exception is printed, so the call then has no effect.
     */
    private void updateBatteryLayout(){
        if(batteryEnabled == 1) {
            try {
                windowManager.updateViewLayout(batteryView, batteryLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Reapplies the current params to all three overlay windows after a layout change. Each update
     * has its own try, so one detached view does not stop the others, and nothing happens unless
     * overlayEnabled is 1.
     */
    private void updateLayouts(){
        if(overlayEnabled == 1) {
            try {
                windowManager.updateViewLayout(backgroundView, iconLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(batteryEnabled == 1) {
                try {
                    windowManager.updateViewLayout(batteryView, batteryLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                windowManager.updateViewLayout(iconView, iconLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Bottom-left uses the same battery placement as the plain bottom layout.
     */
    private void applyBottomLayout(){
        positionBottomBar();
    }

    /**
     * Places the battery bar along the bottom edge. Its thickness comes from computeBatterySize
     * and its length from computeBarSize(true); with left gravity it grows rightwards as the level
     * rises.
     */
    private void positionBottomBar(){

        int height =computeBatterySize();
        int width = computeBarSize(true);
        int navBarHeight = MusicEqualizerActivity.getNavigationBarHeight(this.getResources());
        batteryLayoutParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
        batteryLayoutParams.height = height;
        batteryLayoutParams.width = width;
        // Default offset is minus the navigation bar height; position values other than 0 and 1
        // keep it.
        batteryLayoutParams.y = -navBarHeight;
        batteryLayoutParams.x = 0;
        // Middle: with a navigation bar 126 px high and a bar 63 px thick, round = 63 and
        // halfHeight = round(31.5) = 32, so y = -126 + 31 = -95.
        if(batteryPosition==1/*position.middle*/) { // 1 equal batteryPosition.middle
            int round = (int) Math.round(navBarHeight / 2.0);
            int halfHeight = (int) Math.round(height / 2.0);
            round -= halfHeight;

            batteryLayoutParams.y +=round;
        } else if (batteryPosition==0/*batteryPosition.bottom*/){
            batteryLayoutParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
            batteryLayoutParams.y = -height;
        }
    }

    /**
     * Places the battery bar along the right edge for the side layout. Its thickness comes from
     * computeBatterySize and its length from computeBarSize(false), and bottom gravity makes it
     * grow upwards with the level.
     */
    private void positionSideBar(){

        final int width = computeBatterySize();
        final int height = computeBarSize(false);
        int navBarHeight = MusicEqualizerActivity.getNavigationBarHeight(this.getResources());
        batteryLayoutParams.width = width;
        batteryLayoutParams.height = height;
        batteryLayoutParams.gravity = Gravity.BOTTOM|Gravity.END;
        batteryLayoutParams.y = 0;
        // Default x is minus the bar's own width; position values other than 1 and 2 keep it.
        batteryLayoutParams.x = -width;

        if (batteryPosition == 1/*batteryposition middle*/){
            // At size 100 the bar is exactly one navigation bar wide, so x is minus that height,
            // and the early return skips the rotation check below.
            if (batterySize == 100){
                batteryLayoutParams.x = -navBarHeight;
                return;
            } else {
                // With a navigation bar of 126 px and a bar 63 px wide, round = 63 and halfWidth =
                // 32, so x = -(63 + 32) = -95.
                double round = Math.round(navBarHeight / 2.0);
                double halfWidth = Math.round(width / 2.0);
                batteryLayoutParams.x = -(int) (round + halfWidth);
            }
        } else if (batteryPosition == 2/*batteryposition.top*/){
            batteryLayoutParams.gravity = Gravity.BOTTOM|Gravity.END;
            batteryLayoutParams.x = -MusicEqualizerActivity.getNavigationBarHeight(getResources());
        }
        // On API 25 and above a display at rotation 270 re-anchors the bar to the top-left,
        // keeping the x and y set above.
        if (Build.VERSION.SDK_INT >= 25){
            anchorBatteryTopLeftAtRotation270();
        }
    }

    /**
     * Changes only the gravity; it leaves the size and offsets as the caller set them.
     */
    private void anchorBatteryTopLeftAtRotation270(){
        if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
            batteryLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
        }
    }
    /**
     * Converts batterySize from a percentage to pixels of the navigation bar height. For example,
     * a 126 px bar at size 50 gives 1.26 * 50 = 63, and size 1 is raised to 2, giving round(2.52)
     * = 3.
     */
    private int computeBatterySize() {
        int navBarHeight = MusicEqualizerActivity.getNavigationBarHeight(this.getResources());
        double onePercent = navBarHeight / 100.0d;
        // The clamp is written back to batterySize, so later reads also see at least 2.
        if (batterySize <= 2) { // keep a minimum size
            batterySize = 2;
        }
        return (int) Math.round(onePercent * batterySize);
    }

    private void applyIconBottom(){
        positionIconBottomLeft();
    }

    /**
     * Covers a strip as wide as the screen and one navigation bar high at the bottom-left.
     * Resetting the rotation undoes the 180 degrees that positionIconTopRight may have set.
     */
    private void positionIconBottomLeft() {
        iconView.setRotation(0.0f);
        iconLayoutParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
        iconLayoutParams.height = MusicEqualizerActivity.getNavigationBarHeight(getResources());
        iconLayoutParams.width = DeviceUtils.getScreenWidth(windowManager);
        iconLayoutParams.y = -MusicEqualizerActivity.getNavigationBarHeight(getResources());
        iconLayoutParams.x = 0;

    }

    /**
     * Side layout: a strip one navigation bar wide and as high as the screen, anchored top-right
     * and offset by minus the navigation bar height.
     */
    private void positionIconTopRight(){
        iconView.setRotation(0.0f);
        iconLayoutParams.width = MusicEqualizerActivity.getNavigationBarHeight(this.getResources());
        iconLayoutParams.height = DeviceUtils.getScreenHeight(windowManager);
        iconLayoutParams.gravity = Gravity.TOP|Gravity.RIGHT;
        iconLayoutParams.y = 0;
        iconLayoutParams.x = -MusicEqualizerActivity.getNavigationBarHeight(this.getResources());

        // At rotation 270 the image is flipped 180°. On API 25 and above the strip also moves to
        // the left edge, matching anchorBatteryTopLeftAtRotation270 for the battery bar.
        final int rotation = windowManager.getDefaultDisplay().getRotation();
        if(rotation == Surface.ROTATION_270) {
            iconView.setRotation(180f);
        }
        if(Build.VERSION.SDK_INT >= 25 && rotation == Surface.ROTATION_270) {
            iconLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
        }
    }

    /**
     * Builds the three overlay views and their params, positions them for the current rotation,
     * and adds them. loadSettings must run first, because colours, sizes and flags are read both
     * here and in addViewsToWindow.
     */
    private void createViews(){
        backgroundView = new RippleView(this);

        if(colorMode == 0) {
            // Dynamic mode starts from a fixed colour until the first event recolours it; image
            // mode sets no background colour here.
            backgroundView.setBackgroundColor(16739122);
        } else if(colorMode == 1){ //ColorMode.static_color == 1
            backgroundView.setBackgroundColor(staticColor);
        }
        batteryView = new View(this);
        batteryView.setBackgroundColor(batteryColor);
        iconView = new ImageView(this);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Android O and later get their params from createOverlayParams, older releases from
        // createLegacyOverlayParams; the strip, image and battery bar all use these two objects.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            iconLayoutParams = DeviceUtils.createOverlayParams();
            batteryLayoutParams = DeviceUtils.createOverlayParams();
        }else {
            iconLayoutParams = DeviceUtils.createLegacyOverlayParams();
            batteryLayoutParams = DeviceUtils.createLegacyOverlayParams();
        }

        // Same decision as updateLayoutMode: rotation 0 or a navigation bar at the bottom gets the
        // bottom placement, otherwise the side placement.
        if(DeviceUtils.getRotation(windowManager)==Surface.ROTATION_0){
            positionIconBottomLeft();
            positionBottomBar();
        }else {
            if (DeviceUtils.isNavBarAtBottom(this)){//LayoutMode.bottom_left
                positionIconBottomLeft();
                positionBottomBar();
            } else {
                positionSideBar();
                positionIconTopRight();
            }
        }

        //Add views
        addViewsToWindow();

    }

    /**
     * Adds the strip, the image and, if enabled, the battery bar, but only with overlay permission
     * and overlayEnabled set to 1. Without permission only a toast appears.
     */
    private void addViewsToWindow() {
        if(DeviceUtils.canDrawOverlays(this)) {
            if(overlayEnabled == 1) {
                try {
                    // Adding a view that is already attached throws. Each add has its own try, so
                    // a repeated add_all_views broadcast prints the error and still runs the steps
                    // that follow.
                    windowManager.addView(backgroundView, iconLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    windowManager.addView(iconView, iconLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // After loading the image, visibility picks one of the two windows sharing
                // iconLayoutParams: the image in mode 2, the coloured strip otherwise.
                loadIcon();
                if(colorMode==2/*ColorMode.image*/) {
                    iconView.setVisibility(View.VISIBLE);
                    backgroundView.setVisibility(View.INVISIBLE);
                }else {
                    iconView.setVisibility(View.INVISIBLE);
                    backgroundView.setVisibility(View.VISIBLE);
                }
                if(batteryEnabled == 1) {
                    try {
                        windowManager.addView(batteryView, batteryLayoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.draw_over_apps_permission_dialog_summery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes only views that have a window token, so repeated calls do nothing. The views and
     * their params are kept, so addViewsToWindow can add them again.
     */
    private void removeViews(){
        try {
            if(backgroundView != null && backgroundView.getWindowToken() != null){
                windowManager.removeView(backgroundView);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(batteryView != null && batteryView.getWindowToken() != null){
                windowManager.removeView(batteryView);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(iconView != null && iconView.getWindowToken() != null){
                windowManager.removeView(iconView);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Registered for the sticky battery broadcast, so it fires once with the current level at
     * registration and again on each change; 50 stands in for a missing level extra.
     */
    class BatteryLevelReceiver extends BroadcastReceiver {
        BatteryLevelReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            batteryLevel = intent.getIntExtra("level", 50);
            // Recomputes the battery bar's length and position from the new level and pushes them
            // to its window.
            refreshLayout();
        }
    }
    /**
     * On each configuration change, this picks the layout mode again, repositions the image strip
     * and the battery bar, reloads the image for its new rotation, and updates all windows.
     */
    class ConfigChangeReceiver extends BroadcastReceiver {
        ConfigChangeReceiver() {
        }

        public void onReceive(Context context, Intent intent) {

            int rotation = windowManager.getDefaultDisplay().getRotation();
            // A null context selects the bottom layout (mode 1) without asking DeviceUtils where
            // the navigation bar is.
            if(context == null) {
                layoutMode = 1;//LayoutMode.bottom;
                positionIconBottomLeft();
                positionBottomBar();
            } else if(DeviceUtils.isNavBarAtBottom(MyAccessibilityService.this)) {
                layoutMode = 3;//LayoutMode.bottom_left;
                applyIconBottom();
                applyBottomLayout();
            } else {
                layoutMode = 2;//LayoutMode.side;
                positionIconTopRight();
                positionSideBar();
            }
            loadIcon();
            updateLayouts();
        }
    }

    /**
     * Dispatches the app's local broadcasts by action. Each action is compared, ignoring case,
     * against the string resources that registerActionReceiver lists; an action matching no branch
     * does nothing.
     */
    class ActionReceiver extends BroadcastReceiver {
        ActionReceiver() {
        }

        public void onReceive(final Context context, Intent intent) {
            int sdk_version =Build.VERSION.SDK_INT;

            // A null intent or a null action is ignored.
            if(intent==null)
                return;

            if(intent.getAction()==null){

            } else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_sc_color_changed))) {
                // Without a color extra the whitesleti resource colour is used. It also becomes
                // staticColor, so later static-mode events use it.
                int color = intent.getIntExtra("color", getResources().getColor(R.color.whitesleti));
                backgroundView.setBackgroundColor(color);
                setBarColor(color);
                staticColor = color;
            } else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_remove_all_views))) {
                removeViews();
            } else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_add_all_views))) {
                // Forces overlayEnabled to 1 without storing it; a later update_values broadcast
                // rereads setting 1 and may reset it.
                overlayEnabled = 1;
                addViewsToWindow();
            } else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_use_static_color))) {
                // Shows the strip in place of the image. setBarColor records the current package,
                // so further events from that app return early and keep this colour.
                iconView.setVisibility(View.INVISIBLE);
                backgroundView.setVisibility(View.VISIBLE);
                setBarColor(staticColor);
            } else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_use_opened_app_color))) {
                iconView.setVisibility(View.INVISIBLE);
                backgroundView.setVisibility(View.VISIBLE);
                // Shows the strip in whitesleti until another package comes to the front and the
                // event handler chooses that app's colour.
                setBarColor(getResources().getColor(R.color.whitesleti));
            } else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_show_battery_view))) {
                // Unlike addViewsToWindow, this branch does not check batteryEnabled; an add of a
                // bar that is already shown throws and is printed.
                if(!DeviceUtils.canDrawOverlays(MyAccessibilityService.this)) {
                    showToast(getString(R.string.draw_over_apps_permission_dialog_summery));
                } else {
                    try {
                        windowManager.addView(batteryView, batteryLayoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_remove_battery_view))) {
                // Removing a bar that is not attached throws and is printed.
                try {
                    windowManager.removeView(batteryView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_update_values))) {
                // Only rereads the settings into fields; no view is relaid out or recoloured until
                // a later event or broadcast uses them.
                loadSettings();
            } else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_use_image))) {
                iconView.setVisibility(View.VISIBLE);
                backgroundView.setVisibility(View.INVISIBLE);
            } else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_fill_AppInfo_Model_HashMap))){
                loadAppInfo();
            } else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_image_changed))){
                // Rereads setting 6 and reloads the image, so a new image shows without a full
                // settings reload.
                imageSource = settingsStore.getSettingInt(6);
                loadIcon();
            } else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_battery_view_size_changed))){
                // A missing extra means 100, a bar as thick as the navigation bar.
                batterySize = intent.getIntExtra("size", 100);
                refreshLayout();
            } else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_battery_view_position_changed))){
                // A missing extra means 0, which is the bottom position on the bottom layout.
                batteryPosition = intent.getIntExtra("position", 0);
                refreshLayout();
            } else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_battery_view_color_changed))){
                // Only the bar colour changes; its size and position stay as they are.
                batteryColor = intent.getIntExtra("color", -16711809);
                batteryView.setBackgroundColor(batteryColor);
            }  else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_bar_style_changed)) ||
                    intent.getAction().equalsIgnoreCase(getString(R.string.action_bar_size_changed)) ||
                    intent.getAction().equalsIgnoreCase(getString(R.string.action_bar_color_changed))){
                // Refills only the BarStyle of the newest music widget from settings 15 to 17.
                setupVisualizer();
            } else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_show_emoji_view))){
                // getRealSize gives the full display size, so the row spans the whole width.
                Point point = new Point();
                windowManager.getDefaultDisplay().getRealSize(point);
                if (sdk_version >= Build.VERSION_CODES.O) {
                    emojiLayoutParams = new WindowManager.LayoutParams(point.x, MusicEqualizerActivity.getNavigationBarHeight(getResources()),0, -MusicEqualizerActivity.getNavigationBarHeight(getResources()), WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT );

                } else {
                    emojiLayoutParams = new WindowManager.LayoutParams(point.x, MusicEqualizerActivity.getNavigationBarHeight(getResources()),0, -MusicEqualizerActivity.getNavigationBarHeight(getResources()), WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT );
                }
                emojiLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

                // The window is added only when it is not attached, since the music row may
                // already have added it. The emoji view is then shown and given freshly loaded
                // preferences.
                if (emojiContainer.getWindowToken() == null) {
                    windowManager.addView(emojiContainer, emojiLayoutParams);
                }
                emojiView.setVisibility(View.VISIBLE);
                emojiView.setEmojiPreferencesData(EmojiActivity.loadPreferences(context));
            }else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_remove_emoji_view))){
                // Hides the emoji view and removes the shared window if attached. Any visualizer
                // leaves the screen with it, while visualizerView and the audio controllers are
                // left as they are.
                if(emojiContainer== null) {
                    return;
                } else if(emojiView == null) {
                    return;
                } else {
                    emojiView.setVisibility(View.GONE);
                    if (emojiContainer.getWindowToken() == null) {
                    } else {
                        windowManager.removeView(emojiContainer);
                    }
                }
            }else if(intent.getAction().equalsIgnoreCase("EMOJI_UPDATE")){
                // Uses a literal action rather than a string resource; it refreshes the emoji
                // preferences without changing visibility.
                emojiView.setEmojiPreferencesData(EmojiActivity.loadPreferences(context));
            }else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_remove_music_widget))){
                if(emojiContainer== null) {
                    return;
                } else if(visualizerView == null) {
                    return;
                } else {
                    // Only VisualizerView children are removed, last first so that no index is
                    // skipped. The emoji view inflated into the same container stays, but the
                    // container's window is removed right after, if the emoji row left it attached.
                    for (int i = emojiContainer.getChildCount() - 1; i >= 0; i--) {
                        View child = emojiContainer.getChildAt(i);
                        if (child instanceof VisualizerView) {
                            emojiContainer.removeView(child);
                        }
                    }
                    // Ends the frame loop, releases the audio controllers and removes the row's
                    // window if it is still attached.
                    closeMusicRow();
                }
            }else if(intent.getAction().equalsIgnoreCase(getString(R.string.action_show_music_widget))){
                try {
                    // The visualizer fills the whole container, drawn over the emoji view as the
                    // later child.
                    FrameLayout.LayoutParams vzParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                    // service is this same service instance, from the field declared before
                    // setupVisualizer.
                    visualizerView = new VisualizerView(service);
                    visualizerView.setTint(Color.WHITE);
                    // Outline clipping exists from API 21; turning it off lets the bars draw past
                    // the view's outline.
                    if (sdk_version >= 21) {
                        visualizerView.setClipToOutline(false);
                    }

                    //load the saved visualizersettings
                    visualizerSettings = new BarStyle();
                    // setupVisualizer fills the fresh BarStyle from the settings before it is
                    // handed to the view. It also broadcasts featureChangeAction, so listeners
                    // registered earlier see the new values.
                    setupVisualizer();
                    visualizerView.addListener(visualizerSettings);
                    // Holds the fixed frames for the animation: the Base64 strings added in the
                    // constructor, and their byte arrays once decoded.
                    class IndexHolder {
                        ArrayList<String> bitmapStrings = new ArrayList<String>();
                        ArrayList<byte[]> decodedStrings = new ArrayList<byte[]>();
                        int index = 0;

                        protected IndexHolder() {
                            bitmapStrings.add("0f/RKGbDNzUEGAcB7yD3ARAE+gL6DwMFAg35//kL9gsC/vkE/gD9AgAG+Qr//gAE8/gFAQgE/QEC/fYDAPv7/vv8Av8QEAT53+kyy/32/gb/AgX+/fcBAf8G/vsFAP4AAAQN/AAD//0N/wQQCP4BFfL5 CQEC/v3+/gD+AQED+gT/+QX8B/78BAH4//b5+wAH/QP2BP37Bg32BvoM+gb+CvgDBAEM+f7/Af/6 AAkH/QD/BP3/9/4B/fr0AQD9A/sBAgEEAvwC/fwBAgEE/AIB/gICAQH+APwB/wYC/wMA/gL7AgQF AwIAAAL8AP3/+/v//gYAAwH4Agb//wH//fj///4C/wH+APwC/wMCAP7+/v//AP77/f38Af0D/wD/ //7//wH/Av8BBP8BAQD/Av/7/fsB/gQABAAB//4C/v/9/v4AAAEAAP8B/Pz/Af8BAPv+/wD9AgAD AQMAAAIBA//+AAECAQEA/v4B+/8BBAIBA/7//wADA/8C/gL/Av7+AP8AAwAA/QD/AAADAgQAAv0A +v7+/v79/f3+/f36Av8D/QIAAf8CAgAB//4ABAH+AQACAAD//wH/AQAB/wD+/v/+AP8AAP8AAAAA AQEC/QD+//7+/v8A/wAAAf8B/wEBAP8AAQAA//////7/AP8B/wABAAAA////AP//AP7+//4A/wEA //8A/gD+AAABAAD/AAAAAAD/AQAAAAAAAAEA/wD/AAD/AP7//v7//gEA/wD/////AAAAAAD/AP8A /wD/Af7//wD/AP8A////////////AP8A/gD//wAA//////7//wD/AP//AP8AAP8A/////v7//gD/ AP8A/wD/AP8B/wAAAQAAAP////8A/wD//gD//////wD//gD/AAAA/wAA/////wABAAD////+AP// AP////8A////AP///wD///8A/gD/AP8A/wD/AP8AAAAA/////wAAAAD/////AAAAAAAAAP///wAA AAD//////wD/////AP8A/wD///8A/wD/AAD//wAAAAD///8AAP////////8A/wD//////wD///// ////AP8AAP////8A/wD//////wAAAAAA////AP8AAP///////wD/AP//////AP8A////AP8A//// //8A/wD//////wD/AP8A////AP8A/wD///8A/wD/AP///wD/AP//////AP8A/wD///8A/wD/AP// /wD/AP//////AP8AAP////8A/wD//////wD/AP//////AP8A/////////wAA////////AP////// //8A/wD///8A/wD/////////AP8A////AP8A//////8A/wD/AP///wD/AP////////8A/////w==");
                            bitmapStrings.add("7f/j7AY/4jj2TBzvDfcC/AsLCQwI+fT6BxMMAhP8/wTwDBMJ9wH5AgYDCgIHCvv9+vf9Cvr1/ADv 9xj3AwYT7BT7CR/89/r85/Tt6OkN8wQDCgAB/QP1CQYIAvf/CPcNDPYNAvEPAAQMAAj6/f/wBf8C 8wb9AQAC/P0ED/z6+//8/vkB+/73APcH/fb5B/cF+QH+AAT99wIFCQkGCvv7Bf78AAr+Bf8G/wr/ AQEB9gb7CgT/AwkBAv37/QIA//8C/gf9+gED/v8ABAH+/gH/AQH+AwL+AP0B/wL9AP4D+wL7/v8B AP/8//wD+wD+AP0A+wEFAv4D+wT+Bv0D+QICAf0A//8D//sA/gEA//8D/vsBAvwD/QL+AfwA/gH+ Af7+AgD+AP8B/gEA/QIAAf8AAP0AAgABAP7//gD+//4CAv////8BAP/+Af8A/f7//v8A/wD+/v// /gD/AP3//gD//wABAAH/AP3//v8A/wAAAAEAAP4BAAAAAgEA/wAAAP//AAH/AP4A/wEBAAEAAQH+ AP4CAP8A/wAAAP8A/wD/////AAAAAAD/AQAAAAD///3//gH/AP8A/wD/AQAA/wD///4A/wD+//8A /wD/AP8A/wH///8B/wD+Af4BAAD/AP///wEAAQAA/wD/AAABAP//Af8BAAEAAP4A/wH/AP///gD/ /wAB/wD/AP4A/wD///8A/wAAAP8A/wD/AAAA//////4A/wD/AP7////+AP8A////AP8A/wD+AP8B /wAA//7//gAAAP8A////AP8AAAD+AP8B/wAA//8A/wD/AP8A/wD/AP4A/wD/AP4AAAEAAP8A/wD/ AP8A/wD/AP8A/wD/AP8A/wAA/////wD/AAAA/wD/AP8A/wD/AP8A/wAAAP8A/wD//////wD/AP8A /wD/AP8A/wD/AP///wD/AP///wD/AP8A/wD///8A/wD/AP8A/wD/AP8A////AP8A/wD/AP8A/wD/ AP8A/wD/AP8A////AP8A/wD/AP8A/wD/AP///wD/AP8A/wD///8A//////8A/wD//////wD/AP8A ////AP8A/wD///8A/wD/AP///wD/AP//////AP8A/wD///8A/wD//////wD/AP8A////AP8A/wD/ //8A/wD/AP///wD/AP8A////AP8A/wD///8A/wD/AP///wD/AP8A////AP8A//////8A/wD/AP// /wD/AP8A//////8A/wD///8A/wD/AP///wD/AP8A////AP8A/wD//////wD//////wD/AP8A//// AP8A/////////wD/////////AP//////AP8A/wD///8A/wD//////wD/AP//////AP8A/wD//w==");
                            bitmapStrings.add("0f/RKGbDNzUEGAcB7yD3ARAE+gL6DwMFAg35//kL9gsC/vkE/gD9AgAG+Qr//gAE8/gFAQgE/QEC /fYDAPv7/vv8Av8QEAT53+kyy/32/gb/AgX+/fcBAf8G/vsFAP4AAAQN/AAD//0N/wQQCP4BFfL5 CQEC/v3+/gD+AQED+gT/+QX8B/78BAH4//b5+wAH/QP2BP37Bg32BvoM+gb+CvgDBAEM+f7/Af/6 AAkH/QD/BP3/9/4B/fr0AQD9A/sBAgEEAvwC/fwBAgEE/AIB/gICAQH+APwB/wYC/wMA/gL7AgQF AwIAAAL8AP3/+/v//gYAAwH4Agb//wH//fj///4C/wH+APwC/wMCAP7+/v//AP77/f38Af0D/wD/ //7//wH/Av8BBP8BAQD/Av/7/fsB/gQABAAB//4C/v/9/v4AAAEAAP8B/Pz/Af8BAPv+/wD9AgAD AQMAAAIBA//+AAECAQEA/v4B+/8BBAIBA/7//wADA/8C/gL/Av7+AP8AAwAA/QD/AAADAgQAAv0A +v7+/v79/f3+/f36Av8D/QIAAf8CAgAB//4ABAH+AQACAAD//wH/AQAB/wD+/v/+AP8AAP8AAAAA AQEC/QD+//7+/v8A/wAAAf8B/wEBAP8AAQAA//////7/AP8B/wABAAAA////AP//AP7+//4A/wEA //8A/gD+AAABAAD/AAAAAAD/AQAAAAAAAAEA/wD/AAD/AP7//v7//gEA/wD/////AAAAAAD/AP8A /wD/Af7//wD/AP8A////////////AP8A/gD//wAA//////7//wD/AP//AP8AAP8A/////v7//gD/ AP8A/wD/AP8B/wAAAQAAAP////8A/wD//gD//////wD//gD/AAAA/wAA/////wABAAD////+AP// AP////8A////AP///wD///8A/gD/AP8A/wD/AP8AAAAA/////wAAAAD/////AAAAAAAAAP///wAA AAD//////wD/////AP8A/wD///8A/wD/AAD//wAAAAD///8AAP////////8A/wD//////wD///// ////AP8AAP////8A/wD//////wAAAAAA////AP8AAP///////wD/AP//////AP8A////AP8A//// //8A/wD//////wD/AP8A////AP8A/wD///8A/wD/AP///wD/AP//////AP8A/wD///8A/wD/AP// /wD/AP//////AP8AAP////8A/wD//////wD/AP//////AP8A/////////wAA////////AP////// //8A/wD///8A/wD/////////AP8A////AP8A//////8A/wD/AP///wD/AP////////8A/////w==");
                            bitmapStrings.add("JgAf/M0FtPsP/CQUC/fw9/QKA/gE9//3AwP/Bw/zBQAH+wL+BPn/+wH9BwAE+wX7AgEJAQP7/fwB BQcBAPsBAAcGDvj/9QICNg3aAwL+Aff++vgH+P75AfoG/P8A+Pz9BQgA+QH9AAD+/wH9A////gD9 /AP//v8EAfwD/f8H+gECAvn+AgAFAPv//AH8+gX9/AgABwX79PwI8/v7/QX4BvcA+PT9/QD1AfkE /gQE/Pz+/wr98vr7/Qf6//4B/v/8+Qz6+wX7AvsDAgH//v77Av38AP0A+v0BAfz7Afv+/voA/v7+ /wIB//z+AgD+9///BAD9BPH5CAD7/gIDAwH9AgACAwECAP8BAQMB/QH8AP//BPsAAAH+/wEB/AMB BAX9+/z7AP4C9fX3/wr5+wEI+wQCBvwD//j7AAMAAQH9BAb//wH8AP3+/v///wL+/wL7AQH6/QP8 Afr/+wIB/P8B//79A/8E/AH+Bv/+/gAA//4B/AUEAQQBAv/+AwQE+/j9AfwB/wD8AfUAAgH+Afv6 /v0B+wMC/wD9BQf/9AMBAQIEAPj2AfcG//8BAwAAAQEGAf4CAAH8AP4BAv/9/vwAAQL4AfwEAPv2 AQcCAvkCAgD9/AIBAgADAQD//P8ABAH9AAH9//8A/f4C//4A/wICAP/9//39AAH///4CAfz/AwD/ /P/8//8BAP//Af7//gEBAP/8/f0CAf8B//4B/gEAAf8AAf7/AAH///z///7+AP7/AAH+AP7/AP7/ /wEC/wAB//8B/v4AAAH+/v/+AP//AAAAAP//AgEAAP4B/v8AAf4AAP8A/wEA/wD+AP8A/wD/AAAA /v7//wD////+/wAA/gD/AP4AAP8AAP4AAAH//wEC///+/wEB/wL///8B/gH/AP///wAA//8CAP3/ AAABAQL//wAAAAIA/gECAP/+/wAA/wH/AP//AAH/AP8BAP4AAQD/Af8AAP8A/wD+AP8AAf/+AAD+ AP8AAP8A/wABAP//AAD/AP4AAP8A/////wAA//8AAAD/AAD//wD/AP//AQAAAP//AAH/AP////8A AP8AAP7/AP///wD///7/AAAAAf///wAAAP8A////AAAA/wAAAP8AAP8AAAAA////AAAA/wD///// AAD/AP///wAAAP8A/wD/AAAA/wD///8AAAD/AP///wAAAAAA////AAAA/wD/AP8AAAD/AP8A/wAA AP8A////AAAA/wD/AP8AAAD/AP8AAAAAAP8A//8AAAAA/wD/AP8AAAD/AP///wAAAAAA/wD/AAAA /wD///8AAAD/AP8AAAAAAAAA/wD/AAAA/wD///8AAAD/AP///wAAAP8A////AAAA/wD/AP8AAA==");
                            bitmapStrings.add("0f/E5R8P887/Hw3gAO8JBAABBQEI+gb+/QT+A/wH+QEC+/gBAvn5/f0HAP8C+wMBAf4DAwkB/P3/ +QH9BAYDAv/4/AoBBAr83wMNAPbw8gL/BQD6+f/zBAP9//wFBQIGBv4C9f34+v/2BgQABgb7D/z9 CwD//gb9BAwD/Pr8/AEFCAP7+wD8BQT++//+/gABAPv+/PwFAPkAAgT+/Pz//QEDC/b+BvYG9/8B Bvv9+fv1+/7/BAD7Av7+Bf8A//79Cvn8BPsB/wH+/wIAAQEBA//+Avz///79/v7/AP8A/gIAAfwE AQP6BQH5A//9AfwC/PoDBfz8Avv9/QL/AfgAA////AH+BPz8+wAA/gD+Afz+/QD///7/AP79/QD+ Av4BAf7/A/kEBP8DAf0AAwH+Afv/Bv0E/QIAAf///vv6/v8A/AD+/f8A//7//wMBAAL8//38+wX8 AAQDBf0B/QD///oCAwME//37/wQD/QD9+wAABf3/BQMB/f////3//f8A+QEB/v8C+QH//gYB+v4A A/T/Bvb9BQD9AvYAAAAGAQP8Afv6/vsA+v7//f7+A//+AAIFAgEAAAH/Av7//P3+BP8B/vsCAAL/ /gEF/gT7A/0ABQD+/gP+/QD+/QAC//7/Af/9Af4A//8AAQAAAQH+AgL/Af3/BP/+AP3+/v3///4A /QEFAQAB/f///gD//gACAAD/AP3//v3//gAAAP///v8AAQEA/wAAAf0AAQL//wH/AP4C/f8AAP/+ AAD//gH//wAA/wAA/gAB//8AAAAA//4A/v////7/AAH//wD///8B/wD/AQAB/wABAAAA/wD+Af8A AAAAAP8AAAAAAf//AAD/AQD/AP8B/wAAAQH//wD+AAEAAAH//wEAAv//AAD+/v//AQAA/QEBAP8A Af4AAf8AAgAAAf8A/wH9/v7+/f///gEA///9AQD+//8C/v8A/v8B/gABAP8AAv/+AAD+//8A/gAA AAAAAP8C/wAAAP///wAAAAD/AP8A///+AP8CAAEAAQAAAAEA/v//AP4AAAAA////AAD/AAD/AAD/ AP///wAA/wD/AP4A//8AAAD+//8A//8B//8BAP//AAD///7/Af8A//8A//8AAP8AAP4B//8BAP8A //8AAAAAAAD//wAAAAD/AP//AP8AAP8A/////wAAAAD//wD/AAAAAP//AP8AAAAA//8AAAAAAP// //8AAP8AAP///wAAAAD///8A/wAAAAD//wD/AAAA////AP8AAAAA//8A/wAA/wD///8AAAD/AP// //8AAP///////wAA//8A/wD/AAAAAP//AP8A//8A//8AAAAAAAD/////AAAAAP//AAAAAP8A/w==");
                        }


                    }
                    final IndexHolder holder = new IndexHolder();

                    // Each of the five strings is decoded once into decodedStrings; the strings
                    // are then cleared, so only the byte arrays remain.
                    String encodedStrings[] = new String[holder.bitmapStrings.size()];
                    holder.bitmapStrings.toArray(encodedStrings);
                    for (String s : encodedStrings) {
                        byte[] bytes = Base64.decode(s, Base64.DEFAULT);
                        holder.decodedStrings.add(bytes);
                    }
                    holder.bitmapStrings.clear();
                    // Every 100 ms the next frame's bytes go to setFftData, so with five frames
                    // the order is 0, 1, 2, 3, 4, 0 and so on. The Runnable reposts itself on
                    // whatever visualizerView holds at that tick, so it stops only when the field
                    // is null.
                    visualizerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // When frameIndex reaches 5, it exceeds the last index of 4 and wraps
                            // to 0 before the frame is read.
                            if (frameIndex > holder.decodedStrings.size() - 1)
                                frameIndex = 0;
                            if (visualizerView != null) {
                                visualizerView.setFftData(holder.decodedStrings.get(frameIndex));
                                visualizerView.postDelayed(this, 100);
                            }
                            frameIndex++;
                        }
                    }, 100);

                    // Several shown widgets stack in the same container until the remove broadcast
                    // drops every VisualizerView child.
                    emojiContainer.addView(visualizerView, vzParams);

                    // One controller per shown widget; closeMusicRow releases them all and empties
                    // the list.
                    audioControllers.add(new AudioVisualizerController(service, visualizerView));

                    // Same window params as the emoji row, so whichever row shows first adds the
                    // shared window.
                    Point point = new Point();
                    windowManager.getDefaultDisplay().getRealSize(point);
                    if (sdk_version >= Build.VERSION_CODES.O) {
                        emojiLayoutParams = new WindowManager.LayoutParams(point.x, MusicEqualizerActivity.getNavigationBarHeight(getResources()),0, -MusicEqualizerActivity.getNavigationBarHeight(getResources()), WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT );

                    } else {
                        emojiLayoutParams = new WindowManager.LayoutParams(point.x, MusicEqualizerActivity.getNavigationBarHeight(getResources()),0, -MusicEqualizerActivity.getNavigationBarHeight(getResources()), WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT );
                    }
                    emojiLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    if (emojiContainer.getWindowToken() == null) {
                        windowManager.addView(emojiContainer, emojiLayoutParams);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

/**
 * Handles the platform play-state broadcast and any other action it is registered for, the local
 * customaction, in the same way. After 300 ms it asks AudioManager whether music is playing and
 * sends the show or remove music widget broadcast that ActionReceiver handles.
 */
public class MusicStateReceiver extends BroadcastReceiver {
    MusicStateReceiver() {
    }

    public void onReceive(final Context paramContext, Intent paramIntent) {
        // Fetched on each broadcast; the delayed Runnable reads this field rather than a local
        // copy.
        audioManager = (AudioManager)MyAccessibilityService.this.getSystemService(AUDIO_SERVICE);
        if(musicPrefs == null) {
            musicPrefs = SettingsStore.getInstance(paramContext);
        }
        if (paramIntent.getAction().equals("com.android.music.playstatechanged")) {
            // isMusicActive is read only after the 300 ms delay, not when the broadcast is
            // delivered.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    if (audioManager.isMusicActive()) {
                        // Setting 14 is read fresh here, so a show goes out only while it is 1; a
                        // remove is sent whatever its value.
                        final int showhide = settingsStore.getSettingInt(14);
                        if(showhide == 1){
                            LocalBroadcastManager.getInstance(paramContext).sendBroadcast(new Intent(getString(R.string.action_show_music_widget)));
                        }

                        if(musicPrefs != null){
                            musicPrefs = null;
                        }
                    } else {
                        // Sent even when no widget is shown; ActionReceiver's null checks make
                        // that a no-op.
                        LocalBroadcastManager.getInstance(paramContext).sendBroadcast(new Intent(getString(R.string.action_remove_music_widget)));
                        if(musicPrefs != null){
                            musicPrefs = null;
                        }
                    }
                }
            }, 300L);
        } else {
            // Identical to the play-state branch; only the triggering action differs.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    if (audioManager.isMusicActive()) {
                        final int showhide = settingsStore.getSettingInt(14);
                        if(showhide == 1){
                            LocalBroadcastManager.getInstance(paramContext).sendBroadcast(new Intent(getString(R.string.action_show_music_widget)));
                        }

                        if(musicPrefs != null){
                            musicPrefs = null;
                        }
                    } else {
                        LocalBroadcastManager.getInstance(paramContext).sendBroadcast(new Intent(getString(R.string.action_remove_music_widget)));
                        if(musicPrefs != null){
                            musicPrefs = null;
                        }
                    }
                }
            }, 300L);
        }
        }
    }
    public boolean bindService(final Intent intent, final ServiceConnection serviceConnection, final int n) {
        return super.bindService(intent, serviceConnection, n);
    }

    /**
     * Chooses the strip colour for the package of each window-state event. Rules are tried in
     * order: a per-app entry, a repeat of the last recoloured package, this app itself, a launcher
     * package, static mode, the colour map, and finally the dynamic lookup with its fallback.
     * Image mode skips all colouring and only hides the image for launcher packages.
     */
    public void onAccessibilityEvent(final AccessibilityEvent accessibilityEvent) {
        // Events without a package or class name are ignored, as are all events while
        // navBarSetting is 0.
        if(accessibilityEvent==null||accessibilityEvent.getPackageName()==null||
                accessibilityEvent.getClassName()==null||this.navBarSetting==0)
        {
        } else {


            currentPackage= accessibilityEvent.getPackageName().toString();

            // The battery bar is shown or hidden per event only when it is enabled and the
            // hide-for-launcher setting is 1.
            if(this.batteryEnabled==1&&batteryHideInList==1) {

               if (this.excludedPackages.contains(this.currentPackage)) {
                    batteryView.setVisibility(View.INVISIBLE);
                } else {
                    batteryView.setVisibility(View.VISIBLE);
                }
            }

            if(colorMode==2) { // ColorMode.image == 2
                if(iconHideInList==1) {

                    if (this.excludedPackages.contains(this.currentPackage)) {
                        iconView.setVisibility(View.INVISIBLE);
                    } else {
                        iconView.setVisibility(View.VISIBLE);
                    }
                }
            } else {

                // A per-app entry decides alone: blacklist value 1 makes the strip transparent,
                // and any other value applies the custom colour, even for a repeat of the same
                // package.
                if (this.appInfoMap.containsKey(this.currentPackage)) {
                    final PackageSettings appInfoModel = this.appInfoMap.get(this.currentPackage);
                    if(appInfoModel.getBlackList()==1) {
                        setBarColor(Color.TRANSPARENT);
                        return;
                    }
                    else
                    {
                        setBarColor(appInfoModel.getCustomColor());

                    }
                }else if(this.currentPackage.equals(lastColorPackage)){
                    return;
                }else if(this.currentPackage.equals(this.getPackageName()) && AppFlags.enabled){
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent( this.getString(R.string.action_sc_color_changed)));
                    return;
                } else if(excludedPackages.contains(currentPackage)){
                    return;
                } else if (colorMode == 1/*static_color*/) {
                    setBarColor(staticColor);
                } else if (staticColorMap.containsKey(currentPackage)) {
                    final int color = staticColorMap.get(currentPackage);
                    setBarColor(color);
                } else {


                    // The system UI package and modes other than 0 skip the lookup and go straight
                    // to the fallback below.
                    if(!currentPackage.equals("com.android.systemui") && colorMode == 0/*dynamic_color*/){

                        try {
                            // For example, a primary colour equal to Color.WHITE is rejected and
                            // the search moves on to getPrimaryColorSafe.
                            int color = AppColorHelper.getInstance(service).getPrimaryColor(currentPackage);

                            // Three sources are tried in turn: primary colour, theme colour and
                            // icon colour. The first result that is not one of the rejected
                            // constants is applied and ends the search.
                            if(color!=-14540254 &&color!= Color.WHITE &&color!=97) {
                                setBarColor(color);
                                return;
                            }

                            color = AppColorHelper.getInstance(service).getPrimaryColorSafe(currentPackage);
                            if(color!=0 &&color!= Color.WHITE && color!=97) {
                                setBarColor(color);
                                return;
                            }

                            color = AppColorHelper.getInstance(service).loadIconColor(currentPackage);
                            if(color!=0&&color!=Color.WHITE && color!=97) {
                                setBarColor(color);
                                return;
                            }
                            // The fallback colour is applied when no source passed and then
                            // returns. If an exception is thrown, control reaches the fallback
                            // after the catch instead.
                            color = colorResolver.getColor(currentPackage);
                            setBarColor(color);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Reached for system UI, for modes other than 0, 1 and 2, or when a lookup
                    // above threw.
                    int fallbackColor = this.colorResolver.getColor(currentPackage);
                    setBarColor(fallbackColor);
                }
            }
        }
    }

    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public void onDestroy() {
        super.onDestroy();
        // Without a navigation bar onServiceConnected registered nothing.
        if (navBarSetting == 0) {
            return;
        }
        // The overlays go with the service: bar, image, battery, and the emoji and music row.
        removeViews();
        closeMusicRow();
        unregisterReceiver(configReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(musicReceiver);
        // musicReceiver was registered both with the context and with LocalBroadcastManager, so it
        // is unregistered from both.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(musicReceiver);
    }

    /**
     * Ends the music row: clearing visualizerView ends the self-reposting frame Runnable on its
     * next tick, the audio capture of every music widget shown since the last remove is released,
     * and the row's window, shared with the emoji row, goes if it is still attached.
     */
    private void closeMusicRow() {
        visualizerView = null;
        for (AudioVisualizerController controller : audioControllers) {
            controller.release();
        }
        audioControllers.clear();
        if (emojiContainer.getWindowToken() != null) {
            windowManager.removeView(emojiContainer);
        }
    }

    /**
     * Nothing needs stopping on an interrupt, since this service gives no spoken or haptic
     * feedback.
     */
    public void onInterrupt() {
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    public void onRebind(final Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Listens for window state changes with generic feedback and no batching delay.
     * FLAG_INCLUDE_NOT_IMPORTANT_VIEWS is set on API 16 and above.
     */
    protected void onServiceConnected() {
        super.onServiceConnected();

        final AccessibilityServiceInfo accessibilityServiceInfo = new AccessibilityServiceInfo();
        accessibilityServiceInfo.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        accessibilityServiceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        accessibilityServiceInfo.notificationTimeout = 0L;
        if (Build.VERSION.SDK_INT >= 16) {
            accessibilityServiceInfo.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }
        this.setServiceInfo(accessibilityServiceInfo);

        // Created before any music widget so that visualizerSettings is non-null if a bar
        // broadcast arrives first.
        visualizerSettings = new BarStyle();

            this.stopService(new Intent(getApplicationContext(), ColorService.class));
            settingsStore = SettingsStore.getInstance(getApplicationContext());
            firstRunPrefs = new PreferenceStore(getApplicationContext());
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            colorResolver = AppColorHelper.getInstance(this);

        LayoutInflater from = LayoutInflater.from(this);
        // Inflated without a parent; the row only gets a window when the emoji or music branch
        // adds it.
        emojiContainer = (FrameLayout) from.inflate(R.layout.navbar, null, false);

        emojiView = emojiContainer.findViewById(R.id.emojiView);
            // On the first run only, detects whether the device has a navigation bar and stores
            // the result, then clears the flag so later connections skip detection.
            if (firstRunPrefs.getBoolean(getString(R.string.pref_is_app_running_first_time), true)){
                if(DeviceUtils.hasNavigationBar(windowManager, this)){
                    settingsStore.setSettingInt("DEVICE_HAS_NAV_BAR", 1);
                } else {
                    settingsStore.setSettingInt("DEVICE_HAS_NAV_BAR", 0);
                }
                firstRunPrefs.setBoolean(getString(R.string.pref_is_app_running_first_time), false);
            }

            this.navBarSetting = settingsStore.getSettingInt(3);

            if(navBarSetting==0) {
                Toast.makeText(this, getString(R.string.device_does_not_have_nav_bar), Toast.LENGTH_SHORT).show();
            } else {
                // Order matters: layoutMode and the settings feed createViews, and the receivers
                // come after the views exist because their handlers use them.
                updateLayoutMode();
                loadSettings();
                createViews();
                registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                registerReceiver(configReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
                registerReceiver(musicReceiver, new IntentFilter("com.android.music.playstatechanged"));
                // StartFragment sends "customaction" through LocalBroadcastManager.
                LocalBroadcastManager.getInstance(this).registerReceiver(musicReceiver, new IntentFilter("customaction"));
                registerActionReceiver();
                // The launcher and colour lists are loaded after the receivers, so events or
                // broadcasts in between see the initial empty collections.
                excludedPackages = colorResolver.getLauncherPackages();
                staticColorMap = colorResolver.getColorMap();
                loadAppInfo();
            }
    }

    /**
     * Copies the settings into fields without touching any view; callers relayout or recolour
     * afterwards if needed.
     */
    private void loadSettings() {
        colorMode = settingsStore.getSettingInt(2);
        staticColor = settingsStore.getSettingInt(5);
        batteryEnabled = settingsStore.getSettingInt(4);
        batteryLevel = DeviceUtils.getBatteryLevel(this);
        overlayEnabled = settingsStore.getSettingInt(1);
        imageSource = settingsStore.getSettingInt(6);
        batteryPosition = settingsStore.getSettingInt(8);
        batterySize = settingsStore.getSettingInt(9);
        batteryColor = settingsStore.getSettingInt(10);
        batteryHideInList = settingsStore.getSettingInt(13);
        iconHideInList = settingsStore.getSettingInt(12);
        musicWidgetVisibility = settingsStore.getSettingInt(14);
    }

    /**
     * Recomputes the battery params for the current layoutMode and pushes them; the image strip is
     * not moved. Modes 1 and 3 run the same bottom placement, and any other mode only pushes the
     * existing params.
     */
    private void refreshLayout(){
        if(layoutMode == 1){ //bottom
            positionBottomBar();
        } else if(layoutMode == 2){ //side
            positionSideBar();
        } else if(layoutMode == 3){ //bottom left
            applyBottomLayout();
        }

        updateBatteryLayout();
    }

    /**
     * Replaces the whole map, so entries deleted from the settings disappear from the colour
     * rules.
     */
    private void loadAppInfo() {
        appInfoMap = settingsStore.getSelectedPackages();
    }

    /**
     * Length of the battery bar as batteryLevel percent of the screen width or height. For
     * example, a width of 1080 at level 40 gives 10.8 * 40 = 432.
     */
    private int computeBarSize(boolean isBottomBar) {

        int screenSize = isBottomBar ? DeviceUtils.getScreenWidth(windowManager) : DeviceUtils.getScreenHeight(windowManager);
        double onePercent = screenSize / 100.0d;
        return (int) Math.round(onePercent * batteryLevel);
    }

    /**
     * Rotation 0 gives mode 1. Any other rotation gives mode 3 if the navigation bar sits at the
     * bottom, otherwise mode 2.
     */
    private void updateLayoutMode() {
        int layoutMode;
        if(DeviceUtils.getRotation(windowManager)==Surface.ROTATION_0){
            //LayoutMode.bottom
            layoutMode=1;

        }else {
            if (DeviceUtils.isNavBarAtBottom(this)){
                    //LayoutMode.bottom_left
                    layoutMode=3;
            }
            else {
                //LayoutMode.side
                layoutMode=2;
            }
        }
        this.layoutMode = layoutMode;
    }

    /**
     * Adds a ripple of the new colour and sets it as the background. It also records the package,
     * so a repeat event from that app is skipped; while backgroundView is null nothing happens,
     * not even the recording.
     */
    private void setBarColor(final int n) {
        if (this.backgroundView != null) {
            this.lastColorPackage = this.currentPackage;
            final RippleView backgroundView = this.backgroundView;
            backgroundView.addRipple(n);
            backgroundView.setBackgroundColor(n);
        }
    }

    /**
     * Posts to the main looper, so callers on any thread can show the toast.
     */
    private void showToast(final String text) {
        new Handler(Looper.getMainLooper())
                .post(
                        new Runnable() {
                            final Context context = service;
                            public void run() {
                                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                            }
                        }
                );
    }

    /**
     * Lists every action ActionReceiver compares against; an action handled there but missing here
     * never reaches it.
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter= new IntentFilter(getString(R.string.action_sc_color_changed));
        intentFilter.addAction(getString(R.string.action_remove_all_views));
        intentFilter.addAction(getString(R.string.action_add_all_views));
        intentFilter.addAction(getString(R.string.action_use_static_color));
        intentFilter.addAction(getString(R.string.action_use_opened_app_color));
        intentFilter.addAction(getString(R.string.action_show_battery_view));
        intentFilter.addAction(getString(R.string.action_remove_battery_view));
        intentFilter.addAction(getString(R.string.action_update_values));
        intentFilter.addAction(getString(R.string.action_use_image));
        intentFilter.addAction(getString(R.string.action_fill_AppInfo_Model_HashMap));
        intentFilter.addAction(getString(R.string.action_image_changed));
        intentFilter.addAction(getString(R.string.action_battery_view_size_changed));
        intentFilter.addAction(getString(R.string.action_battery_view_position_changed));
        intentFilter.addAction(getString(R.string.action_battery_view_color_changed));
        intentFilter.addAction(getString(R.string.action_show_music_widget));
        intentFilter.addAction(getString(R.string.action_remove_music_widget));
        intentFilter.addAction(getString(R.string.action_show_emoji_view));
        intentFilter.addAction(getString(R.string.action_remove_emoji_view));
        intentFilter.addAction(getString(R.string.action_bar_color_changed));
        intentFilter.addAction(getString(R.string.action_bar_size_changed));
        intentFilter.addAction(getString(R.string.action_bar_style_changed));
        intentFilter.addAction("EMOJI_UPDATE");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(this.actionReceiver, intentFilter);
    }

    public void onTaskRemoved(final Intent intent) {
        super.onTaskRemoved(intent);
    }

    public boolean onUnbind(final Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * The service itself, used by the anonymous and local classes above as a Context.
     */
    MyAccessibilityService service = MyAccessibilityService.this;
    /**
     * Copies bar width, division, count and colour from settings 15 to 17 into visualizerSettings,
     * then broadcasts featureChangeAction.
     */
    void setupVisualizer(){

        int barStyle = SettingsStore.getInstance(service).getSettingInt(16);
        int division=0,barWidth=0;
        // Styles 0 and 1 share the normal dimensions and style 2 uses the wide ones; any other
        // value leaves width and division at 0.
        switch (barStyle) {
            case 0:
            case 1:
                barWidth = this.getResources().getDimensionPixelSize(R.dimen.music_visualization_barwidth_normal);
                division = this.getResources().getDimensionPixelSize(R.dimen.music_visualization_division_normal);
                break;
            case 2:
                barWidth = this.getResources().getDimensionPixelSize(R.dimen.music_visualization_barwidth_wide);
                division = this.getResources().getDimensionPixelSize(R.dimen.music_visualization_division_wide);
                break;

        }
        int barCount=0;

        int barSize = SettingsStore.getInstance(service).getSettingInt(15);
        // Sizes 0, 1 and 2 pick the small, normal and big bar counts; any other value leaves the
        // count at 0.
        switch (barSize) {
            case 0:
                barCount = this.getResources().getInteger(R.integer.music_visualization_small);
                break;

            case 1:
                barCount = this.getResources().getInteger(R.integer.music_visualization_normal);
                break;

            case 2:
                barCount = this.getResources().getInteger(R.integer.music_visualization_big);
                break;

        }

        int color = SettingsStore.getInstance(service).getSettingInt(17);
        visualizerSettings.setColor(color);
        visualizerSettings.setBarWidth(barWidth);
        visualizerSettings.setDivision(division);
        visualizerSettings.setBarCount(barCount);
        // Sent after all four values are set, so a listener reading the BarStyle on this broadcast
        // sees them together.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AudioVisualizerController.featureChangeAction));

    }
}
