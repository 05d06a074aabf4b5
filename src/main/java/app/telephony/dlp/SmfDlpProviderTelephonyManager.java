/*
 * Routes every telephony query to one of two delegate DeviceIdProvider implementations, chosen by
 * the SmfClient state. The constructor picks the starting delegate from isReady. Each query method
 * then calls verifyCurrentTelephonyManager before forwarding, so a lost subscription or an
 * inactive-user error swaps the delegate to AndroidDlpTelephonyManager on the next call. The
 * delegate field is the state that decides routing, and no method here ever moves it from the DLP
 * manager back to NonSmfTelephonyProvider.
 */
package app.telephony.dlp;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.velledex.utilities.exceptions.MissingPermissionException;

import app.api.CacheUsageInfo;
import billing.license.soc.SocHelper;
import app.billing.smf.SmfClient;
import app.billing.smf.SmfErrorException;
import app.billing.smf.SmfWrapperException;
import app.settings.StringUtils;
import app.inject.DeviceIdProvider;
import app.permission.HandlerProvider;
import app.settings.Asserts;
import app.settings.SettingsStore2;
import app.telephony.smf.NonSmfTelephonyProvider;
import app.vpn.control.PermissionListener;

import java.util.List;

public class SmfDlpProviderTelephonyManager extends DeviceIdProvider implements CacheUsageInfo {

  /**
   * Source of readiness and subscription state; its isSubscribed answer decides whether the
   * delegate is switched.
   */
  public SmfClient featureToggle;
  /**
   * Kept so that switchToDlpManager can build a new delegate long after construction.
   */
  public TelephonyManager telephonyManager2;
  public HandlerProvider phoneState;
  /**
   * Current target of every forwarded call; replaced in place by switchToDlpManager.
   */
  public DeviceIdProvider delegate; //NOSONAR

  public SmfDlpProviderTelephonyManager(Context context, TelephonyManager telephonyManager, SettingsStore2 settings, PermissionListener permissionDelegate, HandlerProvider phoneState, SmfClient featureToggle) {
    super(context, telephonyManager, settings, permissionDelegate, phoneState);
    this.featureToggle = featureToggle;
    this.telephonyManager2 = telephonyManager;
    this.phoneState = phoneState;

    // A feature toggle that is not ready starts on the DLP manager; otherwise the NonSmfTelephonyProvider is
    // used until verifyCurrentTelephonyManager switches away.
    if (!featureToggle.isReady()) {
      LOGGER.warn("SmfTelephonyManager is disabled, use AndroidDlpTelephonyManager instead.");
      // always return using the non-smf telephony manager
      delegate = new AndroidDlpTelephonyManager(context, telephonyManager, config, permissionDelegate, phoneState);
    } else {
      delegate = new NonSmfTelephonyProvider(context, telephonyManager, settings, permissionDelegate, phoneState, featureToggle);
    }
  }

  /**
   * Idempotent: returns early when the delegate is already an AndroidDlpTelephonyManager, so the
   * check run before every query does not create a new instance each time.
   */
  public final void switchToDlpManager() {

    if (delegate instanceof AndroidDlpTelephonyManager) {
      LOGGER.debug("SmfDlpProviderTelephonyManager AndroidDlpTelephonyManager: already using AndroidDlpTelephonyManager");
      return;
    } else {
      LOGGER.warn("SmfDlpProviderTelephonyManager: switch to AndroidDlpTelephonyManager");

      // always return using the non-smf telephony manager
      delegate = new AndroidDlpTelephonyManager(context, telephonyManager2, config, cellInfoHelper, phoneState);
    }
  }

