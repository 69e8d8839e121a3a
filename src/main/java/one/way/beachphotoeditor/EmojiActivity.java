/*
 * Edits four emoji slots, plus the spacing and text size of an emoji row. onCreate loads an
 * EmojiPreferences object, from saved JSON or built-in defaults, fills the pickers and seek bars
 * from it, and then registers itself and two seek bar listeners. Each later change mutates that
 * one object, refreshes the preview, saves it as Gson JSON under "EMOJI_PREFERENCE_DATA" and sends
 * "EMOJI_UPDATE". The static store field and loadPreferences can be used without an instance of
 * this activity.
 */
package one.way.beachphotoeditor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

/**
 * Editor for the four emoji slots, their spacing and text size. Each change is written to
 * SettingsStore as JSON, shown in the preview and announced with an "EMOJI_UPDATE"
 * broadcast.
 */
public class EmojiActivity extends AppCompatActivity implements EmojiSelectListener {
    /**
     * Static, so it is shared by every instance. loadPreferences sets it lazily if it is called
     * before onCreate assigns it.
     */
    public static SettingsStore preferences;
    EmojiDataStore emojiDataStore;
    FrameLayout emojiContainer;
    EmojiPickerView emojiPicker1;
    EmojiPickerView emojiPicker2;
    EmojiPickerView emojiPicker3;
    EmojiPickerView emojiPicker4;
    EmojiPreferences emojiPreferences;
    EmojiPreviewLayout emojiView;
    SeekBar marginSeekBar;
    SeekBar sizeSeekBar;
    Toolbar toolbar;
    private ActionBar actionBar;
    private LinearLayout adContainer;

