/*
 * Builds a settings screen from one shared row layout: the same child ids repeat in each row, so
 * each control is looked up inside its own row. onCreateView binds the controls, wires the
 * settings buttons and attaches the on/off switch listener. onViewCreated then hides unused
 * controls, runs restoreState to set the controls from SettingsStore, fills in texts and icons,
 * and only after that attaches the row click listener. Row taps write ints to the store and send
 * local broadcasts. The three colour/image rows act as one exclusive choice, while the battery,
 * music and emoji rows toggle independently. Because the switch listener is attached before
 * restoreState runs, restoring the switch to on fires that listener as well.
 */
package one.way.beachphotoeditor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;

/**
 * Settings screen for the overlay options. Each choice is saved to SettingsStore and announced
 * to other components through local broadcasts, and every row tap ends with action_update_values.
 */
public class SettingsFragment extends Fragment{




    static{
        // Runs once when the class loads, before any instance inflates a layout, so the vector
        // drawables used as row icons can be loaded from resources through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    /**
     * Row containers. Each one holds children with the same ids (radio_button,
     * image_button_settings, text_title and so on), so every child lookup must be scoped to its
     * row and not to the whole fragment view.
     */
    private View onOffCardView,batteryView, customColorView, colorFromAppView, musicEqualizerView,
            imageItemView,emojiItemView;
    private Switch onOffSwitch;
    RadioButton emojiRadioButton, musicRadioButton;
    private RadioButton batteryRadioButton, colorFromAppRadioButton, customColorRadioButton, imageRadioButton;
    private CheckBox batteryCheckBox;
    CheckBox emojiCheckBox,musicCheckBox;
    private ImageButton imageSettingsButton, customColorSettingsButton, colorFromAppSettingsButton,
            batterySettingsButton;
    ImageButton emojiSettingsButton,musicSettingsButton ;
    /**
     * Holds only the settings buttons of the three exclusive rows: image, custom colour and colour
     * from app. selectSettingsButton loops over this list, so choosing a colour option never hides
     * the battery, music or emoji buttons.
     */
    private ArrayList<ImageButton> settingsButtons = new ArrayList<>();
    private TextView colorFromAppTitle, customColorTitle, imageTitle,
            batteryTitle, colorFromAppSummary,
            customColorSummary, imageSummary, batterySummary;
    TextView emojiTitle, emojiSummary, musicTitle,musicSummary;
    ImageView emojiImageView, musicImageView;
    private ImageView batteryImageView, colorFromAppImageView, customColorImageView, imageImageView;
    /**
     * Shared store taken from SettingsStore.getInstance in onCreateView; showColorPicker fetches
     * it again if it is still null.
     */
    SettingsStore settings;
    /**
     * Filled from the store in restoreState and tested before the on/off switch is turned on.
     */
    private int navBarSetting;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Always the most recently shown dialog. onDestroy dismisses it, and the on/off row checks
     * isShowing on it so a second accessibility dialog is not stacked on the first.
     */
    private AlertDialog alertDialog;
    DialogInterface.OnClickListener accessibilityDialogListener = new AccessibilityDialogListener();
    DialogInterface.OnClickListener noNavBarDialogListener = new DismissDialogListener();

    /**
     * Set to this in onCreateView. ColorPickedListener and the colour picker's OK listener copy it
     * when they are created, and restoreState uses its view to install the back key handler.
     */
    SettingsFragment thisFragment;
    /**
     * One listener is shared by all seven rows and dispatches on the tapped view's id. Every path
     * ends with the action_update_values broadcast at the bottom, except the early return in the
     * on/off case.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Each exclusive case checks its own radio button, unchecks the other two, shows
                // only its own settings button, stores its index under WHICH_RADIO_ITEM_SELECTED
                // (0 colour from app, 1 custom colour, 2 image) and broadcasts the matching
                // action. For example, tapping the custom colour row stores 1 and sends
                // action_use_static_color.
                case R.id.item_color_from_current_app:
                    customColorRadioButton.setChecked(false);
                    colorFromAppRadioButton.setChecked(true);
                    imageRadioButton.setChecked(false);
                    selectSettingsButton(colorFromAppSettingsButton);
                    settings.setSettingInt("WHICH_RADIO_ITEM_SELECTED", 0);
                    broadcastAction(getString(R.string.action_use_opened_app_color));
                    break;
                case R.id.item_custom_color:
                    customColorRadioButton.setChecked(true);
                    colorFromAppRadioButton.setChecked(false);
                    imageRadioButton.setChecked(false);
                    selectSettingsButton(customColorSettingsButton);
                    settings.setSettingInt("WHICH_RADIO_ITEM_SELECTED", 1);
                    broadcastAction(getString(R.string.action_use_static_color));
                    break;
                case R.id.item_image:
                    imageRadioButton.setChecked(true);
                    customColorRadioButton.setChecked(false);
                    colorFromAppRadioButton.setChecked(false);
                    selectSettingsButton(imageSettingsButton);
                    settings.setSettingInt("WHICH_RADIO_ITEM_SELECTED", 2);
                    broadcastAction(getString(R.string.action_use_image));
                    break;
                case R.id.on_off_card_view:
                    // setChecked here also fires OnOffCheckedListener whenever the state changes,
                    // so that listener stores ON_OFF and broadcasts as well, or shows the
                    // accessibility dialog, which is then not shown a second time.
                    if (onOffSwitch.isChecked()) {
                        onOffSwitch.setChecked(false);
                        settings.setSettingInt("ON_OFF", 0);
                        broadcastAction(getString(R.string.action_remove_all_views));
                    } else {
                        if (navBarSetting + "" == null) {
                            showNavBarDialog();
                            return;
                        }
                        if (!DeviceUtils.isAccessibilityEnabled(getActivity())) {
                            settings.setSettingInt("ON_OFF", 1);
                            onOffSwitch.setChecked(true);
                            if (alertDialog == null || !alertDialog.isShowing())
                                showAccessibilityDialog();
                        } else {
                            settings.setSettingInt("ON_OFF", 1);
                            onOffSwitch.setChecked(true);
                            broadcastAction(getString(R.string.action_add_all_views));
                        }
                    }
                    break;
                case R.id.item_battery_view:

                    // The current checkbox state decides the direction of the toggle.
                    // SHOW_BATTERY_VIEW is written in both directions, but the remove or show
                    // broadcast is sent only while the on/off switch is checked.
                    if (batteryCheckBox.isChecked()) {
                        batterySettingsButton.animate().alpha(0f);
                        settings.setSettingInt("SHOW_BATTERY_VIEW", 0);
                        batteryCheckBox.setChecked(false);
                        batterySettingsButton.setVisibility(View.INVISIBLE);
                        if (onOffSwitch.isChecked())
                            broadcastAction(getString(R.string.action_remove_battery_view));
                    } else {
                        // The button is made visible before the fade-in starts, so the alpha
                        // animation from its current value up to 1 can actually be seen.
                        batterySettingsButton.setVisibility(View.VISIBLE);
                        batterySettingsButton.animate().alpha(1f);
                        settings.setSettingInt("SHOW_BATTERY_VIEW", 1);
                        batteryCheckBox.setChecked(true);
                        if (onOffSwitch.isChecked())
                            broadcastAction(getString(R.string.action_show_battery_view));
                    }

                    break;
                // Follows the same toggle pattern with SHOW_MUSIC_VIEW. Turning it on broadcasts
                // the literal action "customaction" and not a string resource, so a receiver must
                // register that exact string to react.
                case R.id.musicEqualizer :

                    if(musicCheckBox.isChecked()){
                        musicSettingsButton.animate().alpha(0f);
                        settings.setSettingInt("SHOW_MUSIC_VIEW",0);
                        musicCheckBox.setChecked(false);
                        musicSettingsButton.setVisibility(View.INVISIBLE);
                        if(onOffSwitch.isChecked())
                            broadcastAction(getString(R.string.action_remove_music_widget));
                    }else{
                        musicSettingsButton.setVisibility(View.VISIBLE);
                        musicSettingsButton.animate().alpha(1f);
                        settings.setSettingInt("SHOW_MUSIC_VIEW",1);
                        musicCheckBox.setChecked(true);
                        if(onOffSwitch.isChecked())
                            broadcastAction("customaction");
                    }
                    break;
                // Follows the same toggle pattern with SHOW_EMOJI_VIEW and the emoji show and
                // remove actions, which are again sent only while the switch is checked.
                case R.id.item_emoji :

                    if(emojiCheckBox.isChecked()){
                        emojiSettingsButton.animate().alpha(0f);
                        settings.setSettingInt("SHOW_EMOJI_VIEW",0);
                        emojiCheckBox.setChecked(false);
                        emojiSettingsButton.setVisibility(View.INVISIBLE);
                        if(onOffSwitch.isChecked())
                            broadcastAction(getString(R.string.action_remove_emoji_view));
                    }else{
                        emojiSettingsButton.setVisibility(View.VISIBLE);
                        emojiSettingsButton.animate().alpha(1f);
                        settings.setSettingInt("SHOW_EMOJI_VIEW",1);
                        emojiCheckBox.setChecked(true);
                        if(onOffSwitch.isChecked())
                            broadcastAction(getString(R.string.action_show_emoji_view));
                    }
                    break;
            }

            // Sent after every row tap, regardless of whether the on/off switch is checked and
            // regardless of which row was tapped.
            broadcastAction(getString(R.string.action_update_values));
        }
    };

    /**
     * Opens a circular colour wheel (density 12) that starts at the stored int read with index 5.
     * ColorPickedListener fires on each selection while the dialog is open, storing the colour and
     * broadcasting it. The OK button only stores the final colour again. Because selections are
     * written as they happen, cancelling after picking a colour still leaves that colour stored.
     */
    private void showColorPicker() {
        // The store is normally set in onCreateView; this check covers a call made before that
        // point.
        if (settings == null)
            settings = SettingsStore.getInstance(getActivity());
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(getActivity());
        builder.setTitle(getString(R.string.select_color));
        builder.initialColor(settings.getSettingInt(5));
        builder.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE);
        builder.density(12);
        builder.setOnColorSelectedListener(new ColorPickedListener());
        builder.setPositiveButton(android.R.string.ok, new ColorPickerClickListener() {
            // The fragment is captured when the listener is created, using thisFragment as set in
            // onCreateView.
            private SettingsFragment fragment = thisFragment;

            @Override
            public void onClick(DialogInterface dialog, int color, Integer[] allColors) {

                fragment.settings.setSettingInt("STATIC_COLOR_INTEGER", color);

            }

        });
        builder.build().show();
    }

