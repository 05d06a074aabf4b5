package com.velledex.cacheengine.app.wifisecurity;

import android.app.AlertDialog;
import android.view.View;

import app.reminder.License;
import app.settings.TaskScheduler;

/**
 * Click handler for the unsubscribe button; purchaseInProgress stops a second click from starting
 * another unsubscribe.
 */
public class ValroVoSettings$UnsubscribeClickListener implements View.OnClickListener {

  public final License license;
  public final AlertDialog dialog;
  public final ValroVoSettings owner;

  public ValroVoSettings$UnsubscribeClickListener(ValroVoSettings owner, License license, AlertDialog dialog) {
    this.owner = owner;
    this.license = license;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    if(!this.owner.purchaseInProgress) {
      ValroVoSettings.logger.warn("unsubscribe button clicked by user for license {}", license);

      // The flag is set before the work is queued, so taps during the async call do nothing.
      this.owner.purchaseInProgress = true;
      this.owner.analytics.onUnableToValidate("ValroVoSettings", "3.5 - SWF Screen, clicked unsubscribe " + license.getLicenseId() + "-" + this.owner.analyticsFlowTag, null,
          -1L);
      dialog.dismiss();
      // The unsubscribe runs on TaskScheduler, off the click thread; onUnsubscribeRequested runs
      // right away, before it finishes.
      TaskScheduler.INSTANCE.execute(new Runnable() {
        @Override
        public void run() {
          ValroVoSettings.setSelectedLicense(owner, license);
          owner.licenseManager.unsubscribe(license, owner);
        }
      });
      ValroVoSettings.onUnsubscribeRequested(owner);
    }
  }
}
