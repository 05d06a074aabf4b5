/*
 * Implements ActivationUi on top of one Activity: a single lazily created ProgressDialog for
 * loading, and AlertDialogs built from Prompt objects for errors and questions. Every dialog call
 * is posted to the activity's UI thread with runOnUiThread. showProgress and hideProgress are
 * synchronized on this object, so the dialog field is created and read under one lock.
 */
package app.foreground;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.status.ActivationUi;
import app.status.Prompt;
import app.status.PromptDialog;

import org.slf4j.Logger;

/**
 * Show a progress dialog for loading
 */
public class LoadingDialog implements ActivationUi {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(LoadingDialog.class.getSimpleName());

    /**
     * Null until the first showProgress call, then reused for each later show and hide.
     */
    public ProgressDialog progressDialog;
    public final Activity activity;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    private void dismissLoading() {
        // hideProgress posts this only after it has seen a non-null dialog.
        if (progressDialog.isShowing()) {
            LOG.warn("hideLoading: progressDialog.dismiss");
            progressDialog.dismiss();
        } else if (progressDialog == null) {
            LOG.warn("not hiding: progressDialog is null");
        } else {
            LOG.warn("not hiding: progressDialog is not showing");
        }
    }

    @SuppressWarnings("deprecation")
    private void showAlertDialog(Prompt dialog) {
        try {
            // Not cancelable, so the prompt closes only through one of its buttons when a label is
            // given.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(dialog.getTitle())
                .setMessage(dialog.getMessage())
                .setCancelable(false);

            String negativeLabel = dialog.getCancelText();
            // A null label leaves that button out; a prompt with neither label shows no button at
            // all.
            if (negativeLabel != null) {
                builder.setNegativeButton(negativeLabel, (d, which) -> dialog.onCancel());
            }

            String positiveLabel = dialog.getOkText();
            if (positiveLabel != null) {
                builder.setPositiveButton(positiveLabel, (d, which) -> dialog.onOk());
            }
            builder.show();
        } catch (Exception e) {
            // Any failure while building or showing is logged and the prompt is dropped.
            LOG.warn("error showing alert with model", e);
        }
    }

    @SuppressWarnings("deprecation")
    private void displayLoading() {
        LOG.warn("showLoading: show!");
        // The message text comes from the localized "loading" string each time the dialog is
        // shown.
        progressDialog.setMessage(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.loading.name()));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public synchronized void hideProgress() {
        if (progressDialog != null) {
            activity.runOnUiThread(() -> dismissLoading());
        }
    }

    @Override
    public synchronized void showProgress() {
        if (progressDialog == null) {
            LOG.warn("showLoading: new dialog");
            progressDialog = new ProgressDialog(activity);
        }
        if (!progressDialog.isShowing()) {
            activity.runOnUiThread(() -> displayLoading());
        } else {
            LOG.debug("skip loading dialog, already showing");
        }
    }

    @Override
    public void showError(String title, String message) {
        showPrompt(new PromptDialog(title, message, null));
    }

    @Override
    public void showPrompt(Prompt dialog) {
        activity.runOnUiThread(() -> showAlertDialog(dialog));
    }

}
