package app.activation;

import com.velledex.common.config.ExternalLinks;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;

import app.billing.product.DeviceInfo;
import app.cache.file.ConnectionMonitor;
import app.inject.FeatureManager;
import app.settings.Feature;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Central placeholder replacement so one message can reference values from settings, device info,
 * external links and feature UI config, e.g. %%DEVICENAME%%, %%AOID%%, %%FEATURE_NAME_SECURE%%.
 */
public class MessageTemplates {

    /**
     * Replace all supported placeholders with values from settings and device info.
     * Returns input with every occurrence of each placeholder replaced. Unknown placeholders are left as-is.
     */
    public static String replacePlaceholders(String message, SettingsStore2 settings, DeviceInfo deviceInfo,
                                             FeatureManager featureManager, ConnectionMonitor connectionMonitor) {
        // Returns before building the map, so a null message never touches settings, device info
        // or config.
        if (message == null) {
            return "";
        }
        // The map is rebuilt on every call; use buildPlaceholders once when several strings share
        // the same values.
        Map<String, String> map = buildPlaceholders(settings, deviceInfo, featureManager, connectionMonitor);
        return replacePlaceholders(message, map);
    }

    /**
     * Applies the given placeholder map to the message.
     */
    public static String replacePlaceholders(String message, Map<String, String> placeholders) {
        // A null message yields "" rather than null, so callers can concatenate or display the
        // result without a check.
        if (message == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Keys are applied in HashMap order, so a value that itself contains another
            // placeholder may or may not be expanded depending on iteration order; every
            // occurrence of each key is replaced by String.replace.
            message = message.replace(entry.getKey(), entry.getValue());
        }
        return message;
    }

    /**
     * Builds the full placeholder map (no message). Use when you need to replace in multiple strings in one step
     * (e.g. dialog title, label, and field values using the same map).
     */
    public static Map<String, String> buildPlaceholders(SettingsStore2 settings, DeviceInfo deviceInfo,
                                                        FeatureManager featureManager, ConnectionMonitor connectionMonitor) {
        Map<String, String> map = new HashMap<String, String>();
        GlobalConfig config = MoboConfigInstance.get().getGlobal();

        // Device / account
        map.put("%%AOID%%", String.valueOf(settings.getLongValue(SettingKey.AOID)));
        String deviceName;
        try {
            // Falls back to the model only when the device id lookup throws NotFoundException.
            deviceName = deviceInfo.getDeviceId();
        } catch (NotFoundException e) {
            deviceName = deviceInfo.getModel();
        }
        map.put("%%DEVICENAME%%", deviceName);

        // External links from config (all String fields)
        ExternalLinks links = config.getExternalLinks();
        // Every String field of ExternalLinks becomes a placeholder named after the field itself,
        // e.g. a field named foo maps to %%foo%%, so renaming a field changes the placeholder
        // text.
        for (Field f : links.getClass().getDeclaredFields()) {
            if (!f.getType().equals(String.class)) {
                continue;
            }
            // Needed because the fields may be private; without it f.get would throw
            // IllegalAccessException and the link would be silently skipped.
            f.setAccessible(true);
            try {
                String value = (String) f.get(links);
                // Null links become "" so the later String.replace never receives a null
                // replacement.
                map.put("%%" + f.getName() + "%%", StringUtils.nullToEmpty(value));
            } catch (IllegalAccessException e) {
                // skip
            }
        }

        // Feature names/titles from config (all feature UI name and title placeholders)
        FeatureUIConfig featureUI = config.getFeatureUI();
        map.put("%%FEATURE_NAME_OPTIMIZE%%", featureUI.getDataDoublerFeatureUI().getFeatureName());
        map.put("%%FEATURE_TITLE_OPTIMIZE%%", featureUI.getDataDoublerFeatureUI().getFeatureTitle());
        map.put("%%FEATURE_NAME_SECURE%%", featureUI.getValroVoFeatureUI().getFeatureName());
        map.put("%%FEATURE_TITLE_SECURE%%", featureUI.getValroVoFeatureUI().getFeatureTitle());
        map.put("%%FEATURE_NAME_BOND%%", featureUI.getLanriLixFeatureUI().getFeatureName());
        map.put("%%FEATURE_TITLE_BOND%%", featureUI.getLanriLixFeatureUI().getFeatureTitle());
        map.put("%%FEATURE_NAME_BLOCK%%", featureUI.getSafeWebFeatureUI().getFeatureName());
        map.put("%%FEATURE_TITLE_BLOCK%%", featureUI.getSafeWebFeatureUI().getFeatureTitle());
        map.put("%%FEATURE_NAME_ZTNA%%", featureUI.getZtnaFeatureUIConfig().getFeatureName());
        map.put("%%FEATURE_TITLE_ZTNA%%", featureUI.getZtnaFeatureUIConfig().getFeatureTitle());

        // The true and false arguments produce two lists: currentFeatures feeds the "good" verb
        // and adjective lists, allCurrentFeatures feeds %%FEATURES_ENABLED_VERB_LIST%%.
        List<Feature> currentFeatures = featureUI.getCurrentlyActiveAndEnabledFeaturesInDisplayOrderUIFeatureList(
                featureManager, connectionMonitor.getConnectionType(), true);
        List<Feature> allCurrentFeatures = featureUI.getCurrentlyActiveAndEnabledFeaturesInDisplayOrderUIFeatureList(
                featureManager, connectionMonitor.getConnectionType(), false);
        // When nothing qualifies for the first list, it is recomputed from the network status type
        // with an extra false flag, and an empty second list falls back to the hidden features.
        if (currentFeatures.isEmpty()) {
            if (allCurrentFeatures.isEmpty()) {
                allCurrentFeatures = featureManager.getHiddenFeatures();
            }
            currentFeatures = featureUI.getCurrentlyActiveAndEnabledFeaturesInDisplayOrderUIFeatureList(
                    featureManager, connectionMonitor.getNetworkState().getType(), false, false);
        }

        // The bad and inactive lists are passed empty here, so their placeholders always map to ""
        // from this path.
        Map<String, String> featureListPlaceholders = buildFeatureListPlaceholders(
                allCurrentFeatures, currentFeatures, new ArrayList<Feature>(), new ArrayList<Feature>(), connectionMonitor.isConnected());
        map.putAll(featureListPlaceholders);

        // MSISDN suffix (last 4 characters)
        String msisdn = settings.getStringValue(SettingKey.MSISDN);
        // Shorter or missing MSISDNs add no key, so %%MSISDN_SUFFIX%% stays literal in the text.
        // For "5551234567" the suffix is "4567".
        if (msisdn != null && msisdn.length() >= 4) {
            map.put("%%MSISDN_SUFFIX%%", msisdn.substring(msisdn.length() - 4));
        }

        return map;
    }

