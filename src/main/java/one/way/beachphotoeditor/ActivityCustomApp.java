/*
 * Edits one app's settings: whether custom mode is on, whether the app is black-listed, and its
 * custom color. onCreate reads the LabeledItem from the intent, loads that package's
 * PackageSettings, fills the views, and only then attaches listeners. Each listener writes
 * straight to SettingsStore under the package name, and most send a local broadcast so other
 * components can reload. customEnabled, set through setCustomEnabled, decides whether the black
 * list box is usable and whether the color card opens the picker.
 */
package one.way.beachphotoeditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

/**
 * Per-app settings screen: custom on/off, black list flag and custom color. Every write is keyed
 * by the package name of the LabeledItem passed in the "data" extra.
 */
public class ActivityCustomApp extends AppCompatActivity{
	private ActionBar actionBar;
	Toolbar toolbar;
    private ImageButton colorButton;
    private Switch onOffSwitch;
    private CheckBox blackListCheckBox;
    private View colorCard;
    private LabeledItem appInfo;
    private SettingsStore appPrefs;
    /**
     * Starts as a default PackageSettings and is replaced by the stored one when the intent
     * carries "data". The listeners write to SettingsStore, not to this object, so after a change
     * it keeps the values it was loaded with.
     */
    private PackageSettings colorSettings;
	private boolean customEnabled = false;

    /**
     * The dialog opens on the stored color from colorSettings, which does not yet reflect picks
     * made earlier while this screen is open. Colors are written live by ColorPickListener and
     * again on OK by ColorOkListener.
     */
    private void showColorPicker(){
		ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(this);
		builder.setTitle(getString(R.string.select_color));
		builder.initialColor(colorSettings.getCustomColor());
		builder.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE);
		builder.density(12);
		builder.setOnColorSelectedListener(new ColorPickListener(this));
		builder.setPositiveButton(android.R.string.ok, new ColorOkListener(this));
		builder.build().show();
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app's process get the
     * action.
     */
    private void sendAction(String action){
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /**
     * Keeps customEnabled in step with the check box's enabled state. ColorCardClickListener reads
     * customEnabled, so turning this off also blocks the color picker.
     */
    private void setCustomEnabled(boolean value){
        if(value){
            blackListCheckBox.setEnabled(true);
            customEnabled = true;
        }
        else{
            blackListCheckBox.setEnabled(false);
            customEnabled = false;
        }
    }

    /**
     * Maps stored values to view states: 0 means unchecked and 1 means checked. Any other value
     * leaves that view as the layout set it. For example, getUseCustom() returning 1 checks the
     * switch and enables the black list box.
     */
    private void refreshViews(){
        int selectedOption = colorSettings.getUseCustom();
        if(selectedOption == 0){
            onOffSwitch.setChecked(false);
            setCustomEnabled(false);
        }
        else if(selectedOption == 1){
            onOffSwitch.setChecked(true);
            setCustomEnabled(true);
        }
        selectedOption = colorSettings.getBlackList();
        if(selectedOption == 0){
            blackListCheckBox.setChecked(false);
        }
        else if(selectedOption == 1){
            blackListCheckBox.setChecked(true);
        }
        colorButton.setBackgroundColor(colorSettings.getCustomColor());
    }

    /**
     * Called after refreshViews. Listeners attached earlier would fire on the initial setChecked
     * calls and write the loaded values straight back to the store.
     */
    private void bindListeners(){
        onOffSwitch.setOnCheckedChangeListener(new OnOffCheckListener(this));
        blackListCheckBox.setOnCheckedChangeListener(new BlackListCheckListener(this));
        colorCard.setOnClickListener(new ColorCardClickListener(this));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_app);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		appPrefs = SettingsStore.getInstance(this);
		colorSettings = new PackageSettings();
		// Both an extras bundle and the "data" key are required. Without them the activity calls
		// finish().
		if(getIntent().getExtras() != null && getIntent().hasExtra("data")){
			appInfo = (LabeledItem)getIntent().getSerializableExtra("data");
			colorSettings = appPrefs.getSelectedPackage(appInfo.getPackageName());
            onOffSwitch = findViewById(R.id.on_off_switch);
            blackListCheckBox = findViewById(R.id.black_list_checkbox);
            colorButton = findViewById(R.id.image_button_color);
            colorCard = findViewById(R.id.choose_color_card_view);
            refreshViews();
            bindListeners();
			if(actionBar != null){
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeAsUpIndicator(R.drawable.back);
				// Title is the app's label; the subtitle names the section.
				actionBar.setTitle("  " + appInfo.getAppName());
				actionBar.setSubtitle(getString(R.string.active_app));
			}
			return;
		}
		// finish() only asks for the activity to close and does not return. The lines after it
		// still run, filling the views from the default PackageSettings made above.
		finish();
        onOffSwitch = findViewById(R.id.on_off_switch);
        blackListCheckBox = findViewById(R.id.black_list_checkbox);
        colorButton = findViewById(R.id.image_button_color);
        colorCard = findViewById(R.id.choose_color_card_view);
        refreshViews();
        bindListeners();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onStart(){
		super.onStart();
		AppFlags.enabled = true;
	}

	@Override
	protected void onStop(){
		super.onStop();
		AppFlags.enabled = false;
	}


    class OnOffCheckListener implements CompoundButton.OnCheckedChangeListener{

        final ActivityCustomApp activity;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            // Turning on adds the package to the selected list and stores USE_CUSTOM as 1, so the
            // app shows as selected in the app list screen.
            if(isChecked){
                activity.appPrefs.addSelectedPackage(activity.appInfo.getPackageName());
                activity.appPrefs.updatePackageSetting("USE_CUSTOM", activity.appInfo.getPackageName(), 1);
                activity.setCustomEnabled(true);
            }
            else{
                // This setChecked fires BlackListCheckListener, which stores IS_BLACK_LIST 0 and
                // sends its own broadcast before USE_CUSTOM is written here. The button shows a
                // fixed resource color, but the stored CUSTOM_COLOR is left unchanged.
                activity.blackListCheckBox.setChecked(false);
                activity.colorButton.setBackgroundColor(activity.getResources().getColor(R.color.onoffcolortext));
                activity.appPrefs.removeSelectedPackage(activity.appInfo.getPackageName());
                activity.appPrefs.updatePackageSetting("USE_CUSTOM", activity.appInfo.getPackageName(), 0);
                activity.setCustomEnabled(false);
            }
            // Sent after both branches, so listeners are told about every toggle.
            activity.sendAction(activity.getString(R.string.action_fill_AppInfo_Model_HashMap));
        }

        OnOffCheckListener(ActivityCustomApp activity){
            this.activity = activity;
        }
    }

