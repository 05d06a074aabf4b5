/*
 * Static helpers for SOC licenses and the SMF provider, driven by settings keys and global
 * configuration. They extend a SOC's expiry by the configured verification interval, decide from
 * the active-user flag and timestamps whether queries are due, convert SMF date strings to and
 * from millis, add the supported SMF method to the disabled set, and map numeric result codes.
 * Trial state lives in SOC_COMPLIMENTARY_END_DATE and SOC_FALLBACK_USED: activateSoc writes both,
 * isSocTrialActive reads them, and resetTrialTimestamps moves the end date to now.
 */
package billing.license.soc;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.smf.MccMncBrandsConfig;
import com.velledex.common.config.smf.SwfUiConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.core.RefreshManager;
import app.billing.prefs.ProfileDao;
import app.reminder.License;
import app.settings.StringUtils;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;

public class SocHelper {
    public static Logger log = MoboLogger.INSTANCE.getLogger(SocHelper.class.getName());
    /**
     * Substring that findSupportedSmfMethod matches case-insensitively against configured method
     * names. It is a mutable static, so changing it affects every later lookup.
     */
    public static String carrierName = "SPRINT";

    /**
     * Sets the new expiry to now plus the verification interval in days, e.g. 30 days from now,
     * and stores it both as the verify date and on the license. It also clears the cancelled date.
     * With fallback, it starts a complimentary trial that ends at the same moment. The license
     * passed in is returned.
     */
    public static License activateSoc(SettingsStore2 settings, License soc, boolean fallback) {

        final Calendar calendar = Calendar.getInstance();
        final int verifyIntervalDays = MoboConfigInstance.get().getGlobal().getSocVerificationIntevalDays();

        calendar.add(Calendar.DAY_OF_MONTH, verifyIntervalDays);
        long newExpiration = calendar.getTimeInMillis();

        log.warn("SOC activateSoc new exp: {}", newExpiration);
        settings.setLongIfChanged(SettingKey.SOC_VERIFY_DATE, newExpiration);

        soc.setExpirationDate(newExpiration, true);
        soc.setCancelledDate(0L);

        if (fallback) {
            settings.setLongIfChanged(SettingKey.SOC_COMPLIMENTARY_END_DATE, newExpiration);
            settings.setBooleanValue(SettingKey.SOC_FALLBACK_USED, true);
        }

        return soc;
    }

    public static boolean isMagBrand(String brandCode) {
        return StringUtils.equalsIgnoreCase(brandCode, MccMncBrandsConfig.SMF_BRANDS.MAG.name());
    }

    /**
     * Needs both a positive inactive-user interval and a user not flagged active.
     */
    public static boolean shouldQueryProvider(SettingsStore2 settings) {
        final long queryInterval = MoboConfigInstance.get().getGlobal().getBillingConfig()
                .getInactiveUserUIQueryIntervalMillis();

        return queryInterval > 0L && !isActiveUser(settings);
    }

    /**
     * An interval of 0 means a query is always due. Otherwise it is due for an active user, or
     * once more than the interval has passed since SMF_ISACTIVEUSER_TIMESTAMP; e.g. an interval of
     * 3,600,000 ms and a stamp two hours old gives true.
     */
    public static boolean isUiQueryDue(SettingsStore2 settings) {

        boolean queryDue = false;

        final long queryInterval = MoboConfigInstance.get().getGlobal().getBillingConfig()
                .getInactiveUserUIQueryIntervalMillis();

        if (queryInterval == 0L)
            return true;

        if (isActiveUser(settings) ||
                ((System.currentTimeMillis() - settings.getLongValue(SettingKey.SMF_ISACTIVEUSER_TIMESTAMP)) > queryInterval))
            queryDue = true;

        return queryDue;
    }

    /**
     * The DAO is closed in finally whether or not the update succeeds. A SQLException is printed
     * and reported as false, not rethrown.
     */
    public static boolean changeSocAvailability(ProfileDao profileDao, License soc, boolean isAvailable) {
        boolean updated = false;

        try {
            profileDao.open();
            profileDao.updateEnabled(soc, isAvailable);
            updated = true;

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            profileDao.close();
        }

        log.warn("changeSocLicenseAvailability to: {} updated: {}", isAvailable, updated);
        return updated;
    }