    @Override // one.way.beachphotoeditor.EmojiSelectListener
    public void onEmojiSelected(EmojiItem emoji, EmojiPickerView emojiPickerView) {
        if (this.emojiPreferences != null) {
            if (emojiPickerView == this.emojiPicker1) {
                this.emojiPreferences.setFirstEmoji(emoji);
            } else if (emojiPickerView == this.emojiPicker2) {
                this.emojiPreferences.setSecondEmoji(emoji);
            } else if (emojiPickerView == this.emojiPicker3) {
                this.emojiPreferences.setThirdEmoji(emoji);
            } else if (emojiPickerView == this.emojiPicker4) {
                this.emojiPreferences.setFourthEmoji(emoji);
            }
            this.emojiView.setEmojiPreferencesData(this.emojiPreferences);
            savePreferences(this.emojiPreferences);
            broadcastEmojiChange();
        }
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.settings_emoji);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.actionBar = getSupportActionBar();
        this.adContainer = (LinearLayout) findViewById(R.id.ll_ad_container);
        AdManager.loadSmallNativeAdIfSet(this, this.adContainer);
        ActionBar supportActionBar = this.actionBar;
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setTitle("Emoji Setting");
            this.actionBar.setHomeAsUpIndicator(R.drawable.back);
        }
        this.emojiContainer = (FrameLayout) findViewById(R.id.emojiContainer);
        this.emojiPicker1 = (EmojiPickerView) findViewById(R.id.emojiPicker1);
        this.emojiPicker2 = (EmojiPickerView) findViewById(R.id.emojiPicker2);
        this.emojiPicker3 = (EmojiPickerView) findViewById(R.id.emojiPicker3);
        this.emojiPicker4 = (EmojiPickerView) findViewById(R.id.emojiPicker4);
        this.marginSeekBar = (SeekBar) findViewById(R.id.seekbarMargins);
        this.sizeSeekBar = (SeekBar) findViewById(R.id.seekbarSize);
        this.emojiView = (EmojiPreviewLayout) findViewById(R.id.emojiView);
        preferences = SettingsStore.getInstance(getApplicationContext());
        ViewGroup.LayoutParams layoutParams = this.emojiContainer.getLayoutParams();
        // The preview container gets the same getNavigationBarHeight value that ColorService uses
        // for its strip's height in portrait.
        layoutParams.height = MusicEqualizerActivity.getNavigationBarHeight(getResources());
        this.emojiContainer.setLayoutParams(layoutParams);
        this.emojiPreferences = loadPreferences(this);
        // setMax runs before setProgress, because the default maximum of 100 would otherwise clamp
        // a larger stored value. The listeners are attached last, so these initial setProgress
        // calls neither save nor broadcast.
        this.marginSeekBar.setMax(getResources().getDimensionPixelSize(R.dimen.emoji_picker_max_space));
        this.marginSeekBar.setProgress(this.emojiPreferences.getMargin());
        this.sizeSeekBar.setMax(getResources().getInteger(R.integer.emoji_max_size));
        this.sizeSeekBar.setProgress(this.emojiPreferences.getTextSize());
        this.emojiPicker1.setEmojiChangedListener(this);
        this.emojiPicker2.setEmojiChangedListener(this);
        this.emojiPicker3.setEmojiChangedListener(this);
        this.emojiPicker4.setEmojiChangedListener(this);
        this.emojiPicker1.setSelectedEmoji(this.emojiPreferences.getFirstEmoji());
        this.emojiPicker2.setSelectedEmoji(this.emojiPreferences.getSecondEmoji());
        this.emojiPicker3.setSelectedEmoji(this.emojiPreferences.getThirdEmoji());
        this.emojiPicker4.setSelectedEmoji(this.emojiPreferences.getFourthEmoji());
        // Gives each picker its slot number, 1 to 4, matching the first to fourth emoji fields.
        this.emojiPicker1.setNumber(1);
        this.emojiPicker2.setNumber(2);
        this.emojiPicker3.setNumber(3);
        this.emojiPicker4.setNumber(4);
        this.emojiView.setStayHorizontal(true);
        this.emojiView.setEmojiPreferencesData(this.emojiPreferences);
        this.marginSeekBar.setOnSeekBarChangeListener(new MarginSeekBarListener());
        this.sizeSeekBar.setOnSeekBarChangeListener(new SizeSeekBarListener());
    }

    /**
     * The overlay service listens for the "EMOJI_UPDATE" action and reloads the saved preferences.
     * The "title" extra repeats the action; "turned" is always true here.
     */
    void broadcastEmojiChange() {
        Intent intent = new Intent("EMOJI_UPDATE");
        intent.putExtra("title", "EMOJI_UPDATE");
        intent.putExtra("turned", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Each step applies the size live, including the save and a broadcast. Release saves once more
     * with the final value.
     */
    class SizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        SizeSeekBarListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for programmatic changes as well, because fromUser is not checked; after
            // onCreate that covers any setProgress on this bar.
            EmojiActivity.this.emojiPreferences.setTextSize(progress);
            EmojiActivity.this.savePreferences(EmojiActivity.this.emojiPreferences);
            EmojiActivity.this.emojiView.setEmojiPreferencesData(EmojiActivity.this.emojiPreferences);
            EmojiActivity.this.broadcastEmojiChange();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Skips the preview refresh, since the last progress step already drew this value.
            EmojiActivity.this.emojiPreferences.setTextSize(seekBar.getProgress());
            EmojiActivity.this.savePreferences(EmojiActivity.this.emojiPreferences);
            EmojiActivity.this.broadcastEmojiChange();
        }
    }

    /**
     * Mirrors SizeSeekBarListener for the spacing: every step saves, refreshes and broadcasts, and
     * release saves once more. Its range runs from 0 to the emoji_picker_max_space dimension in
     * pixels.
     */
    class MarginSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        MarginSeekBarListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            EmojiActivity.this.emojiPreferences.setMargin(progress);
            EmojiActivity.this.savePreferences(EmojiActivity.this.emojiPreferences);
            EmojiActivity.this.emojiView.setEmojiPreferencesData(EmojiActivity.this.emojiPreferences);
            EmojiActivity.this.broadcastEmojiChange();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            EmojiActivity.this.emojiPreferences.setMargin(seekBar.getProgress());
            EmojiActivity.this.savePreferences(EmojiActivity.this.emojiPreferences);
            EmojiActivity.this.broadcastEmojiChange();
        }
    }

    public static void savePreferencesToDataStore(EmojiPreferences emojiPreferences, EmojiDataStore emojiDataStore) {
        try {
            emojiDataStore.createBuilder();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        throw null;
    }

    void savePreferences(EmojiPreferences emojiPreferences) {
        // Serializes the whole object with Gson. A failure is printed and swallowed, so the
        // preview and the in-memory object can then hold values the store lacks.
        try {
            preferences.setSettingString("EMOJI_PREFERENCE_DATA", new Gson().toJsonTree(emojiPreferences).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any menu item, not only the up arrow, finishes the activity before super handles it.
        finish();
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Reads the saved JSON through index 19. A null or empty string, or JSON that Gson fails to
     * parse, yields fresh defaults. The defaults are not saved here, so until the first change
     * each call rebuilds them.
     */
    public static EmojiPreferences loadPreferences(Context context) {
        if (preferences == null) {
            preferences = SettingsStore.getInstance(context);
        }
        String settingString = preferences.getSettingString(19);
        if (settingString == null || TextUtils.isEmpty(settingString)) {
            return createDefaultPreferences(context);
        }
        try {
            return new Gson().fromJson(settingString, EmojiPreferences.class);
        } catch (Exception e) {
            e.printStackTrace();
            return createDefaultPreferences(context);
        }
    }

    public static EmojiPreferences loadPreferencesFromDataStore(Context context, EmojiDataStore emojiDataStore) {
        try {
            emojiDataStore.getContent();
        } catch (Exception e) {
            e.printStackTrace();
            return createDefaultPreferences(context);
        }
        throw null;
    }

    /**
     * Builds the four default slots. Character.toChars turns each code point into a one- or
     * two-char String. The margin comes from a pixel dimension and the text size from an integer
     * resource, the same resources that set the seek bar maximums.
     */
    private static EmojiPreferences createDefaultPreferences(Context context) {
        EmojiPreferences emojiPreferences = new EmojiPreferences();
        EmojiItem emoji = new EmojiItem();
        emoji.setEmoji(new String(Character.toChars(128515)));
        emoji.setName("Smiling Face With Open Mouth");
        EmojiItem emoji2 = new EmojiItem();
        emoji2.setEmoji(new String(Character.toChars(128516)));
        emoji2.setName("Smiling Face With Open Mouth & Smiling Eyes");
        EmojiItem emoji3 = new EmojiItem();
        emoji3.setEmoji(new String(Character.toChars(128517)));
        emoji3.setName("Smiling Face With Open Mouth & Cold Sweat");
        EmojiItem emoji4 = new EmojiItem();
        emoji4.setEmoji(new String(Character.toChars(128518)));
        emoji4.setName("Smiling Face With Open Mouth & Closed Eyes");
        emojiPreferences.setFirstEmoji(emoji);
        emojiPreferences.setSecondEmoji(emoji2);
        emojiPreferences.setThirdEmoji(emoji3);
        emojiPreferences.setFourthEmoji(emoji4);
        emojiPreferences.setMargin(context.getResources().getDimensionPixelSize(R.dimen.emoji_picker_default_space));
        emojiPreferences.setTextSize(context.getResources().getInteger(R.integer.emoji_def_size));
        return emojiPreferences;
    }
}
