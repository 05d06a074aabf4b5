/*
 * Confirms and then requests clearing of app data, closing itself in every outcome. onCreate
 * injects the settings store, sets the layout and opens a non-cancelable yes/no dialog. No
 * finishes at once. Yes runs ClearDataTask, which shows a blocking progress dialog, sets the
 * cache-clear flag on a background thread, then toasts the outcome and finishes.
 */
package com.velledex.cacheengine.app.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.StyleRes;

import javax.inject.Inject;

public class ManageSpaceActivity extends AppCompatActivity {

	/**
	 * A non-static inner class so it can read the activity's injected settings. progressDialog is
	 * created in onPreExecute and dismissed in onPostExecute.
	 */
	public class ClearDataTask extends AsyncTask<Void, Void, Boolean> {
		public Dialog progressDialog;
		public Activity context;

		public ClearDataTask(Activity context) {
			this.context = context;
		}

		@Override
		public Boolean doInBackground(Void... voids) {

			// Returns false when injection left the store null, and onPostExecute then shows the
			// failure toast.
			if (moboSharedPrefs == null) {
				return false;
			}

			// A fixed half-second pause before writing; an interrupt just ends the pause early.
			try {
				Thread.sleep(500);
			} catch (Exception ex) {
				// Nothing to do.
			}

			// Nothing is deleted here; the task's whole effect is setting this flag to true.
			moboSharedPrefs.setBooleanValue(SettingKey.CACHE_CLEAR_FLAG, true);

			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;

			if (!result) {
				Toast.makeText(context.getApplicationContext(), "There was a problem clearing the data. Please try again later.", Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(context.getApplicationContext(), "Data was cleared", Toast.LENGTH_SHORT).show();
			}

			// Finishes on success and failure alike.
			context.finish();
		}

		@Override
		public void onPreExecute() {
			AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, StyleRes.myDialog));
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);

			progressDialog = dialog.show();
		}
	}

	@Inject
	public SettingsStore2 moboSharedPrefs;

	public final void showClearDataDialog() {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, StyleRes.myDialog));
		builder.setMessage(StringResources.clear_data);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new ClearDataTask(ManageSpaceActivity.this).execute();
			}
		});
		builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		builder.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = getApplicationContext();
		AppSubcomponent component = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(context).getComponent();
		component.injectManageSpace(this);

		setContentView(LayoutRes.manage_space_activity);
		showClearDataDialog();
	}

}
