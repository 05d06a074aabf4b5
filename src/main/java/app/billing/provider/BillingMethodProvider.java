/*
 * Resolves the billing method name, preferring the value stored under SettingKey.BILLING_METHOD in
 * the settings store and otherwise using a default from the global config.
 */
package app.billing.provider;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;

import org.slf4j.Logger;

public class BillingMethodProvider implements BillingMethodSource {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(BillingMethodProvider.class.getSimpleName());
    public final SettingsStore2 store;

    public BillingMethodProvider(SettingsStore2 store) {
        this.store = store;
    }

    // Falls back to the first supported billing method of the global config when none is stored.
    @Override
    public String getBillingMethod() {
        String method = store.getStringValue(SettingKey.BILLING_METHOD);
        if(method == null) {
            method = getDefaultBillingMethod();
        }
        return method;
    }

    /**
     * Takes the value of the first entry in the map's iteration order. An empty map makes next()
     * throw NoSuchElementException, and a null map throws NullPointerException.
     */
    public String getDefaultBillingMethod() {
        return MoboConfigInstance.get().getGlobal()
                .getSupportedBillingMethods().entrySet().iterator().next().getValue();
    }
}
