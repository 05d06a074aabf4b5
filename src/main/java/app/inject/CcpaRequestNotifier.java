/*
 * Holds the outcome of a CCPA request in one process-wide enum instance and shows it to the user
 * as an alert dialog on the home page. Callers record the outcome with setStatus. Later,
 * checkPendingResult replaces an INPROGRESS status with the value saved under LAST_PR_RESULT. For
 * any final outcome it shows the dialog once and then clears the status. showResultDialog takes
 * its title and message either from LocalizedTextConfig or from built-in English text, depending
 * on useLocalizedText.
 */
package app.inject;

import android.app.Activity;

import com.velledex.common.config.LocalizedTextConfig;

import app.api.OperationStatus;
import app.foreground.UiHelper;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

/**
 * Central point for managing CCPA notification dialogs
 */
public enum  CcpaRequestNotifier {
    INSTANCE;

    /**
     * Null means there is nothing to report. Both methods that touch this field are synchronized
     * on the instance.
     */
    public OperationStatus status;
    public boolean useLocalizedText = true;

    public synchronized void checkPendingResult(Activity homePageActivity, SettingsStore2 prefs) {
        //check if we have previously saved an unexpected pending condition
        if (status == OperationStatus.INPROGRESS) {
            String lastResult = prefs.getStringValue(
                    SettingKey.LAST_PR_RESULT);
            // A saved value of "INPROGRESS" changes nothing. An unknown name makes valueOf throw,
            // so the status stays INPROGRESS and the key is kept for a later try.
            if (lastResult != null && !lastResult.equals(status.name())) {
                try {
                    status = OperationStatus.valueOf(lastResult);
                    prefs.clearKey(SettingKey.LAST_PR_RESULT);
                } catch (IllegalArgumentException ex) {
                }
            }
        }
        //display dialogs for SUCCESS / FAILURE status. Display nothing for IN_PROGRESS
        if (status != null && status != OperationStatus.INPROGRESS) {
            showResultDialog(homePageActivity, status, "");
            // Clearing the status here makes the dialog appear only once for each recorded
            // outcome.
            status = null; //once message is displayed, reset for the next time
        }
    }

    public synchronized void setStatus(OperationStatus newStatus) {
        this.status = newStatus;
    }

    /**
     * result must not be null, because a switch on a null enum throws NullPointerException.
     */
    public void showResultDialog(Activity homepageActivity, OperationStatus result, String detail) {
        // ASYNC counts as a success for the dialog style, as well as SUCCESS.
        boolean success = result == OperationStatus.SUCCESS || result == OperationStatus.ASYNC;
        String title = useLocalizedText? LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.problemReport.name()) : "CCPA Request";
        String message;
        switch (result) {
            case SUCCESS: {
                message = useLocalizedText ? LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.prSendSuccessMessage.name())
                        : "Your CCPA request has been sent.  Thank you.";
                break;
            }
            case ASYNC: {
                message = useLocalizedText ? LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.prBackgroundSendMessage.name())
                        : "Your CCPA request will be sent in the background. Thank you.";
                break;
            }
            default: {
                // Only the localized failure template receives detail; checkPendingResult passes
                // an empty string.
                message = useLocalizedText ? String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.prSendFailureMessageTemplate.name()), detail)
                        : "Unable to send CCPA request. Please make sure you have network connectivity and try again.";
                break;
            }
        }
        UiHelper.showAlertDialog(homepageActivity, title, message, android.R.string.ok, success);
    }
}
