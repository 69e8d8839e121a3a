/*
 * Extends EmojiPreviewLayout so that, on its first onFinishInflate, the view_emoji layout is
 * inflated into it, four text views are bound into the parent's fields and applyOrientation runs.
 * The constructor registers this view with its own notifier, and notifyViewChanged later uses that
 * registration to call onViewChanged.
 */
package one.way.beachphotoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmojiView_ extends EmojiPreviewLayout
		implements HasViews, OnViewChangedListener {

	private boolean inflated = false;
	private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
	public EmojiView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupInjector();
	}

	private void setupInjector() {
		final OnViewChangedNotifier inj = injector;
		final OnViewChangedListener obj = this;
		// Briefly makes the own notifier current so the registration goes to it, then puts the
		// previous notifier back.
		final OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(inj);
		OnViewChangedNotifier.registerOnViewChangedListener(obj);
		OnViewChangedNotifier.replaceNotifier(previous);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews container) {

        firstView = (TextView) container.internalFindViewById(R.id.textView1);
        secondView = (TextView) container.internalFindViewById(R.id.textView2);
        thirdView = (TextView) container.internalFindViewById(R.id.textView3);
        fourthView = (TextView) container.internalFindViewById(R.id.textView4);
        // Runs only after all four fields are assigned, so applyOrientation can use them.
        applyOrientation();
    }

	@Override
	public void onFinishInflate() {
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.view_emoji, this);
			injector.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}
}
