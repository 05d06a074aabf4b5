/*
 * Supplies the Named-qualified SharedPreferences from AppModule.provideRawSharedPreferences and
 * fails if the module returns null.
 */
package app.inject;

import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SharedPreferencesFactory2 implements Factory<SharedPreferences> {
    public final AppModule module;

    public SharedPreferencesFactory2(AppModule module) {
        this.module = module;
    }

    @Override
    public SharedPreferences get() {
        // The factory holds no state besides the module, so each get() goes back to the module.
        return provideSharedPreferences(module);
    }

    public static SharedPreferencesFactory2 create(AppModule module) {
        return new SharedPreferencesFactory2(module);
    }

    public static SharedPreferences provideSharedPreferences(AppModule instance) {
        // A null from provideRawSharedPreferences becomes a NullPointerException here instead of
        // reaching code that reads preferences.
        return Preconditions.checkNotNullFromProvides(instance.provideRawSharedPreferences());
    }
}
