/*
 * Supplies a SharedPreferences.OnSharedPreferenceChangeListener built by
 * AppModule.provideOnSharedPreferenceChangeListener from a SharedPreferences, a KeyValueStore, a
 * SettingsProvider and an EventBus. The constructor and create keep one provider per input. get()
 * asks each provider in that order and passes the four values to the static provide method, which
 * null-checks the module's result. The SharedPreferences input is the same type that
 * SharedPreferencesFactory produces.
 */
package app.inject;

import android.content.SharedPreferences;

import com.velledex.manager.EventBus;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.settings.KeyValueStore;
import app.settings.SettingsProvider;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class PreferenceChangeListenerFactory
    implements Factory<SharedPreferences.OnSharedPreferenceChangeListener> {
  public final AppModule module;

  public final Provider<SharedPreferences> sharedPreferencesProvider;

  public final Provider<KeyValueStore> settingsProvider;

  public final Provider<SettingsProvider> optionsProvider;

  public final Provider<EventBus> busProvider;

  public PreferenceChangeListenerFactory(
      AppModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<KeyValueStore> settingsProvider,
      Provider<SettingsProvider> optionsProvider,
      Provider<EventBus> busProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.settingsProvider = settingsProvider;
    this.optionsProvider = optionsProvider;
    this.busProvider = busProvider;
  }

  @Override
  public SharedPreferences.OnSharedPreferenceChangeListener get() {
    // Each get() resolves all four arguments again and calls the module. Whether the listener is
    // shared depends on the component honoring the Singleton scope.
    return provideOnSharedPreferenceChangeListener(
        module,
        sharedPreferencesProvider.get(),
        settingsProvider.get(),
        optionsProvider.get(),
        busProvider.get());
  }

  public static PreferenceChangeListenerFactory create(
      AppModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<KeyValueStore> settingsProvider,
      Provider<SettingsProvider> optionsProvider,
      Provider<EventBus> busProvider) {
    return new PreferenceChangeListenerFactory(
        module, sharedPreferencesProvider, settingsProvider, optionsProvider, busProvider);
  }

  public static SharedPreferences.OnSharedPreferenceChangeListener
      provideOnSharedPreferenceChangeListener(
          AppModule instance,
          SharedPreferences sharedPreferences,
          KeyValueStore settings,
          SettingsProvider options,
          EventBus bus) {
    // A null listener from the module is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(
        instance.provideOnSharedPreferenceChangeListener(
            sharedPreferences, settings, options, bus));
  }
}
