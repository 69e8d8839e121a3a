/*
 * Shows the four emojis from an EmojiPreferences object in four TextViews. They sit in a row, or
 * in a column on a phone in landscape unless stayHorizontal is set. applyOrientation stores the
 * display rotation and the tablet flag, sets orientation and gravity, and then calls updateViews.
 * updateViews fills in text and size and calls applyMargins, which reads those stored values, so
 * applyOrientation should run before the others. stayHorizontal survives instance-state save and
 * restore through a Bundle.
 */
package one.way.beachphotoeditor;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmojiPreviewLayout extends LinearLayout {
    /**
     * tablet and rotation are stored by applyOrientation and read later by applyMargins.
     */
    boolean tablet = false;
    TextView firstView;
    TextView secondView;
    TextView thirdView;
    TextView fourthView;
    EmojiPreferences preferences;
    /**
     * Forces the row layout on phones in landscape; it is saved and restored with instance state.
     */
    boolean stayHorizontal = false;
    int rotation;

    public EmojiPreviewLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Both branches end in updateViews. They differ only in orientation and in the
     * outline-clipping call on API 21 and later.
     */
    public void applyOrientation() {
        if (getContext() != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Rotations of 90° and 270° count as landscape here.
            this.rotation = display.getRotation();
            this.tablet = getResources().getBoolean(R.bool.isTablet);
            // Phones in landscape stack the emojis vertically unless told to stay horizontal
            if (!this.tablet && !this.stayHorizontal && this.rotation != Surface.ROTATION_0 && this.rotation != Surface.ROTATION_180) {
                setOrientation(LinearLayout.VERTICAL);
                setClipChildren(false);
                if (Build.VERSION.SDK_INT >= 21) {
                    setClipToOutline(false);
                }
                setGravity(Gravity.CENTER);
                updateViews();
                return;
            }
            setOrientation(LinearLayout.HORIZONTAL);
            setClipChildren(false);
            setGravity(Gravity.CENTER);
            updateViews();
        }
    }

    /**
     * Runs only once the first view and the preferences exist. The other three views and all four
     * preference emojis must then be non-null. Text size is in pixels: with textSize 10
     * and emoji_min_size 20, each view gets 30 px. The fourth view does not go through
     * applyMargins.
     */
    void updateViews() {
        if (getContext() != null) {
            if (this.firstView != null && this.preferences != null) {
                this.firstView.setText(this.preferences.getFirstEmoji().getText());
                this.secondView.setText(this.preferences.getSecondEmoji().getText());
                this.thirdView.setText(this.preferences.getThirdEmoji().getText());
                this.fourthView.setText(this.preferences.getFourthEmoji().getText());
                applyMargins(this.firstView);
                applyMargins(this.secondView);
                applyMargins(this.thirdView);
                this.firstView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.preferences.getTextSize() + getResources().getInteger(R.integer.emoji_min_size));
                this.secondView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.preferences.getTextSize() + getResources().getInteger(R.integer.emoji_min_size));
                this.thirdView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.preferences.getTextSize() + getResources().getInteger(R.integer.emoji_min_size));
                this.fourthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.preferences.getTextSize() + getResources().getInteger(R.integer.emoji_min_size));
            }
        }
    }

    /**
     * Puts the gap after each view along the stacking direction. With margin 8, a phone in
     * landscape gets bottomMargin 8 and rightMargin 0; every other case gets rightMargin 8 and
     * bottomMargin 0. The cast needs the view's params to be LinearLayout.LayoutParams.
     */
    void applyMargins(TextView textView) {
        if (textView != null && this.preferences != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            if (!this.tablet && !this.stayHorizontal) {
                switch (this.rotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        break;
                    default:
                        params.rightMargin = 0;
                        params.bottomMargin = this.preferences.getMargin();
                        textView.setLayoutParams(params);
                        return;
                }
            }
            params.rightMargin = this.preferences.getMargin();
            params.bottomMargin = 0;
            textView.setLayoutParams(params);
        }
    }

    /**
     * Returns the stored object itself. Edits made through it show on screen only at the next
     * updateViews.
     */
    public EmojiPreferences getEmojiPreferencesData() {
        return this.preferences;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Unwraps the Bundle written by onSaveInstanceState, and setStayHorizontal re-applies the
        // orientation at once. Any state that is not a Bundle goes to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setStayHorizontal(bundle.getBoolean("stayHorizontal"));
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the superclass state together with stayHorizontal under the keys that
        // onRestoreInstanceState reads back.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean("stayHorizontal", this.stayHorizontal);
        return bundle;
    }

    /**
     * Refreshes texts, sizes and margins without re-reading rotation, so the margins follow the
     * rotation stored by the last applyOrientation.
     */
    public void setEmojiPreferencesData(EmojiPreferences preferences) {
        this.preferences = preferences;
        updateViews();
    }

    public void setStayHorizontal(boolean stayHorizontal) {
        this.stayHorizontal = stayHorizontal;
        applyOrientation();
    }
}
