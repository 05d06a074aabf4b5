/*
 * Narrows when the base wi-fi security service acts and when purchasing is offered.
 * canHandleIntent adds vetoes on top of the base decision: it rejects UI_OPENED and UNKNOWN
 * events, and it rejects any event while the setup wizard still needs its prerequisite phase.
 * Purchasing requires a ready provider and a subscriber cache that does not report the
 * inactive-user error.
 */
package com.velledex.cacheengine.app.wifisecurity;

import com.velledex.utilities.Constants.ServiceEvent;
import com.velledex.utilities.logging.MoboLogger;

import app.billing2.SetupWizard;
import app.billing.smf.ProviderReadiness;
import app.billing.smf.SubscriberCache;
import billing.license.soc.SocHelper;

import org.slf4j.Logger;

public class SmfValroVoIntentService extends ValroVoIntentService {

  public static final Logger LOG2 = MoboLogger.INSTANCE.getLogger(SmfValroVoIntentService.class.getSimpleName());

  public SmfValroVoIntentService() {
    super();
  }

  @Override
  public boolean canHandleIntent(ServiceEvent event) {
    // These two flags are computed for the log line; retVal evaluates the same checks itself,
    // short-circuiting left to right.
    boolean isSetupWizNeedsPrereqPhase = SetupWizard.needsPrereqPhase(moboSharedPrefs);
    boolean superCanHandleIntent = super.canHandleIntent(event);
    boolean retVal = !event.equals(ServiceEvent.UI_OPENED) && !event.equals(ServiceEvent.UNKNOWN)
        && !SetupWizard.needsPrereqPhase(moboSharedPrefs) && super.canHandleIntent(event);

    LOG2.warn("smf: canHandleIntent trigger={}, isSetupWizNeedsPrereqPhase={}, superCanHandleIntent={}, retval={}",
                event,
              isSetupWizNeedsPrereqPhase,
              superCanHandleIntent,
              retVal);

    return retVal;
  }

  @Override
  public boolean isValroVoPurchasingEnabled() {
    SubscriberCache cache = new SubscriberCache(moboSharedPrefs);
    boolean isInactiveUser = false;
    // The cached error message only counts while the cache's date-time is valid; otherwise the
    // user is treated as active. The match ignores case.
    if (cache.isDateTimeValid()) {
      String msg = cache.getErrorMessage();
      if (msg.equalsIgnoreCase(SocHelper.SocErrorCode.INACTIVE_USER.getMessage())) {
        isInactiveUser = true;
      }
    }
    return ProviderReadiness.isProviderReady(moboSharedPrefs) && !isInactiveUser;
  }

}
