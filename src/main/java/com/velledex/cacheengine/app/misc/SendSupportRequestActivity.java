/*
 * Collects a name, email, description and extra details, checks them, and sends either a problem
 * report or a CCPA request from a background task. The mode is fixed in onCreate before initViews
 * runs: an intent carrying an "action" extra selects CCPA mode, otherwise it is a problem report.
 * initViews fills the fields from saved preferences and configuration and wires the buttons;
 * submit reads the edits into shared fields, validates, saves name and email, and starts
 * SendReportTask. That task reads those same fields on a background thread and either broadcasts
 * the data as a command when traffic redirecting has started or sends it directly, then reports
 * the outcome through CcpaRequestNotifier.
 */
package com.velledex.cacheengine.app.misc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.LocalizedTextConfig.CustomizableStrings;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.ProblemReportConfig;
import com.velledex.common.config.ProblemReportConfig.ProblemReportFieldConfig;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.logging.MoboLogger;

import app.net.connection.UidResolver;
import platform.compat.PendingIntents;
import app.foreground.UiHelper;
import app.settings.LogUtils;
import app.settings.SettingsStore2;
import app.net.tls.UrlUtils;
import app.inject.AppSubcomponent;
import app.inject.CcpaRequestNotifier;
import app.inject.MelvinorContextHolder;
import app.resources.AnimResources;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.codec.JsonParser;
import app.api.CacheManager;
import app.api.OperationStatus;
import app.api.ProblemReportHost;
import app.api.ProblemReports;
import app.api.ProblemReports.ProblemReportData;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.ProtectionService;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Screen where the user submits a problem report describing an issue,
 * or a CCPA request.
 *
 */
public class SendSupportRequestActivity extends Activity
{

	@Inject
	public ProtectionService serviceManager;
	@Inject
	public SettingsDaoProvider domainBlacklistDataSourceFactory;
	@Inject
	public DaoRegistry dataUsageDataSourceFactory;
	@Inject
	public UidResolver procReader;
	@Inject
	public SettingsStore2 moboSharedPrefs;
	@Inject
	public StoreManager objectStoreManager;
	@Inject
	public JsonParser jsonParser;
	@Inject
	public ProblemReporterSubmitter problemReporterSubmitter;
	@Inject
	public CacheManager cacheUsage;
	@Inject
	public ProblemReportHost prHelper;

	/**
	 * Form values are first loaded by initViews, then overwritten from the edits on submit, and
	 * finally read by SendReportTask.doInBackground on its worker thread.
	 */
	String nameValue = null;
	String emailValue = null;
	String descriptionValue = null;
	String moreInfoValue = null;
	/**
	 * Holds the validation messages joined by newlines; it stays null when every check passes.
	 */
	String errorMessage = null;

	Button submitButton;
	Button cancelButton;

	EditText nameEdit;
	EditText moreInfoEdit;
	EditText emailEdit;
	EditText descriptionEdit;
	TextView moreInfoView;
	CheckBox attachExtraCheck;
	/**
	 * Copied from the checkbox on each submit; in CCPA mode doInBackground passes false whatever
	 * it holds.
	 */
	boolean attachExtra = true;
	/**
	 * Cleared in onCreate when the intent has an "action" extra, before initViews reads it to
	 * choose which fields to show.
	 */
	boolean isProblemReport = true;

	private final static Logger LOGGER = MoboLogger.INSTANCE.getLogger(SendSupportRequestActivity.class.getSimpleName());

	private SharedPreferences prefs;	//stores the last entered name and email
	/**
	 * ProgressDialog to show while sending the request
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Task to send the problem report or CCPA request in a background thread.
	 */
	class SendReportTask extends AsyncTask<String, Void, OperationStatus>
	{
		/**
		 * Set only when building the report data throws InvalidInputException; otherwise the
		 * result dialog receives this empty string.
		 */
		String errorDetail="";
		/**
		 * Kept so onPostExecute can check whether the screen is still alive before touching
		 * dialogs.
		 */
		private final Activity activity;

