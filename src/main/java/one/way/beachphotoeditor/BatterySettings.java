/*
 * Stores the battery view's settings and pushes each change to the rest of the app: its position
 * (top, middle or bottom), its color, its size, and whether it hides on the home screen. onCreate
 * inflates the layout and hands the ad container to AdManager. It takes the SettingsStore
 * singleton, then calls findViews before the helpers that style the three position rows, fill the
 * controls, and attach listeners; each of those helpers reads fields that findViews sets. A single
 * click listener handles the rows and the two cards, while the seek bar and the color dialog have
 * their own listeners. Every write uses a string key and is followed by a LocalBroadcastManager
 * broadcast.
 */
package one.way.beachphotoeditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Settings screen for the battery view: position, color, size and hiding on the home screen. Each
 * change is stored in SettingsStore and announced through a local broadcast.
 */
public class BatterySettings extends AppCompatActivity {
    private View bottomItem;
    private ImageView bottomIcon;
    private ImageButton bottomSettingsButton;
    private TextView bottomSummary;
    private TextView bottomTitle;
    private View colorCardView;
    private ImageButton colorButton;
    private View hideCardView;
    private View middleItem;
    private ImageView middleIcon;
    private ImageButton middleSettingsButton;
    private TextView middleSummary;
    private TextView middleTitle;
    private Switch onOffSwitch;
    private SeekBar sizeSeekBar;
    private View topItem;
    private ImageView topIcon;
    private ImageButton topSettingsButton;
    private TextView topSummary;
    private TextView topTitle;
    private ActionBar actionBar;
    private SettingsStore preferences;
    private RadioButton bottomRadioButton;
    private RadioButton middleRadioButton;
    private RadioButton topRadioButton;
    Toolbar toolbar;
    private LinearLayout adContainer;
    /**
     * One instance serves all five clickable views and tells them apart only by view id; the field
     * initializer runs before onCreate, so it already exists when setClickListeners attaches it.
     */
    View.OnClickListener itemClickListener = new ItemClickListener(this);

    static {
        // Runs once when the class loads, before any instance exists, so that AppCompat can
        // inflate vector drawables referenced from resources, such as the back indicator and the
        // row icons.
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Routes taps by id: the color card opens the picker, the hide card toggles the switch, and
     * the three rows set the position. An id that matches none of these falls into the switch with
     * no matching case and does nothing.
     */
    class ItemClickListener implements View.OnClickListener {
        final BatterySettings activity;

        ItemClickListener(BatterySettings batterySettings) {
            this.activity = batterySettings;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.choose_color_card_view) {
                this.activity.showColorPicker();
            } else if (id != R.id.hide_battery_home_screen_card_view) {
                // Each row stores a position code, checks its own radio button and unchecks the
                // other two by hand, so this code keeps exactly one checked. It then broadcasts
                // the same code in the "position" extra: top is 0, middle is 1, bottom is 2.
                // loadSettings maps these codes back to buttons.
                switch (id) {
                    case R.id.item_bottom:
                        this.activity.preferences.setSettingInt("BATTERY_VIEW_POSITION", 2);
                        this.activity.bottomRadioButton.setChecked(true);
                        this.activity.topRadioButton.setChecked(false);
                        this.activity.middleRadioButton.setChecked(false);
                        Intent intent = new Intent(this.activity.getString(R.string.action_battery_view_position_changed));
                        intent.putExtra("position", 2);
                        this.activity.sendBroadcastIntent(intent);
                        break;
                    case R.id.item_middle:
                        this.activity.preferences.setSettingInt("BATTERY_VIEW_POSITION", 1);
                        this.activity.bottomRadioButton.setChecked(false);
                        this.activity.topRadioButton.setChecked(false);
                        this.activity.middleRadioButton.setChecked(true);
                        Intent middleIntent = new Intent(this.activity.getString(R.string.action_battery_view_position_changed));
                        middleIntent.putExtra("position", 1);
                        this.activity.sendBroadcastIntent(middleIntent);
                        break;
                    case R.id.item_top:
                        this.activity.preferences.setSettingInt("BATTERY_VIEW_POSITION", 0);
                        this.activity.bottomRadioButton.setChecked(false);
                        this.activity.topRadioButton.setChecked(true);
                        this.activity.middleRadioButton.setChecked(false);
                        Intent topIntent = new Intent(this.activity.getString(R.string.action_battery_view_position_changed));
                        topIntent.putExtra("position", 0);
                        this.activity.sendBroadcastIntent(topIntent);
                        break;
                }
            } else {
                // Toggles from the switch's current state, not from the stored value: checked
                // means hidden (1), so a tap stores 0 and unchecks it, and unchecked stores 1 and
                // checks it. The update broadcast that follows carries no extras, so receivers
                // must re-read the store to learn the new value.
                if (this.activity.onOffSwitch.isChecked()) {
                    this.activity.preferences.setSettingInt("HIDE_BATTERY_ON_HOME_SCREEN", 0);
                    this.activity.onOffSwitch.setChecked(false);
                } else {
                    this.activity.preferences.setSettingInt("HIDE_BATTERY_ON_HOME_SCREEN", 1);
                    this.activity.onOffSwitch.setChecked(true);
                }
                this.activity.sendActionBroadcast(this.activity.getString(R.string.action_update_values));
            }
        }
    }

