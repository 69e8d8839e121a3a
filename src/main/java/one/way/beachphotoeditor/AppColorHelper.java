/*
 * Works out a display colour for an app package, lists home-screen packages, and reads an app's
 * theme colorPrimary. getColor checks a built-in table of fixed colours by package name first. If
 * the package is not there, it takes the dominant Palette swatch of the installed app icon and
 * keeps that colour in a small insertion-ordered cache. One shared instance holds the
 * PackageManager, the table, the cache and the last icon colour. getColor reads the table as it
 * stands, so getColorMap, which builds the table when it is empty, must run first for the fixed
 * colours to apply.
 */
package one.way.beachphotoeditor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppColorHelper {
    private Context context;
    /**
     * Shared by all calls to loadIconColor. It starts at 0, which is what a first lookup returns
     * when there is no icon or no swatch.
     */
    int dominantColor;
    /**
     * Holds the bitmap that the latest icon was drawn into.
     */
    Bitmap icon;
    private PackageManager packageManager;
    /**
     * Fixed colours keyed by package name. It stays empty until buildColorMap runs, and getColor
     * checks it before the runtime cache.
     */
    private HashMap<String, Integer> colorMap = new HashMap();
    private ArrayList<String> launcherPackages = new ArrayList();
    /**
     * Colours found at run time. colorCacheKeys holds the same names in insertion order so the
     * oldest one can be evicted.
     */
    private HashMap<String, Integer> colorCache;
    private ArrayList<String> colorCacheKeys;
    /**
     * The single shared helper created by getInstance.
     */
    private static AppColorHelper instance;

    private AppColorHelper(Context context) {
        this.colorCache = new HashMap<String, Integer>();
        this.colorCacheKeys = new ArrayList<String>();
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Clears the table before refilling it, so a rebuild never leaves stale entries. It returns
     * the same live map that the field holds.
     */
    private HashMap<String, Integer> buildColorMap() {
        this.colorMap.clear();
        // The two branches differ in three entries only. They set different colours for the
        // settings package, give the onoffcolortext resource colour to different packages, and the
        // second branch adds one extra package. Several packages map to 0, and getColor returns
        // that 0 as their colour.
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            this.colorMap.put("com.android.settings", Color.parseColor("#e8e8e8"));
            this.colorMap.put("com.android.vending", Color.parseColor("#0c7e46"));
            this.colorMap.put("com.google.android.apps.maps", Color.parseColor("#4285f4"));//com.google.android.apps.maps
            this.colorMap.put("com.facebook.katana", Color.parseColor("#2f477a")); //com.facebook.katana
            this.colorMap.put("com.google.earth", Color.parseColor("#4985ec")); //com.google.earth
            this.colorMap.put("com.google.android.apps.docs", Color.parseColor("#4285f4"));
            this.colorMap.put("com.google.android.apps.playconsole", Color.parseColor("#37474f"));
            this.colorMap.put("com.instagram.android", Color.parseColor("#e95950"));
            this.colorMap.put("com.google.android.apps.photos", 0);
            this.colorMap.put("com.google.android.play.games", 0);
            this.colorMap.put("com.android.documentsui", Color.parseColor("#21272b"));
            this.colorMap.put("com.whatsapp", Color.parseColor("#075e54"));
            this.colorMap.put("com.sampleauthor.android.reddit", Color.parseColor("#9aadc2"));
            this.colorMap.put("com.sampleauthor.android.redditdonation", Color.parseColor("#9aadc2"));
            this.colorMap.put("free.reddit.news", Color.parseColor("#3575e0"));
            this.colorMap.put("reddit.news", Color.parseColor("#3575e0"));
            this.colorMap.put("com.google.android.apps.walletnfcrel", Color.parseColor("#757575"));
            // Resource colours are resolved through the helper's stored Context at the moment the
            // table is built.
            this.colorMap.put("com.gamemalt.navbar.tools", context.getResources().getColor(R.color.onoffcolortext));
            this.colorMap.put("com.otherauthor.reddit", Color.parseColor("#243447"));
            this.colorMap.put("com.android.chrome", Color.parseColor("#4587f3"));
            this.colorMap.put("com.samsung.knox.securefolder", 0);
            this.colorMap.put("com.google.android.packageinstaller", 0);
            this.colorMap.put("com.samsung.android.incallui", 0);
        } else {
            this.colorMap.put("com.saavn.android", Color.parseColor("#31b458"));
            this.colorMap.put("com.android.settings", Color.parseColor("#263238")); //com.android.settings
            this.colorMap.put("com.android.vending", Color.parseColor("#0c7e46"));
            this.colorMap.put("com.google.android.apps.maps", Color.parseColor("#4285f4")); //com.google.android.apps.maps
            this.colorMap.put("com.facebook.katana", Color.parseColor("#2f477a")); //com.facebook.katana
            this.colorMap.put("com.google.earth", Color.parseColor("#4985ec")); //com.google.earth
            this.colorMap.put("com.google.android.apps.docs", Color.parseColor("#4285f4")); //com.google.android.apps.docs
            this.colorMap.put("com.google.android.apps.playconsole", Color.parseColor("#37474f")); //com.google.android.apps.playconsole
            this.colorMap.put("com.instagram.android", Color.parseColor("#e95950")); //com.instagram.android
            this.colorMap.put("com.google.android.apps.photos", 0); //com.google.android.apps.photos
            this.colorMap.put("com.google.android.play.games", 0); //com.google.android.play.games
            this.colorMap.put("com.android.documentsui", Color.parseColor("#21272b")); //com.android.documentsui
            this.colorMap.put("com.whatsapp", Color.parseColor("#075e54")); //com.whatsapp
            this.colorMap.put("com.sampleauthor.android.reddit", Color.parseColor("#9aadc2"));
            this.colorMap.put("com.sampleauthor.android.redditdonation", Color.parseColor("#9aadc2"));
            this.colorMap.put("free.reddit.news", Color.parseColor("#3575e0")); //free.reddit.news
            this.colorMap.put("reddit.news", Color.parseColor("#3575e0")); //reddit.news
            this.colorMap.put("com.google.android.apps.walletnfcrel", Color.parseColor("#757575")); //com.google.android.apps.walletnfcrel
            this.colorMap.put("com.example.newnavbar", context.getResources().getColor(R.color.onoffcolortext)); //com.example.newnavbar
            this.colorMap.put("com.otherauthor.reddit", Color.parseColor("#243447"));
            this.colorMap.put("com.android.chrome", Color.parseColor("#4587f3")); //com.android.chrome
            this.colorMap.put("com.samsung.knox.securefolder", 0); //com.samsung.knox.securefolder
            this.colorMap.put("com.google.android.packageinstaller", 0); //com.google.android.packageinstaller
            this.colorMap.put("com.samsung.android.incallui", 0); //com.samsung.android.incallui
        }

        // These entries are added on every device after either branch. None of their keys appears
        // in the branch tables, so nothing is overwritten.
        this.colorMap.put("com.sec.android.app.voicenote", Color.parseColor("#e8e8e8")); // com.sec.android.app.voicenote
        this.colorMap.put("com.sec.android.app.samsungapps", Color.parseColor("#1f99ef")); // com.sec.android.app.samsungapps
        this.colorMap.put("com.sec.android.gallery3d", Color.parseColor("#ed920f")); // com.sec.android.gallery3d
        this.colorMap.put("com.sec.android.app.shealth", Color.parseColor("#8edb4f")); // com.sec.android.app.shealth
        this.colorMap.put("com.samsung.android.themestore", Color.parseColor("#9177f3")); // com.samsung.android.themestore
        this.colorMap.put("com.sec.android.easyMover", Color.parseColor("#878ff9")); // com.sec.android.easyMover
        this.colorMap.put("com.sec.android.app.camera", Color.parseColor("#000000")); // com.sec.android.app.camera
        return this.colorMap;
    }

    /**
     * Starts from ten fixed package names. It then adds the package of each activity that answers
     * an ACTION_MAIN plus CATEGORY_HOME query, skipping null entries and names already present, so
     * each name appears once.
     */
    private ArrayList<String> loadLauncherPackages() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> queryIntentActivities = this.packageManager.queryIntentActivities(intent, 0);
            ArrayList arrayList = new ArrayList();
            arrayList.add("com.teslacoilsw.launcher");
            arrayList.add("com.asus.launcher");
            arrayList.add("com.google.android.apps.nexuslauncher");
            arrayList.add("me.craftsapp.nlauncher");
            arrayList.add("is.shortcut");
            arrayList.add("com.google.android.launcher");
            arrayList.add("com.anddoes.launcher");
            arrayList.add("com.i.miui.launcher");
            arrayList.add("com.teslacoilsw.launcher.prime");
            arrayList.add("com.google.android.googlequicksearchbox");
            for (ResolveInfo deviceLauncher : queryIntentActivities) {
                if (!(deviceLauncher == null || deviceLauncher.activityInfo == null || deviceLauncher.activityInfo.packageName == null || arrayList.contains(deviceLauncher.activityInfo.packageName))) {
                    arrayList.add(deviceLauncher.activityInfo.packageName);
                }
            }
            // The settings package is removed even when a home activity resolves to it.
            if (arrayList.contains("com.android.settings")) {
                arrayList.remove("com.android.settings");
            }
            // The field is replaced only on success. On an exception the caller gets a new empty
            // list and the field keeps its earlier value.
            this.launcherPackages = arrayList;
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Creates the shared helper on first use. The Context of the first call is kept, and the
     * contexts of later calls are ignored.
     */
    public static AppColorHelper getInstance(Context context) {
        if (AppColorHelper.instance == null) {
            AppColorHelper.instance = new AppColorHelper(context);
        }
        return AppColorHelper.instance;
    }

    /**
     * Looks in the fixed table, then the runtime cache, then analyses the icon and caches the
     * result. A null package returns opaque black without touching either map.
     */
    public int getColor(String packageName) {
        if (packageName == null) {
            return Color.BLACK;
        }
        int color;
        HashMap<String, Integer> hashMap;
        if (this.colorMap.containsKey(packageName)) {
            hashMap = this.colorMap;
        } else if (this.colorCache.containsKey(packageName)) {
            hashMap = this.colorCache;
        } else {
            // Evicts the oldest cached name once the cache holds more than ten entries, so it
            // never exceeds eleven. At 11 entries a new miss drops the first key (10 left) and
            // adds the new one (11 again). Hits do not move a key, so eviction follows insertion
            // order, not use.
            if (this.colorCache.size() > 10 && this.colorCacheKeys.size() > 10) {
                this.colorCache.remove(this.colorCacheKeys.get(0));
                this.colorCacheKeys.remove(0);
            }
            // Whatever loadIconColor returns, including its 0 or carried-over fallback, is cached
            // and returned on later calls for this package.
            color = loadIconColor(packageName);
            this.colorCache.put(packageName, color);
            this.colorCacheKeys.add(packageName);
            return color;
        }
        // Unboxes the stored Integer. Every value put into either map is a plain int, so none is
        // null.
        color = hashMap.get(packageName);
        return color;
    }

    /**
     * Builds the table on first use and returns the live map itself. A caller's changes to it
     * therefore affect getColor.
     */
    public HashMap<String, Integer> getColorMap() {
        if (this.colorMap.isEmpty()) {
            buildColorMap();
        }
        return this.colorMap;
    }

    /**
     * Works out the dominant colour of the package's icon before it returns, and returns it. For
     * a package with no icon, or an icon with no dominant swatch, dominantColor keeps its
     * previous value and that is returned.
     */
    public int loadIconColor(final String packageName) {
        try {
            Drawable icon;
            try {
                // A package that is not installed throws NameNotFoundException, which is then
                // treated as having no icon.
                icon = this.packageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                icon = null;
            }
            if (icon == null) {
                return this.dominantColor;
            }
            // Draws the icon at its intrinsic size into an ARGB_8888 bitmap. Bitmap.createBitmap
            // rejects a width or height of zero or less; that exception reaches the outer catch,
            // and the method returns 0.
            this.icon = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(this.icon);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
            // Palette's dominant swatch is the one that covers the most pixels of the drawn icon.
            Palette.Swatch swatch = Palette.from(this.icon).generate().getDominantSwatch();
            if (swatch != null) {
                this.dominantColor = swatch.getRgb();
                this.icon.recycle();
            }
            return this.dominantColor;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Loads only once in practice. A successful load always contains the ten fixed names, so the
     * list is never empty afterwards; after a failed load the field stays empty and the next call
     * tries again.
     */
    public ArrayList<String> getLauncherPackages() {
        if (this.launcherPackages.isEmpty()) {
            loadLauncherPackages();
        }
        return this.launcherPackages;
    }

    /**
     * Reads the app's own colorPrimary attribute, falling back to the framework
     * android:colorPrimary, in the theme of the app's launch activity (or of the application, when
     * the activity sets none). Returns 0 (fully transparent black) if any step fails.
     */
    public int getPrimaryColorSafe(String packageName) {

        // This is also the value returned when any lookup below throws.
        int result = 0x000000;
        TypedArray a;
        try {
        // getIdentifier returns 0 when the app defines no colorPrimary attribute of its own.
        int colorAttr = this.packageManager.getResourcesForApplication(packageName).getIdentifier("colorPrimary", "attr", packageName);
        int defaultPrimary = android.R.attr.colorPrimary;
        int[] attrArray = new int[]{colorAttr, defaultPrimary};

        Resources themedResources = this.packageManager.getResourcesForApplication(packageName);
        Resources.Theme theme = themedResources.newTheme();

            // Apply the theme of the app's launch activity, or the application's if it has none
            ActivityInfo activityInfo = this.packageManager.getActivityInfo(this.packageManager.getLaunchIntentForPackage(packageName).getComponent(), 0);
            theme.applyStyle(activityInfo.getThemeResource(), false);
            a = theme.obtainStyledAttributes(attrArray);
            // Index 0 is the app's own attribute and index 1 the framework one. Each getColor
            // falls back to its default when the theme leaves that attribute unset, so the app
            // value wins, then the framework value, then 0.
            result = a.getColor(0, a.getColor(1, 0x000000));
        } catch (Exception e) {
            return result;
        }
        // Recycling sits in its own try, so a failure here cannot change the colour already read.
        try {
            a.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Does the same lookup as getPrimaryColorSafe, but through the stored Context's
     * PackageManager. It uses opaque white as the last default and passes failures to the caller.
     * A package without a launch intent ends in a NullPointerException rather than
     * NameNotFoundException.
     */
    public int getPrimaryColor(String packageName) throws PackageManager.NameNotFoundException {
        PackageManager manager = this.context.getPackageManager();
        int colorAttr = manager.getResourcesForApplication(packageName).getIdentifier("colorPrimary", "attr", packageName);
        int defaultPrimary = android.R.attr.colorPrimary;
        int[] attrArray = new int[]{colorAttr, defaultPrimary};
        Resources themedResources = manager.getResourcesForApplication(packageName);
        Resources.Theme theme = themedResources.newTheme();

        // Apply the theme of the app's launch activity, or the application's if it has none
        ActivityInfo activityInfo = manager.getActivityInfo(manager.getLaunchIntentForPackage(packageName).getComponent(), 0);
        theme.applyStyle(activityInfo.getThemeResource(), false);

        TypedArray a = theme.obtainStyledAttributes(attrArray);
        int result = a.getColor(0, a.getColor(1, Color.WHITE));
        a.recycle();
        return result;
    }
}
