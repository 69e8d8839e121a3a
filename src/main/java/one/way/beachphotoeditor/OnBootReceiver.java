/*
 * Starts MyAccessibilityService when a broadcast arrives: unconditionally below Android M, and
 * from M on only when the app may draw overlays. Any exception from the check or the start is
 * printed and swallowed, so the receiver returns normally.
 */
package one.way.beachphotoeditor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Intent service = new Intent(context, MyAccessibilityService.class);
                context.startService(service);
            } else {
                if (Settings.canDrawOverlays(context)) {
                    Intent service = new Intent(context, MyAccessibilityService.class);
                    context.startService(service);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
