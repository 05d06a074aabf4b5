package app.inject;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.velledex.utilities.logging.MoboLogger;

import app.api.CacheUsageInfo;
import app.permission.HandlerProvider;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.vpn.control.PermissionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

/**
 * Telephony base: reads the line number, device id and SIM data from the platform
 * TelephonyManager. Reads that need READ_PHONE_STATE report the missing permission to the
 * PermissionListener and answer as not known. Carrier variants (real MDN, DLP, SMF) override the
 * reads they get elsewhere.
 */
public class DeviceIdProvider implements CacheUsageInfo {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(DeviceIdProvider.class.getSimpleName());

    public static final String PHONE_PERMISSION = Manifest.permission.READ_PHONE_STATE;

    /** The value the reads answer when a number or id is not known. */
    public static final String UNKNOWN = "unknown";

    public final Context context;
    public final TelephonyManager telephonyManager;
    public final SettingsStore2 config;
    public final PermissionListener cellInfoHelper;
    public final HandlerProvider handlerProvider;

    public String phoneNumber;
    public String deviceId;

    public DeviceIdProvider(Context context, TelephonyManager telephonyManager, SettingsStore2 settings,
                            PermissionListener permissionListener, HandlerProvider handlerProvider) {
        this.context = context;
        this.telephonyManager = telephonyManager;
        this.config = settings;
        this.cellInfoHelper = permissionListener;
        this.handlerProvider = handlerProvider;
    }

    public boolean hasPhonePermission() {
        return context.checkCallingOrSelfPermission(PHONE_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    public void notifyPermissionNeeded() {
        if (cellInfoHelper != null) {
            cellInfoHelper.notifyPermissionNeeded(PHONE_PERMISSION);
        }
    }

    /** The phone permission while it is not granted. */
    @Override
    public List<String> getNames() {
        return hasPhonePermission() ? Collections.<String>emptyList() : Collections.singletonList(PHONE_PERMISSION);
    }

    /** The line-1 number, or defaultNumber when the SIM reports none. */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getLine1PhoneNumber(String defaultNumber) throws SecurityException {
        if (telephonyManager == null) {
            return defaultNumber;
        }
        String number = telephonyManager.getLine1Number();
        return StringUtils.isEmpty(number) ? defaultNumber : number;
    }

    public boolean isMdnValid(String mdn) {
        return !isMissing(mdn) && mdn.replaceAll("[^0-9]", "").length() >= 10;
    }

    public boolean isMsisdnValid(String msisdn) {
        return isMdnValid(msisdn);
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getImei() {
        if (telephonyManager == null || !hasPhonePermission()) {
            notifyPermissionNeeded();
            return null;
        }
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
        } catch (SecurityException | UnsupportedOperationException e) {
            LOGGER.debug("getImei: {}", e.getMessage());
            return null;
        }
    }

    public String getMdn() {
        return getMdn(false);
    }

    /** The stored MSISDN, else the line-1 number; clearCache reads the SIM again. */
    public String getMdn(boolean clearCache) {
        String stored = config.getStringValue(SettingKey.MSISDN);
        if (!StringUtils.isEmpty(stored)) {
            return stored;
        }
        return readPhoneNumber(clearCache);
    }

    public String getMdnWithoutPrefix() {
        return getFormattedMdn(false);
    }

    /** The MDN without its leading '+' and country code 1. */
    public String getFormattedMdn(boolean clearCache) {
        String mdn = getMdn(clearCache);
        if (isMissing(mdn)) {
            return mdn;
        }
        mdn = mdn.replaceAll("[^0-9]", "");
        return mdn.length() == 11 && mdn.startsWith("1") ? mdn.substring(1) : mdn;
    }

    public boolean isReady() {
        return hasSim();
    }

    public boolean hasSim() {
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public boolean isDlpEnabled() {
        return false;
    }

    public boolean isSmfSupported() {
        return false;
    }

    public String getCarrierLabel() {
        return telephonyManager == null ? null : telephonyManager.getSimOperatorName();
    }

    public String getSubscriberNumber() {
        return getMdn(false);
    }

    public String getLicenseStatus(boolean forceRefresh) {
        return null;
    }

    public String getServiceStatus(boolean forceRefresh) {
        return null;
    }

    /** The IMEI when readable, else (if fallback) the Android id. */
    public String getDeviceIdentifier(boolean refresh, boolean fallback) {
        if (refresh || deviceId == null) {
            deviceId = getImei();
        }
        if (isMissing(deviceId) && fallback) {
            return getFallbackDeviceId();
        }
        return deviceId;
    }

    /** Every line number of the active subscriptions. */
    @SuppressLint("MissingPermission")
    public List<String> getAllPhoneNumbers() {
        List<String> numbers = new ArrayList<>();
        if (!hasPhonePermission()) {
            notifyPermissionNeeded();
            return numbers;
        }
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> infos = sm == null ? null : sm.getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    if (!StringUtils.isEmpty(info.getNumber())) {
                        numbers.add(info.getNumber());
                    }
                }
            }
        } catch (SecurityException e) {
            notifyPermissionNeeded();
        }
        if (numbers.isEmpty()) {
            String line1 = readPhoneNumber(false);
            if (!isMissing(line1)) {
                numbers.add(line1);
            }
        }
        return numbers;
    }

