/*
 * Answers licensing questions from the LICENSE_ACTIVE and CANCELLED_LICENSES settings together
 * with the global config's free-feature set and feature display order. isFeatureEnabled is the
 * per-feature rule that getEnabledFeatures and hasNoEnabledFeatures apply, while isLicenseValid
 * and isUpgradeAvailable combine such checks with hasPaidFeatures. checkLicense and refreshLicense
 * change purchase completion through SetupWizard.
 */
package app.activation;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;

import app.billing2.SetupWizard;
import app.settings.Feature;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LicenseUtils {

    public LicenseUtils() {
    }

    /**
     * True only when paid features exist, LICENSE_ACTIVE is set and the cancelled-license set is
     * non-empty.
     */
    public static boolean isLicenseValid(SettingsStore2 moboSharedPrefs) {
        boolean hasPaidFeatures = hasPaidFeatures();
        boolean hasCancelledLicenses = hasCancelledLicenses(moboSharedPrefs);
        return hasPaidFeatures && moboSharedPrefs.getBooleanValue(SettingKey.LICENSE_ACTIVE) && hasCancelledLicenses;
    }

    public static boolean isUpgradeAvailable(SettingsStore2 moboSharedPrefs) {
        boolean hasPaidFeatures = hasPaidFeatures();
        boolean hasNoEnabledFeatures = hasNoEnabledFeatures(moboSharedPrefs);
        return hasPaidFeatures && !hasNoEnabledFeatures;
    }

    /**
     * Checks every Feature enum value, not just the displayed ones, so the result may include
     * features missing from the display order.
     */
    public static Set<Feature> getEnabledFeatures(SettingsStore2 moboSharedPrefs) {
        Set<Feature> enabledFeatures = new HashSet<>();
        Feature[] featureList = Feature.values();

        for (Feature feature : featureList) {
            boolean isEnabled = isFeatureEnabled(moboSharedPrefs, feature);
            if (isEnabled) {
                enabledFeatures.add(feature);
            }
        }

        return enabledFeatures;
    }

    public static void refreshLicense(SettingsStore2 moboSharedPrefs) {
        SetupWizard.markPurchaseCompleted(moboSharedPrefs);
    }

    /**
     * If getPurchaseStep throws NotFoundException the purchase mark is left alone and onFailure
     * runs; otherwise the mark is removed before onSuccess.
     */
    public static void checkLicense(SettingsStore2 moboSharedPrefs, LicenseCallback callback) {
        try {
            SetupWizard.getPurchaseStep();
            SetupWizard.unmarkPurchaseCompleted(moboSharedPrefs);
            callback.onSuccess();
        } catch (NotFoundException e) {
            callback.onFailure();
        }

    }

    /**
     * Paid features exist when the display order lists more entries than the free set holds; for
     * example 5 displayed and 2 free gives true, while 3 and 3 gives false.
     */
    public static boolean hasPaidFeatures() {
        Set<String> freeFeatures = MoboConfigInstance.get().getGlobal().getBillingConfig().getFreeFeatures();
        int totalFeatures = MoboConfigInstance.get().getGlobal().getFeatureUI().getDisplayOrderList().length;
        return totalFeatures > freeFeatures.size();
    }

    // True only when every displayed feature is enabled and no license has been cancelled
    public static boolean hasNoEnabledFeatures(SettingsStore2 moboSharedPrefs) {
        List<Feature> features = MoboConfigInstance.get().getGlobal().getFeatureUI().getDisplayOrderAsUIFeatureList();

        // Returns false at the first disabled feature; an empty display list returns true without
        // consulting cancelled licenses.
        for (Feature feature : features) {
            boolean isEnabled = isFeatureEnabled(moboSharedPrefs, feature);
            if (!isEnabled || hasCancelledLicenses(moboSharedPrefs)) {
                return false;
            }
        }

        return true;
    }

    /**
     * With LICENSE_ACTIVE set, a null feature counts as enabled and others follow the config's
     * enabled flag; without it, a null feature is enabled when any free feature exists, and others
     * only when their toString() is in the free set.
     */
    public static boolean isFeatureEnabled(SettingsStore2 moboSharedPrefs, Feature feature) {
        boolean hasLicenseKey = moboSharedPrefs.getBooleanValue(SettingKey.LICENSE_ACTIVE);
        if (hasLicenseKey) {
            return feature == null || MoboConfigInstance.get().getGlobal().getFeature().isFeatureConfiguredEnabled(feature);
        } else {
            Set<String> freeFeatures = MoboConfigInstance.get().getGlobal().getBillingConfig().getFreeFeatures();
            return feature == null ? freeFeatures != null && !freeFeatures.isEmpty() : freeFeatures != null && freeFeatures.contains(feature.toString());
        }
    }

    public static boolean hasCancelledLicenses(SettingsStore2 moboSharedPrefs) {
        Set<String> licenses = moboSharedPrefs.getStringSetValue(SettingKey.CANCELLED_LICENSES);
        return !licenses.isEmpty();
    }

    public static boolean isFreeFeature(Feature feature) {
        return MoboConfigInstance.get().getGlobal().getBillingConfig().getFreeFeatures().contains(feature.toString());
    }

    public interface LicenseCallback {
        void onSuccess();

        void onFailure();
    }
}
