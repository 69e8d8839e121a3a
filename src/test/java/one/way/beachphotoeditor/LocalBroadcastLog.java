/*
 * Registers itself with the application's LocalBroadcastManager and keeps every matching intent in
 * arrival order. Local broadcasts are delivered through the main looper, so every read idles that
 * looper first to deliver pending intents. The receiver is never unregistered, so it keeps
 * recording until the end of the test.
 */
package one.way.beachphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Records the local broadcasts of the given action strings, as the overlay service would get them. */
final class LocalBroadcastLog extends BroadcastReceiver {
    private final List<Intent> received = new ArrayList<>();

    /**
     * Resolves each R.string id to its action text in the application's resources, then registers
     * for those strings.
     */
    static LocalBroadcastLog listen(int... actionIds) {
        String[] actions = new String[actionIds.length];
        for (int i = 0; i < actionIds.length; i++) {
            actions[i] = s(actionIds[i]);
        }
        return listen(actions);
    }

    /**
     * Builds one filter that matches any of the given actions; with none given, nothing matches
     * and the log stays empty.
     */
    static LocalBroadcastLog listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastLog log = new LocalBroadcastLog();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(log, filter);
        return log;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }

    /** The actions received so far, in order; each is the string of its R.string id. */
    List<String> actions() {
        // Idling first delivers queued broadcasts, so the list includes everything sent before
        // this call.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    Intent last() {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing has arrived yet, so a caller that reads an extra from it fails
        // with a NullPointerException.
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    void clear() {
        // Idling before clearing means broadcasts already queued are dropped along with the rest
        // instead of arriving afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        received.clear();
    }

    /**
     * Looks up a string resource through the application so tests can compare actions by their
     * text.
     */
    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
