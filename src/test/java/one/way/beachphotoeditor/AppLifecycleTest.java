/*
 * Checks three start-up behaviours under Robolectric: how the app-open ad manager reacts each time
 * the process comes to the foreground, the overlay strip that ColorService adds to the window
 * manager, and whether OnBootReceiver starts a service. The ad test counts messages under the
 * AppOpenManager log tag. Before counting, it prunes observers that earlier tests' applications
 * left on the shared process lifecycle, so only this application's manager can log. The other two
 * tests drive the service controller and the receiver directly and read Robolectric's shadows of
 * the window manager and the application.
 */
package one.way.beachphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** App start with its app-open ad request, ColorService and the start on boot. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    /**
     * Gathers the message text of every entry logged under the AppOpenManager tag, in log order,
     * so a test can count particular messages with a stream filter.
     */
    private static List<String> appOpenLogs() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppOpenManager")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Earlier tests' applications left their AppOpenManagers observing the one process lifecycle. */
    private static void forgetEarlierApplications(Application app) {
        // ProcessLifecycleOwner is one object for the whole process and outlives each test's
        // Application, so its registry still holds observers added in earlier tests; the cast
        // assumes its lifecycle is a LifecycleRegistry.
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The registry has no public way to list its observers, so its observerMap field is read
        // by reflection.
        SafeIterableMap<LifecycleObserver, ?> observers = ReflectionHelpers.getField(registry, "observerMap");
        // SafeIterableMap's iterator tolerates entries being removed during the loop, which the
        // removeObserver call below relies on.
        for (Map.Entry<LifecycleObserver, ?> observer : observers) {
            // Reads each observer's field named application by reflection, which throws if an
            // observer lacks that field; any observer bound to a different Application is removed,
            // so only this test's manager stays.
            if (ReflectionHelpers.getField(observer.getKey(), "application") != app) {
                registry.removeObserver(observer.getKey());
            }
        }
    }

    @Test
    public void eachForegroundAsksForAnAppOpenAdAgainBecauseNoneIsServed() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Myapplication);
        forgetEarlierApplications(RuntimeEnvironment.getApplication());
        // Installing the androidx startup provider under the app's authority runs its
        // initializers, including the one that lets ProcessLifecycleOwner follow activity starts;
        // without it no foreground event would reach the observer.
        Robolectric.setupContentProvider(InitializationProvider.class, "one.way.beachphotoeditor.androidx-startup");

        // The first activity brings the process to the foreground once, and pausing and stopping
        // it lets the process move to the background.
        Robolectric.buildActivity(SecondScreen.class).setup().pause().stop();
        // ProcessLifecycleOwner reports the app stopped only 700 ms after its last activity stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Because the one-second idle let the delayed stop be reported, this second activity
        // counts as a new foreground rather than a continuation.
        Robolectric.buildActivity(SecondScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Two foregrounds give one onStart and one "Can not show ad." each, so both counts are 2;
        // a third foreground would make them 3.
        List<String> logs = appOpenLogs();
        assertEquals(2, logs.stream().filter("onStart"::equals).count());
        assertEquals(2, logs.stream().filter("Can not show ad."::equals).count());
    }

    @Test
    public void colorServiceAddsAStripThatHidesWhileFullscreenAndGoesOnDestroy() {
        // Only create() runs, and that alone must have added exactly one view to the window
        // manager.
        ServiceController<ColorService> controller = Robolectric.buildService(ColorService.class).create();
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Application.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = (ShadowWindowManagerImpl) shadowOf(windowManager);
        assertEquals(1, shadow.getViews().size());
        View strip = shadow.getViews().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) strip.getLayoutParams();
        // The strip's size must match the navigation bar height and the full screen width, both
        // computed by the same helpers the service uses.
        assertEquals(MusicEqualizerActivity.getNavigationBarHeight(strip.getResources()), params.height);
        assertEquals(DeviceUtils.getScreenWidth(windowManager), params.width);

        // A system UI change carrying the fullscreen flag must hide the strip as INVISIBLE, and a
        // change with no flags must show it again.
        strip.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(View.INVISIBLE, strip.getVisibility());
        strip.dispatchSystemUiVisibilityChanged(0);
        assertEquals(View.VISIBLE, strip.getVisibility());

        // Destroying the service must remove its view, leaving the window manager with none.
        controller.destroy();
        assertTrue(shadow.getViews().isEmpty());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenOverlaysAreAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);

        // With overlays refused, the receiver must start nothing, so the shadow's queue of started
        // services stays empty and returns null.
        ShadowSettings.setCanDrawOverlays(false);
        new OnBootReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedService());

        // With overlays allowed, the same boot intent must start MyAccessibilityService;
        // getNextStartedService takes that intent off the queue.
        ShadowSettings.setCanDrawOverlays(true);
        new OnBootReceiver().onReceive(app, boot);
        assertEquals(MyAccessibilityService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
