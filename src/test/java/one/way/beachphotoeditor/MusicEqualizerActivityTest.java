/*
 * Tests MusicEqualizerActivity's bar size, style and colour rows, its live preview and the
 * broadcast that turns the audio visualiser feature on and off. The enabled extras show the
 * feature is switched off on setup and back on when the activity pauses. The preview is checked by
 * adding a BarRenderer listener to the visualizer view. That listener records each frame and
 * redraws it through activity.visualizerConfig onto a BarCanvas, which keeps each bar's rectangle
 * and paint colour instead of pixels.
 */
package one.way.beachphotoeditor;

import static one.way.beachphotoeditor.LocalBroadcastLog.s;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import one.way.beachphotoeditor.audio.AudioVisualizerController;
import renderer.BarRenderer;

@RunWith(RobolectricTestRunner.class)
public class MusicEqualizerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Records the bars a renderer draws. */
    static class BarCanvas extends Canvas {
        /**
         * Parallel lists: the bar at index i was drawn with the colour at index i; only this
         * drawRect overload is recorded.
         */
        final List<RectF> bars = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            bars.add(new RectF(left, top, right, bottom));
            colors.add(paint.getColor());
        }
    }

    @Before
    public void createSettingsRow() {
        // MainActivity writes the settings row on start; the columns then hold their defaults.
        SettingsStore.getInstance(app).setSettingInt("ON_OFF", 0);
    }

    private int stored(int column) {
        return SettingsStore.getInstance(app).getSettingInt(column);
    }

    @Test
    public void rowsStoreCheckAndBroadcastAndThePreviewDrawsTheChosenBars() {
        LocalBroadcastLog log = LocalBroadcastLog.listen(s(R.string.action_bar_size_changed),
                s(R.string.action_bar_style_changed), s(R.string.action_bar_color_changed),
                AudioVisualizerController.featureEnabledAction);
        ActivityController<MusicEqualizerActivity> controller =
                Robolectric.buildActivity(MusicEqualizerActivity.class).setup();
        MusicEqualizerActivity activity = controller.get();
        // The latest broadcast after setup must carry enabled false; the default of true makes a
        // missing extra fail.
        assertFalse(log.last().getBooleanExtra("enabled", true));
        assertEquals(MusicEqualizerActivity.getNavigationBarHeight(activity.getResources()),
                activity.visualizerView.getLayoutParams().height);

        // Drops the setup broadcasts, so the action list checked later starts with the row clicks.
        log.clear();
        activity.findViewById(R.id.barSizeSmall).performClick();
        activity.findViewById(R.id.barSizeBig_style).performClick();
        // Small size stores 0 in column 15 and big style stores 2 in column 16; each group must
        // behave as a single choice, with only the clicked radio checked.
        assertEquals(0, stored(15));
        assertEquals(2, stored(16));
        assertTrue(activity.smallSizeRadio.isChecked());
        assertFalse(activity.normalSizeRadio.isChecked() || activity.bigSizeRadio.isChecked());
        assertTrue(activity.bigStyleRadio.isChecked());
        assertFalse(activity.roundedStyleRadio.isChecked() || activity.normalStyleRadio.isChecked());

        // The colour card opens the picker; its second swatch is pure red.
        activity.findViewById(R.id.choose_color_card_view_music).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) shadowOf(picker).getView()).getChildAt(1).performClick();
        // The red swatch must be stored in column 17 and sent as the color extra.
        assertEquals(Color.RED, stored(17));
        assertEquals(Color.RED, log.last().getIntExtra("color", 0));
        // The whole action list must match in order, so any extra, missing or reordered broadcast
        // fails the test.
        assertEquals(List.of(s(R.string.action_bar_size_changed), s(R.string.action_bar_style_changed),
                s(R.string.action_bar_color_changed), s(R.string.action_bar_color_changed)), log.actions());

        // Each 100 ms tick hands the next built-in frame to the view, which draws it through the
        // activity's bar settings.
        BarCanvas bars = new BarCanvas();
        // Keeps each FFT array handed to the renderer, so consecutive frames can be compared.
        List<byte[]> frames = new ArrayList<>();
        activity.visualizerView.addListener(new BarRenderer() {
            @Override
            public void setTint(int color) {
            }

            @Override
            public void draw(Canvas canvas, byte[] fft, Rect rect, int orientation, boolean tablet) {
                frames.add(fft);
                // Redraws each frame through the activity's own bar configuration onto the
                // recording canvas, so bar geometry and colour can be checked.
                activity.visualizerConfig.draw(bars, fft, rect, orientation, tablet);
            }
        });
        // The view gets a real bitmap-backed canvas of 1000 by 100; only the listener's BarCanvas
        // records anything.
        Canvas screen = new Canvas(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888));
        for (int tick = 0; tick < 2; tick++) {
            // Each 100 ms of idling lets one frame tick run before the draw, so two ticks give two
            // frames, which must differ.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.visualizerView.draw(screen);
        }
        assertEquals(2, frames.size());
        assertFalse(Arrays.equals(frames.get(0), frames.get(1)));

        int width = activity.getResources().getDimensionPixelSize(R.dimen.music_visualization_barwidth_wide);
        int gap = activity.getResources().getDimensionPixelSize(R.dimen.music_visualization_division_wide);
        int count = activity.getResources().getInteger(R.integer.music_visualization_small);
        // Two frames each draw at most count bars, which gives the 2 * count upper bound.
        assertTrue(bars.bars.size() > 0 && bars.bars.size() <= 2 * count);
        for (int i = 0; i < bars.bars.size(); i++) {
            RectF bar = bars.bars.get(i);
            assertEquals(width, bar.width(), 0.01f);
            // Every bar's left edge is a whole number of width-plus-gap steps from the first; with
            // width 10 and gap 4 the lefts would be 0, 14, 28 and so on.
            assertEquals(0, (bar.left - bars.bars.get(0).left) % (width + gap), 0.01f);
            // Every bar must be drawn in the stored red.
            assertEquals(Color.RED, (int) bars.colors.get(i));
        }

        log.clear();
        // Pausing must send enabled true; the default of false makes a missing extra fail.
        controller.pause();
        assertTrue(log.last().getBooleanExtra("enabled", false));
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeThePreviewBarsAreDrawnFlipped() {
        // The land qualifier builds the activity in landscape configuration.
        MusicEqualizerActivity activity = Robolectric.buildActivity(MusicEqualizerActivity.class).setup().get();
        activity.visualizerView.draw(new Canvas(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888)));
        // After a draw in landscape, the view's scaleY must be -1, which flips the bars
        // vertically.
        assertEquals(-1f, activity.visualizerView.getScaleY(), 0f);
    }

    @Test
    public void aStoredStyleOutsideTheThreeChecksNoStyleAndDrawsNoBars() {
        // Seeds style 5, which is none of the three style rows.
        SettingsStore.getInstance(app).setSettingInt("BAR_STYLE", 5);
        MusicEqualizerActivity activity = Robolectric.buildActivity(MusicEqualizerActivity.class).setup().get();

        assertFalse(activity.roundedStyleRadio.isChecked() || activity.normalStyleRadio.isChecked()
                || activity.bigStyleRadio.isChecked());
        // The size rows still show their normal default.
        assertTrue(activity.normalSizeRadio.isChecked());
        // Sixty-four bytes of 100 is a loud frame that would produce bars under a valid style, so
        // an empty result comes from the style alone.
        byte[] loud = new byte[64];
        Arrays.fill(loud, (byte) 100);
        BarCanvas bars = new BarCanvas();
        activity.visualizerConfig.draw(bars, loud, new Rect(0, 0, 1000, 100), Configuration.ORIENTATION_PORTRAIT, false);
        // Comparing arrays makes a failure print any bars that were drawn.
        assertArrayEquals(new RectF[0], bars.bars.toArray(new RectF[0]));
    }
}
