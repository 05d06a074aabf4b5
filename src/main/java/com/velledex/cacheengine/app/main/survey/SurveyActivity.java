/*
 * Hosts a web-based survey for a trial phase and reports to the caller whether it was completed.
 * startSurveyForResult launches it with the phase name as an extra. onCreate hands that bundle to
 * a WebTrialSurveyFragment as its arguments. The fragment later calls onSurveyExit, which sets the
 * activity result and closes the screen.
 */
package com.velledex.cacheengine.app.main.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velledex.cacheengine.app.main.base.back.BackActivity;
import com.velledex.common.config.trial.TrialPhaseConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.cache.fragments.WebTrialSurveyFragment;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import engine.core.res.Strings;

import org.slf4j.Logger;

public class SurveyActivity extends BackActivity implements WebTrialSurveyFragment.OnSurveyExitListener {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(SurveyActivity.class.getSimpleName());

    /**
     * The caller receives RESULT_OK or RESULT_CANCELED in onActivityResult under the requestCode
     * passed here.
     */
    public static void startSurveyForResult(Activity activity, TrialPhaseConfig trialPhaseConfig, int requestCode) {
        Intent intent = new Intent(activity, SurveyActivity.class);
        intent.putExtra("phase_name", trialPhaseConfig.getName());
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    public void injectDependencies() {
        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(this.getApplicationContext()).getComponent()).injectSurvey(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(Strings.app_name);

        // After recreation the saved-state bundle replaces the launch extras as the fragment's
        // arguments.
        Bundle extras = savedInstanceState == null
                ? this.getIntent().getExtras()
                : savedInstanceState;

        WebTrialSurveyFragment surveyFragment = new WebTrialSurveyFragment();
        // The listener is attached before the fragment is shown, so its exit callback reaches this
        // activity.
        surveyFragment.setExitListener(this);
        surveyFragment.setArguments(extras);
        this.replaceFragment(surveyFragment, "survey_fragment_tag");
        LOGGER.warn("onCreate() Survey: start fragment webview");
    }

    @Override
    public void onSurveyExit(boolean isCompleted) {
        if (isCompleted) {
            LOGGER.warn("onSurveyExit() Survey: UI completed closing web fragment");
            this.setResult(RESULT_OK);
        } else
            this.setResult(RESULT_CANCELED);
        // setResult runs before finish in both branches, so the caller always gets one of the two
        // codes.
        this.finish();
    }

}