    /**
     * Opens a circle-wheel color dialog seeded with the color read through index 10. Two listeners
     * split the work: choosing a color applies it at once, and OK only writes the confirmed color
     * to the store again.
     */
    private void showColorPicker() {
        com.flask.colorpicker.builder.ColorPickerDialogBuilder builder = com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(this);
        builder.setTitle(getString(R.string.select_color));
        builder.initialColor(this.preferences.getSettingInt(10));
        builder.wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.CIRCLE);
        builder.density(12);
        builder.setOnColorSelectedListener(new ColorSelectListener(this));
        builder.setPositiveButton(android.R.string.ok, new ColorDialogListener(this));
        builder.build().show();
    }

    class ColorSelectListener implements com.flask.colorpicker.OnColorSelectedListener {
        final BatterySettings activity;

        ColorSelectListener(BatterySettings batterySettings) {
            this.activity = batterySettings;
        }

        @Override
        public void onColorSelected(int color) {
            this.activity.colorButton.setBackgroundColor(color);
            this.activity.preferences.setSettingInt("BATTERY_VIEW_COLOR", color);
            Intent intent = new Intent(this.activity.getString(R.string.action_battery_view_color_changed));
            intent.putExtra("color", color);
            this.activity.sendBroadcastIntent(intent);
        }
    }

    class ColorDialogListener implements com.flask.colorpicker.builder.ColorPickerClickListener {
        final BatterySettings activity;

        ColorDialogListener(BatterySettings batterySettings) {
            this.activity = batterySettings;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int color, Integer[] numArr) {
            this.activity.preferences.setSettingInt("BATTERY_VIEW_COLOR", color);
        }
    }

    /**
     * Sends a bare action with no extras. sendBroadcastIntent is used instead when extras are
     * needed. Both go through LocalBroadcastManager, so only receivers in this app's process get
     * them.
     */
    private void sendActionBroadcast(String action) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    private void sendBroadcastIntent(Intent intent) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Fills the controls from the store through numeric indexes. It runs before setSeekBarListener
     * in onCreate, so setting the initial progress sends no size broadcast. Any nonzero hide value
     * counts as hidden and checks the switch.
     */
    private void loadSettings() {
        this.sizeSeekBar.setProgress(this.preferences.getSettingInt(9));
        int hideOnHomeScreen = this.preferences.getSettingInt(13);
        int position = this.preferences.getSettingInt(8);
        this.colorButton.setBackgroundColor(this.preferences.getSettingInt(10));
        if (hideOnHomeScreen == 0) {
            this.onOffSwitch.setChecked(false);
        } else {
            this.onOffSwitch.setChecked(true);
        }
        // Maps 0 to top, 1 to middle and 2 to bottom. For example, a stored 1 makes "position !=
        // 0" true and "position != 1" false, which selects middleRadioButton. Any other value
        // gives null and leaves all three buttons unchecked.
        RadioButton radioButton = position != 0 ? position != 1 ? position != 2 ? null : this.bottomRadioButton : this.middleRadioButton : this.topRadioButton;
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
    }

    /**
     * The buttons are GONE, so they take no space in their rows.
     */
    private void hideSettingsButtons() {
        this.topSettingsButton.setVisibility(View.GONE);
        this.middleSettingsButton.setVisibility(View.GONE);
        this.bottomSettingsButton.setVisibility(View.GONE);
    }

    /**
     * The three rows inflate the same item layout, so their icons and titles are set here per row.
     */
    private void setItemBackgrounds() {
        this.middleIcon.setBackgroundResource(R.drawable.middle);
        this.topIcon.setBackgroundResource(R.drawable.top);
        this.bottomIcon.setBackgroundResource(R.drawable.bottom);
    }

    private void setItemTitles() {
        this.middleTitle.setText(getString(R.string.middle));
        this.topTitle.setText(getString(R.string.top));
        this.bottomTitle.setText(getString(R.string.bottom));
    }

    /**
     * GONE removes the summary lines from each row's layout rather than leaving blank space.
     */
    private void hideItemSummaries() {
        this.middleSummary.setVisibility(View.GONE);
        this.bottomSummary.setVisibility(View.GONE);
        this.topSummary.setVisibility(View.GONE);
    }

    /**
     * The rows share child ids such as radio_button and text_title, so each child is looked up
     * inside its own row view. Looking them up on the activity would return the first match each
     * time.
     */
    private void findViews() {
        this.sizeSeekBar = (SeekBar) findViewById(R.id.battery_view_size_seek_bar);
        this.onOffSwitch = (Switch) findViewById(R.id.on_off_switch);
        this.hideCardView = findViewById(R.id.hide_battery_home_screen_card_view);
        this.colorCardView = findViewById(R.id.choose_color_card_view);
        this.colorButton = (ImageButton) findViewById(R.id.image_button_color);
        this.bottomItem = findViewById(R.id.item_bottom);
        this.topItem = findViewById(R.id.item_top);
        this.middleItem = findViewById(R.id.item_middle);
        this.topRadioButton = (RadioButton) this.topItem.findViewById(R.id.radio_button);
        this.topSettingsButton = (ImageButton) this.topItem.findViewById(R.id.image_button_settings);
        this.topIcon = (ImageView) this.topItem.findViewById(R.id.image_view);
        this.topTitle = (TextView) this.topItem.findViewById(R.id.text_title);
        this.topSummary = (TextView) this.topItem.findViewById(R.id.text_summery);
        this.middleRadioButton = (RadioButton) this.middleItem.findViewById(R.id.radio_button);
        this.middleSettingsButton = (ImageButton) this.middleItem.findViewById(R.id.image_button_settings);
        this.middleIcon = (ImageView) this.middleItem.findViewById(R.id.image_view);
        this.middleTitle = (TextView) this.middleItem.findViewById(R.id.text_title);
        this.middleSummary = (TextView) this.middleItem.findViewById(R.id.text_summery);
        this.bottomRadioButton = (RadioButton) this.bottomItem.findViewById(R.id.radio_button);
        this.bottomSettingsButton = (ImageButton) this.bottomItem.findViewById(R.id.image_button_settings);
        this.bottomIcon = (ImageView) this.bottomItem.findViewById(R.id.image_view);
        this.bottomTitle = (TextView) this.bottomItem.findViewById(R.id.text_title);
        this.bottomSummary = (TextView) this.bottomItem.findViewById(R.id.text_summery);
    }

    /**
     * Must run after findViews. Clicks are set on the whole row views, so a tap anywhere on a row
     * selects that position.
     */
    private void setClickListeners() {
        this.topItem.setOnClickListener(this.itemClickListener);
        this.middleItem.setOnClickListener(this.itemClickListener);
        this.bottomItem.setOnClickListener(this.itemClickListener);
        this.colorCardView.setOnClickListener(this.itemClickListener);
        this.hideCardView.setOnClickListener(this.itemClickListener);
    }

    private void setSeekBarListener() {
        this.sizeSeekBar.setOnSeekBarChangeListener(new SizeSeekBarListener(this));
    }

    /**
     * onProgressChanged broadcasts on every step whatever fromUser says, so the battery view
     * follows the drag live. Only onStopTrackingTouch writes "BATTERY_VIEW_SIZE", so the size is
     * stored once per drag, not once per step.
     */
    class SizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        final BatterySettings activity;

        SizeSeekBarListener(BatterySettings batterySettings) {
            this.activity = batterySettings;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Intent intent = new Intent(this.activity.getString(R.string.action_battery_view_size_changed));
            intent.putExtra("size", progress);
            this.activity.sendBroadcastIntent(intent);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            this.activity.preferences.setSettingInt("BATTERY_VIEW_SIZE", seekBar.getProgress());
        }
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // onOptionsItemSelected also routes the toolbar's up arrow here, so both paths end with
        // finish().
        super.onBackPressed();
        finish();
    }

    @Override // android.app.Activity
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both window flags are set before setContentView. The status bar stays hidden and the
        // display stays on while this screen is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.battery_settings);
        this.adContainer = (LinearLayout) findViewById(R.id.ll_ad_container);
        AdManager.loadSmallNativeAdIfSet(this, this.adContainer);
        this.preferences = SettingsStore.getInstance(getApplicationContext());
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.actionBar = getSupportActionBar();
        ActionBar supportActionBar = this.actionBar;
        // The null check guards the toolbar setup, which sets the up arrow, the title and a custom
        // back indicator.
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setTitle(getString(R.string.battery_settings));
            this.actionBar.setHomeAsUpIndicator(R.drawable.back);
        }
        findViews();
        hideItemSummaries();
        hideSettingsButtons();
        setItemBackgrounds();
        setItemTitles();
        loadSettings();
        setClickListeners();
        setSeekBarListener();
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow is handled like Back. Other items go only to super.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
