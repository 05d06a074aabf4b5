package app.activation;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.NewFeatureConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.inject.FeatureManager;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.Version;

import java.text.ParseException;

import org.slf4j.Logger;

public class NewFeatureIntro {

    public static final Logger log = MoboLogger.INSTANCE.getLogger(NewFeatureIntro.class.getSimpleName());

    /**
     * Flags the new-features intro when upgrading from a version older than the configured trigger version.
     * @throws ParseException if a version cannot be parsed
     */
    public static void introduceNewFeatures(SettingsStore2 settingsStore) throws ParseException {
        NewFeatureConfig newFeature = MoboConfigInstance.get().getGlobal().getNewFeatureConfig();

        log.warn("checkNewFeaturesToIntro: isNewFeature available: {} licenseActive: {}",
                (newFeature != null), settingsStore.getBooleanValue(SettingKey.LICENSE_ACTIVE) );

        // Proceeds when a config exists and either it does not require an active license or one is
        // recorded; otherwise only logs.
        if (newFeature != null &&
                (!newFeature.isNotifyOnActiveLicense() || settingsStore.getBooleanValue(SettingKey.LICENSE_ACTIVE)) ) {

            String curVersion = settingsStore.getStringValue(SettingKey.PREVIOUS_APP_VERSION);
            // if no prev version, nothing to introduce; in fact, we don't even want to.
            if (curVersion == null) {
                log.warn("checkNewFeaturesToIntro: not an upgrade, no previous version");
                return;
            }

            String triggerVersion = newFeature.getTriggerVersion();
            // Either constructor can throw ParseException, which propagates to the caller and
            // leaves the intro flag unchanged.
            Version newFeatureVersion = new Version(triggerVersion);
            Version lastTimeVersion = new Version(curVersion);

            // introduce only when the previous version is older than the trigger version
            if (newFeatureVersion.isGreaterThan(lastTimeVersion)) {
                log.warn("checkNewFeaturesToIntro: intro triggered: {} upgraded from: {}", triggerVersion, curVersion);
                // Only ever sets the flag to true; nothing here clears it.
                settingsStore.setBooleanValue(SettingKey.INTRO_NEW_FEATURES, true);
            } else {
                log.warn("checkNewFeaturesToIntro: no intro needed for trigger: {} from: {}", triggerVersion, curVersion);
            }
        } else if (newFeature != null) {
            log.debug("checkNewFeaturesToIntro: no intro needed: no active license.");
        } else {
            log.debug("checkNewFeaturesToIntro: newFeature is null");
        }
    }

    /**
     * If this is an upgrade from a version older than 3.0.0.335 that had optimization disabled,
     * clear the saved optimization level and enable optimization.
     */
    public static void fixOptimizationLevel(SettingsStore2 settingsStore, FeatureManager fm) {
        String prevVersion = settingsStore.getStringValue(SettingKey.PREVIOUS_APP_VERSION);
        if (prevVersion == null) {
            log.warn("fixOptimizationLevel: not an upgrade, nothing to fix");
            return;
        }

        try {
            Version prevVersionObj = new Version(prevVersion);
            if (new Version("3.0.0.335").isGreaterThan(prevVersionObj) &&
                    !FeatureManager.isOptimizeEnabled(settingsStore) ) {
                log.warn("fixOptimizationLevel: optimization was disabled, enabling (prevVer {})", prevVersion);
                settingsStore.clearKey(SettingKey.DATA_SAVINGS_LEVEL_UI);
                fm.setOptimizeEnabled(true);
            }
        } catch (ParseException e) {
            log.warn("fixOptimizationLevel: cannot parse version {}", prevVersion);
        }
    }
}
