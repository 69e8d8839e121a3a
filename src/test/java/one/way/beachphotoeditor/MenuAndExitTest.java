/*
 * Tests the menu screen's app list and buttons, and the exit screen's yes and no buttons and its
 * rate dialog. Each outgoing navigation is checked through the shadow's queue of started
 * activities, which nextStarted takes one intent at a time, so each assertion sees the intent from
 * the click just before it. In the back flow, receiveResult hands the exit screen's result to the
 * menu by hand.
 */
package one.way.beachphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The menu screen (SecondScreen) and the exit screen (OneWayEnds) it opens on back. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndExitTest {

    /**
     * Takes the oldest queued started-activity intent off the queue, or returns null when none is
     * queued.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A null active network makes the app's connectivity checks see no connection.
     */
    private static void noNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void menuShowsTheSixAppsAndItsButtonsOpenTheirTargets() {
        SecondScreen menu = Robolectric.buildActivity(SecondScreen.class).setup().get();
        RecyclerView row = menu.findViewById(R.id.rv_splash);
        assertEquals(6, row.getAdapter().getItemCount());
        // A measure spec of 0 is UNSPECIFIED with size 0; the layout that follows gives the
        // recycler a real size, so it creates children and getChildAt(0) exists.
        row.measure(0, 0);
        row.layout(0, 0, 1080, 300);
        TextView firstName = row.getChildAt(0).findViewById(R.id.appname);
        assertEquals("Screen Recorder : Capture : Audio Recorder", firstName.getText().toString());

        row.getChildAt(0).findViewById(R.id.ll_app).performClick();
        // Tapping the first app opens the store URL of the first AppConfig.moreApps entry.
        assertEquals(Uri.parse(AppConfig.moreApps.get(0).getStoreUrl()), nextStarted(menu).getData());

        menu.findViewById(R.id.rwstart).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(menu).getComponent().getClassName());

        menu.findViewById(R.id.rwrate).performClick();
        // Rating opens the market details page for the app's own package.
        assertEquals(Uri.parse("market://details?id=one.way.beachphotoeditor"), nextStarted(menu).getData());

        menu.findViewById(R.id.rwmore).performClick();
        assertEquals(Uri.parse(AppConfig.moreAppsUrl), nextStarted(menu).getData());
        menu.findViewById(R.id.rwprivacy).performClick();
        assertEquals(Uri.parse(AppConfig.privacyPolicyUrl), nextStarted(menu).getData());
    }

    @Test
    public void shareWritesTheIconAndSendsTheStoreLink() {
        SecondScreen menu = Robolectric.buildActivity(SecondScreen.class).setup().get();
        // Sharing must write the app icon as a PNG named after the app into the external cache
        // dir, then start a chooser that wraps a SEND intent.
        menu.findViewById(R.id.rwshare).performClick();

        Intent chooser = nextStarted(menu);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String name = menu.getString(R.string.app_name);
        assertEquals(name + " Download from there : " + AppConfig.storeUrlPrefix + "one.way.beachphotoeditor",
                send.getStringExtra(Intent.EXTRA_TEXT));
        File icon = new File(menu.getExternalCacheDir(), name + ".png");
        // A non-empty file shows that the icon was actually written before the intent was sent.
        assertTrue(icon.length() > 0);
        assertEquals(Uri.fromFile(icon), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutNetworkOrMarketTheMenuToastsInsteadOfOpening() {
        SecondScreen menu = Robolectric.buildActivity(SecondScreen.class).setup().get();
        // The network is removed after setup, so only the clicks below see no connection.
        noNetwork();
        menu.findViewById(R.id.rwmore).performClick();
        // The two buttons show different toast texts for the same lack of network.
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.rwprivacy).performClick();
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        // Neither click started anything.
        assertEquals(null, nextStarted(menu));

        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException; the rate button must handle that by showing a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu.findViewById(R.id.rwrate).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOpensExitWhoseYesClosesBothAndNoReturns() {
        SecondScreen menu = Robolectric.buildActivity(SecondScreen.class).setup().get();
        // Back must start OneWayEnds for a result instead of finishing the menu.
        menu.onBackPressed();
        Intent exitIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(OneWayEnds.class.getName(), exitIntent.getComponent().getClassName());

        // Each exit screen is built from the very intent the menu sent.
        OneWayEnds no = Robolectric.buildActivity(OneWayEnds.class, exitIntent).setup().get();
        no.findViewById(R.id.no).performClick();
        assertTrue(no.isFinishing());
        // The rate dialog that was due a second later is not shown on the closed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        // "No" must finish with RESULT_CANCELED, and handing that result to the menu must leave it
        // open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(no).getResultCode());
        shadowOf(menu).receiveResult(exitIntent, Activity.RESULT_CANCELED, null);
        assertFalse(menu.isFinishing());

        OneWayEnds yes = Robolectric.buildActivity(OneWayEnds.class, exitIntent).setup().get();
        yes.findViewById(R.id.yes).performClick();
        assertTrue(yes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());
        // An OK result must make the menu finish too.
        shadowOf(menu).receiveResult(exitIntent, Activity.RESULT_OK, null);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void exitShowsTheRateDialogAfterASecondAndFiveStarsSavesIsRate() {
        // Built without an intent, the exit screen shows the same six-app list as the menu.
        OneWayEnds exit = Robolectric.buildActivity(OneWayEnds.class).setup().get();
        assertEquals(6, ((RecyclerView) exit.findViewById(R.id.rv_splash)).getAdapter().getItemCount());
        // The rate dialog is posted to show one second after start, so idling one second runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // Five stars must save isRate as true, open the app's store page and dismiss the dialog.
        dialog.findViewById(R.id.txtRate5Star).performClick();
        assertTrue(new PreferenceStore(exit).getBoolean("isRate", false));
        assertEquals(Uri.parse("market://details?id=one.way.beachphotoeditor"), nextStarted(exit).getData());
        assertFalse(dialog.isShowing());
    }
}
