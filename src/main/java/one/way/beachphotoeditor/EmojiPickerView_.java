/*
 * Extends EmojiPickerView with view binding and thread switching. On the first onFinishInflate the
 * emoji_picker layout is inflated into the view, and the registered listener looks up three text
 * views, stores them in the parent's fields and calls setupLayout. loadEmojis runs the parent's
 * loading on a background executor. onEmojisLoaded and onEmojisUpdated post the parent's handlers
 * to the UI thread, so results produced in the background are handled on the main thread. The
 * constructor must register this view with the injector before onFinishInflate fires it.
 */
package one.way.beachphotoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmojiPickerView_ extends EmojiPickerView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate so the layout is inflated and bound only on the first call, even if
     * the framework calls it again.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public EmojiPickerView_(Context context, AttributeSet attrs) {
        super(context,attrs);
        setupInjector();
    }

    private void setupInjector() {
        // Makes the injector the current notifier so the registration below lands on it, then
        // restores whichever notifier was current before.
        OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(injector);

        OnViewChangedNotifier.registerOnViewChangedListener(this);

        OnViewChangedNotifier.replaceNotifier(old);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews container) {

        // Binding happens inside onFinishInflate, before super.onFinishInflate, so setupLayout
        // runs with these three fields already assigned.
        nameText = (TextView) container.internalFindViewById(R.id.textViewEmoji);
        categoryText = (TextView) container.internalFindViewById(R.id.textViewEmojiName);
        numberText = (TextView) container.internalFindViewById(R.id.textViewNumber);
        setupLayout();
    }

    /**
     * Reads and filters the emoji list off the UI thread; the two result callbacks below bring
     * the result back to it.
     */
    @Override
    void loadEmojis() {
        // The task is queued with zero delay, so the parent's loading starts as soon as the
        // executor runs it.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task( "", 0L
                        , "") {
                    @Override
                    public void execute() {
                        // Calling super is required here: a plain loadEmojis() would reach this
                        // override again and keep scheduling tasks instead of doing the work.
                        EmojiPickerView_.super.loadEmojis();
                    }
                });
    }

    @Override
    void onEmojisLoaded(final EmojiItem[] emojis) {
        // The array is final so the anonymous Runnable can capture it; the parent's handler then
        // runs on the UI thread, where views may be touched.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EmojiPickerView_.super.onEmojisLoaded(emojis);
            }
        }
                , 0L);
    }

    @Override
    void onEmojisUpdated(final EmojiItem[] emojis) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EmojiPickerView_.super.onEmojisUpdated(emojis);
            }
        }
                , 0L);
    }

    @Override
    void showLoading() {
        super.showLoading();
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
            }
        }
                , 0L);
    }

    @Override
    void refreshPreview() {
        super.refreshPreview();
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
            }
        }
                , 0L);
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // Inflates emoji_picker with this view as parent, then notifies the injector, which
            // calls onViewChanged to bind the fields.
            LinearLayout.inflate(getContext(), R.layout.emoji_picker, this);
            injector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
}
