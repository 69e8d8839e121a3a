/*
 * Builds the main settings screen and keeps it in step with stored integer settings and local
 * broadcasts. onCreateView inflates the layout and shows the overlay and accessibility permission
 * dialogs when those rights are missing. It also finds each row's widgets, wires the settings
 * buttons to their activities and attaches the on/off switch listener. onViewCreated hides some
 * controls, restores checked states through restoreState, fills in titles and icons, and gives
 * every row one shared ItemClickListener. Row clicks and switch changes write to SettingsStore and
 * send action-only broadcasts, so the widget fields and settingsStore must be set in onCreateView
 * before any inner listener runs.
 */
package one.way.beachphotoeditor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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

import java.util.ArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Extends the framework android.app.Fragment, so getActivity, getFragmentManager and startActivity
 * here are that API's versions, not the support library's.
 */
public class StartFragment extends Fragment {

    /**
     * Each row view is found by its own id, and its inner widgets are then found inside that row
     * by shared ids such as radio_button and text_title. A row layout must therefore supply every
     * inner id looked up for it.
     */
    private View currentAppItemView, customColorItemView, customItemView, batteryItemView, imageItemView, musicEqualizerView, emojiItemView, onOffCardView;
    private ImageButton currentAppSettings, batterySettings, imageSettings, customColorSettings;
    ImageButton musicSettings, emojiSettings;
    private CheckBox batteryCheckBox;
    CheckBox emojiCheckBox, musicCheckBox;
    private Switch onOffSwitch;
    private ImageView currentAppIcon, batteryIcon, imageIcon, customColorIcon, customIcon;
    ImageView musicIcon, emojiIcon;
    private TextView currentAppTitle, batteryTitle, staticColorTitle, imageTitle, customTitle;
    TextView musicTitle, emojiTitle;
    private TextView currentAppSummary, batterySummary, customSummary, imageSummary, customColorSummary;
    TextView musicSummary, emojiSummary;
    private RadioButton customColorRadioButton, currentAppRadioButton, batteryRadioButton, imageRadioButton;
    RadioButton musicRadioButton, emojiRadioButton;
    /**
     * Read from setting 3 in restoreState and tested only in the on/off branches of
     * ItemClickListener and OnOffCheckedListener.
     */
    private int navBarSetting;
    /**
     * Both showAccessibilityDialog and showNavBarDialog overwrite this builder and the dialog
     * field, so only the latest of those dialogs can be checked with isShowing or dismissed later.
     */
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private AlertDialog overlayDialog;
    /**
     * Holds only the image, custom-color and current-app settings buttons, added in onCreateView.
     * highlightSettings touches only these, so the battery, music and emoji buttons are shown and
     * hidden by their own row logic.
     */
    private ArrayList<ImageButton> settingsButtons = new ArrayList<>();
    /**
     * Set in onCreateView and read by restoreState and every listener. showColorPicker fetches it
     * again if it is still null.
     */
    SettingsStore settingsStore;
    /**
     * Set to this in onCreateView. The OK button listener in showColorPicker copies it when the
     * listener is created.
     */
    StartFragment host;

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can load vector
        // drawables from resources for the icons set in onViewCreated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * These field initializers run when the fragment is constructed, before onCreateView, so each
     * listener already holds this fragment when a dialog first uses it.
     */
    DialogInterface.OnClickListener accessibilityListener = new AccessibilityPermissionListener(this);

    DialogInterface.OnClickListener overlayListener = new OverlayPermissionListener(this);

    DialogInterface.OnClickListener dismissListener = new DismissListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing in this class clears these window flags, so fullscreen and keep-screen-on stay
        // on the activity window after this fragment is replaced.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View fragmentView = inflater.inflate(R.layout.main_fragment, container, false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Each permission dialog is shown only while its right is missing, overlay first and
        // accessibility second. The overlay dialog has a field of its own.
        if (!DeviceUtils.canDrawOverlays(getActivity()))
            showOverlayDialog();
        if (!DeviceUtils.isAccessibilityEnabled(getActivity()))
            showAccessibilityDialog();

