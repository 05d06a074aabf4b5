/*
 * Holds the current dynamic IP capture rules by key and brings them into line with each new
 * config, then tells registered listeners what was removed and added. updateRules drives the work:
 * keys that vanished or whose rule changed are taken out first. Only after that is every key that
 * the new config has and the held map lacks put in. The listener list is guarded by synchronizing
 * on itself.
 */
package app.settings;

import com.velledex.common.config.DynamicIpCaptureRulesConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IpCaptureRuleRegistry {
    public final DynamicIpCaptureRulesConfig rulesConfig;
    public final List<RuleUpdateListener> listeners;

    public IpCaptureRuleRegistry() {
        rulesConfig = new DynamicIpCaptureRulesConfig(new HashMap<>());
        listeners = new ArrayList<>();
    }

    /**
     * Reads each rule from the incoming config but writes it into the held map through this. It
     * expects each key not to be held already, which holds when the keys come from findAddedKeys.
     */
    public final Map<String, DynamicIpCaptureRulesConfig.DynamicIpCaptureRule> addRules(List<String> keys, DynamicIpCaptureRulesConfig rulesConfig) {
        Map<String, DynamicIpCaptureRulesConfig.DynamicIpCaptureRule> additions = new HashMap<>();

        for (String key : keys) {
            DynamicIpCaptureRulesConfig.DynamicIpCaptureRule rule = rulesConfig.getRules().get(key);
            Asserts.assertWithMessage(rule != null, "Expected a non-null DynamicIpCaptureRule for key=" + key);
            additions.put(key, rule);
            boolean newEntry = (this.rulesConfig.getRules().put(key, rule) == null);
            Asserts.assertWithMessage(newEntry, "Map contains a DynamicIpCaptureRule for key=" + key);
        }

        return additions;
    }

    /**
     * Register the specified {@link RuleUpdateListener}.
     * @param listener The {@link RuleUpdateListener} instance to be registered.
     */
    public void addListener(RuleUpdateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public final List<RuleUpdateListener> getListeners() {
        synchronized (listeners) {
            // Returns a copy, so updateRules can call listeners outside the lock and a listener
            // may add or remove listeners during its callback.
            return new ArrayList<>(listeners);
        }
    }

    public final List<String> findAddedKeys(DynamicIpCaptureRulesConfig rulesConfig) {
        Set<String> keySet = rulesConfig.getRules().keySet();
        Set<String> existingKeySet = this.rulesConfig.getRules().keySet();
        // Keys that are in the new config but not held; their order follows the new config's key
        // set.
        List<String> addedKeys = new ArrayList<>(keySet);
        addedKeys.removeAll(existingKeySet);
        return addedKeys;
    }

    public final List<String> findRemovedKeys(DynamicIpCaptureRulesConfig rulesConfig) {
        Set<String> keySet = rulesConfig.getRules().keySet();
        Set<String> existingKeySet = this.rulesConfig.getRules().keySet();
        List<String> removedKeys = new ArrayList<>(existingKeySet);
        removedKeys.removeAll(keySet);
        return removedKeys;
    }

    public final Map<String, DynamicIpCaptureRulesConfig.DynamicIpCaptureRule> removeRules(List<String> keys, DynamicIpCaptureRulesConfig rulesConfig) {
        Map<String, DynamicIpCaptureRulesConfig.DynamicIpCaptureRule> removals = new HashMap<>();

        for (String key : keys) {
            // The rule comes out of the held map, not the argument, so the returned map carries
            // the old rule for each key.
            DynamicIpCaptureRulesConfig.DynamicIpCaptureRule rule = this.rulesConfig.getRules().remove(key);
            Asserts.assertWithMessage(rule != null, "Expected a non-null DynamicIpCaptureRule for key=" + key);
            removals.put(key, rule);
        }

        return removals;
    }

    /**
     * Unregister the specified {@link RuleUpdateListener}.
     * @param listener The {@link RuleUpdateListener} instance to be unregistered.
     */
    public void removeListener(RuleUpdateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Removes rules first and then adds new ones; a key present on both sides whose rule changed
     * is removed and added again with the new rule. Listeners hear only when something changed.
     */
    public void updateRules(DynamicIpCaptureRulesConfig rulesConfig) {
        // Example: held {a=1, b=2} and new {b=3, c=4}. Key a is gone and b changed, so removedKeys
        // is [a, b]; after removal findAddedKeys gives [b, c], and listeners get removed {a=1,
        // b=2} and added {b=3, c=4}.
        List<String> removedKeys = findRemovedKeys(rulesConfig);
        for (Map.Entry<String, DynamicIpCaptureRulesConfig.DynamicIpCaptureRule> entry : rulesConfig.getRules().entrySet()) {
            DynamicIpCaptureRulesConfig.DynamicIpCaptureRule prevRule = this.rulesConfig.getRules().get(entry.getKey());
            if (prevRule != null && !prevRule.equals(entry.getValue())) {
                removedKeys.add(entry.getKey());
            }
        }
        Map<String, DynamicIpCaptureRulesConfig.DynamicIpCaptureRule> prevRules = removeRules(removedKeys, rulesConfig);

        // Must run after removeRules, so that changed keys, no longer held, count as added again.
        List<String> addedKeys = findAddedKeys(rulesConfig);
        Map<String, DynamicIpCaptureRulesConfig.DynamicIpCaptureRule> addedRules = addRules(addedKeys, rulesConfig);

        // An identical config leaves both maps empty and notifies no one.
        if (addedRules.size() > 0 || prevRules.size() > 0) {
            for (RuleUpdateListener listener : getListeners()) {
                if (listener == null) continue;
                listener.onUpdate(prevRules, addedRules);
            }
        }
    }
}