    class BlackListCheckListener implements CompoundButton.OnCheckedChangeListener{

        final ActivityCustomApp activity;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            // Writes 1 or 0 to match the box, including when OnOffCheckListener unchecks it
            // programmatically.
            if(isChecked){
                activity.appPrefs.updatePackageSetting("IS_BLACK_LIST", activity.appInfo.getPackageName(), 1);
            }
            else{
                activity.appPrefs.updatePackageSetting("IS_BLACK_LIST", activity.appInfo.getPackageName(), 0);
            }
            activity.sendAction(activity.getString(R.string.action_fill_AppInfo_Model_HashMap));
        }

        BlackListCheckListener(ActivityCustomApp activity){
            this.activity = activity;
        }
    }

    class ColorCardClickListener implements View.OnClickListener{

        final ActivityCustomApp activity;

        @Override
        public void onClick(View view){
            // Clicks are ignored while custom mode is off, so no color can be set for a disabled
            // app.
            if(activity.customEnabled){
				activity.showColorPicker();
            }
        }

        ColorCardClickListener(ActivityCustomApp activity){
            this.activity = activity;
        }
    }

    class ColorPickListener implements OnColorSelectedListener{

        final ActivityCustomApp activity;

        /**
         * Called on each selection change in the picker, not only on OK. Each call updates the
         * button, stores the color, and sends a broadcast.
         */
        public void onColorSelected(int color){
            activity.colorButton.setBackgroundColor(color);
            activity.appPrefs.updatePackageSetting("CUSTOM_COLOR", activity.appInfo.getPackageName(), color);
            activity.sendAction(activity.getString(R.string.action_fill_AppInfo_Model_HashMap));
        }

        ColorPickListener(ActivityCustomApp activity){
            this.activity = activity;
        }
    }

	class ColorOkListener implements ColorPickerClickListener{

		final ActivityCustomApp activity;

		public void onClick(DialogInterface dialogInterface, int color, Integer[] colors){
			// Stores the final color again on OK. Unlike ColorPickListener, it sends no broadcast
			// and does not repaint the button.
			activity.appPrefs.updatePackageSetting("CUSTOM_COLOR", activity.appInfo.getPackageName(), color);
		}

		ColorOkListener(ActivityCustomApp activity){
			this.activity = activity;
		}
	}
}