        currentAppItemView = fragmentView.findViewById(R.id.item_color_from_current_app);
        customColorItemView = fragmentView.findViewById(R.id.item_custom_color);
        customItemView = fragmentView.findViewById(R.id.custome);
        onOffCardView = fragmentView.findViewById(R.id.on_off_card_view);
        batteryItemView = fragmentView.findViewById(R.id.item_battery_view);
        imageItemView = fragmentView.findViewById(R.id.item_image);
        musicEqualizerView = fragmentView.findViewById(R.id.musicEqualizer);
        emojiItemView = fragmentView.findViewById(R.id.item_emoji);

        onOffSwitch = (Switch) fragmentView.findViewById(R.id.on_off_switch);

        // The lookup is scoped to the row view, which is what lets several rows reuse the same
        // inner ids and still get separate widgets.
        currentAppRadioButton = (RadioButton) currentAppItemView.findViewById(R.id.radio_button);
        currentAppSettings = (ImageButton) currentAppItemView.findViewById(R.id.image_button_settings);
        currentAppIcon = (ImageView) currentAppItemView.findViewById(R.id.image_view);
        currentAppTitle = (TextView) currentAppItemView.findViewById(R.id.text_title);
        currentAppSummary = (TextView) currentAppItemView.findViewById(R.id.text_summery);

        customColorRadioButton = (RadioButton) customColorItemView.findViewById(R.id.radio_button);
        customColorSettings = (ImageButton) customColorItemView.findViewById(R.id.image_button_settings);
        customColorIcon = (ImageView) customColorItemView.findViewById(R.id.image_view);
        staticColorTitle = (TextView) customColorItemView.findViewById(R.id.text_title);
        customColorSummary = (TextView) customColorItemView.findViewById(R.id.text_summery);

        // This row has no radio button, settings button or check box. Clicking it opens
        // SettingsFragment instead of changing a setting.
        customIcon = (ImageView) customItemView.findViewById(R.id.image_view);
        customTitle = (TextView) customItemView.findViewById(R.id.text_title);
        customSummary = (TextView) customItemView.findViewById(R.id.text_summery);

        batteryRadioButton = (RadioButton) batteryItemView.findViewById(R.id.radio_button);
        batterySettings = (ImageButton) batteryItemView.findViewById(R.id.image_button_settings);
        batteryIcon = (ImageView) batteryItemView.findViewById(R.id.image_view);
        batteryTitle = (TextView) batteryItemView.findViewById(R.id.text_title);
        batterySummary = (TextView) batteryItemView.findViewById(R.id.text_summery);
        batteryCheckBox = (CheckBox) batteryItemView.findViewById(R.id.check_box);

        imageRadioButton = (RadioButton) imageItemView.findViewById(R.id.radio_button);
        imageSettings = (ImageButton) imageItemView.findViewById(R.id.image_button_settings);
        imageIcon = (ImageView) imageItemView.findViewById(R.id.image_view);
        imageTitle = (TextView) imageItemView.findViewById(R.id.text_title);
        imageSummary = (TextView) imageItemView.findViewById(R.id.text_summery);

        musicRadioButton = (RadioButton) musicEqualizerView.findViewById(R.id.radio_button);
        musicSettings = (ImageButton) musicEqualizerView.findViewById(R.id.image_button_settings);
        musicIcon = (ImageView) musicEqualizerView.findViewById(R.id.image_view);
        musicTitle = (TextView) musicEqualizerView.findViewById(R.id.text_title);
        musicSummary = (TextView) musicEqualizerView.findViewById(R.id.text_summery);
        musicCheckBox = (CheckBox) musicEqualizerView.findViewById(R.id.check_box);

