/*
 * Runs a trial-phase survey in a WebView and reports to an exit listener whether it finished.
 * onCreateView injects dependencies, looks up the phase named by the "phase_name" argument, loads
 * its survey URL and may schedule a reminder. Each navigation passes through checkPhaseCompletion,
 * which on success marks the survey complete and notifies the listener with true. Load errors
 * retry the URL up to three times before exiting with false. Back presses step back through web
 * history until completion, then open a dialog that can exit the survey.
 */
package app.cache.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.velledex.cacheengine.UIHelper;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.notification.ReminderConfig;
import com.velledex.common.config.trial.TrialPhaseConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingsStore2;
import app.settings.TrialManager2;
import app.settings.TrialScheduler;
import app.billing.product.DeviceInfo;
import app.inject.MelvinorContextHolder;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.foreground.UiHelper;

import javax.inject.Inject;

import org.slf4j.Logger;

public class WebTrialSurveyFragment extends Fragment {
	public static final Logger LOG = MoboLogger.INSTANCE.getLogger(WebTrialSurveyFragment.class.getSimpleName());
	public WebView webView;
	/**
	 * Set once a navigated URL passes the phase check; after that, back presses open the exit
	 * dialog instead of going through web history.
	 */
	public boolean surveyComplete;

	public interface OnSurveyExitListener {
		void onSurveyExit(boolean saved);
	}

	@Inject
	public SettingsStore2 sharedPrefs;

	@Inject
	public DeviceInfo clientContext;

	@Inject
	public TrialManager2 trialUtils;

	@Inject
	public TrialScheduler surveyReminderScheduler;

	/**
	 * Phase looked up from the phase_name argument; it supplies the survey URL, the reminder and
	 * the completion check.
	 */
	public TrialPhaseConfig phaseConfig;

	public OnSurveyExitListener exitListener;

	/**
	 * Counts reloads made after load errors; once it reaches 3, the next error ends the survey.
	 */
	public int errorCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LOG.warn("Trial: webView onCreateView");

		// Injection must come before findPhase below, since trialUtils is null until it runs.
		MelvinorContextHolder.INSTANCE
				.requireContext(getActivity().getApplicationContext())
				.inject(this);

		View v = inflater.inflate(LayoutRes.survey_fragment, container, false);
		// Requires the phase_name argument; a fragment created without arguments gets null from
		// getArguments() and throws here.
		String surveyName = getArguments().getString("phase_name");
		phaseConfig = trialUtils.findPhase(surveyName);
		webView = (WebView)v.findViewById(ViewIds.survey_web_view);
		
		//set client in order to fire OnPageFinished and catch WebView errors
		webView.setWebViewClient (new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
            	LOG.warn("Survey: on page finished");
            }

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LOG.warn("Survey: on page started");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LOG.warn("Survey: onReceivedError: code: {},  url: {}", errorCode, failingUrl);
				// Allows up to three reloads: errors one to three retry, and the fourth calls
				// onSurveyExit(false). A failed URL lookup is logged and leaves the count
				// unchanged.
				if(errorCount < 3) {
					try {
						view.loadUrl(trialUtils.getFeatureValue(phaseConfig.getSurvey().getUrl()));
						errorCount++;
					} catch (NotFoundException e) {
						LOG.error("Invalid Survey URL", e);
					}
				} else {
					exitListener.onSurveyExit(false);
				}
			}

			@Override
			public void onReceivedHttpError(WebView view,
					WebResourceRequest request, WebResourceResponse errorResponse) {
				LOG.warn("Survey: onReceivedHttpError: ");
			}

			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LOG.warn("survey: shouldOverrideUrlLoading: {}", url);
				checkPhaseCompletion(phaseConfig, url);
				// Returning false lets the WebView load the URL itself; the completion check only
				// observes it.
				return false;
			}
        });

		UIHelper.configureWebView(webView);

		try {
			String url = trialUtils.getFeatureValue(phaseConfig.getSurvey().getUrl());
			
			webView.loadUrl(url);
			
			ReminderConfig reminder = phaseConfig.getSurvey().getReminder();
			// A reminder is scheduled only when one is configured and its start time is zero.
			if(reminder != null && reminder.getStartAtMillis() == 0) {
				surveyReminderScheduler.scheduleSurvey(phaseConfig.getSurvey());
			}

		} catch (NotFoundException e) {
			LOG.error("Invalid Survey URL", e);
		}
		
		return v;
	}

	public void handleBackPressed() {

		// While the survey is unfinished and history exists, back navigates within the survey
		// pages.
		if(webView.canGoBack() && !surveyComplete) {
			webView.goBack();
		} else {
			UiHelper.createDialog(getActivity(), LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.cancelSurvey.name()), null,
					LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.skip.name()),
					LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.goBack.name()),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button exits, with saved set to false; every
							// button closes the dialog.
							if(which == DialogInterface.BUTTON_POSITIVE) {
								exitListener.onSurveyExit(false);
							}
							dialog.cancel();
						}
					});
		}
		LOG.warn("Survey: back pressed");
	}

	public final void checkPhaseCompletion(TrialPhaseConfig phase, String url) {
		// trialUtils decides whether this URL completes the phase; on success the fragment's
		// phaseConfig is stored and the listener receives true.
		if(trialUtils.isPhaseAllowed(phase, url)) {
			LOG.warn("survey: complete: {}", url);
			surveyComplete = true;
			trialUtils.setPhaseConfig(phaseConfig);
			exitListener.onSurveyExit(true);
		} else {
			LOG.warn("survey: advancing to next survey page: {}", url);
		}
	}

	/**
	 * Must be set before the page loads, because the WebView callbacks and the dialog call
	 * exitListener directly.
	 */
	public void setExitListener(OnSurveyExitListener listener) {
		this.exitListener = listener;
	}
}