		SendReportTask(Activity activity)
		{
			this.activity=activity;
			// The dialog is built here, on the thread that creates the task, and stored in the
			// activity field. onPreExecute shows it and onPostExecute or onDestroy dismisses it.
			progressDialog = new ProgressDialog(activity);
		}

		@Override
		protected OperationStatus doInBackground(String... params)
		{
			ProblemReportData data;
			try
			{
				// In CCPA mode the attach flag is forced false, the second argument becomes true,
				// and fixed more-info text replaces the hidden field.
				data = ProblemReports.buildReportData(isProblemReport?attachExtra:false,!isProblemReport, nameValue, emailValue, descriptionValue, isProblemReport?moreInfoValue:"CCPA Request moreinfo" , objectStoreManager, prHelper, moboSharedPrefs);
				LOGGER.warn("PR: SendProblemReport task doInBackground(), params={}, hash={}", LogUtils.maskSensitive(data),data.hashCode());
				// With redirecting started, the data is not sent from here: it is serialized to
				// JSON and broadcast as a command intent, and ASYNC is returned so onPostExecute
				// marks the request in progress.
				if (serviceManager.getNetworkTrafficRedirectingState() == NetworkTrafficRedirectingState.STARTED)
				{
					Intent intent = new Intent("com.velledex.cacheengine.ACTION_COMMAND")
						.putExtra("com.velledex.cacheengine.command", 512)
						.putExtra("com.velledex.cacheengine.int", 1)
						.putExtra("com.velledex.cacheengine.string", jsonParser.toJson(data));
					PendingIntents.sendPackageBroadcast(getApplicationContext(), intent);
					return(OperationStatus.ASYNC);
				}
				OperationStatus status=null;
				// Any Throwable from sendReport, errors included, is logged with a mode-specific
				// message and turned into FAILURE, so the task always returns a status.
				try
				{
					status=ProblemReports.sendReport(data, null, problemReporterSubmitter, moboSharedPrefs, null, null, true, null);
				}
				catch(Throwable t)
				{
					if(isProblemReport)
					{
						LOGGER.error("Error sending problem report",t);
					}
					else
					{
						LOGGER.error("Error sending CCPA request",t);
					}
					status= OperationStatus.FAILURE;
				}
				return(status);
			}
			catch (InvalidInputException e)
			{
				LOGGER.error("Error creating Problem Report Zip File!", e);
				errorDetail=e.getMessage();
				return(OperationStatus.FAILURE);
			}
		}

		// Runs in UI thread, after the doInBackground()
		@Override
		protected void onPostExecute(OperationStatus status)
		{
			// When the activity is finishing or destroyed the UI work is skipped; onDestroy has
			// already dismissed the progress dialog in that case.
			if (!activity.isFinishing() && !activity.isDestroyed())
			{
				// Dismiss progress dialog
				progressDialog.dismiss();

				// While the activity is alive, the result dialog is shown for every status,
				// failures included, before the ASYNC check below.
				CcpaRequestNotifier.INSTANCE.showResultDialog(activity,status,errorDetail);
			}

			// This runs even when the activity is gone, so an ASYNC hand-off is still recorded as
			// INPROGRESS; SUCCESS needs no further state change.
			if (status == OperationStatus.SUCCESS || status == OperationStatus.ASYNC)
			{
				// The request was handed off asynchronously, mark it as in progress
				if (status == OperationStatus.ASYNC)
				{
					CcpaRequestNotifier.INSTANCE.setStatus(OperationStatus.INPROGRESS);
				}
			}
		}