        emojiRadioButton = (RadioButton) emojiItemView.findViewById(R.id.radio_button);
        emojiSettings = (ImageButton) emojiItemView.findViewById(R.id.image_button_settings);
        emojiIcon = (ImageView) emojiItemView.findViewById(R.id.image_view);
        emojiTitle = (TextView) emojiItemView.findViewById(R.id.text_title);
        emojiSummary = (TextView) emojiItemView.findViewById(R.id.text_summery);
        emojiCheckBox = (CheckBox) emojiItemView.findViewById(R.id.check_box);

        // The emoji radio button is hidden here, while the battery and music radio buttons are
        // hidden later in onViewCreated.
        emojiRadioButton.setVisibility(View.GONE);

        settingsButtons.add(imageSettings);
        settingsButtons.add(customColorSettings);
        settingsButtons.add(currentAppSettings);

        // restoreState, called from onViewCreated after this method returns, reads from this
        // store, so it must be assigned before the view is returned.
        settingsStore = SettingsStore.getInstance(getActivity());

        host = this;


        currentAppSettings.setOnClickListener(new ActiveAppSettingsClickListener(this));

        imageSettings.setOnClickListener(new ImageSettingsClickListener(this));

        batterySettings.setOnClickListener(new BatterySettingsClickListener(this));

