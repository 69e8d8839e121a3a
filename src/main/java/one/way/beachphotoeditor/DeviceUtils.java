/*
 * Static helpers that answer device questions for the overlays: whether and where a navigation bar
 * is shown, the display size and rotation, whether the overlay and accessibility permissions are
 * granted, and the battery percentage. They also build the window params for an overlay strip and
 * map an index from 0 to 6 onto a built-in bar image. Each call reads the system afresh and keeps
 * no state between calls.
 */
package one.way.beachphotoeditor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * What the overlays need to know about the device: the navigation bar, the display, the battery
 * and the two permissions.
 */
public class DeviceUtils {
    /**
     * getImageResource indexes this array, so the order here decides which image each index
     * selects.
     */
    private static final int[] IMAGES = {R.drawable.nav_image_0, R.drawable.nav_image_1,
            R.drawable.nav_image_2, R.drawable.nav_image_3, R.drawable.nav_image_4,
            R.drawable.nav_image_5, R.drawable.nav_image_6};

    /**
     * A display whose real size is larger than its usable size has a bar taking the difference;
     * otherwise the framework's config_showNavigationBar answers.
     */
    public static boolean hasNavigationBar(WindowManager windowManager, Context context) {
        Display display = windowManager.getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        // getRealSize includes the system decorations and getSize excludes them. For example, a
        // real height of 2400 with a usable height of 2256 means a bar takes 144 pixels.
        display.getRealSize(real);
        display.getSize(usable);
        if (real.x > usable.x || real.y > usable.y) {
            return true;
        }
        // getIdentifier returns 0 when the resource is missing, so the id > 0 check keeps
        // getBoolean from throwing Resources.NotFoundException.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && context.getResources().getBoolean(id);
    }

    /** A tablet keeps the bar at the bottom in landscape; a phone moves it to the side. */
    public static boolean isNavBarAtBottom(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet)
                || context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /** One of the Surface.ROTATION_* values. */
    public static int getRotation(WindowManager windowManager) {
        return windowManager.getDefaultDisplay().getRotation();
    }

    public static boolean canDrawOverlays(Context context) {
        // Before API 23 there is no runtime overlay check, so true is returned without asking
        // Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** True when the system's list of enabled accessibility services holds this app's service. */
    public static boolean isAccessibilityEnabled(Context context) {
        // The setting holds flattened component names separated by colons; a null value is treated
        // as no enabled services.
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName service = new ComponentName(context, MyAccessibilityService.class);
        for (String name : enabled.split(":")) {
            // Comparing parsed ComponentNames, not strings, matches both the short ".Class" form
            // and the full class form; an entry that does not parse gives null and never matches.
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Percent from the sticky battery broadcast; 50, as BatteryLevelReceiver assumes, when there
     * is none yet.
     */
    public static int getBatteryLevel(Context context) {
        // Registering a null receiver listens for nothing; it only returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 50;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // For example, level 150 on a scale of 200 gives 150 * 100 / 200 = 75. Multiplying before
        // dividing keeps integer division from rounding the result to 0.
        return level * 100 / scale;
    }

    /** Overlay window params from API 26 on: not focusable, not touchable, translucent. */
    public static WindowManager.LayoutParams createOverlayParams() {
        return createParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    /** The same params for the system alert window type used before API 26. */
    @SuppressWarnings("deprecation")
    public static WindowManager.LayoutParams createLegacyOverlayParams() {
        return createParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    /**
     * The window fills the width and wraps its height. Not focusable and not touchable let input
     * pass to the apps beneath it, and TRANSLUCENT gives the window an alpha channel.
     */
    private static WindowManager.LayoutParams createParams(int type) {
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
    }

    /** The built-in navigation bar images, 0 to 6. */
    public static int getImageResource(int index) {
        // An index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        return IMAGES[index];
    }
}
