package app.inject;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import app.api.ConfigSource;

/**
 * The app's managed configuration: the restrictions an enterprise admin sets for the app. Each read
 * takes the current values, so a change pushed by the admin is seen at once.
 */
public class ManagedConfigSource implements ConfigSource {
    public final Context context;

    public ManagedConfigSource(final Context context) {
        this.context = context;
    }

    public Bundle restrictions() {
        final RestrictionsManager rm = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        final Bundle bundle = rm == null ? null : rm.getApplicationRestrictions();
        return bundle == null ? Bundle.EMPTY : bundle;
    }

    @Override
    public String getString(final String key, final String defaultValue) {
        final Bundle bundle = restrictions();
        return bundle.containsKey(key) ? bundle.getString(key, defaultValue) : defaultValue;
    }

    @Override
    public boolean getBoolean(final String key, final boolean defaultValue) {
        return restrictions().getBoolean(key, defaultValue);
    }
}
