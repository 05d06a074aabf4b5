package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.velledex.common.config.DynamicIpCaptureRulesConfig;
import com.velledex.common.config.DynamicIpCaptureRulesConfig.DynamicIpCaptureRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The registry takes each incoming rules config and tells its listeners which rules went and came.
 */
public class IpCaptureRuleRegistryTest {

    @Test
    public void changedRuleForKnownKeyReplacesOldAndNotifiesListeners() {
        IpCaptureRuleRegistry registry = new IpCaptureRuleRegistry();
        DynamicIpCaptureRule oldRule = new DynamicIpCaptureRule(null, 60);
        DynamicIpCaptureRule newRule = new DynamicIpCaptureRule(null, 600);
        registry.updateRules(new DynamicIpCaptureRulesConfig(new HashMap<>(Collections.singletonMap("10.0.0.1", oldRule))));
        List<Map<String, DynamicIpCaptureRule>> heard = new ArrayList<>();
        registry.addListener((removed, added) -> {
            heard.add(removed);
            heard.add(added);
        });

        registry.updateRules(new DynamicIpCaptureRulesConfig(new HashMap<>(Collections.singletonMap("10.0.0.1", newRule))));

        assertSame(newRule, registry.rulesConfig.getRules().get("10.0.0.1"));
        assertEquals(Collections.singletonMap("10.0.0.1", oldRule), heard.get(0));
        assertEquals(Collections.singletonMap("10.0.0.1", newRule), heard.get(1));
    }
}
