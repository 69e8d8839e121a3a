/*
 * Edits and previews the settings of a bar-style music visualizer. onCreate finds the three size
 * rows and three style rows, which share child view ids, and routes their clicks and the color
 * card to one OptionClickListener. Each click writes a number to SettingsStore and then calls
 * applyVisualizerSettings. That method reads the stored values back, syncs the radio buttons, and
 * pushes width, division, count and color into the one BarStyle the VisualizerView was given. A
 * self-rescheduling Runnable feeds decoded sample frames to the view. onResume sends
 * featureEnabledAction with false, and onPause and onDestroy send it with true.
 */
package one.way.beachphotoeditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import one.way.beachphotoeditor.audio.AudioVisualizerController;
import one.way.beachphotoeditor.audio.VisualizerView;
import renderer.BarStyle;

/**
 * Screen for choosing the music visualizer's bar size, bar style and color, with a live preview
 * that replays built-in sample frames. Every change is saved to SettingsStore, reapplied to
 * visualizerConfig and announced through LocalBroadcastManager.
 */
public class MusicEqualizerActivity extends AppCompatActivity {
    ImageButton bigSettingsButton;

    ImageButton normalSettingsButton;

    ImageButton smallSettingsButton;

    ImageView bigBarImage;

    ImageView bigStyleImage;

    ImageView normalBarImage;

    ImageView normalStyleImage;

    ImageView smallBarImage;

    ImageView roundedStyleImage;

    ImageView colorImage;

    /**
     * Reassigned just before each option or color broadcast, so it holds the most recent intent
     * sent from a click or color pick.
     */
    Intent lastIntent;
    RadioButton bigSizeRadio;
    RadioButton bigStyleRadio;
    RadioButton normalSizeRadio;
    RadioButton normalStyleRadio;
    RadioButton smallSizeRadio;
    RadioButton roundedStyleRadio;
    /**
     * The single BarStyle shared with visualizerView. It must be created before the first
     * applyVisualizerSettings call, which dereferences it; later setter calls then act on the same
     * object the view was handed.
     */
    BarStyle visualizerConfig;

    private View roundedStyleView;

    TextView bigSummary;

    TextView normalSummary;

    TextView smallSummary;

    TextView bigTitle;

    TextView normalTitle;

    TextView smallTitle;

    Toolbar toolbar;

    VisualizerView visualizerView;
    /**
     * Kept as a field rather than a local because an unrecognised style value leaves it untouched.
     * In that case the previous width, or 0 before any assignment, stays in effect.
     */
    private int barWidth;

    ActionBar actionBar;

    private View bigSizeView;

    private View bigStyleView;

    private View normalSizeView;

    private View normalStyleView;

    private View smallSizeView;

    LinearLayout colorCardView;
    /**
     * Position in the decoded sample frames; the preview Runnable wraps it back to 0 once it
     * passes the last frame.
     */
    int frameIndex = 0;

    /**
     * One instance serves all seven clickable views and tells them apart by view id; it reaches
     * the activity's fields through its enclosing instance.
     */
    View.OnClickListener clickListener = new OptionClickListener(this);

    /**
     * Attached through setOnColorSelectedListener, so it runs on picker selection rather than on
     * the dialog's positive button.
     */
    class ColorPickListener implements OnColorSelectedListener {
        MusicEqualizerActivity activity;

        ColorPickListener(MusicEqualizerActivity myActivity) {
            activity = myActivity;
        }

        @Override
        public void onColorSelected(int color) {
            // The swatch is updated first, so the preview color changes even if the storing and
            // reapplying below throws.
            colorImage.setBackgroundColor(color);
            try {
                try {
                    // The color is stored before applyVisualizerSettings runs because that method
                    // reads the color back from SettingsStore rather than taking this argument.
                    SettingsStore.getInstance(activity).setSettingInt("DEFAULT_COLOR", color);
                    applyVisualizerSettings();
                    lastIntent = new Intent(getString(R.string.action_bar_color_changed));
                    sendLocalBroadcast(lastIntent);
                } catch (Exception e) {
                } catch (Throwable th) {
                    try {
                        throw th;
                    } catch (Exception e2) {
                    } catch (Throwable th2) {
                        try {
                            throw th2;
                        } catch (Throwable th3) {
                            th3.printStackTrace();
                        }
                    }
                }
            } finally {
                // Being in finally, this broadcast with the color extra goes out on every path.
                // When the try body succeeds, receivers therefore see two color-changed intents:
                // first one without the extra, then this one with it.
                Intent intent = new Intent(getString(R.string.action_bar_color_changed));
                intent.putExtra("color", color);
                LocalBroadcastManager.getInstance(MusicEqualizerActivity.this).sendBroadcast(intent);
            }
        }
    }

