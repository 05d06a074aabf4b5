/*
 * Fills the handler-factory and settings-store fields of GpsSettingsPromptActivity as a Dagger
 * members injector. injectMembers calls get() on each provider at injection time and hands the
 * results to the static setters, which assign the activity's fields directly. Generated component
 * code can also call the static setters to set one field without building an injector. The setters
 * do no null checks, so whatever a provider returns is stored as it is.
 */
package app.permission;

import com.velledex.cacheengine.permissions.GpsSettingsPromptActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.settings.SettingsStore2;

@DaggerGenerated
@QualifierMetadata
public final class GpsSettingsPromptActivityInjector implements MembersInjector<GpsSettingsPromptActivity> {
  /**
   * Providers are held instead of instances, so each injectMembers call receives whatever the
   * provider supplies at that moment.
   */
  private final Provider<HandlerProvider> permResultHandlerFactoryProvider;

  private final Provider<SettingsStore2> sharedPrefsProvider;

  public GpsSettingsPromptActivityInjector(
      Provider<HandlerProvider> permResultHandlerFactoryProvider,
      Provider<SettingsStore2> sharedPrefsProvider) {
    this.permResultHandlerFactoryProvider = permResultHandlerFactoryProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public void injectMembers(GpsSettingsPromptActivity instance) {
    injectPermResultHandlerFactory(instance, permResultHandlerFactoryProvider.get());
    injectSharedPrefs(instance, sharedPrefsProvider.get());
  }

  @InjectedFieldSignature("com.velledex.cacheengine.permissions.GpsSettingsPromptActivity.permResultHandlerFactory")
  public static void injectPermResultHandlerFactory(GpsSettingsPromptActivity instance,
      HandlerProvider permResultHandlerFactory) {
    instance.permResultHandlerFactory = permResultHandlerFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.permissions.GpsSettingsPromptActivity.sharedPrefs")
  public static void injectSharedPrefs(GpsSettingsPromptActivity instance,
      SettingsStore2 sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }
}
