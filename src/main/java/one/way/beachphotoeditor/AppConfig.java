/*
 * Holds the app's store and policy links, a process-wide "more apps" list and a rate-dialog flag
 * as static fields. Two helpers sit beside them: one writes a boolean through PreferenceStore and
 * one checks for a connected network.
 */
package one.way.beachphotoeditor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * The app's links (settings), the shared "more apps" list and small helpers the menu and exit
 * screens use.
 */
public class AppConfig {
    public static String storeUrlPrefix = "https://play.google.com/store/apps/details?id=";
    public static String moreAppsUrl = "https://play.google.com/store/apps";
    public static String privacyPolicyUrl = "https://example.com/privacy-policy";

    public static ArrayList<AppItem> moreApps = new ArrayList<AppItem>();
    public static boolean rateDialogShown = false;

    public static void saveBoolean(Context context, String key, boolean value) {
        new PreferenceStore(context).setBoolean(key, value);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so both no network and a network
        // that is not yet connected give false.
        return info != null && info.isConnected();
    }
}