    /**
     * Joined text for the feature-list placeholders: feature names, verbs and adjectives.
     */
    public static class JoinedFeatureText {
        public final String names;
        public final String verbs;
        public final String adjectives;

        public JoinedFeatureText(String names, String verbs, String adjectives) {
            this.names = names;
            this.verbs = verbs;
            this.adjectives = adjectives;
        }
    }

    /**
     * Builds all dynamic feature-list placeholder values from separate lists.
     */
    public static Map<String, String> buildFeatureListPlaceholders(List<Feature> allActiveFeatures,
                                                                   List<Feature> activeGoodFeatureList,
                                                                   List<Feature> badActiveFeaturesInDisplayOrder,
                                                                   List<Feature> goodFeaturesInDisplayOrder,
                                                                   boolean connected) {
        Map<String, String> map = new HashMap<String, String>();
            // The separator comes from localized config, so the join word follows the current
            // language.
            String andSeparator = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.andSeparator.name());
            JoinedFeatureText activeGoodJoined = joinFeatureLists(activeGoodFeatureList, andSeparator);
            map.put("%%FEATURE_VERB_LIST%%", activeGoodJoined.verbs);
            map.put("%%ADJECTIVE_VERB_LIST%%", activeGoodJoined.adjectives);
            map.put("%%FEATURES_ENABLED_VERB_LIST%%", joinFeatureLists(allActiveFeatures, andSeparator).verbs);

            String orSeparator = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.orSeparator.name());
            // bad features are joined with "or" when connected, otherwise with "and"
            JoinedFeatureText byData = joinFeatureLists(
                    badActiveFeaturesInDisplayOrder, connected ? orSeparator : andSeparator);
            map.put("%%ACTIVE_BAD_NOUN_LIST%%", byData.names);
            map.put("%%ACTIVE_BAD_ADJECTIVE_LIST%%", byData.adjectives);

            JoinedFeatureText goodFeaturesJoined = joinFeatureLists(goodFeaturesInDisplayOrder, andSeparator);
            map.put("%%INACTIVE_NOUN_LIST%%", goodFeaturesJoined.names);
            map.put("%%INACTIVE_ADJECTIVE_LIST%%", goodFeaturesJoined.adjectives);

        return map;
    }

    /** App name for notifications and messages. Prefers customized app name, then brand, then provided default. */
    public static String getAppName(String defaultInc) {
        // Empty or null values fall through to the next source, so defaultInc is returned only
        // when both the customized name and the brand are empty.
        String customizedAppName = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.appName.name());
        if (!StringUtils.isEmpty(customizedAppName)) {
            return customizedAppName;
        }
        String brand = MoboConfigInstance.get().getGlobal().getBrand();
        if (!StringUtils.isEmpty(brand)) {
            return brand;
        }
        return defaultInc;
    }

    /**
     * Joins feature names and verb lists for use in messages. Items are joined with commas and the separator before the last item.
     * @param separator   Joining word between last two items (e.g. "و" in Arabic, "and" in English).
     * @return Result with names, verbs (using each feature's getVerb()), and adjectives (using each feature's getAdjective()).
     */
    public static JoinedFeatureText joinFeatureLists(List<Feature> features, String separator) {
        StringBuilder nameBuilder = new StringBuilder();
        StringBuilder verbsBuilder = new StringBuilder();
        StringBuilder adjectivesBuilder = new StringBuilder();
        FeatureUIConfig featureUI = MoboConfigInstance.get().getGlobal().getFeatureUI();
        int size = features.size();
        // Example with three features A, B, C and separator "and": "A, B and C". Two give "A and
        // B", one gives "A", and an empty list gives "" for all three fields.
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                // join words by commas, unless it's the last item in the list, in which case, prepend the separator
                String joinWord = "";
                // The last item gets the separator with no preceding comma, so no serial comma is
                // produced.
                if (i == size - 1) {
                    joinWord = " " + separator + " ";
                } else if (i < size - 1){
                    joinWord = ", ";
                }
                nameBuilder.append(joinWord);
                verbsBuilder.append(joinWord);
                adjectivesBuilder.append(joinWord);
            }
            // Names, verbs and adjectives are appended in the same step, so the three strings
            // always list features in the same order.
            FeatureUIConfig.BaseFeatureUIConfig ui = featureUI.getFeatureUIConfig(features.get(i));
            nameBuilder.append(ui.getFeatureName());
            verbsBuilder.append(ui.getVerb());
            adjectivesBuilder.append(ui.getAdjective());
        }
        return new JoinedFeatureText(nameBuilder.toString(), verbsBuilder.toString(), adjectivesBuilder.toString());
    }
}
