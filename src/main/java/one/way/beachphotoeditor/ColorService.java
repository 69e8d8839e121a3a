/*
 * Draws a translucent green strip in its own system overlay window and keeps it along one screen
 * edge as orientation changes. onCreate builds the view and the window params, places them for the
 * current rotation, adds the view through WindowManager and registers a system UI visibility
 * listener. onConfigurationChanged places the same params again and updates the window, and
 * onDestroy removes the view. Binding is refused, since onBind returns null, so the service only
 * runs when started.
 */
package one.way.beachphotoeditor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class ColorService extends Service {
    private View overlayView;
    private WindowManager windowManager;
    /**
     * The single params object that both layout helpers mutate and that addView and
     * updateViewLayout both receive.
     */
    private WindowManager.LayoutParams layoutParams = null;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        this.overlayView = new View(this);
        // Opaque green; the 0.4 alpha makes it see-through.
        this.overlayView.setBackgroundColor(Color.GREEN);
        this.overlayView.setAlpha(0.4f);
        // One of two DeviceUtils factories is chosen depending on whether the platform is API 26
        // (O) or newer.
        this.layoutParams = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? DeviceUtils.createOverlayParams() : DeviceUtils.createLegacyOverlayParams();
        // The params must be positioned before addView, which uses them as they are at that
        // moment. Rotation 0 (Surface.ROTATION_0) is the natural, portrait orientation.
        if (DeviceUtils.getRotation(this.windowManager) == 0) {
            applyTopLayout();
        } else {
            applySideLayout();
        }
        this.windowManager.addView(this.overlayView, this.layoutParams);
        attachVisibilityListener();
    }

    /**
     * Portrait placement: the strip spans the full screen width, its height is the value
     * getNavigationBarHeight returns, and it has x 0, a y offset equal to the screen height, and
     * TOP gravity.
     */
    private void applyTopLayout() {
        this.layoutParams.gravity = Gravity.TOP;
        this.layoutParams.height = MusicEqualizerActivity.getNavigationBarHeight(getResources());
        this.layoutParams.width = DeviceUtils.getScreenWidth(this.windowManager);
        this.layoutParams.y = DeviceUtils.getScreenHeight(this.windowManager);
        this.layoutParams.x = 0;
    }

    /**
     * Landscape placement swaps the sides: the width takes the getNavigationBarHeight value, the
     * height takes the screen width, and x is offset by the screen width under top-left gravity.
     */
    private void applySideLayout() {
        this.layoutParams.width = MusicEqualizerActivity.getNavigationBarHeight(getResources());
        this.layoutParams.height = DeviceUtils.getScreenWidth(this.windowManager);
        this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.layoutParams.y = 0;
        this.layoutParams.x = DeviceUtils.getScreenWidth(this.windowManager);
    }

    public void onDestroy() {
        super.onDestroy();
        View view = this.overlayView;
        // Only removes the view if one was created, since onCreate assigns it.
        if (view != null) {
            this.windowManager.removeView(view);
        }
    }

    @Override // android.app.Service
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The same params object is changed in place, then pushed with updateViewLayout.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyTopLayout();
        } else {
            applySideLayout();
        }
        this.windowManager.updateViewLayout(this.overlayView, this.layoutParams);
        // Attaching again replaces the view's single visibility listener with a new one.
        attachVisibilityListener();
    }

    /**
     * The start intent is otherwise ignored. Returning START_REDELIVER_INTENT asks the system to
     * restart the service and redeliver the last intent if the process is killed while the service
     * is started.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_REDELIVER_INTENT;
    }

    private void attachVisibilityListener() {
        View view = this.overlayView;
        if (view != null) {
            view.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
        }
    }

    class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
        final ColorService service;

        SystemUiVisibilityListener(ColorService colorService) {
            this.service = colorService;
        }

        // Shows the overlay unless the system UI is in fullscreen mode.
        @Override // android.view.View.OnSystemUiVisibilityChangeListener
        public void onSystemUiVisibilityChange(int systemUiVisibility) {
            View view;
            int visibility;
            // Masks out the fullscreen bit: 0 means the system bars are showing, so the strip is
            // made visible. INVISIBLE hides it but keeps its window in place.
            if ((systemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                view = this.service.overlayView;
                visibility = View.VISIBLE;
            } else {
                view = this.service.overlayView;
                visibility = View.INVISIBLE;
            }
            view.setVisibility(visibility);
        }
    }
}
