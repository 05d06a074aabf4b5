package app.settings;

import com.velledex.common.config.MoboConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.trial.TrialConfig;
import com.velledex.common.config.trial.TrialPhaseConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.api.ProblemReportHost;
import app.api.ProblemReports;
import app.store.api.StoreManager;
import app.vpn.control.ProblemReporterSubmitter;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

/**
 * The trial: whether one runs and has expired (config end date), its survey phases (the first phase
 * whose survey is not yet completed is the current one; completed phases are kept by name in
 * SURVEY_COMPLETED), and the scheduling of the current phase's survey reminders.
 */
public class TrialManager2 {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(TrialManager2.class.getSimpleName());

    public final SettingsStore2 settings;
    public final TrialScheduler scheduler;
    public final StoreManager storeManager;
    public final ProblemReportHost reportHost;
    public final ProblemReporterSubmitter submitter;
    private TrialConfig trialConfig;

    public TrialManager2(SettingsStore2 settings, TrialScheduler scheduler, StoreManager storeManager, ProblemReportHost reportHost,
            ProblemReporterSubmitter submitter) {
        this.settings = settings;
        this.scheduler = scheduler;
        this.storeManager = storeManager;
        this.reportHost = reportHost;
        this.submitter = submitter;
    }

    public TrialConfig getTrialConfig() {
        if (trialConfig == null) {
            // each reload of the config hands its trial on
            trialConfig = MoboConfigInstance.get(this::applyConfig).getGlobal().getTrial();
        }
        return trialConfig;
    }

    /** Takes the trial from a new config and schedules the current phase's survey. */
    public void applyConfig(MoboConfig config) {
        trialConfig = config.getGlobal().getTrial();
        scheduleCurrentPhase();
    }

    /** After an upgrade the reminders are gone, so the current phase's survey is scheduled again. */
    public void onAppUpgraded() {
        scheduleCurrentPhase();
    }

    private void scheduleCurrentPhase() {
        TrialPhaseConfig phase = getCurrentPhase();
        if (phase != null && phase.getSurvey() != null && !scheduler.isSurveyScheduled(phase.getSurvey())) {
            logger.warn("Trial: scheduling phase {}", phase.getName());
            scheduler.scheduleTrialPhase(phase);
        }
    }

    public boolean isTrialActive() {
        TrialConfig config = getTrialConfig();
        return config != null && config.isEnabled();
    }

    /** True once an active trial has passed its end date, or has an end date that can't be read. */
    public boolean isExpired() {
        if (!isTrialActive()) {
            return false;
        }
        try {
            long end = getTrialConfig().getEndDateMillis();
            return end > 0 && System.currentTimeMillis() >= end;
        } catch (ParseException e) {
            logger.error("Trial: bad end date {}", getTrialConfig().getEndDate());
            return true;
        }
    }

    /**
     * True while a trial survey phase is still pending; device registration waits for it only
     * then.
     */
    public boolean isTrialEnded() {
        return isTrialActive() && getCurrentPhase() != null;
    }

    /** The first phase whose survey is not completed, or null when there is none. */
    public TrialPhaseConfig getCurrentPhase() {
        if (!isTrialActive() || getTrialConfig().getPhases() == null) {
            return null;
        }
        for (TrialPhaseConfig phase : getTrialConfig().getPhases()) {
            if (!isPhaseComplete(phase)) {
                return phase;
            }
        }
        return null;
    }

    public TrialPhaseConfig findPhase(String name) {
        if (name == null || getTrialConfig() == null || getTrialConfig().getPhases() == null) {
            return null;
        }
        for (TrialPhaseConfig phase : getTrialConfig().getPhases()) {
            if (name.equals(phase.getName())) {
                return phase;
            }
        }
        return null;
    }

    /** A phase can be entered while the trial is active and the phase's survey is not completed. */
    public boolean canEnterPhase(TrialPhaseConfig phase) {
        return isTrialActive() && (phase == null || !isPhaseComplete(phase));
    }

    public boolean isPhaseComplete(TrialPhaseConfig phase) {
        return phase != null && settings.getStringSetValue(SettingKey.SURVEY_COMPLETED).contains(phase.getName());
    }

    /**
     * The phase whose survey should be shown now: the current phase when the user asked for it
     * (notification or feedback), otherwise only when its survey is due today.
     */
    public TrialPhaseConfig getPhaseForMode(boolean requested) {
        TrialPhaseConfig phase = getCurrentPhase();
        if (phase == null || phase.getSurvey() == null) {
            return null;
        }
        if (requested || scheduler.isSurveyScheduled(phase.getSurvey())) {
            return phase;
        }
        return null;
    }

    /** True when the survey page reached the trial's survey-complete address. */
    public boolean isPhaseAllowed(TrialPhaseConfig phase, String url) {
        String complete = getTrialConfig() != null ? getTrialConfig().getSurveyCompleteUrl() : null;
        return phase != null && url != null && complete != null && !complete.isEmpty() && url.startsWith(complete);
    }

    /** Records the phase's survey as completed, which moves the trial to its next phase. */
    public void setPhaseConfig(TrialPhaseConfig phase) {
        Set<String> completed = new HashSet<>(settings.getStringSetValue(SettingKey.SURVEY_COMPLETED));
        completed.add(phase.getName());
        settings.setStringSetValue(SettingKey.SURVEY_COMPLETED, completed);
        logger.warn("Trial: phase {} completed", phase.getName());
        scheduleCurrentPhase();
    }

    /**
     * Checks a survey address.
     *
     * @throws NotFoundException when it is empty or not an absolute address
     */
    public String getFeatureValue(String url) throws NotFoundException {
        if (url == null || url.isEmpty()) {
            throw new NotFoundException();
        }
        try {
            if (!new URI(url).isAbsolute()) {
                throw new NotFoundException();
            }
        } catch (URISyntaxException e) {
            throw new NotFoundException();
        }
        return url;
    }

    /** Sends a silent problem report that names the trial event. */
    public void setTrialKey(String description) {
        logger.warn("Trial: report {}", description);
        ProblemReports.submitReport(description, null, settings, storeManager, reportHost, null, submitter, true);
    }
}