    /**
     * Reads six ints from the store and applies them to the controls. The radio and on/off
     * switches react only to the values they list, so any other value leaves those controls as
     * inflated. Battery reacts only to 0 or 1, while music and emoji treat any nonzero value as
     * on. Setting the switch to checked here fires OnOffCheckedListener, because that listener is
     * already attached.
     */
    private void restoreState() {
        navBarSetting = settings.getSettingInt(3);
        int radioItemState = settings.getSettingInt(2);
        int onOffState = settings.getSettingInt(1);
        int batteryState = settings.getSettingInt(4);
        int musicState = settings.getSettingInt(14);
        int emojiState = settings.getSettingInt(18);

        switch (radioItemState) {
            case 0:
                colorFromAppRadioButton.setChecked(true);
                selectSettingsButton(colorFromAppSettingsButton);
                break;
            case 1:
                customColorRadioButton.setChecked(true);
                selectSettingsButton(customColorSettingsButton);
                break;
            case 2:
                imageRadioButton.setChecked(true);
                selectSettingsButton(imageSettingsButton);
                break;
        }
        switch (onOffState) {
            case 0:
                onOffSwitch.setChecked(false);
                break;
            case 1:
                onOffSwitch.setChecked(true);
                break;
        }
        switch (batteryState) {
            case 0:
                batteryCheckBox.setChecked(false);
                batterySettingsButton.setVisibility(View.INVISIBLE);
                // onViewCreated hid this checkbox just before restoreState ran. It becomes visible
                // again only for a stored value of 0 or 1, so any other value leaves the battery
                // row without a checkbox.
                batteryCheckBox.setVisibility(View.VISIBLE);
                break;
            case 1:
                batteryCheckBox.setVisibility(View.VISIBLE);
                batteryCheckBox.setChecked(true);
                batterySettingsButton.setVisibility(View.VISIBLE);
                break;
        }


        // The music and emoji checkboxes are shown whatever the stored value is, unlike the
        // battery checkbox above.
        musicCheckBox.setVisibility(View.VISIBLE);
        if (musicState == 0) {
            musicCheckBox.setChecked(false);
            musicSettingsButton.setVisibility(View.INVISIBLE);

        } else {
            musicCheckBox.setChecked(true);
            musicSettingsButton.setVisibility(View.VISIBLE);
        }
        emojiCheckBox.setVisibility(View.VISIBLE);
        if (emojiState == 0) {
            emojiCheckBox.setChecked(false);
            emojiSettingsButton.setVisibility(View.INVISIBLE);

        } else {
            emojiCheckBox.setChecked(true);
            emojiSettingsButton.setVisibility(View.VISIBLE);
        }

            // back key returns to the start fragment
            thisFragment.getView().setFocusableInTouchMode(true);
            // A view's key listener only receives keys while that view has focus. Making it
            // focusable in touch mode and then requesting focus lets it get the back key even
            // after touch input.
            thisFragment.getView().requestFocus();
            thisFragment.getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {


                        // Replaces whatever is in fragment_container with a new StartFragment
                        // without adding a back stack entry. Returning true consumes the key so
                        // the activity does not handle back itself.
                        getFragmentManager().beginTransaction().replace(R.id.fragment_container,new StartFragment()).commit();

                        return true;
                    } else {
                        return false;
                    }
                }
            });
    }

    /**
     * Shows and fades in the given button and hides every other button in settingsButtons. A
     * button that is not in the list, such as the battery button, would leave all three hidden.
     */
    private void selectSettingsButton(ImageButton button) {
        for (ImageButton btn : settingsButtons) {
            if (btn == button) {
                btn.setVisibility(View.VISIBLE);
                btn.animate().alpha(1f);
            } else {
                // The fade-out starts, but setVisibility(INVISIBLE) on the next line hides the
                // button straight away.
                btn.animate().alpha(0f);
                btn.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void broadcastAction(String action) {
        // The intent carries only an action and no extras. Going through LocalBroadcastManager
        // means only receivers registered with that manager inside this app's process receive it.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(action));

    }

    @SuppressLint("ResourceType")

    private void showNavBarDialog() {
        // A single OK button that just dismisses the dialog. The dialog is kept in alertDialog so
        // onDestroy can close it.
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.attention));
        dialogBuilder.setMessage(getString(R.string.device_does_not_have_nav_bar));
        dialogBuilder.setPositiveButton(getString(android.R.string.ok), noNavBarDialogListener);
        dialogBuilder.setCancelable(true);
        alertDialog = dialogBuilder.show();
    }

    /**
     * Both buttons share one listener that tells them apart by the which argument. Because the
     * dialog is cancelable, dismissing it with back or an outside tap skips the negative handler,
     * so ON_OFF stays 1 and the switch stays on.
     */
    private void showAccessibilityDialog() {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.Permission_Required));
        dialogBuilder.setMessage(getText(R.string.accessibility_service_description));
        dialogBuilder.setPositiveButton(getString(R.string.Go_to_Settings), accessibilityDialogListener);
        dialogBuilder.setNegativeButton(getString(R.string.Cancel), accessibilityDialogListener);
        dialogBuilder.setCancelable(true);
        alertDialog = dialogBuilder.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These flags change the host activity's window, not just this fragment's view.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.sub_fragment, container, false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // access views
        colorFromAppView = view.findViewById(R.id.item_color_from_current_app);
        customColorView = view.findViewById(R.id.item_custom_color);
        onOffCardView = view.findViewById(R.id.on_off_card_view);
        batteryView = view.findViewById(R.id.item_battery_view);
        imageItemView = view.findViewById(R.id.item_image);
        musicEqualizerView = view.findViewById(R.id.musicEqualizer);
        emojiItemView = view.findViewById(R.id.item_emoji);

        onOffSwitch = (Switch) view.findViewById(R.id.on_off_switch);

        // Each row's controls are found inside that row's view, because the ids repeat across
        // rows.
        colorFromAppRadioButton = (RadioButton) colorFromAppView.findViewById(R.id.radio_button);
        colorFromAppSettingsButton = (ImageButton) colorFromAppView.findViewById(R.id.image_button_settings);
        colorFromAppImageView = (ImageView) colorFromAppView.findViewById(R.id.image_view);
        colorFromAppTitle = (TextView) colorFromAppView.findViewById(R.id.text_title);
        colorFromAppSummary = (TextView) colorFromAppView.findViewById(R.id.text_summery);

        customColorRadioButton = (RadioButton) customColorView.findViewById(R.id.radio_button);
        customColorSettingsButton = (ImageButton) customColorView.findViewById(R.id.image_button_settings);
        customColorImageView = (ImageView) customColorView.findViewById(R.id.image_view);
        customColorTitle = (TextView) customColorView.findViewById(R.id.text_title);
        customColorSummary = (TextView) customColorView.findViewById(R.id.text_summery);

        // The battery row's radio button is looked up here only so onViewCreated can hide it.
        batteryRadioButton = (RadioButton) batteryView.findViewById(R.id.radio_button);
        batterySettingsButton = (ImageButton) batteryView.findViewById(R.id.image_button_settings);
        batteryImageView = (ImageView) batteryView.findViewById(R.id.image_view);
        batteryTitle = (TextView) batteryView.findViewById(R.id.text_title);
        batterySummary = (TextView) batteryView.findViewById(R.id.text_summery);
        batteryCheckBox = (CheckBox) batteryView.findViewById(R.id.check_box);

        imageRadioButton = (RadioButton) imageItemView.findViewById(R.id.radio_button);
        imageSettingsButton = (ImageButton) imageItemView.findViewById(R.id.image_button_settings);
        imageImageView = (ImageView) imageItemView.findViewById(R.id.image_view);
        imageTitle = (TextView) imageItemView.findViewById(R.id.text_title);
        imageSummary = (TextView) imageItemView.findViewById(R.id.text_summery);

        musicRadioButton = (RadioButton) musicEqualizerView.findViewById(R.id.radio_button);
        musicSettingsButton = (ImageButton) musicEqualizerView.findViewById(R.id.image_button_settings);
        musicImageView = (ImageView) musicEqualizerView.findViewById(R.id.image_view);
        musicTitle = (TextView) musicEqualizerView.findViewById(R.id.text_title);
        musicSummary = (TextView) musicEqualizerView.findViewById(R.id.text_summery);
        musicCheckBox = (CheckBox) musicEqualizerView.findViewById(R.id.check_box);

        emojiRadioButton = (RadioButton) emojiItemView.findViewById(R.id.radio_button);
        emojiSettingsButton = (ImageButton) emojiItemView.findViewById(R.id.image_button_settings);
        emojiImageView = (ImageView) emojiItemView.findViewById(R.id.image_view);
        emojiTitle = (TextView) emojiItemView.findViewById(R.id.text_title);
        emojiSummary = (TextView) emojiItemView.findViewById(R.id.text_summery);
        emojiCheckBox = (CheckBox) emojiItemView.findViewById(R.id.check_box);

        // The emoji row is a checkbox row, so its radio button is removed from the layout with
        // GONE.
        emojiRadioButton.setVisibility(View.GONE);
        // settings buttons of the radio items
        settingsButtons.add(imageSettingsButton);
        settingsButtons.add(customColorSettingsButton);
        settingsButtons.add(colorFromAppSettingsButton);


        // database
        settings = SettingsStore.getInstance(getActivity());
        // restoreState and the colour picker listeners read this reference, so it has to be set
        // before either of them runs.
        thisFragment = this;
        // click listeners
        colorFromAppSettingsButton.setOnClickListener(new ActiveAppSettingsClickListener());
        imageSettingsButton.setOnClickListener(new ImageSettingsClickListener());
        batterySettingsButton.setOnClickListener(new BatterySettingsClickListener());

        // The music and emoji settings buttons start their own activities. The emoji button also
        // calls AdManager.showAd after starting its activity.
        musicSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),MusicEqualizerActivity.class));
            }
        });

        emojiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EmojiActivity.class));

