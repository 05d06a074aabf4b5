/*
 * Provides PendingNotifications by passing a SettingsStore2 to
 * AppModule.provideFenraNixNotificationTracker, resolving the store afresh on each get call.
 */
package app.inject;

import app.fenranix.notify.PendingNotifications;
import app.settings.SettingsStore2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * The scope annotation is metadata only; this class holds no instance.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PrefsFactory implements Factory<PendingNotifications> {
  public final AppModule module;

  public final Provider<SettingsStore2> prefsProvider;

  public PrefsFactory(AppModule module, Provider<SettingsStore2> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public PendingNotifications get() {
    // Each call runs the module method again. Whether one tracker instance is reused depends on
    // how the caller wraps this factory, not on this class.
    return provideFenraNixNotificationTracker(module, prefsProvider.get());
  }

  public static PrefsFactory create(AppModule module,
      Provider<SettingsStore2> prefsProvider) {
    return new PrefsFactory(module, prefsProvider);
  }

  public static PendingNotifications provideFenraNixNotificationTracker(AppModule instance,
      SettingsStore2 prefs) {
    // A null result becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideFenraNixNotificationTracker(prefs));
  }
}
