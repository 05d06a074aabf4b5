/*
 * CachePreferences subclass that also implements MetricHolder and passes its PreferencesHolder
 * straight to the parent constructor.
 */
package app.inject;

import app.settings.MetricHolder;

public class SecondaryService extends CachePreferences implements MetricHolder {

    public SecondaryService(final PreferencesHolder secondaryService) {
        super(secondaryService);
    }

}
