/*
 * Lets the user choose the home screen image: one of seven built-in images through radio rows, or
 * an own picture cropped through the CropImage library, plus a switch that hides the image. Each
 * choice is written to SettingsStore and followed by a local broadcast so other parts of the app
 * can reload. One ImageClickListener handles the image card, the hide card and all seven radio
 * rows; it reaches the picker only through checkStoragePermission, and onActivityResult turns the
 * cropper's result into stored settings. radioButtons and radioContainers are parallel lists
 * filled in onCreate, where index i is built-in image i.
 */
package one.way.beachphotoeditor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;

public class ActivityImageSettings extends AppCompatActivity{
	private ActionBar actionBar;
	Toolbar toolbar;
    private SettingsStore appPrefs;
    private View addImageCard;
    private Switch hideSwitch;
    /**
     * Index in this list is the value stored under WHICH_DEFAULT_IMAGE. selectRadio writes it and
     * updateRadioState reads it back.
     */
    private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
	private ArrayList<View> radioContainers = new ArrayList<View>();
	private View hideImageCard;

	private AlertDialog.Builder dialogBuilder;

	private CropImage.ActivityResult cropResult;
	private AlertDialog dialog;

	/**
	 * Read-back for onCreate: the value under key 12 drives the switch (0 means off, anything else
	 * means on), and the value under key 6 is used as an index into radioButtons. For example, a
	 * stored 2 checks the third button.
	 */
	private void updateRadioState(){
	    int which = appPrefs.getSettingInt(6);
	    if(appPrefs.getSettingInt(12) == 0){
	        hideSwitch.setChecked(false);
        }
        else{
	        hideSwitch.setChecked(true);
        }
	    if(radioButtons.size() >= which){
	        radioButtons.get(which).setChecked(true);
        }
    }

	private void openCropper(){
		CropImage.ActivityBuilder photoCrop = CropImage.activity();
		photoCrop.setGuidelines(CropImageView.Guidelines.ON);
		// A zero padding ratio makes the first crop window cover the whole image.
		photoCrop.setInitialCropWindowPaddingRatio(0F);
		photoCrop.start(ActivityImageSettings.this);
	}

	/**
	 * Handles both buttons of the permanent-denial dialog built in onRequestPermissionsResult.
	 */
	private DialogInterface.OnClickListener dialogClickListener = new PermissionDialogListener(this);

    /**
     * Shared by the image card, the hide card and every radio container; it tells them apart by
     * view id.
     */
    private View.OnClickListener clickListener = new ImageClickListener(this);

    private void clearRadioSelection(){
        for(RadioButton button : radioButtons){
            button.setChecked(false);
        }
    }