		// Runs in UI thread, before doInBackground()
		@Override
		protected void onPreExecute()
		{
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("Show progress dialog");
			}
			// Problem reports take their message from the localized text config, while CCPA
			// requests use an Android string resource.
			if(isProblemReport)
			{
				progressDialog.setMessage(LocalizedTextConfig.get(CustomizableStrings.sendingProblemReport.name()));
			}
			else
			{
				progressDialog.setMessage(getString(StringResources.ccpa_sending));
			}
			progressDialog.show();
		}

	};

	/**
	 * Hides the soft keyboard when a user touches an area of screen outside
	 * of EditText view.
	 */
	private void hideSoftKeyboard()
	{
		// getCurrentFocus is null when no view holds focus, and then there is no keyboard window
		// to hide.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
        {
        	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
	}

	/**
	 * Appends message into a string.
	 *
	 * @param oldMessageString
	 *            Old string to append to.
	 * @param newMessageString
	 *            New string to add.
	 * @return The result.
	 */
	private String appendError(String oldMessageString, String newMessageString)
	{
		// For example, a null old message and "A" give "A"; then "A" and "B" give "A\nB".
		if (oldMessageString == null)
		{
			return (newMessageString);
		}
		else
		{
			return (oldMessageString + '\n' + newMessageString);
		}
	}

	/**
	 * No extras are added, so the opened screen runs in problem-report mode.
	 */
	public static void start(Activity activity)
	{
		Intent intent = new Intent(activity, SendSupportRequestActivity.class);
		activity.startActivity(intent);
	}
	/**
	 * Both finish and onBackPressed call the superclass first and then apply the slide transition,
	 * which overrides the animation of the closing that has just been requested.
	 */
	@Override
	public void finish()
	{
		super.finish();
		applyExitTransition();
	}

	private void applyExitTransition()
	{
		overridePendingTransition(AnimResources.slide_left_in, AnimResources.slide_right_out);
	}

	/**
	 * Saved name and email are loaded first; in problem-report mode a present field config
	 * overrides them with its default, and a null default falls back to the saved value. For
	 * example, a name config with a null default sets nameValue to null, and the saved
	 * "problemRptName" is then read again.
	 */
	private void initViews()
	{
		submitButton = (Button) findViewById(ViewIds.btnSubmit);
		cancelButton = (Button) findViewById(ViewIds.btnCancel);
		nameEdit = (EditText) findViewById(ViewIds.editName);
		emailEdit = (EditText) findViewById(ViewIds.editEmail);
		descriptionEdit = (EditText) findViewById(ViewIds.editDescription);
		moreInfoView = (TextView) findViewById(ViewIds.viewMoreInfo);
		moreInfoEdit = (EditText) findViewById(ViewIds.editMoreInfo);
		attachExtraCheck = (CheckBox) findViewById(ViewIds.chkAttachExtra);
		TextView nameLabel = (TextView) findViewById(ViewIds.viewName);
		TextView emailLabel = (TextView) findViewById(ViewIds.viewEmail);
		TextView desc = (TextView) findViewById(ViewIds.viewDescription);

		// Mode 0 is Context.MODE_PRIVATE; the same keys are written on each successful submit.
		prefs = getSharedPreferences("MoboPrefs", 0);
		nameValue = prefs.getString("problemRptName", null);
		emailValue = prefs.getString("problemRptEmail", null);

		nameLabel.setText(LocalizedTextConfig.get(CustomizableStrings.nameFieldLabel.name()));
		emailLabel.setText(LocalizedTextConfig.get(CustomizableStrings.emailLabel.name()));
		desc.setText(LocalizedTextConfig.get(CustomizableStrings.descriptionLabel.name()));
		moreInfoView.setText(LocalizedTextConfig.get(CustomizableStrings.moreInfoLabel.name()));
		submitButton.setText(LocalizedTextConfig.get(CustomizableStrings.btnSubmit.name()));
		attachExtraCheck.setText(LocalizedTextConfig.get(CustomizableStrings.chkAttachExtra.name()));

		if (isProblemReport)
		{
			ProblemReportConfig prConfig = MoboConfigInstance.get().getGlobal().getProblemReportConfig();
			ProblemReportFieldConfig nameField = prConfig.getNameField();
			if(nameField!=null)
			{
				// A non-null config default replaces the saved name even if one exists; only a
				// null default lets the saved value back in below.
				nameValue = nameField.getDefaultValue();
				nameEdit.setVisibility(nameField.isShow() ? View.VISIBLE : View.GONE);
				findViewById(ViewIds.viewName).setVisibility(nameField.isShow() ? View.VISIBLE : View.GONE);
			}

			if(nameValue==null)
			{
				nameValue = prefs.getString("problemRptName", null);
			}
			ProblemReportFieldConfig emailField = prConfig.getEmailField();
			if (emailField != null)
			{
				emailValue = emailField.getDefaultValue();
				emailEdit.setVisibility(emailField.isShow() ? View.VISIBLE : View.GONE);
				findViewById(ViewIds.viewEmail).setVisibility(emailField.isShow() ? View.VISIBLE : View.GONE);
			}
			if (emailValue == null)
			{
				emailValue = prefs.getString("problemRptEmail", null);
			}

			ProblemReportFieldConfig descField = prConfig.getDescriptionField();
			if (descField != null)
			{
				descriptionValue = descField.getDefaultValue();
				descriptionEdit.setVisibility(descField.isShow() ? View.VISIBLE : View.GONE);
				findViewById(ViewIds.viewDescription).setVisibility(descField.isShow() ? View.VISIBLE : View.GONE);
			}

			ProblemReportFieldConfig moreInfoField = prConfig.getBodyField();
			if (moreInfoField != null)
			{
				moreInfoValue = moreInfoField.getDefaultValue();
				moreInfoEdit.setVisibility(moreInfoField.isShow() ? View.VISIBLE : View.GONE);
				moreInfoView.setVisibility(moreInfoField.isShow() ? View.VISIBLE : View.GONE);
			}

			// Description and more-info show the config default as text when one exists, otherwise
			// a localized hint.
			if (descriptionValue != null)
			{
				descriptionEdit.setText(descriptionValue);
			}
			else
			{
				descriptionEdit.setHint(LocalizedTextConfig.get(CustomizableStrings.hintProblemDesc.name()));
			}

			if (moreInfoValue != null)
			{
				moreInfoEdit.setText(moreInfoValue);
			}
			else
			{
				moreInfoEdit.setHint(LocalizedTextConfig.get(CustomizableStrings.hintProblemMoreInfo.name()));
			}
		}
		else
		{
			// In CCPA mode getExtras is non-null, since the "action" extra that chose this mode
			// came from it; the description is prefilled from the "description" extra and locked
			// when that extra is non-empty.
			setTitle(getString(StringResources.ccpa_request_toolbar_title));
			moreInfoView.setVisibility(View.GONE);
			String markerName = getIntent().getExtras().getString("description");
			moreInfoEdit.setVisibility(View.GONE);
			if (markerName != null && !markerName.isEmpty())
			{
				descriptionEdit.setText(markerName);
				descriptionEdit.setEnabled(false);//Disable editing
				descriptionEdit.setTextColor(Color.BLACK);
			}
			moreInfoEdit.setVisibility(View.INVISIBLE);
			// The checkbox is checked and hidden, so isChecked returns true on submit, but the
			// CCPA path ignores it anyway.
			attachExtraCheck = (CheckBox) findViewById(ViewIds.chkAttachExtra);
			attachExtraCheck.setChecked(true);
			attachExtraCheck.setVisibility(View.GONE);
		}

		// This runs in both modes, so CCPA requests also prefill name and email or show hints.
		if(nameValue!=null)
		{
			nameEdit.setText(nameValue);
		}
		else
		{
			nameEdit.setHint(LocalizedTextConfig.get(CustomizableStrings.hintProblemName.name()));
		}

		if(emailValue!=null)
		{
			emailEdit.setText(emailValue);
		}
		else
		{
			emailEdit.setHint(LocalizedTextConfig.get(CustomizableStrings.hintProblemEmail.name()));
		}

		// set listeners
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LOGGER.warn("PR: buttonSubmit click triggered");

				// Values are read from the edits at click time, replacing whatever initViews
				// loaded.
				nameValue = nameEdit.getText().toString();
				emailValue = emailEdit.getText().toString();
				descriptionValue = descriptionEdit.getText().toString();
				moreInfoValue = moreInfoEdit.getText().toString();
				errorMessage = null;

				// Every check runs, so several messages can stack in one alert.
				if (nameValue.length() == 0)
				{
					errorMessage = appendError(errorMessage, LocalizedTextConfig.get(CustomizableStrings.problemNameError.name()));
				}
				if (emailValue.length() == 0)
				{
					errorMessage = appendError(errorMessage, LocalizedTextConfig.get(CustomizableStrings.problemEmailErrorEmpty.name()));
				}

				if (!UrlUtils.isValidEmail(emailValue))
				{
					errorMessage = appendError(errorMessage, LocalizedTextConfig.get(CustomizableStrings.problemEmailErrorInvalid.name()));
				}

				if (descriptionValue.length() == 0)
				{
					errorMessage = appendError(errorMessage, LocalizedTextConfig.get(CustomizableStrings.problemDescError.name()));
				}
				// More-info is required only for problem reports, because CCPA mode hides that
				// field.
				if (moreInfoValue.length() == 0)
				{
					if(SendSupportRequestActivity.this.isProblemReport)
						errorMessage = appendError(errorMessage, LocalizedTextConfig.get(CustomizableStrings.problemMoreInfoError.name()));
				}

				// A non-null message means at least one check failed; the alert is shown and
				// nothing is sent or saved.
				if (errorMessage != null)
				{
					UiHelper.showAlertDialog(SendSupportRequestActivity.this,LocalizedTextConfig.get(CustomizableStrings.missingData.name()),
							errorMessage, android.R.string.ok, false);
				}
				else
				{
					LOGGER.debug("Send Problem report: {} email: {} Desc: {} Info: {}", nameValue,
							LogUtils.maskSensitive(emailValue), descriptionValue, moreInfoValue);

					if(attachExtraCheck.isChecked())
					{
						attachExtra=true;
					}
					else
					{
						attachExtra=false;
					}
					//Save name and email for next time
					prefs.edit().putString("problemRptName", nameValue).apply();
					prefs.edit().putString("problemRptEmail", emailValue).apply();
					// A new task is created on each submit because an AsyncTask executes only
					// once; its constructor also replaces the shared progressDialog, and the
					// string argument is not read by doInBackground.
					SendReportTask task = new SendReportTask(SendSupportRequestActivity.this);
					task.execute("");
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		applyExitTransition();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Injection follows super.onCreate, so the injected fields are set before initViews, the
		// task and onResume use them.
		super.onCreate(savedInstanceState);
		((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).injectSupportRequest(this);
		setContentView(LayoutRes.activity_support_request);
		// set title
		setTitle(LocalizedTextConfig.get(CustomizableStrings.sendPRTitle.name()));

		View suportRequestLayout = findViewById(ViewIds.SuportRequestLayout);
		// Returning false lets the touch continue to other handlers after the keyboard is hidden.
		suportRequestLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				hideSoftKeyboard();
				return false;
			}
		});

		// Any non-null "action" extra selects CCPA mode; the shared notifier's useLocalizedText
		// flag is set to match, and both must happen before initViews.
		if(this.getIntent().getExtras()!=null&&this.getIntent().getExtras().getString("action")!=null)
		{
			LOGGER.warn("PR: extra action: {}",getIntent().getExtras().getString("action"));
			isProblemReport=false;
			CcpaRequestNotifier.INSTANCE.useLocalizedText=false;
		}
		else
		{
			CcpaRequestNotifier.INSTANCE.useLocalizedText=true;
		}

		initViews();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// progressDialog stays null until the first submit creates a task.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The notifier is asked for a pending result on every resume, using the injected
		// preferences.
		CcpaRequestNotifier.INSTANCE.checkPendingResult(this, moboSharedPrefs);
	}

}