        // The music and emoji settings buttons open their activities directly. The emoji one also
        // asks AdManager for an interstitial after starting the activity.
        musicSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MusicEqualizerActivity.class));
            }
        });

        emojiSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EmojiActivity.class));
                AdManager.showInterstitialIfSet(getActivity());
            }
        });


        // The listener is attached before restoreState runs. When the stored state is 1,
        // restoreState's setChecked(true) changes the default unchecked switch and fires
        // OnOffCheckedListener, which writes ON_OFF again and either broadcasts add-all-views or
        // shows the accessibility dialog.
        onOffSwitch.setOnCheckedChangeListener(new OnOffCheckedListener(this));

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the overlay dialog and the last other dialog shown, so that neither is left
        // attached to the activity's window after the fragment is destroyed.
        if(dialog != null)
            dialog.dismiss();
        if(overlayDialog != null)
            overlayDialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set each time the fragment starts, and nothing in this class sets it back.
        AppFlags.enabled = true;
        // When accessibility is off, the switch is forced off on every start. If the switch was
        // checked, setChecked(false) fires OnOffCheckedListener, which also writes ON_OFF 0 and
        // broadcasts remove-all-views.
        if(!DeviceUtils.isAccessibilityEnabled(getActivity())) {
            onOffSwitch.setChecked(false);
            SettingsStore.getInstance(getActivity()).setSettingInt("ON_OFF", 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // restoreState runs after these lines and makes batteryCheckBox visible again when the
        // stored battery value is 0 or 1. Only other stored values leave it hidden.
        batteryRadioButton.setVisibility(View.GONE);
        batteryCheckBox.setVisibility(View.GONE);
        musicRadioButton.setVisibility(View.GONE);

        restoreState();

        currentAppTitle.setText(getString(R.string.item_color_from_current_app_title));
        currentAppSummary.setText(getString(R.string.item_color_from_current_app_summery));

        staticColorTitle.setText(getString(R.string.item_static_color_title));
        customTitle.setText(getString(R.string.item_static_custome_title));
        customSummary.setText(getString(R.string.item_static_custome_title_sum));
        customColorSummary.setText(getString(R.string.item_custom_color_summery));

        batteryTitle.setText(getString(R.string.item_battery_title));
        batterySummary.setText(getString(R.string.item_battery_summery));

        imageTitle.setText(R.string.item_image_title);
        imageSummary.setText(R.string.item_image_summery);

        // Unlike the other rows, the music row's title and summary are literal strings, not string
        // resources.
        musicTitle.setText("Music Widget");
        musicSummary.setText("Show music bars while music is playing");

        emojiTitle.setText(getString(R.string.feature_emoji));
        emojiSummary.setText(getString(R.string.feature_emoji_description));

        customIcon.setBackgroundResource(R.drawable.ic_palette);

        currentAppIcon.setBackgroundResource(R.drawable.ic_android_head);
        customColorIcon.setBackgroundResource(R.drawable.ic_palette);
        batteryIcon.setBackgroundResource(R.drawable.ic_battery);
        imageIcon.setBackgroundResource(R.drawable.ic_image);
        musicIcon.setBackgroundResource(R.drawable.ic_music);
        emojiIcon.setBackgroundResource(R.drawable.ic_emoji);

        // A single listener serves every row and picks its branch from the clicked view's id, so
        // each row's root id must match one of its cases.
        currentAppItemView.setOnClickListener(itemClickListener);
        customColorItemView.setOnClickListener(itemClickListener);
        customItemView.setOnClickListener(itemClickListener);
        onOffCardView.setOnClickListener(itemClickListener);
        batteryItemView.setOnClickListener(itemClickListener);
        imageItemView.setOnClickListener(itemClickListener);
        musicEqualizerView.setOnClickListener(itemClickListener);
        emojiItemView.setOnClickListener(itemClickListener);

        // Only the custom-color settings button gets its listener here. The other settings buttons
        // are wired in onCreateView.
        customColorSettings.setOnClickListener(new ColorButtonClickListener(this));

    }

    /**
     * Opens a circular color wheel with density 12 that starts from the color stored under setting
     * 5. Each pick is handled by ColorPickedListener, which stores the color and broadcasts it. OK
     * stores the final color again but sends no broadcast.
     */
    private void showColorPicker(){
        if(settingsStore == null){
            settingsStore = SettingsStore.getInstance(getActivity());
        }
        ColorPickerDialogBuilder builder =  ColorPickerDialogBuilder.with(getActivity());
        builder.setTitle(getString(R.string.select_color));
        builder.initialColor(settingsStore.getSettingInt(5));
        builder.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE);
        builder.density(12);
        builder.setOnColorSelectedListener(new ColorPickedListener(StartFragment.this));
        builder.setPositiveButton(android.R.string.ok, new ColorPickerClickListener(){
                    // Copies the fragment's host field at the moment the OK listener is created;
                    // onCreateView sets it to this.
                    final StartFragment host = StartFragment.this.host;
                    @Override
                    public void onClick(DialogInterface dialog, int color, Integer[] colors) {
                        host.settingsStore
                                .setSettingInt("STATIC_COLOR_INTEGER", color);
                    }
                });
        builder.build().show();
    }

    /**
     * Maps stored integers onto the widgets. A selection of 0, 1 or 2 checks one radio button and
     * highlights its settings button, and any other value leaves all three untouched. On/off and
     * battery react only to 0 or 1. Music and emoji treat any nonzero value as on, so a stored 2
     * shows them checked with their settings button visible.
     */
    private void restoreState(){
        navBarSetting = settingsStore.getSettingInt(3);
        int selectedRadio = settingsStore.getSettingInt(2);
        int onOffState = settingsStore.getSettingInt(1);
        int batteryViewStat  = settingsStore.getSettingInt(4);
        int showMusicView  = settingsStore.getSettingInt(14);
        int showEmojiView  = settingsStore.getSettingInt(18);

        switch (selectedRadio){
            case 0:
                currentAppRadioButton.setChecked(true);
                highlightSettings(currentAppSettings);
                break;
            case 1:
                customColorRadioButton.setChecked(true);
                highlightSettings(customColorSettings);
                break;
            case 2:
                imageRadioButton.setChecked(true);
                highlightSettings(imageSettings);
                break;
        }

        if (onOffState == 0)
            onOffSwitch.setChecked(false);
        else if (onOffState == 1)
            onOffSwitch.setChecked(true);

        if (batteryViewStat == 0) {
            batteryCheckBox.setChecked(false);
            batterySettings.setVisibility(View.INVISIBLE);
            batteryCheckBox.setVisibility(View.VISIBLE);
        } else if (batteryViewStat == 1) {
            batteryCheckBox.setVisibility(View.VISIBLE);
            batteryCheckBox.setChecked(true);
            batterySettings.setVisibility(View.VISIBLE);
        }

        musicCheckBox.setVisibility(View.VISIBLE);
        if (showMusicView == 0) {
            musicCheckBox.setChecked(false);
            musicSettings.setVisibility(View.INVISIBLE);
        } else {
            musicCheckBox.setChecked(true);
            musicSettings.setVisibility(View.VISIBLE);
        }

        emojiCheckBox.setVisibility(View.VISIBLE);
        if (showEmojiView == 0) {
            emojiCheckBox.setChecked(false);
            emojiSettings.setVisibility(View.INVISIBLE);
        } else {
            emojiCheckBox.setChecked(true);
            emojiSettings.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The active button is made visible and faded to full alpha. The others fade toward 0 but are
     * set INVISIBLE at once. Their alpha is left at 0, so a later highlight relies on this method
     * restoring it to 1.
     */
    private void highlightSettings(ImageButton active){
        for(ImageButton buttonSetting : settingsButtons){
            if(buttonSetting == active){
                buttonSetting.setVisibility(View.VISIBLE);
                buttonSetting.animate().alpha(1.0f);
            } else{
                buttonSetting.animate().alpha(0.0f);
                buttonSetting.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sends an intent carrying only the action string, with no extras, through
     * LocalBroadcastManager, so only receivers registered with that manager in this app get it.
     */
    private void sendBroadcast(String which){
        Intent intent = new Intent(which);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * The dialog's OK button goes to DismissListener, which only closes it.
     */
    @SuppressLint("ResourceType")
    private void showNavBarDialog() {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.attention));
        dialogBuilder.setMessage(getString(R.string.device_does_not_have_nav_bar));
        dialogBuilder.setPositiveButton(getString(android.R.string.ok), dismissListener);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.show();
    }

    /**
     * Both buttons route to accessibilityListener, which tells them apart by the which argument.
     * Closing the dialog with back or outside touch calls neither button, so ON_OFF and the switch
     * stay as they are.
     */
    private void showAccessibilityDialog(){

        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.Permission_Required));
        dialogBuilder.setMessage(getText(R.string.accessibility_service_description));
        dialogBuilder.setPositiveButton(getString(R.string.Go_to_Settings), accessibilityListener);
        dialogBuilder.setNegativeButton(getString(R.string.Cancel), accessibilityListener);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.show();
    }

    /**
     * Both buttons go to overlayListener. The result is kept in overlayDialog, so this dialog
     * survives being overwritten by a later accessibility dialog and is still dismissed in
     * onDestroy.
     */
    private void showOverlayDialog(){

        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.Permission_Required));
        dialogBuilder.setMessage(getString(R.string.draw_over_apps_permission_dialog_summery));
        dialogBuilder.setPositiveButton(getString(R.string.Go_to_Settings), overlayListener);
        dialogBuilder.setNegativeButton(getString(R.string.Cancel), overlayListener);
        dialogBuilder.setCancelable(true);
        overlayDialog = dialogBuilder.show();
    }

    /**
     * Created at construction and attached to every row in onViewCreated.
     */
    View.OnClickListener itemClickListener = new ItemClickListener(this);

    /**
     * Called for each color picked on the wheel, before OK is pressed. It stores the color and
     * broadcasts it under the color-changed action with a "color" extra, so receivers can follow
     * the picks as they happen.
     */
    class ColorPickedListener implements OnColorSelectedListener {
        final StartFragment host;

        ColorPickedListener(StartFragment host) {
            this.host = host;
        }

        @Override
        public void onColorSelected(int color) {
            host.settingsStore
                    .setSettingInt("STATIC_COLOR_INTEGER", color);
            Intent intent = new Intent
                    (host.getString(R.string.action_sc_color_changed));
            intent.putExtra("color", color);
            LocalBroadcastManager.getInstance(host.getActivity())
                    .sendBroadcast(intent);
        }
    }

    /**
     * Passes the click straight to showColorPicker.
     */
    class ColorButtonClickListener implements View.OnClickListener {
        final StartFragment host;

        ColorButtonClickListener(StartFragment host) {
            this.host = host;
        }

        @Override
        public void onClick(View view) {
            host.showColorPicker();
        }
    }

    /**
     * The positive button opens the system accessibility settings in a new task that clears any
     * existing one and is left out of recents. The negative button stores ON_OFF 0 and unchecks
     * the switch. If the switch was on, that fires OnOffCheckedListener, which also broadcasts
     * remove-all-views.
     */
    class AccessibilityPermissionListener implements DialogInterface.OnClickListener {
        final StartFragment host;

        AccessibilityPermissionListener(StartFragment host) {
            this.host = host;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which == DialogInterface.BUTTON_POSITIVE) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                host.startActivity(intent);

            } else if(which == DialogInterface.BUTTON_NEGATIVE){
                host.settingsStore
                        .setSettingInt("ON_OFF", 0);
                host.onOffSwitch.setChecked(false);

                dialog.dismiss();
            }
        }
    }

    /**
     * The positive button opens the system overlay-permission screen for this app, named by a
     * "package:" URI built from the activity's package name. The negative button only dismisses
     * the dialog.
     */
    class OverlayPermissionListener implements DialogInterface.OnClickListener {
        final StartFragment host;

        OverlayPermissionListener(StartFragment host) {
            this.host = host;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                String packageName;
                packageName = host.getActivity().getPackageName();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + packageName));
                host.startActivity(intent);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Ignores the fragment it is given and only closes the dialog that was clicked.
     */
    class DismissListener implements DialogInterface.OnClickListener {
        DismissListener(StartFragment host) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Handles clicks for every row by view id. Every path ends with an update-values broadcast,
     * including ids no case matches, except the early return in the on/off branch.
     */
    class ItemClickListener implements View.OnClickListener {
        final StartFragment host;

        ItemClickListener(StartFragment host) {
            this.host = host;
        }

        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Each radio button sits in its own row, so this code unchecks the other two
                // itself. The three radio rows store 0, 1 or 2 under WHICH_RADIO_ITEM_SELECTED and
                // broadcast which color source to use.
                case R.id.item_color_from_current_app:
                    host.customColorRadioButton.setChecked(false);
                    host.currentAppRadioButton.setChecked(true);
                    host.imageRadioButton.setChecked(false);
                    highlightSettings(currentAppSettings);
                        host.settingsStore.
                                setSettingInt("WHICH_RADIO_ITEM_SELECTED", 0);
                        sendBroadcast(getString(R.string.action_use_opened_app_color));
                    break;

                case R.id.item_custom_color:
                    host.customColorRadioButton.setChecked(true);
                    host.currentAppRadioButton.setChecked(false);
                    host.imageRadioButton.setChecked(false);
                    highlightSettings(customColorSettings);
                        host.settingsStore.setSettingInt("WHICH_RADIO_ITEM_SELECTED", 1);
                        sendBroadcast(getString(R.string.action_use_static_color));
                    break;

                // Replaces the content of fragment_container with a new SettingsFragment without
                // adding the transaction to the back stack.
                case R.id.custome:
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, new SettingsFragment())
                            .commit();

                    break;

                case R.id.on_off_card_view:
                    // Each setChecked in this branch changes the switch state, so
                    // OnOffCheckedListener fires too. It repeats the ON_OFF write and the
                    // broadcast, or shows the accessibility dialog, which is then not shown twice.
                    if (host.onOffSwitch.isChecked()) {
                        host.onOffSwitch.setChecked(false);
                        host.settingsStore
                                .setSettingInt("ON_OFF", 0);
                        sendBroadcast(getString(R.string.action_remove_all_views));
                    } else {
                        // When accessibility is off, the switch is still turned on and ON_OFF
                        // stored as 1 before the user is asked to enable the service.
                        if(("" + host.navBarSetting) == null){
                            showNavBarDialog();
                            return;
                        }
                        if(!DeviceUtils.isAccessibilityEnabled(getActivity())) {
                            host.settingsStore
                                    .setSettingInt("ON_OFF", 1);
                            host.onOffSwitch.setChecked(true);
                            if (dialog == null || !dialog.isShowing())
                                showAccessibilityDialog();
                        } else {
                            host.settingsStore
                                    .setSettingInt("ON_OFF", 1);
                            host.onOffSwitch.setChecked(true);
                            sendBroadcast(getString(R.string.action_add_all_views));
                        }
                    }
                    break;

                // Toggles the stored battery flag, the check box and the settings button. It
                // broadcasts only while the switch is on, so with the switch off only the stored
                // value and the row change.
                case R.id.item_battery_view:
                    if (host.batteryCheckBox.isChecked()) {
                        host.batterySettings.animate().alpha(0.0f);
                        host.settingsStore
                                .setSettingInt("SHOW_BATTERY_VIEW", 0);

                        host.batteryCheckBox.setChecked(false);
                        host.batterySettings.setVisibility(View.INVISIBLE);
                        if (host.onOffSwitch.isChecked())
                            sendBroadcast(getString(R.string.action_remove_battery_view));
                    } else {
                        host.batterySettings.setVisibility(View.VISIBLE);
                        host.batterySettings.animate().alpha(1.0f);
                            host.settingsStore
                                    .setSettingInt("SHOW_BATTERY_VIEW", 1);
                        host.batteryCheckBox.setChecked(true);
                        // onOffSwitch here is the same field as host.onOffSwitch, because host is
                        // the enclosing fragment.
                        if (onOffSwitch.isChecked())
                            sendBroadcast(getString(R.string.action_show_battery_view));
                    }
                    break;

                case R.id.item_image:
                    host.imageRadioButton.setChecked(true);
                    host.customColorRadioButton.setChecked(false);
                    host.currentAppRadioButton.setChecked(false);
                    highlightSettings(imageSettings);
                        host.settingsStore
                                .setSettingInt("WHICH_RADIO_ITEM_SELECTED", 2);
                        sendBroadcast(getString(R.string.action_use_image));
                    break;

                // The music row mirrors the battery row. Enabling it sends the literal action
                // "customaction" instead of an action from a string resource.
                case R.id.musicEqualizer:

                    if (host.musicCheckBox.isChecked()) {
                        musicSettings.animate().alpha(0.0f);
                        host.settingsStore
                                .setSettingInt("SHOW_MUSIC_VIEW", 0);

                        musicCheckBox.setChecked(false);
                        musicSettings.setVisibility(View.INVISIBLE);
                        if (host.onOffSwitch.isChecked())
                            sendBroadcast(getString(R.string.action_remove_music_widget));
                    } else {
                        host.musicSettings.setVisibility(View.VISIBLE);
                        host.musicSettings.animate().alpha(1.0f);
                        host.settingsStore
                                .setSettingInt("SHOW_MUSIC_VIEW", 1);
                        host.musicCheckBox.setChecked(true);
                        if (onOffSwitch.isChecked())
                            sendBroadcast("customaction");
                    }
                    break;
                // The emoji row follows the same pattern, storing SHOW_EMOJI_VIEW and broadcasting
                // add or remove only while the switch is on.
                case R.id.item_emoji:
                    if (host.emojiCheckBox.isChecked()) {
                        emojiSettings.animate().alpha(0.0f);
                        host.settingsStore
                                .setSettingInt("SHOW_EMOJI_VIEW", 0);

                        emojiCheckBox.setChecked(false);
                        emojiSettings.setVisibility(View.INVISIBLE);
                        if (host.onOffSwitch.isChecked())
                            sendBroadcast(getString(R.string.action_remove_emoji_view));
                    } else {
                        host.emojiSettings.setVisibility(View.VISIBLE);
                        host.emojiSettings.animate().alpha(1.0f);
                            host.settingsStore
                                    .setSettingInt("SHOW_EMOJI_VIEW", 1);

                        host.emojiCheckBox.setChecked(true);
                        if (host.onOffSwitch.isChecked())
                            sendBroadcast(getString(R.string.action_show_emoji_view));
                    }
                    break;
            }
            // Sent after any row click so receivers can re-read the stored values.
            sendBroadcast(getString(R.string.action_update_values));
        }
    }

    /**
     * Reacts to each change of the switch, whether from a click or from setChecked in
     * restoreState, onStart or the other listeners.
     */
    class OnOffCheckedListener implements CompoundButton.OnCheckedChangeListener {
        final StartFragment host;

        OnOffCheckedListener(StartFragment host) {
            this.host = host;
        }

        /**
         * Called when the checked state of a compound button has changed.
         *
         * @param buttonView The compound button view whose state has changed.
         * @param isChecked  The new checked state of buttonView.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reads the switch itself rather than isChecked, which gives the same value. The
            // setChecked calls in both branches match the state the switch already has, so they do
            // not fire this listener again.
            if (!host.onOffSwitch.isChecked()) {
                host.onOffSwitch.setChecked(false);
                host.settingsStore.
                        setSettingInt("ON_OFF", 0);
                sendBroadcast(getString(R.string.action_remove_all_views));
            } else {
                if(("" + host.navBarSetting) == null){
                    showNavBarDialog();
                    return;
                }
                // Unlike the row click, this branch does not check whether a dialog is already
                // showing, so each switch-on without accessibility opens a new dialog and replaces
                // the dialog field.
                if(!DeviceUtils.isAccessibilityEnabled(getActivity())) {
                    host.settingsStore.
                            setSettingInt("ON_OFF", 1);
                    host.onOffSwitch.setChecked(true);
                    showAccessibilityDialog();
                } else {
                    host.settingsStore.
                            setSettingInt("ON_OFF", 1);
                    host.onOffSwitch.setChecked(true);
                    sendBroadcast(getString(R.string.action_add_all_views));
                }
            }
        }
    }

    /**
     * Opens BatterySettings from the battery row's settings button.
     */
    class BatterySettingsClickListener implements View.OnClickListener {
        final StartFragment host;

        BatterySettingsClickListener(StartFragment host) {
            this.host = host;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(host.getActivity(), BatterySettings.class);
            host.startActivity(intent);
        }
    }

    /**
     * Opens ActiveAppSettings and then asks AdManager for an interstitial.
     */
    class ActiveAppSettingsClickListener implements View.OnClickListener {
        final StartFragment host;

        ActiveAppSettingsClickListener(StartFragment host) {
            this.host = host;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(host.getActivity(), ActiveAppSettings.class);
            host.startActivity(intent);
            AdManager.showInterstitialIfSet(host.getActivity());
        }
    }

    /**
     * Opens ActivityImageSettings and then asks AdManager for an interstitial. The bare
     * getActivity call belongs to the enclosing fragment, which is the same object as host.
     */
    class ImageSettingsClickListener implements View.OnClickListener {
        final StartFragment host;

        ImageSettingsClickListener(StartFragment host) {
            this.host = host;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(host.getActivity(), ActivityImageSettings.class);
            host.startActivity(intent);
            AdManager.showInterstitialIfSet(getActivity());
        }
    }
}