    private void sendAction(String action){
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

	/**
	 * Stores the path part of the Uri, not the full Uri string. WHICH_DEFAULT_IMAGE is set to
	 * 7185, which is above every radio index from 0 to 6, so updateRadioState finds 7 < 7185 and
	 * leaves all buttons unchecked, matching clearRadioSelection here.
	 */
	private void onImagePicked(Uri imageUri){
		String imagePath = imageUri.getPath();
		SettingsStore database = SettingsStore.getInstance(this);
		database.setSettingInt("WHICH_DEFAULT_IMAGE", 7185);
		database.setSettingString("CUSTOM_IMAGE_URI", imagePath);
		sendAction(getString(R.string.action_image_changed));
		clearRadioSelection();
	}

	/**
	 * Checks the button whose id matches and unchecks all the others, so only one stays selected
	 * even though the buttons sit in separate containers. For example, radio3 stores index 2 and
	 * sends one image-changed broadcast.
	 */
	private void selectRadio(int id){
		for(int index = 0; index < radioButtons.size(); index ++){
			RadioButton button = radioButtons.get(index);
			if(!(button.getId() != id)){
				button.setChecked(true);
				appPrefs.setSettingInt("WHICH_DEFAULT_IMAGE", index);
				sendAction(getString(R.string.action_image_changed));
				continue;
			}
			button.setChecked(false);
		}
	}

	/**
	 * Returns true when writing is already allowed, since before API 23 permissions are granted at
	 * install. Otherwise it starts the system request with code 512 and returns false. The cropper
	 * is then not opened, and a later grant does not open it either, so the user must tap again.
	 */
	public boolean checkStoragePermission(){
        if(Build.VERSION.SDK_INT < 23){
            return true;
        }
        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissions(permissions, 512);
        return false;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		Uri uri = null;
		// For the cropper, only RESULT_OK yields an image. An error result prints the library's
		// exception, and a plain cancel just returns.
		if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
			cropResult = CropImage.getActivityResult(intent);
			if(resultCode == RESULT_OK){
				uri = cropResult.getUri();
			}
			else{
				if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
					cropResult.getError().printStackTrace();
				}
				return;
			}
		}
		else if(requestCode == 9878){
			// A result under request code 9878 takes the image Uri from the returned intent's
			// data.
			if(resultCode != RESULT_OK){
				return;
			}
			uri = intent.getData();
		}
		else{
			// Any other request code is ignored, so onImagePicked never sees a null Uri from an
			// unknown source.
			return;
		}
		onImagePicked(uri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_setting);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		appPrefs = SettingsStore.getInstance(getApplicationContext());
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.custom_image));
			actionBar.setHomeAsUpIndicator(R.drawable.back);
		}
        addImageCard = findViewById(R.id.add_own_image_card_view);
        hideImageCard = findViewById(R.id.hide_image_home_screen_card_view);
        hideSwitch = findViewById(R.id.on_off_switch);
        addImageCard.setOnClickListener(clickListener);
        hideImageCard.setOnClickListener(clickListener);
		// The two arrays are kept in the same order, so container i selects button i. Clicks go to
		// the containers, so tapping anywhere on a row selects it.
		int[] buttonIds = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6, R.id.radio7};
		int[] containerIds = {R.id.radio_button1_container, R.id.radio_button2_container, R.id.radio_button3_container, R.id.radio_button4_container, R.id.radio_button5_container, R.id.radio_button6_container, R.id.radio_button7_container};
		int index;
		for(index = 0; index < 7; index ++){
			radioButtons.add(findViewById(buttonIds[index]));
			radioContainers.add(findViewById(containerIds[index]));
			radioContainers.get(index).setOnClickListener(clickListener);
		}
		// Must come after the loop, because it indexes radioButtons.
		updateRadioState();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Dismisses the permission dialog if one was shown, so its window does not outlive the
		// activity.
		if(dialog != null){
			dialog.dismiss();
		}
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

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only answers the request started by checkStoragePermission with code 512. A grant needs
		// no action here.
		if(requestCode == 512){
			int index = 0;
			while(index < permissions.length){
				String permission = permissions[index];
				// With no rationale to show, the system will not prompt again, so the dialog
				// sends the user to the app's settings instead.
				if(grantResults[index] == PackageManager.PERMISSION_DENIED && !this.shouldShowRequestPermissionRationale(permission)){
					this.dialogBuilder = new AlertDialog.Builder(this);
					dialogBuilder.setTitle(this.getString(R.string.Permission_Required));
					this.dialogBuilder.setMessage(this.getString(R.string.storage_permission_dialog_summery));
					this.dialogBuilder.setPositiveButton(this.getString(R.string.Go_to_Settings), dialogClickListener);
					this.dialogBuilder.setNegativeButton(this.getString(R.string.Cancel), dialogClickListener);
					// Kept in dialog so onDestroy can dismiss it.
					this.dialog = this.dialogBuilder.show();
				}
				++index;
			}
		}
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

	class PermissionDialogListener implements DialogInterface.OnClickListener{

		final ActivityImageSettings activity;

		public void onClick(DialogInterface dialogInterface, int which){
			if(which == DialogInterface.BUTTON_POSITIVE){
				dialogInterface.dismiss();
				// Opens this app's page in system settings, where the user can grant storage
				// access by hand. NEW_TASK with CLEAR_TASK starts that page in a fresh task, and
				// EXCLUDE_FROM_RECENTS keeps it out of the recents list.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:one.way.beachphotoeditor"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				this.activity.startActivity(intent);
			}else if(which == DialogInterface.BUTTON_NEGATIVE) {
                dialogInterface.dismiss();
            }
		}

		PermissionDialogListener(ActivityImageSettings activity){
			this.activity = activity;
		}
	}

    class ImageClickListener implements View.OnClickListener{

        final ActivityImageSettings activity;

        @Override
        public void onClick(View view){
            int id = view.getId();
			// Stays 0 unless a radio container was clicked. Resource ids are never 0, so the check
			// below runs selectRadio only for radio rows.
			int radioId = 0;
            switch(id){
                case R.id.add_own_image_card_view:
                    // Opens the cropper only when permission is already held. On denial, the
                    // request result arrives in onRequestPermissionsResult.
                    if(activity.checkStoragePermission()){
                        activity.openCropper();
                    }
                    break;
                case R.id.hide_image_home_screen_card_view:
                    SettingsStore database;
                    int isHide;
                    // The switch has no listener of its own; this card click flips it and stores 1
                    // for hidden and 0 for shown. The fallback to getInstance covers appPrefs
                    // being null, though onCreate sets it before any click.
                    if(activity.hideSwitch.isChecked()){
                        activity.hideSwitch.setChecked(false);
                        database = activity.appPrefs == null ? SettingsStore.getInstance(ActivityImageSettings.this) : activity.appPrefs;
                        isHide = 0;
                    }
                    else{
                        activity.hideSwitch.setChecked(true);
                        database = activity.appPrefs == null ? SettingsStore.getInstance(ActivityImageSettings.this) : activity.appPrefs;
                        isHide = 1;
                    }
                    database.setSettingInt("HIDE_IMAGE_ON_HOME_SCREEN", isHide);
                    // Uses a different broadcast action from image changes, so receivers can tell
                    // a visibility toggle from a new image.
                    activity.sendAction(activity.getString(R.string.action_update_values));
                    break;
                case R.id.radio_button1_container:
                    radioId = R.id.radio1;
                    break;
                case R.id.radio_button2_container:
                    radioId = R.id.radio2;
                    break;
                case R.id.radio_button3_container:
                    radioId = R.id.radio3;
                    break;
                case R.id.radio_button4_container:
                    radioId = R.id.radio4;
                    break;
                case R.id.radio_button5_container:
                    radioId = R.id.radio5;
                    break;
                case R.id.radio_button6_container:
                    radioId = R.id.radio6;
                    break;
                case R.id.radio_button7_container:
                    radioId = R.id.radio7;
                    break;
                default:
                    break;
            }
			if(radioId != 0){
				activity.selectRadio(radioId);
            }
        }

        ImageClickListener(ActivityImageSettings activity){
            this.activity = activity;
        }
    }
}
