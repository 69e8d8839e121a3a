/*
 * Tests EmojiActivity's four emoji rows, its preview and its stored preferences. Each row's picker
 * loads its list on a background thread and shows a progress view until the main thread receives
 * the result, so the tests poll with real sleeps while idling the main looper. Preferences are
 * stored as Gson JSON under EMOJI_PREFERENCE_DATA and cached in the static
 * EmojiActivity.preferences, which every test clears first. The GlyphPaint shadow makes any
 * non-empty string count as drawable, so filtering by glyph keeps every emoji.
 */
package one.way.beachphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmojiActivityTest.GlyphPaint.class)
public class EmojiActivityTest {
    /** Robolectric's legacy Paint has no fonts, so without this no emoji would pass the glyph check. */
    @Implements(Paint.class)
    public static class GlyphPaint extends ShadowPaint {
        @Implementation
        protected boolean hasGlyph(String text) {
            // Every non-empty string has a glyph here, and the empty string has none.
            return !text.isEmpty();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built from a code point; it is the text expected on row one, in the first preview view and
     * as the default first emoji.
     */
    private final String smiley = new String(Character.toChars(128515));

    @Before
    public void createSettingsRow() {
        // MainActivity writes the settings row on start; the static store may hold an older app's one.
        SettingsStore.getInstance(app).setSettingInt("ON_OFF", 0);
        // Clears the static cache so the next load reads the store again instead of an object kept
        // from an earlier test.
        EmojiActivity.preferences = null;
    }

    private EmojiActivity start() {
        return Robolectric.buildActivity(EmojiActivity.class).setup().get();
    }

    /** Opens the row's picker, which reads the list in the background and shows it on the main thread. */
    private static void openPicker(EmojiPickerView row) throws InterruptedException {
        row.performClick();
        // The progress view is visible right after the click, which shows that the load has
        // started but not yet been delivered to the main thread.
        assertEquals(View.VISIBLE, row.progressView.getVisibility());
        awaitEmojis(row);
    }

    private static void awaitEmojis(EmojiPickerView row) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time so
        // the posted result can run; on timeout it returns quietly and the caller's assertions
        // fail instead.
        for (int i = 0; i < 500 && row.progressView.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the index of the first non-header item; if every item is a header it runs past the
     * end and throws ArrayIndexOutOfBoundsException.
     */
    private static int firstEmoji(EmojiItem[] items) {
        int i = 0;
        while (items[i].isHeader()) {
            i++;
        }
        return i;
    }

    @Test
    public void pickingAnEmojiOrMovingABarUpdatesRowPreviewStoreAndService() throws Exception {
        LocalBroadcastLog log = LocalBroadcastLog.listen("EMOJI_UPDATE");
        EmojiActivity activity = start();
        EmojiPickerView row = activity.emojiPicker1;
        assertEquals(smiley, row.nameText.getText().toString());
        // Row four's number text shows its row number.
        assertEquals("4", activity.emojiPicker4.numberText.getText().toString());
        assertEquals(smiley, activity.emojiView.firstView.getText().toString());

        openPicker(row);
        int pick = firstEmoji(row.emojis);
        EmojiItem picked = row.emojis[pick];
        // The view holder exists only if the recycler has laid out that position, so the first
        // emoji must fall in the first visible items.
        row.recyclerView.findViewHolderForAdapterPosition(pick).itemView.performClick();

        // One pick must close the dialog and update the row, the first preview view and the stored
        // preferences, then broadcast with the title EMOJI_UPDATE.
        assertFalse(row.dialog.isShowing());
        assertEquals(picked.getText(), row.nameText.getText().toString());
        assertEquals(picked.getText(), activity.emojiView.firstView.getText().toString());
        assertEquals(picked.getText(), EmojiActivity.loadPreferences(app).getFirstEmoji().getText());
        assertEquals("EMOJI_UPDATE", log.last().getStringExtra("title"));

        // Clearing drops the pick's broadcast, so the count below sees exactly one broadcast per
        // bar change.
        log.clear();
        activity.sizeSeekBar.setProgress(3);
        activity.marginSeekBar.setProgress(2);
        EmojiPreferences saved = EmojiActivity.loadPreferences(app);
        assertEquals(3, saved.getTextSize());
        assertEquals(2, saved.getMargin());
        // The preview text size is the bar progress plus the emoji_min_size integer; if that
        // minimum were 12, progress 3 would give 15.
        assertEquals(3 + activity.getResources().getInteger(R.integer.emoji_min_size),
                activity.emojiView.fourthView.getTextSize(), 0.01f);
        assertEquals(2, log.actions().size());
    }

    @Test
    public void storedPreferencesAreRestoredAndUnparsableOnesGiveTheDefaults() {
        // Starts from the loaded preferences, the defaults when nothing is stored, so only the
        // third emoji and the margin differ from them.
        EmojiPreferences stored = EmojiActivity.loadPreferences(app);
        EmojiItem heart = new EmojiItem();
        heart.setEmoji("\u2764");
        stored.setThirdEmoji(heart);
        stored.setMargin(1);
        // Written as Gson JSON, the same form the activity reads back.
        SettingsStore.getInstance(app).setSettingString("EMOJI_PREFERENCE_DATA", new Gson().toJson(stored));
        EmojiActivity activity = start();
        assertEquals("\u2764", activity.emojiPicker3.nameText.getText().toString());
        assertEquals("\u2764", activity.emojiView.thirdView.getText().toString());
        assertEquals(1, activity.marginSeekBar.getProgress());

        // The text cannot be parsed as JSON, so loading must fall back to the defaults: the first
        // emoji from smiley and the margin from emoji_picker_default_space in pixels.
        SettingsStore.getInstance(app).setSettingString("EMOJI_PREFERENCE_DATA", "{first");
        EmojiPreferences fallback = EmojiActivity.loadPreferences(app);
        assertEquals(smiley, fallback.getFirstEmoji().getText());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.emoji_picker_default_space), fallback.getMargin());
    }

    @Test
    public void theGridSpansHeadersAndThePopularBoxKeepsOnlyPopularEmojis() throws Exception {
        EmojiPickerView row = start().emojiPicker2;
        openPicker(row);
        EmojiItem[] all = row.emojis;
        int pick = firstEmoji(all);
        // Header items span all 4 grid columns and emoji items span 1, so each header gets its own
        // line.
        assertEquals(4, row.layoutManager.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, row.layoutManager.getSpanSizeLookup().getSpanSize(pick));

        // Checking the box reloads the list in the background, so the test waits again; the result
        // must be a non-empty, strictly smaller list in which every item is popular.
        row.popularCheckBox.setChecked(true);
        awaitEmojis(row);
        assertTrue(row.emojis.length > 0 && row.emojis.length < all.length);
        for (EmojiItem item : row.emojis) {
            assertTrue(item.isPopular());
        }
    }
}
