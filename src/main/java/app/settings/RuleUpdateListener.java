package app.settings;

import com.velledex.common.config.DynamicIpCaptureRulesConfig;

import java.util.Map;

/**
 * Interface for listening to dynamic-ip-capture rule updates.
 */
public interface RuleUpdateListener {

    /**
     * Invoked after any {@link DynamicIpCaptureRulesConfig
     * .DynamicIpCaptureRule} changes have been applied.
     *
     * @param removedRules The rules that have been removed.  This will be empty if no rules were
     * removed.
     * @param addedRules The rules that have been added.  This will be empty if no rules were
     * added.
     */
    void onUpdate(Map<String, DynamicIpCaptureRulesConfig.DynamicIpCaptureRule> removedRules,
            Map<String, DynamicIpCaptureRulesConfig.DynamicIpCaptureRule> addedRules);
}
