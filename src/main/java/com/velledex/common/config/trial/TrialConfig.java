package com.velledex.common.config.trial;

import com.velledex.common.config.MoboConfigBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The trial: whether it runs, the day it ends (yyyy-MM-dd, UTC; the trial is expired from the
 * start of that day), the text shown once it has ended, the survey phases in the order they are
 * entered, and the address prefix a survey page reaches when its survey is complete.
 */
public class TrialConfig implements MoboConfigBase {

    private boolean enabled = false;

    private String endDate;

    private String endDisplayText;

    private String surveyCompleteUrl;

    private TrialPhaseConfig[] phases = new TrialPhaseConfig[0];

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * @return the end of the trial in milliseconds, or 0 when no end date is set
     * @throws ParseException when the end date is not yyyy-MM-dd
     */
    public long getEndDateMillis() throws ParseException {
        if (endDate == null || endDate.isEmpty()) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format.parse(endDate).getTime();
    }

    public String getEndDisplayText() {
        return endDisplayText;
    }

    public void setEndDisplayText(String endDisplayText) {
        this.endDisplayText = endDisplayText;
    }

    public String getSurveyCompleteUrl() {
        return surveyCompleteUrl;
    }

    public void setSurveyCompleteUrl(String surveyCompleteUrl) {
        this.surveyCompleteUrl = surveyCompleteUrl;
    }

    public TrialPhaseConfig[] getPhases() {
        return phases;
    }

    public void setPhases(TrialPhaseConfig[] phases) {
        this.phases = phases;
    }

    @Override
    public void validate() throws IllegalArgumentException {
        if (!enabled) {
            return;
        }
        try {
            if (getEndDateMillis() == 0) {
                throw new IllegalArgumentException("trial endDate must be set when the trial is enabled");
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unable to parse trial endDate: " + endDate);
        }
        if (phases == null) {
            throw new IllegalArgumentException("trial phases must not be null");
        }
        for (TrialPhaseConfig phase : phases) {
            if (phase == null || phase.getName() == null) {
                throw new IllegalArgumentException("every trial phase needs a name");
            }
        }
    }
}
