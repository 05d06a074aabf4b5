package app.settings;

import com.velledex.common.config.trial.SurveyConfig;
import com.velledex.common.config.trial.TrialPhaseConfig;

/**
 * Schedules the reminders of the trial phases and their surveys.
 */
public interface TrialScheduler {
	void scheduleSurvey(SurveyConfig survey);

	boolean isSurveyScheduled(SurveyConfig survey);

	void scheduleTrialPhase(TrialPhaseConfig phase);

	void clearReminders();
}
