/*
 * Shows the device's launchable apps in a list, each marked by whether its package is already
 * among the selected packages in SettingsStore. onCreate sets up the toolbar and RecyclerView and
 * starts AppLoadTask. The task reports back through LoadCallback: it opens a blocking progress
 * dialog before the work, builds the LabeledItem list on a worker thread, and then on the UI
 * thread hands the list to a CustomAppAdapter and closes the dialog. progressDialog is the state
 * shared by the callback and the activity's teardown.
 */
package one.way.beachphotoeditor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActiveAppSettings extends AppCompatActivity{
	private ActionBar actionBar;
	Toolbar toolbar;
	private RecyclerView recyclerView;
	private ArrayList<LabeledItem> apps = new ArrayList<>();
	CustomAppAdapter adapter;
	SettingsStore appPrefs;
	/**
	 * Holds this activity so that results from the static task can reach its RecyclerView and
	 * dialog.
	 */
	LoadCallback callback = new LoadCallbackImpl(this);
	ProgressDialog progressDialog;

	/**
	 * Returns true only when a dialog exists and is on screen. A second call finds isShowing()
	 * false and returns false.
	 */
	private boolean dismissProgress(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			return true;
		}
		return false;
	}

	class LoadCallbackImpl implements LoadCallback{

		final ActiveAppSettings activity;

		@Override
		public void onLoadStart(){
			// Called from onPreExecute on the UI thread before the background work starts. The
			// dialog can't be cancelled, so it stays up until onLoadFinished or onDestroy
			// dismisses it.
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setMessage(getString(R.string.loading));
			activity.progressDialog.setCancelable(false);
			activity.progressDialog.show();
		}

		@Override
		public void onLoadFinished(ArrayList<LabeledItem> apps){
			// A null list means the context was gone before loading. No adapter is set in that
			// case, but the dialog is still dismissed below.
			if(apps != null){
				activity.adapter = new CustomAppAdapter(apps, getApplicationContext());
				activity.recyclerView.setAdapter(adapter);
			}
			activity.dismissProgress();
		}

		LoadCallbackImpl(ActiveAppSettings activity){
			this.activity = activity;
		}
	}

	private interface LoadCallback{
		void onLoadStart();

		void onLoadFinished(ArrayList<LabeledItem> apps);
	}

	// Lists the launchable apps in the background, marking those already selected.
	private static class AppLoadTask extends AsyncTask<Void, Void, ArrayList<LabeledItem>>{

		/**
		 * A weak reference, so the pending task does not keep the context alive. onCreate passes
		 * the application context here.
		 */
		private WeakReference<Context> contextRef;
		private LoadCallback callback;

		@Override
		protected ArrayList<LabeledItem> doInBackground(Void ... voids){
			// Runs on a worker thread, so it touches no views. Results reach the UI only through
			// onPostExecute.
			Context context = contextRef.get();
			ArrayList<LabeledItem> result = new ArrayList<>();
			if(context == null){
				return null;
			}
			SettingsStore prefs = SettingsStore.getInstance(context);
			PackageManager packages = context.getPackageManager();
			ArrayList<String> selectedApps = prefs.getPackageNames();
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// ACTION_MAIN with CATEGORY_LAUNCHER matches every activity shown in the launcher. An
			// app with two such activities yields two items with the same package name.
			List<ResolveInfo> infoList = packages.queryIntentActivities(intent, 0);
			// Sorted by display label before the loop, so the list comes out alphabetical by label
			// rather than by package.
			Collections.sort(infoList, new ResolveInfo.DisplayNameComparator(packages));
			for(int index = 0; index < infoList.size(); index ++){
				String appName = infoList.get(index).activityInfo.loadLabel(packages).toString();
				String packageName = infoList.get(index).activityInfo.packageName;
				// Each item is flagged by membership in the stored selection. For example, if
				// getPackageNames() holds "a.b.c", the item for a.b.c is created with true and
				// every other item with false.
				result.add(new LabeledItem(packageName, appName, selectedApps.contains(packageName)));
			}
			return result;

		}

		@Override
		protected void onPostExecute(ArrayList<LabeledItem> result){
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the callback can set the adapter and dismiss
			// the dialog directly.
			deliver(result);
		}

		protected void deliver(ArrayList<LabeledItem> result){
			super.onPostExecute(result);
			callback.onLoadFinished(result);
		}

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			callback.onLoadStart();
		}

		AppLoadTask(LoadCallback callback, Context context){
			this.callback = callback;
			this.contextRef = new WeakReference<Context>(context);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.active_app_settings);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.active_app));
			actionBar.setHomeAsUpIndicator(R.drawable.back);
		}
        recyclerView = findViewById(R.id.recyclerView);
		appPrefs = SettingsStore.getInstance(getApplicationContext());
		recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Starts loading once the layout manager is set; the adapter arrives later through the
		// callback.
		new AppLoadTask(callback, getApplicationContext()).execute();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// If the screen closes before loading finishes, the dialog is still showing; dismissing it
		// here keeps its window from outliving the activity.
		dismissProgress();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			// The toolbar's up arrow just closes this screen.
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
		// The other settings screens set this same static flag to true in onStart and to false in
		// onStop.
		AppFlags.enabled = true;
	}

	@Override
	protected void onStop(){
		super.onStop();
		AppFlags.enabled = false;
	}
}