    /**
     * DIGITAL_RIGHT parses day name, day, month, year, 12-hour time and zone using the US locale.
     * SOC_INFO parses year-month-day as midnight in the default time zone. Text that does not
     * parse throws ParseException.
     */
    public static long parseSmfTimestamp(String timestamp, DateFormatType dfType) throws ParseException {

        Date convertedDate;

        switch (dfType) {
            case DIGITAL_RIGHT:
                convertedDate = (new SimpleDateFormat("EE, dd MMM yyyy hh:mm:ss z", Locale.US)).parse(timestamp);
                break;

            case SOC_INFO:
                convertedDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.US)).parse(timestamp);
                break;

            default:
                log.error("Date format not available for conversion: {}", timestamp);
                return 0L;
        }

        return convertedDate.getTime();
    }

    /**
     * DIGITAL_RIGHT gives ISO-style local time with milliseconds and offset; SOC_INFO gives
     * year-month-day in the default zone. Any other type logs and returns null.
     */
    public static String convertToSmfTimestamp(long timestamp, DateFormatType dfType) {

        if (dfType.equals(DateFormatType.DIGITAL_RIGHT)) {
            String converted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .format(new Date(timestamp));

            // Turns the "+hhmm" zone offset into "+hh:mm".
            return converted.substring(0, converted.length() - 2)
                    + ":" + converted.substring(converted.length() - 2);

        } else if (dfType.equals(DateFormatType.SOC_INFO)) {
            log.warn("convertToSmfTimestampFromMillisTimestamp {}", timestamp);

            return new SimpleDateFormat("yyyy-MM-dd")
                    .format(new Date(timestamp));
        } else {
            log.error("SMF date format not found: {}", timestamp);
        }

        return null;
    }

    /**
     * Writes the supported SMF method's name under DISABLED_BILLING_METHODS unless the stored set
     * already holds it. When no SMF method is configured, it only logs and returns.
     */
    public static void disableSmf(SettingsStore2 settings) {
        log.warn("DLP disableSMF");
        SettingKey disabledBillingM = SettingKey.DISABLED_BILLING_METHODS;
        Set<String> disabledBillingMethods = settings.getStringSetValue(disabledBillingM);

        MoboConfigInstance.get().getGlobal().getSupportedBillingMethods();

        ProductBillingMethod preferredBillingMethod;

        try {
            preferredBillingMethod = findSupportedSmfMethod();

        } catch (NotFoundException e) {
            log.error("DLP disableSMF: SMF billing method not found");
            return;
        }


        if (!disabledBillingMethods.contains(preferredBillingMethod.name())) {
            log.warn("DLP shouldQueryProvider: SMF disabled add: {} to disabledBillingMethods", preferredBillingMethod.name());
            settings.setStringIfChanged(disabledBillingM, preferredBillingMethod.name());
        } else
            log.warn("DLP shouldQueryProvider: SMF already disabled");

    }

    // Keeps the first nine characters; shorter input is returned unchanged.
    public static String truncateToNine(String phoneNumber) {

        // Only shorter input is caught, so a null number still throws NullPointerException.
        try {
            String temp = phoneNumber.substring(0, 9);
            return temp;

        } catch (final StringIndexOutOfBoundsException e) {
            return phoneNumber;

        }
    }

    /**
     * Returns the first configured name containing carrierName, converted with valueOf. A matching
     * name that is not a ProductBillingMethod constant therefore throws IllegalArgumentException,
     * and no match throws NotFoundException.
     */
    public static ProductBillingMethod findSupportedSmfMethod() throws NotFoundException {
        for (String name : MoboConfigInstance.get().getGlobal().getSupportedBillingMethods().values()) {

            if (StringUtils.containsIgnoreCase(name, carrierName)) {
                ProductBillingMethod method = ProductBillingMethod.valueOf(name);
                log.warn("Supported SMF method: {}", method.name());
                return method;
            }
        }

        throw new NotFoundException("SMF billing method not found");
    }

    /**
     * "9001" gives MAKE_PAYMENT_ON_ACCOUNT, while "abc" and null give UNKNOWN, because
     * Integer.valueOf throws NumberFormatException for both. Numbers that fromCode does not map
     * also give UNKNOWN.
     */
    public static SystemResultCode toSystemCode(String code) {

        SystemResultCode result = SystemResultCode.UNKNOWN;

        try {
            result = SystemResultCode.fromCode(Integer.valueOf(code));
        } catch (NumberFormatException e) {
            log.error("error getting system code for string {}", code);
        }

        return result;
    }

    public static boolean isActiveUser(SettingsStore2 settings) {
        return settings.getBooleanValue(SettingKey.SMF_ISACTIVEUSER);
    }

    /**
     * True when the SOC's service id is among the configured override codes, with
     * TEST_OTHER_SOC_STATUS inverting the answer; e.g. a listed id with the flag set gives false.
     */
    public static boolean isSocStatusMatch(License soc, SettingsStore2 settings, SwfUiConfig swfUiConfig) {
        final String[] overrideSocCodes = swfUiConfig.getOverrideSubscriptionStatusSocCodes();

        boolean result = overrideSocCodes.length > 0
                && new ArrayList<>(Arrays.asList(overrideSocCodes)).contains(soc.getServiceId());

        final boolean hasOverride = settings.getBooleanValue(SettingKey.TEST_OTHER_SOC_STATUS);

        if (hasOverride)
            result = !result;

        return result;
    }

    /**
     * Depends only on the configured SMF cut-off flag; the settings argument is not read.
     */
    public static boolean isSmfDisabled(SettingsStore2 settings) {
        if (MoboConfigInstance.get().getGlobal().getBillingConfig().isSmfCutOff()) {
            log.debug("isSmfDisabled: past cut off date");
            return true;
        }

        log.debug("isSmfDisabled: not past cut off date");
        return false;
    }

    public static boolean isSocTrialActive(SettingsStore2 settings) {
        log.warn("IsSocTrialActive");

        // Both the complimentary end date must be in the future and the fallback flag must be
        // set.
        return settings.getLongValue(SettingKey.SOC_COMPLIMENTARY_END_DATE) > System.currentTimeMillis()
                && settings.getBooleanValue(SettingKey.SOC_FALLBACK_USED);
    }

    /**
     * Due once more than RefreshManager's query interval has passed since LAST_LICENSE_CHECK_TIME.
     */
    public static boolean isBillingCheckDue(SettingsStore2 settings) {

        final long timeSinceCheckin = System.currentTimeMillis() - settings.getLongValue(SettingKey.LAST_LICENSE_CHECK_TIME);
        final long queryInterval = RefreshManager.getQueryInterval(settings);

        log.warn("BP: query interval: {} millis Since last checkin: {}", queryInterval, timeSinceCheckin);

        return timeSinceCheckin > queryInterval;
    }

    /**
     * Moving both dates to now ends the trial at once, because isSocTrialActive needs an end date
     * strictly in the future.
     */
    public static void resetTrialTimestamps(SettingsStore2 settings) {
        Long currentTime = System.currentTimeMillis();

        settings.setLongIfChanged(SettingKey.SOC_COMPLIMENTARY_END_DATE, currentTime);
        settings.setLongIfChanged(SettingKey.SOC_VERIFY_DATE, currentTime);
    }

    /**
     * Unsubscribing during the trial has side effects: the trial dates are reset, LICENSE_ACTIVE
     * is cleared, and today's date is returned. Otherwise the license's own expiry is formatted as
     * year-month-day.
     */
    public static String getSocExpirationString(SettingsStore2 settings, final License soc) {
        String result;

        if (isSocTrialActive(settings)) {
            log.warn("SOC: unsubscribed during trial period");
            resetTrialTimestamps(settings);
            result = convertToSmfTimestamp(System.currentTimeMillis(), DateFormatType.SOC_INFO);
            settings.setBooleanValue(SettingKey.LICENSE_ACTIVE, false);

        } else
            result = convertToSmfTimestamp(soc.getExpirationDate(), DateFormatType.SOC_INFO);

        return result;
    }

    public enum DateFormatType {
        DIGITAL_RIGHT,
        SOC_INFO
    }

    public enum RetryType {
        NONE,
        RETRIABLE_GENERIC,
        UNRETRIABLE_GENERIC,
        AUTH,
        MISSING_PARAMETER
    }

    /**
     * Each constant carries a fixed text, read through getMessage.
     */
    public enum SocErrorCode {

        INSUFFICIENT_FUNDS ("insufficient_funds"),
        SOC_ALREADY_EXPIRED ("soc_already_expired"),
        SOC_NOT_ACTIVE ("soc_not_active"),
        SOC_ALREADY_ADDED ("The services requested to be added already exist on the subscriber"),
        SOC_ALREADY_ACTIVE ("soc_already_active"),
        INACTIVE_USER ("subscriber_inactive"),
        CONNECTIVITY_FAILURE ("connectivity_failure")
        ;

        public String message;

        SocErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

}