  /**
   * Asks the SmfClient whether the user is subscribed, passing clearCache through. When subscribed
   * it only asserts that the delegate is still a NonSmfTelephonyProvider and switches nothing;
   * when not subscribed it switches to the DLP manager. The two SMF exceptions are caught here, so
   * callers always go on to query whichever delegate is current.
   */
  public final void verifyCurrentTelephonyManager(boolean clearCache) {
    LOGGER.warn("SmfDlpProviderTelephonyManager verifyCurrentTelephonyManager: currentTelephonyManagerAPI = {}", this.delegate.getClass().getName());
    try {
      if (featureToggle.isSubscribed(clearCache)) {
        Asserts.assertWithMessage(NonSmfTelephonyProvider.class.isAssignableFrom(this.delegate.getClass()), "currentTelephonyManagerAPI is not SmfTelephonyManager: " + this.delegate.getClass().getName());
      } else {
        // if not subscribed, use the dlp version
        switchToDlpManager();
      }
    } catch (SmfErrorException | SmfWrapperException e) {
      // An SmfWrapperException never changes the delegate, whatever it wraps; the inner test only
      // decides whether the READ_PHONE_STATE log line is written. Only an SmfErrorException whose
      // message matches INACTIVE_USER switches.
      if (e instanceof SmfWrapperException) {
        if (((SmfWrapperException) e).getWrappedException() instanceof MissingPermissionException
                && ((MissingPermissionException) ((SmfWrapperException) e).getWrappedException()).getMissingPermission().equals(Manifest.permission.READ_PHONE_STATE)) {
          // Do not switch to the Android version during an READ_PHONE_STATE exception
          LOGGER.warn("READ_PHONE_STATE exception do not switch to AndroidDlpTelephonyManager");
          return;
        }
      } else if (e instanceof SmfErrorException && StringUtils.equalsMessage(((SmfErrorException) e).getMessage(), SocHelper.SocErrorCode.INACTIVE_USER.getMessage())){
        // inactive user, use the dlp version
        LOGGER.warn("INACTIVE_USER or DISABLED switch to AndroidDlpTelephonyManager");
        switchToDlpManager();
      }

    }
  }

  @Override
  public boolean isMdnValid(String mdn) {
    // Like every forwarding method below, this re-verifies with clearCache false, so a
    // subscription check runs on each call before the delegate answers.
    verifyCurrentTelephonyManager(false);
    return delegate.isMdnValid(mdn);
  }

  @Override
  public boolean isMsisdnValid(String msisdn) {
    verifyCurrentTelephonyManager(false);
    return delegate.isMsisdnValid(msisdn);
  }

  @Override
  public String getLine1PhoneNumber(String defaultNumber) {
    verifyCurrentTelephonyManager(false);

    LOGGER.warn("SmfDlpProviderTelephonyManager getLine1PhoneNumber: currentTelephonyManagerAPI = {}", delegate.getClass().getName());
    return delegate.getLine1PhoneNumber(defaultNumber);
  }

  @Override
  public String getImei() {
    verifyCurrentTelephonyManager(false);

    return  delegate.getImei();
  }

  @Override
  public String getMdn() {
    // Goes through getMdn(false), so the verification happens there once rather than twice.
    return getMdn(false);
  }

  @Override
  public String getMdnWithoutPrefix() {
    verifyCurrentTelephonyManager(false);
    // Forwards to the delegate's getFormattedMdn(false), not to a getMdnWithoutPrefix of the
    // delegate.
    return delegate.getFormattedMdn(false);
  }
  @Override
  public String getFormattedMdn(boolean clearCache) {
    // The same clearCache flag drives both the subscription check and the delegate's lookup.
    verifyCurrentTelephonyManager(clearCache);
    return delegate.getFormattedMdn(clearCache);
  }

  @Override
  public boolean isReady() {
    verifyCurrentTelephonyManager(false);
    return delegate.isReady();
  }

  @Override
  public String getSubscriberId() {
    verifyCurrentTelephonyManager(false);
    return delegate.getSubscriberId();
  }

  @Override
  public String getMdn(boolean clearCache) {
    // As in getFormattedMdn, one flag governs both the subscription check and the delegate's MDN
    // lookup.
    verifyCurrentTelephonyManager(clearCache);
    return delegate.getMdn(clearCache);
  }

  @Override
  public List<String> getAllPhoneNumbers() {
    verifyCurrentTelephonyManager(false);
    return delegate.getAllPhoneNumbers();
  }

  @Override
  public boolean hasSim() {
    verifyCurrentTelephonyManager(false);
    return delegate.hasSim();
  }

  @Override
  public boolean isDlpEnabled() {
    verifyCurrentTelephonyManager(false);
    return delegate.isDlpEnabled();
  }
}