AdManager.showAd(getActivity());
            }
        });
        // Attached before onViewCreated runs restoreState, so restoring the switch can trigger it.
        // It also runs on direct switch taps, on row taps and from onStart.
        onOffSwitch.setOnCheckedChangeListener(new OnOffCheckedListener());


        return view;
    }

    @Override
    public void onDestroy() {
        // Only the last dialog kept in alertDialog is dismissed, so it does not stay attached to
        // the activity window after the fragment is destroyed.
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        // Sets AppFlags.enabled on every start. onStart runs after onViewCreated, so this check
        // overrides the restored state. For example, returning from the system settings without
        // enabling the service unchecks the switch, which fires OnOffCheckedListener and
        // broadcasts action_remove_all_views.
        super.onStart();
        AppFlags.enabled = true;
        if (!DeviceUtils.isAccessibilityEnabled(getActivity())) {
            onOffSwitch.setChecked(false);
            SettingsStore.getInstance(getActivity()).setSettingInt("ON_OFF", 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These are hidden before restoreState runs; restoreState then makes the battery checkbox
        // visible again for a stored value of 0 or 1.
        batteryRadioButton.setVisibility(View.GONE);
        batteryCheckBox.setVisibility(View.GONE);
        musicRadioButton.setVisibility(View.GONE);

        // setting up the texts and icons
        restoreState();
        colorFromAppTitle.setText(getString(R.string.item_color_from_current_app_title));
        colorFromAppSummary.setText(getString(R.string.item_color_from_current_app_summery));
        customColorTitle.setText(getString(R.string.item_static_color_title));
        customColorSummary.setText(getString(R.string.item_custom_color_summery));
        batteryTitle.setText(getString(R.string.item_battery_title));
        batterySummary.setText(getString(R.string.item_battery_summery));
        imageTitle.setText(R.string.item_image_title);
        imageSummary.setText(R.string.item_image_summery);
        // These two texts are string literals and do not come from resources like the others.
        musicTitle.setText("Music Widget");
        musicSummary.setText("Show music bars while music is playing");
        emojiTitle.setText(getString(R.string.feature_emoji));
        emojiSummary.setText(getString(R.string.feature_emoji_description));

        colorFromAppImageView.setBackgroundResource(R.drawable.ic_android_head);
        customColorImageView.setBackgroundResource(R.drawable.ic_palette);
        batteryImageView.setBackgroundResource(R.drawable.ic_battery);
        imageImageView.setBackgroundResource(R.drawable.ic_image);
        musicImageView.setBackgroundResource(R.drawable.ic_music);
        emojiImageView.setBackgroundResource(R.drawable.ic_emoji);

        // setting up the click listeners
        colorFromAppView.setOnClickListener(itemClickListener);
        // Row listeners are attached after restoreState, so restoring state never triggers
        // itemClickListener or its broadcasts.
        customColorView.setOnClickListener(itemClickListener);
        onOffCardView.setOnClickListener(itemClickListener);
        batteryView.setOnClickListener(itemClickListener);
        imageItemView.setOnClickListener(itemClickListener);
        musicEqualizerView.setOnClickListener(itemClickListener);
        emojiItemView.setOnClickListener(itemClickListener);

        // Unlike the other settings buttons, this one opens a dialog in this fragment instead of
        // starting an activity.
        customColorSettingsButton.setOnClickListener(new CustomColorSettingsClickListener());
    }


    class CustomColorSettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showColorPicker();
        }
    }

    /**
     * Stores each colour as soon as it is selected and broadcasts action_sc_color_changed with the
     * colour in the "color" extra, so receivers can follow the choice while the picker is still
     * open.
     */
    class ColorPickedListener implements OnColorSelectedListener {
        private final SettingsFragment fragment;

        ColorPickedListener() {
            fragment = thisFragment;
        }

        @Override
        public void onColorSelected(int color) {
            fragment.settings.setSettingInt("STATIC_COLOR_INTEGER", color);

            Intent intent = new Intent(fragment.getString(R.string.action_sc_color_changed));
            intent.putExtra("color", color);

            LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
        }
    }

    /**
     * The positive button opens the system accessibility settings in a new, cleared task that is
     * excluded from recents. The switch stays on until onStart checks the service on return. The
     * negative button stores 0 and unchecks the switch, which fires OnOffCheckedListener and so
     * broadcasts action_remove_all_views.
     */
    class AccessibilityDialogListener implements DialogInterface.OnClickListener {

        @SuppressLint("WrongConstant")
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    settings.setSettingInt("ON_OFF", 0);
                    onOffSwitch.setChecked(false);
                    dialog.dismiss();

                    break;
            }

        }
    }

    /**
     * Starts ActiveAppSettings and then calls AdManager.showAd.
     */
    class ActiveAppSettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), ActiveAppSettings.class));
