/*
 * Handles the survey notification action through the base NotificationPublisher and clears trial
 * survey reminders on boot. onReceive injects dependencies before it delegates, so onBootCompleted
 * has its scheduler.
 */
package com.velledex.util;

import android.content.Context;
import android.content.Intent;

import app.foreground.UiHelper;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.settings.TrialScheduler;

import javax.inject.Inject;

public class SurveyNotificationPublisher extends NotificationPublisher {
    @Inject public TrialScheduler trialSurveyReminderScheduler;
    @Inject public UiHelper uiHelper;

    @Override
    public boolean isNotificationAction(String action) {
        return "com.velledex.surveyNotificationAction".equals(action);
    }

    @Override
    public void onBootCompleted() {
        trialSurveyReminderScheduler.clearReminders();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(context.getApplicationContext()).getComponent()).inject(this);
        super.onReceive(context, intent);
    }

    @Override
    public boolean isValidNotificationId(int id) {
        // Ids 201 to 250 replace their predecessor: id 201 cancels 200, while 251 cancels nothing.
        return 200 < id && id <= 250;
    }
}