    /**
     * Positive-button handler of the picker dialog. It only persists the chosen color; reapplying
     * it to the preview and broadcasting are left to ColorPickListener.
     */
    class DefaultColorDialogCallback implements ColorPickerClickListener {
        final MusicEqualizerActivity activity;

        DefaultColorDialogCallback(MusicEqualizerActivity owner) {
            activity = owner;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int color, Integer[] colors) {
            // Failures are swallowed the same way as in ColorPickListener: Exceptions silently,
            // other Throwables printed.
            try {
                SettingsStore.getInstance(activity).setSettingInt("DEFAULT_COLOR", color);
            } catch (Exception e) {
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    th2.printStackTrace();
                }
            }
        }
    }

    class OptionClickListener implements View.OnClickListener {
        OptionClickListener(MusicEqualizerActivity owner) {
        }

        /**
         * Each branch follows the same order: persist the value, check only the matching radio
         * button, rebuild the config from storage, then broadcast the size-changed or
         * style-changed action. applyVisualizerSettings reads from storage, so the write must
         * come first.
         */
        public void onClick(View view) {
            SettingsStore settings = SettingsStore.getInstance(MusicEqualizerActivity.this);
            int id = view.getId();
            // The color card is checked first and only opens the dialog; the rounded style is
            // handled outside the switch; any other id falls to the switch. Stored values are
            // small 0, normal 1, big 2 for size and rounded 0, normal 1, wide 2 for style,
            // matching the branches in applyVisualizerSettings.
            if (id != R.id.choose_color_card_view_music) {
                if (id != R.id.rounded_style) {
                    // Example: tapping the normal size row stores 1, checks only normalSizeRadio,
                    // and rebuilds the config so barCount comes from music_visualization_normal.
                    // It then broadcasts action_bar_size_changed.
                    switch (id) {
                        case R.id.barSizeBig:
                            settings.setSettingInt("BAR_SIZE",2);
                            smallSizeRadio.setChecked(false);
                            normalSizeRadio.setChecked(false);
                            bigSizeRadio.setChecked(true);
                            applyVisualizerSettings();
                            lastIntent = new Intent(getString(R.string.action_bar_size_changed));
                            sendLocalBroadcast(lastIntent);
                            return;
                        case R.id.barSizeBig_style:
                            settings.setSettingInt("BAR_STYLE",2);
                            roundedStyleRadio.setChecked(false);
                            normalStyleRadio.setChecked(false);
                            bigStyleRadio.setChecked(true);
                            applyVisualizerSettings();
                            lastIntent = new Intent(getString(R.string.action_bar_style_changed));
                            sendLocalBroadcast(lastIntent);
                            return;
                        case R.id.barSizeNormal:
                            settings.setSettingInt("BAR_SIZE",1);
                            smallSizeRadio.setChecked(false);
                            normalSizeRadio.setChecked(true);
                            bigSizeRadio.setChecked(false);
                            applyVisualizerSettings();
                            lastIntent = new Intent(getString(R.string.action_bar_size_changed));
                            sendLocalBroadcast(lastIntent);
                            return;
                        case R.id.barSizeNormal_style:
                            settings.setSettingInt("BAR_STYLE",1);
                            roundedStyleRadio.setChecked(false);
                            normalStyleRadio.setChecked(true);
                            bigStyleRadio.setChecked(false);
                            applyVisualizerSettings();
                            lastIntent = new Intent(getString(R.string.action_bar_style_changed));
                            sendLocalBroadcast(lastIntent);
                            return;
                        case R.id.barSizeSmall:
                            settings.setSettingInt("BAR_SIZE",0);
                            smallSizeRadio.setChecked(true);
                            normalSizeRadio.setChecked(false);
                            bigSizeRadio.setChecked(false);
                            applyVisualizerSettings();
                            lastIntent = new Intent(getString(R.string.action_bar_size_changed));
                            sendLocalBroadcast(lastIntent);
                            return;
                        // An id outside these cases saves nothing, changes no radio and sends no
                        // broadcast.
                        default:
                            return;
                    }
                } else {
                    settings.setSettingInt("BAR_STYLE",0);
                    roundedStyleRadio.setChecked(true);
                    normalStyleRadio.setChecked(false);
                    bigStyleRadio.setChecked(false);
                    applyVisualizerSettings();
                    lastIntent = new Intent(getString(R.string.action_bar_style_changed));
                    sendLocalBroadcast(lastIntent);
                }
            } else {
                showColorPicker();
            }
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app process.
     */
    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(MusicEqualizerActivity.this).sendBroadcast(intent);
    }

    /**
     * Looks up the platform's navigation_bar_height dimension by name at run time. getIdentifier
     * returns 0 when no such resource exists, and the method then returns 0 instead of a size.
     */
    public static int getNavigationBarHeight(Resources resources) {
        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (identifier > 0) {
            return resources.getDimensionPixelSize(identifier);
        }
        return 0;
    }

    /**
     * The picker opens on white. It uses a circular wheel with density 12.
     */
    private void showColorPicker() {
        SettingsStore.getInstance(this);
        ColorPickerDialogBuilder colorDialog = ColorPickerDialogBuilder.with(this);
        colorDialog.setTitle(getString(R.string.select_color));
        colorDialog.initialColor(Color.WHITE);
        colorDialog.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE);
        colorDialog.density(12);
        // Live selections go through ColorPickListener, which stores, applies and broadcasts; the
        // positive button only stores the final color again.
        colorDialog.setOnColorSelectedListener(new ColorPickListener(this));
        colorDialog.setPositiveButton("select", new DefaultColorDialogCallback(this));
        colorDialog.build().show();
    }

    /**
     * colorRes is a color resource id, not a color value, because it is resolved through
     * getResources().getColor.
     */
    void tintDrawable(Drawable drawable, int colorRes) {
        // mutate() gives the wrapped drawable its own state, so the tint does not spread to other
        // users of the same drawable resource.
        DrawableCompat.setTint(DrawableCompat.wrap(drawable).mutate(), getResources().getColor(colorRes));
    }

    /**
     * Rebuilds visualizerConfig entirely from stored settings. It also re-checks the matching
     * radios, so calling it after a click handler has already set them is harmless. The final
     * broadcast tells AudioVisualizerController listeners that the feature settings changed.
     */
    void applyVisualizerSettings() {
        int division;
        // Style picks bar width and gap. Rounded (0) uses the normal width and sets division equal
        // to it; normal (1) and wide (2) each read a width and a division dimension. If the normal
        // width resolved to 6 px, rounded would give width 6 and division 6. Any other value sets
        // division to 0, leaves barWidth as it was, and touches no radio.
        int barStyle = SettingsStore.getInstance(this).getSettingInt(16);
        if (barStyle != 0) {
            if (barStyle != 1) {
                if (barStyle != 2) {
                    division = 0;
                } else {
                    bigStyleRadio.setChecked(true);
                    normalStyleRadio.setChecked(false);
                    roundedStyleRadio.setChecked(false);
                    barWidth = getResources().getDimensionPixelSize(R.dimen.music_visualization_barwidth_wide);
                    division = getResources().getDimensionPixelSize(R.dimen.music_visualization_division_wide);
                }
            } else {
                normalStyleRadio.setChecked(true);
                roundedStyleRadio.setChecked(false);
                bigStyleRadio.setChecked(false);
                barWidth = getResources().getDimensionPixelSize(R.dimen.music_visualization_barwidth_normal);
                division = getResources().getDimensionPixelSize(R.dimen.music_visualization_division_normal);
            }
        } else {
            roundedStyleRadio.setChecked(true);
            normalStyleRadio.setChecked(false);
            bigStyleRadio.setChecked(false);
            barWidth = getResources().getDimensionPixelSize(R.dimen.music_visualization_barwidth_normal);
            division = barWidth;
        }
        // Size picks the bar count from an integer resource: 0 small, 1 normal, 2 big. Any other
        // value gives a count of 0 and leaves the size radios as they are.
        int sizeSetting = SettingsStore.getInstance(this).getSettingInt(15);
        int barCount;
        if (sizeSetting != 0) {
            if (sizeSetting != 1) {
                if (sizeSetting != 2) {
                    barCount = 0;
                } else {
                    bigSizeRadio.setChecked(true);
                    normalSizeRadio.setChecked(false);
                    smallSizeRadio.setChecked(false);
                    barCount = getResources().getInteger(R.integer.music_visualization_big);
                }
            } else {
                normalSizeRadio.setChecked(true);
                bigSizeRadio.setChecked(false);
                smallSizeRadio.setChecked(false);
                barCount = getResources().getInteger(R.integer.music_visualization_normal);
            }
        } else {
            smallSizeRadio.setChecked(true);
            bigSizeRadio.setChecked(false);
            normalSizeRadio.setChecked(false);
            barCount = getResources().getInteger(R.integer.music_visualization_small);
        }
        // The stored int is used directly as a packed ARGB color, both for the swatch and for the
        // config.
        int color = SettingsStore.getInstance(this).getSettingInt(17);
        colorImage.setBackgroundColor(color);
        // The stored color always overrides the app color (the tint).
        visualizerConfig.setUseColor(true);
        visualizerConfig.setColor(color);
        visualizerConfig.setBarWidth(barWidth);
        visualizerConfig.setDivision(division);
        visualizerConfig.setBarCount(barCount);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AudioVisualizerController.featureChangeAction));
    }

    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    public void onBackPressed() {
        super.onBackPressed();
        // finish() follows super.onBackPressed() so the screen closes on back.
        finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.musicequalizer);
        // Fullscreen hides the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        ActionBar currentActionBar = actionBar;
        if (currentActionBar != null) {
            currentActionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.musicsettingtitle));
            actionBar.setHomeAsUpIndicator(R.drawable.back);
        }
        // The screen stays awake while the preview animates.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        smallSizeView = findViewById(R.id.barSizeSmall);
        normalSizeView = findViewById(R.id.barSizeNormal);
        bigSizeView = findViewById(R.id.barSizeBig);
        colorCardView = (LinearLayout) findViewById(R.id.choose_color_card_view_music);
        colorImage = (ImageView) findViewById(R.id.image_button_color_music);
        // The three size rows reuse one layout with identical child ids, so each lookup is scoped
        // to its row view; a lookup on the activity would return only the first match.
        smallSizeRadio = (RadioButton) smallSizeView.findViewById(R.id.radio_button);
        smallSettingsButton = (ImageButton) smallSizeView.findViewById(R.id.image_button_settings);
        smallBarImage = (ImageView) smallSizeView.findViewById(R.id.image_view);
        smallTitle = (TextView) smallSizeView.findViewById(R.id.text_title);
        smallSummary = (TextView) smallSizeView.findViewById(R.id.text_summery);
        // The per-row settings buttons are hidden and the summaries blanked, leaving only a radio,
        // an icon and a title per size row.
        smallSettingsButton.setVisibility(View.GONE);
        smallSummary.setText("");
        smallTitle.setText("small");
        normalSizeRadio = (RadioButton) normalSizeView.findViewById(R.id.radio_button);
        normalSettingsButton = (ImageButton) normalSizeView.findViewById(R.id.image_button_settings);
        normalBarImage = (ImageView) normalSizeView.findViewById(R.id.image_view);
        normalTitle = (TextView) normalSizeView.findViewById(R.id.text_title);
        normalSummary = (TextView) normalSizeView.findViewById(R.id.text_summery);
        normalSettingsButton.setVisibility(View.GONE);
        normalSummary.setText("");
        normalTitle.setText("Normal");
        bigSizeRadio = (RadioButton) bigSizeView.findViewById(R.id.radio_button);
        bigSettingsButton = (ImageButton) bigSizeView.findViewById(R.id.image_button_settings);
        bigBarImage = (ImageView) bigSizeView.findViewById(R.id.image_view);
        bigTitle = (TextView) bigSizeView.findViewById(R.id.text_title);
        bigSummary = (TextView) bigSizeView.findViewById(R.id.text_summery);
        bigSettingsButton.setVisibility(View.GONE);
        bigSummary.setText("");
        bigTitle.setText("Big");
        smallBarImage.setBackgroundResource(R.drawable.ic_bar_small);
        normalBarImage.setBackgroundResource(R.drawable.ic_bar_normal);
        bigBarImage.setBackgroundResource(R.drawable.ic_bar_big);
        roundedStyleView = findViewById(R.id.rounded_style);
        normalStyleView = findViewById(R.id.barSizeNormal_style);
        bigStyleView = findViewById(R.id.barSizeBig_style);
        // The style rows likewise share image_view_style_preview and radiobtn_style_preview ids,
        // so they are also looked up through each row view.
        roundedStyleImage = roundedStyleView.findViewById(R.id.image_view_style_preview);
        normalStyleImage = normalStyleView.findViewById(R.id.image_view_style_preview);
        bigStyleImage = bigStyleView.findViewById(R.id.image_view_style_preview);
        roundedStyleRadio = roundedStyleView.findViewById(R.id.radiobtn_style_preview);
        normalStyleRadio = normalStyleView.findViewById(R.id.radiobtn_style_preview);
        bigStyleRadio = bigStyleView.findViewById(R.id.radiobtn_style_preview);
        roundedStyleImage.setImageResource(R.drawable.music_roundedl);
        // Each style preview image is tinted with the onoffcolortext color resource.
        tintDrawable(roundedStyleImage.getDrawable(), R.color.onoffcolortext);
        normalStyleImage.setImageResource(R.drawable.music_normal);
        tintDrawable(normalStyleImage.getDrawable(), R.color.onoffcolortext);
        bigStyleImage.setImageResource(R.drawable.music_normal_big);
        tintDrawable(bigStyleImage.getDrawable(), R.color.onoffcolortext);
        // Clicks are registered on the whole row views, so OptionClickListener sees the row ids,
        // such as barSizeSmall, rather than the inner radio ids.
        smallSizeView.setOnClickListener(clickListener);
        normalSizeView.setOnClickListener(clickListener);
        bigSizeView.setOnClickListener(clickListener);
        roundedStyleView.setOnClickListener(clickListener);
        normalStyleView.setOnClickListener(clickListener);
        bigStyleView.setOnClickListener(clickListener);
        colorCardView.setOnClickListener(clickListener);
        ViewGroup.LayoutParams layoutParams = visualizerView.getLayoutParams();
        // The preview is sized to the navigation bar height; where that resource is missing the
        // height becomes 0.
        layoutParams.height = getNavigationBarHeight(getResources());
        visualizerView.setLayoutParams(layoutParams);
        // The config must exist before applyVisualizerSettings and is configured before the view
        // receives it through addListener, so the first preview frame already uses the stored
        // settings.
        visualizerConfig = new BarStyle();
        applyVisualizerSettings();
        visualizerView.addListener(visualizerConfig);
        ArrayList<String> arrayList = new ArrayList<>();
        // Decoded frames are kept here and captured by the preview Runnable.
        ArrayList<byte[]> frames = new ArrayList<>();
        arrayList.add("0f/RKGbDNzUEGAcB7yD3ARAE+gL6DwMFAg35//kL9gsC/vkE/gD9AgAG+Qr//gAE8/gFAQgE/QEC/fYDAPv7/vv8Av8QEAT53+kyy/32/gb/AgX+/fcBAf8G/vsFAP4AAAQN/AAD//0N/wQQCP4BFfL5 CQEC/v3+/gD+AQED+gT/+QX8B/78BAH4//b5+wAH/QP2BP37Bg32BvoM+gb+CvgDBAEM+f7/Af/6 AAkH/QD/BP3/9/4B/fr0AQD9A/sBAgEEAvwC/fwBAgEE/AIB/gICAQH+APwB/wYC/wMA/gL7AgQF AwIAAAL8AP3/+/v//gYAAwH4Agb//wH//fj///4C/wH+APwC/wMCAP7+/v//AP77/f38Af0D/wD/ //7//wH/Av8BBP8BAQD/Av/7/fsB/gQABAAB//4C/v/9/v4AAAEAAP8B/Pz/Af8BAPv+/wD9AgAD AQMAAAIBA//+AAECAQEA/v4B+/8BBAIBA/7//wADA/8C/gL/Av7+AP8AAwAA/QD/AAADAgQAAv0A +v7+/v79/f3+/f36Av8D/QIAAf8CAgAB//4ABAH+AQACAAD//wH/AQAB/wD+/v/+AP8AAP8AAAAA AQEC/QD+//7+/v8A/wAAAf8B/wEBAP8AAQAA//////7/AP8B/wABAAAA////AP//AP7+//4A/wEA //8A/gD+AAABAAD/AAAAAAD/AQAAAAAAAAEA/wD/AAD/AP7//v7//gEA/wD/////AAAAAAD/AP8A /wD/Af7//wD/AP8A////////////AP8A/gD//wAA//////7//wD/AP//AP8AAP8A/////v7//gD/ AP8A/wD/AP8B/wAAAQAAAP////8A/wD//gD//////wD//gD/AAAA/wAA/////wABAAD////+AP// AP////8A////AP///wD///8A/gD/AP8A/wD/AP8AAAAA/////wAAAAD/////AAAAAAAAAP///wAA AAD//////wD/////AP8A/wD///8A/wD/AAD//wAAAAD///8AAP////////8A/wD//////wD///// ////AP8AAP////8A/wD//////wAAAAAA////AP8AAP///////wD/AP//////AP8A////AP8A//// //8A/wD//////wD/AP8A////AP8A/wD///8A/wD/AP///wD/AP//////AP8A/wD///8A/wD/AP// /wD/AP//////AP8AAP////8A/wD//////wD/AP//////AP8A/////////wAA////////AP////// //8A/wD///8A/wD/////////AP8A////AP8A//////8A/wD/AP///wD/AP////////8A/////w==");
        arrayList.add("7f/j7AY/4jj2TBzvDfcC/AsLCQwI+fT6BxMMAhP8/wTwDBMJ9wH5AgYDCgIHCvv9+vf9Cvr1/ADv 9xj3AwYT7BT7CR/89/r85/Tt6OkN8wQDCgAB/QP1CQYIAvf/CPcNDPYNAvEPAAQMAAj6/f/wBf8C 8wb9AQAC/P0ED/z6+//8/vkB+/73APcH/fb5B/cF+QH+AAT99wIFCQkGCvv7Bf78AAr+Bf8G/wr/ AQEB9gb7CgT/AwkBAv37/QIA//8C/gf9+gED/v8ABAH+/gH/AQH+AwL+AP0B/wL9AP4D+wL7/v8B AP/8//wD+wD+AP0A+wEFAv4D+wT+Bv0D+QICAf0A//8D//sA/gEA//8D/vsBAvwD/QL+AfwA/gH+ Af7+AgD+AP8B/gEA/QIAAf8AAP0AAgABAP7//gD+//4CAv////8BAP/+Af8A/f7//v8A/wD+/v// /gD/AP3//gD//wABAAH/AP3//v8A/wAAAAEAAP4BAAAAAgEA/wAAAP//AAH/AP4A/wEBAAEAAQH+ AP4CAP8A/wAAAP8A/wD/////AAAAAAD/AQAAAAD///3//gH/AP8A/wD/AQAA/wD///4A/wD+//8A /wD/AP8A/wH///8B/wD+Af4BAAD/AP///wEAAQAA/wD/AAABAP//Af8BAAEAAP4A/wH/AP///gD/ /wAB/wD/AP4A/wD///8A/wAAAP8A/wD/AAAA//////4A/wD/AP7////+AP8A////AP8A/wD+AP8B /wAA//7//gAAAP8A////AP8AAAD+AP8B/wAA//8A/wD/AP8A/wD/AP4A/wD/AP4AAAEAAP8A/wD/ AP8A/wD/AP8A/wD/AP8A/wAA/////wD/AAAA/wD/AP8A/wD/AP8A/wAAAP8A/wD//////wD/AP8A /wD/AP8A/wD/AP///wD/AP///wD/AP8A/wD///8A/wD/AP8A/wD/AP8A////AP8A/wD/AP8A/wD/ AP8A/wD/AP8A////AP8A/wD/AP8A/wD/AP///wD/AP8A/wD///8A//////8A/wD//////wD/AP8A ////AP8A/wD///8A/wD/AP///wD/AP//////AP8A/wD///8A/wD//////wD/AP8A////AP8A/wD/ //8A/wD/AP///wD/AP8A////AP8A/wD///8A/wD/AP///wD/AP8A////AP8A//////8A/wD/AP// /wD/AP8A//////8A/wD///8A/wD/AP///wD/AP8A////AP8A/wD//////wD//////wD/AP8A//// AP8A/////////wD/////////AP//////AP8A/wD///8A/wD//////wD/AP//////AP8A/wD//w==");
        arrayList.add("0f/RKGbDNzUEGAcB7yD3ARAE+gL6DwMFAg35//kL9gsC/vkE/gD9AgAG+Qr//gAE8/gFAQgE/QEC /fYDAPv7/vv8Av8QEAT53+kyy/32/gb/AgX+/fcBAf8G/vsFAP4AAAQN/AAD//0N/wQQCP4BFfL5 CQEC/v3+/gD+AQED+gT/+QX8B/78BAH4//b5+wAH/QP2BP37Bg32BvoM+gb+CvgDBAEM+f7/Af/6 AAkH/QD/BP3/9/4B/fr0AQD9A/sBAgEEAvwC/fwBAgEE/AIB/gICAQH+APwB/wYC/wMA/gL7AgQF AwIAAAL8AP3/+/v//gYAAwH4Agb//wH//fj///4C/wH+APwC/wMCAP7+/v//AP77/f38Af0D/wD/ //7//wH/Av8BBP8BAQD/Av/7/fsB/gQABAAB//4C/v/9/v4AAAEAAP8B/Pz/Af8BAPv+/wD9AgAD AQMAAAIBA//+AAECAQEA/v4B+/8BBAIBA/7//wADA/8C/gL/Av7+AP8AAwAA/QD/AAADAgQAAv0A +v7+/v79/f3+/f36Av8D/QIAAf8CAgAB//4ABAH+AQACAAD//wH/AQAB/wD+/v/+AP8AAP8AAAAA AQEC/QD+//7+/v8A/wAAAf8B/wEBAP8AAQAA//////7/AP8B/wABAAAA////AP//AP7+//4A/wEA //8A/gD+AAABAAD/AAAAAAD/AQAAAAAAAAEA/wD/AAD/AP7//v7//gEA/wD/////AAAAAAD/AP8A /wD/Af7//wD/AP8A////////////AP8A/gD//wAA//////7//wD/AP//AP8AAP8A/////v7//gD/ AP8A/wD/AP8B/wAAAQAAAP////8A/wD//gD//////wD//gD/AAAA/wAA/////wABAAD////+AP// AP////8A////AP///wD///8A/gD/AP8A/wD/AP8AAAAA/////wAAAAD/////AAAAAAAAAP///wAA AAD//////wD/////AP8A/wD///8A/wD/AAD//wAAAAD///8AAP////////8A/wD//////wD///// ////AP8AAP////8A/wD//////wAAAAAA////AP8AAP///////wD/AP//////AP8A////AP8A//// //8A/wD//////wD/AP8A////AP8A/wD///8A/wD/AP///wD/AP//////AP8A/wD///8A/wD/AP// /wD/AP//////AP8AAP////8A/wD//////wD/AP//////AP8A/////////wAA////////AP////// //8A/wD///8A/wD/////////AP8A////AP8A//////8A/wD/AP///wD/AP////////8A/////w==");
        arrayList.add("JgAf/M0FtPsP/CQUC/fw9/QKA/gE9//3AwP/Bw/zBQAH+wL+BPn/+wH9BwAE+wX7AgEJAQP7/fwB BQcBAPsBAAcGDvj/9QICNg3aAwL+Aff++vgH+P75AfoG/P8A+Pz9BQgA+QH9AAD+/wH9A////gD9 /AP//v8EAfwD/f8H+gECAvn+AgAFAPv//AH8+gX9/AgABwX79PwI8/v7/QX4BvcA+PT9/QD1AfkE /gQE/Pz+/wr98vr7/Qf6//4B/v/8+Qz6+wX7AvsDAgH//v77Av38AP0A+v0BAfz7Afv+/voA/v7+ /wIB//z+AgD+9///BAD9BPH5CAD7/gIDAwH9AgACAwECAP8BAQMB/QH8AP//BPsAAAH+/wEB/AMB BAX9+/z7AP4C9fX3/wr5+wEI+wQCBvwD//j7AAMAAQH9BAb//wH8AP3+/v///wL+/wL7AQH6/QP8 Afr/+wIB/P8B//79A/8E/AH+Bv/+/gAA//4B/AUEAQQBAv/+AwQE+/j9AfwB/wD8AfUAAgH+Afv6 /v0B+wMC/wD9BQf/9AMBAQIEAPj2AfcG//8BAwAAAQEGAf4CAAH8AP4BAv/9/vwAAQL4AfwEAPv2 AQcCAvkCAgD9/AIBAgADAQD//P8ABAH9AAH9//8A/f4C//4A/wICAP/9//39AAH///4CAfz/AwD/ /P/8//8BAP//Af7//gEBAP/8/f0CAf8B//4B/gEAAf8AAf7/AAH///z///7+AP7/AAH+AP7/AP7/ /wEC/wAB//8B/v4AAAH+/v/+AP//AAAAAP//AgEAAP4B/v8AAf4AAP8A/wEA/wD+AP8A/wD/AAAA /v7//wD////+/wAA/gD/AP4AAP8AAP4AAAH//wEC///+/wEB/wL///8B/gH/AP///wAA//8CAP3/ AAABAQL//wAAAAIA/gECAP/+/wAA/wH/AP//AAH/AP8BAP4AAQD/Af8AAP8A/wD+AP8AAf/+AAD+ AP8AAP8A/wABAP//AAD/AP4AAP8A/////wAA//8AAAD/AAD//wD/AP//AQAAAP//AAH/AP////8A AP8AAP7/AP///wD///7/AAAAAf///wAAAP8A////AAAA/wAAAP8AAP8AAAAA////AAAA/wD///// AAD/AP///wAAAP8A/wD/AAAA/wD///8AAAD/AP///wAAAAAA////AAAA/wD/AP8AAAD/AP8A/wAA AP8A////AAAA/wD/AP8AAAD/AP8AAAAAAP8A//8AAAAA/wD/AP8AAAD/AP///wAAAAAA/wD/AAAA /wD///8AAAD/AP8AAAAAAAAA/wD/AAAA/wD///8AAAD/AP///wAAAP8A////AAAA/wD/AP8AAA==");
        arrayList.add("0f/E5R8P887/Hw3gAO8JBAABBQEI+gb+/QT+A/wH+QEC+/gBAvn5/f0HAP8C+wMBAf4DAwkB/P3/ +QH9BAYDAv/4/AoBBAr83wMNAPbw8gL/BQD6+f/zBAP9//wFBQIGBv4C9f34+v/2BgQABgb7D/z9 CwD//gb9BAwD/Pr8/AEFCAP7+wD8BQT++//+/gABAPv+/PwFAPkAAgT+/Pz//QEDC/b+BvYG9/8B Bvv9+fv1+/7/BAD7Av7+Bf8A//79Cvn8BPsB/wH+/wIAAQEBA//+Avz///79/v7/AP8A/gIAAfwE AQP6BQH5A//9AfwC/PoDBfz8Avv9/QL/AfgAA////AH+BPz8+wAA/gD+Afz+/QD///7/AP79/QD+ Av4BAf7/A/kEBP8DAf0AAwH+Afv/Bv0E/QIAAf///vv6/v8A/AD+/f8A//7//wMBAAL8//38+wX8 AAQDBf0B/QD///oCAwME//37/wQD/QD9+wAABf3/BQMB/f////3//f8A+QEB/v8C+QH//gYB+v4A A/T/Bvb9BQD9AvYAAAAGAQP8Afv6/vsA+v7//f7+A//+AAIFAgEAAAH/Av7//P3+BP8B/vsCAAL/ /gEF/gT7A/0ABQD+/gP+/QD+/QAC//7/Af/9Af4A//8AAQAAAQH+AgL/Af3/BP/+AP3+/v3///4A /QEFAQAB/f///gD//gACAAD/AP3//v3//gAAAP///v8AAQEA/wAAAf0AAQL//wH/AP4C/f8AAP/+ AAD//gH//wAA/wAA/gAB//8AAAAA//4A/v////7/AAH//wD///8B/wD/AQAB/wABAAAA/wD+Af8A AAAAAP8AAAAAAf//AAD/AQD/AP8B/wAAAQH//wD+AAEAAAH//wEAAv//AAD+/v//AQAA/QEBAP8A Af4AAf8AAgAAAf8A/wH9/v7+/f///gEA///9AQD+//8C/v8A/v8B/gABAP8AAv/+AAD+//8A/gAA AAAAAP8C/wAAAP///wAAAAD/AP8A///+AP8CAAEAAQAAAAEA/v//AP4AAAAA////AAD/AAD/AAD/ AP///wAA/wD/AP4A//8AAAD+//8A//8B//8BAP//AAD///7/Af8A//8A//8AAP8AAP4B//8BAP8A //8AAAAAAAD//wAAAAD/AP//AP8AAP8A/////wAAAAD//wD/AAAAAP//AP8AAAAA//8AAAAAAP// //8AAP8AAP///wAAAAD///8A/wAAAAD//wD/AAAA////AP8AAAAA//8A/wAA/wD///8AAAD/AP// //8AAP///////wAA//8A/wD/AAAAAP//AP8A//8A//8AAAAAAAD/////AAAAAP//AAAAAP8A/w==");
        // Each entry decodes to one byte[] waveform frame. The strings
        // are no longer needed afterwards, so the list is cleared.
        for (String encoded : arrayList) {
            frames.add(Base64.decode(encoded, Base64.DEFAULT));
        }
        arrayList.clear();

        // Loops through the sample frames every 100 ms to preview the visualizer.
        visualizerView.postDelayed(new Runnable() {
            public void run() {
                // The wrap check comes before the get, so the index read is always between 0 and
                // frames.size() - 1.
                if (frameIndex > frames.size() - 1) {
                    frameIndex = 0;
                }
                visualizerView.setFftData(frames.get(frameIndex));
                visualizerView.postDelayed(this, 100);
                frameIndex++;
            }
        }, 100);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Same enabled=true broadcast as onPause, sent again when the activity is destroyed.
        Intent intent = new Intent(AudioVisualizerController.featureEnabledAction);
        intent.putExtra("enabled", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up/back item is routed to the same path as the back key.
        if (menuItem.getItemId() == android.R.id.home) {
            // Only the home item is handled here; every item, including home, still reaches the
            // superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    protected void onPause() {
        super.onPause();
        // Re-enables the visualizer feature once this screen leaves the foreground.
        Intent intent = new Intent(AudioVisualizerController.featureEnabledAction);
        intent.putExtra("enabled", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(AudioVisualizerController.featureEnabledAction);
        // Disables the visualizer feature while this screen is in the foreground, and onPause
        // turns it back on; the preview here is driven by the stored sample frames instead.
        intent.putExtra("enabled", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
