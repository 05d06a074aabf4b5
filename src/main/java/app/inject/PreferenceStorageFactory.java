/*
 * Creates MetricHolder instances backed by private SharedPreferences files chosen by name.
 */
package app.inject;

import android.content.Context;

import app.settings.MetricHolder;
import app.settings.ValueFactory;

public class PreferenceStorageFactory implements ValueFactory {
    public Context context;

    public PreferenceStorageFactory(Context context) {
        this.context = context;
    }

    @Override
    public MetricHolder create(String name) {
        // Each call wraps new PreferencesHolder and SecondaryService objects, while a repeated
        // name opens the same preferences file.
        return new SecondaryService(new PreferencesHolder(context.getSharedPreferences(name, Context.MODE_PRIVATE)));
    }
}
