package app.feature.validation;

import app.billing2.BaseFeatureStatus;
import app.net.base.ServiceTag;
import app.settings.SettingsStore2;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Validation sender of the given partner service; it keeps the feature statuses that listen to it.
 */
public class RegisterValidator implements ValidationListener {
    public final ServiceTag service;
    public final SettingsStore2 store;
    public final CopyOnWriteArrayList<BaseFeatureStatus> listeners = new CopyOnWriteArrayList<>();

    public RegisterValidator(final ServiceTag service, final SettingsStore2 store) {
        this.service = service;
        this.store = store;
    }

    @Override
    public void addListener(final BaseFeatureStatus listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