    @Override
    public String getPhoneNumber(Boolean refresh) {
        return readPhoneNumber(refresh != null && refresh);
    }

    @Override
    public String readPhoneNumber(boolean refresh) {
        if (refresh || phoneNumber == null) {
            try {
                phoneNumber = getLine1PhoneNumber(UNKNOWN);
            } catch (SecurityException e) {
                notifyPermissionNeeded();
                LOGGER.debug("readPhoneNumber: {}", e.getMessage());
                return UNKNOWN;
            }
        }
        return phoneNumber;
    }

    @Override
    public String readDeviceId(boolean refresh) {
        String id = getDeviceIdentifier(refresh, false);
        return id == null ? UNKNOWN : id;
    }

    @Override
    public boolean isMissing(String value) {
        return StringUtils.isEmpty(value) || UNKNOWN.equalsIgnoreCase(value);
    }

    @Override
    public String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @Override
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getSubscriberId() {
        if (telephonyManager == null || !hasPhonePermission()) {
            notifyPermissionNeeded();
            return null;
        }
        try {
            return telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public String getSimOperator() {
        return telephonyManager == null ? null : telephonyManager.getSimOperator();
    }

    @Override
    @SuppressLint("MissingPermission")
    public List<String> getSimOperatorList() {
        List<String> operators = new ArrayList<>();
        if (hasPhonePermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> infos = sm == null ? null : sm.getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    operators.add(info.getMccString() + info.getMncString());
                }
            }
        }
        String current = getSimOperator();
        if (operators.isEmpty() && !StringUtils.isEmpty(current)) {
            operators.add(current);
        }
        return operators;
    }

    @Override
    public boolean isPreBootstrapRequired() {
        return false;
    }

    /** Before first registration, wait for the phone permission prompt unless it was already shown. */
    @Override
    public boolean needToWaitForPhoneStatePermission(String agentGuid) {
        return StringUtils.isEmpty(agentGuid) && !hasPhonePermission()
                && !config.getBooleanValue(SettingKey.USER_HAS_BEEN_PROMPTED_FOR_READ_PHONE_STATE_PERM);
    }

    @Override
    @SuppressLint("HardwareIds")
    public String getFallbackDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public boolean canRunWithoutDeviceId() {
        return false;
    }

    @Override
    public boolean canRunWithoutPhoneNumber() {
        return true;
    }

    /*
     * The older names of this interface for the telephony reads above.
     */

    @Override
    public boolean isAllowed(String name) {
        return isMdnValid(name);
    }

    @Override
    public boolean isBlocked(String name) {
        return !isMsisdnValid(name);
    }

    @Override
    public String resolveKey(String name) {
        try {
            return getLine1PhoneNumber(name);
        } catch (SecurityException e) {
            notifyPermissionNeeded();
            LOGGER.debug("resolveKey: {}", e.getMessage());
            return UNKNOWN;
        }
    }

    @Override
    public String getDirectory() {
        return getImei();
    }

    @Override
    public String getLabel() {
        return getCarrierLabel();
    }

    @Override
    public String getUserAgent() {
        return getDeviceModel();
    }

    @Override
    public boolean isEnabled() {
        return isReady();
    }

    @Override
    public String getPath() {
        return getMdnWithoutPrefix();
    }

    @Override
    public String getSizeText(boolean foo) {
        return getFormattedMdn(foo);
    }

    @Override
    public String getLimitText(boolean foo) {
        return getLicenseStatus(foo);
    }

    @Override
    public List<String> getEntries() {
        return getAllPhoneNumbers();
    }

    @Override
    public boolean isLimitReached() {
        return !hasSim();
    }

    @Override
    public boolean isOverLimit() {
        return isDlpEnabled();
    }

    @Override
    public String getUsageText(boolean foo) {
        return getServiceStatus(foo);
    }
}