AdManager.showAd(getActivity());
        }
    }

    /**
     * Starts ActivityImageSettings and then calls AdManager.showAd, in the same order as the
     * colour-from-app button.
     */
    class ImageSettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), ActivityImageSettings.class));
AdManager.showAd(getActivity());
        }
    }

    /**
     * Starts BatterySettings with no ad call, unlike the image and colour-from-app buttons.
     */
    class BatterySettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), BatterySettings.class));
        }
    }

    /**
     * Used only by the navigation bar dialog's OK button, where it just closes the dialog.
     */
    class DismissDialogListener implements DialogInterface.OnClickListener {

        DismissDialogListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Stores ON_OFF and adds or removes all views to match the switch, or shows the accessibility
     * dialog when the service is off. The setChecked calls inside set the value the switch already
     * has, and CompoundButton notifies only on a change, so the listener does not call itself
     * again. It does not send action_update_values; only row taps do that.
     */
    class OnOffCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reads the switch itself and not the isChecked parameter, which holds the same value
            // when the listener is called.
            if (onOffSwitch.isChecked() == false) {
                onOffSwitch.setChecked(false);
                settings.setSettingInt("ON_OFF", 0);
                broadcastAction(getString(R.string.action_remove_all_views));
            } else {
                if (navBarSetting + "" == null) {
                    showNavBarDialog();
                    return;
                }
                if (!DeviceUtils.isAccessibilityEnabled(getActivity())) {
                    settings.setSettingInt("ON_OFF", 1);
                    onOffSwitch.setChecked(true);
                    // Shown without the isShowing check that the row click uses, so a switch
                    // change through the listener always opens a new accessibility dialog.
                    showAccessibilityDialog();
                } else {
                    settings.setSettingInt("ON_OFF", 1);
                    onOffSwitch.setChecked(true);
                    broadcastAction(getString(R.string.action_add_all_views));
                }
            }
        }
    }
}
