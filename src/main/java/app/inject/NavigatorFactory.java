/*
 * Produces a ValidationListener by taking a JsonParser and a SettingsStore2 from their providers
 * and handing both to AppModule.provideValidationListener. The module and the providers are fixed
 * at construction, and get repeats the whole lookup on every call.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.codec.JsonParser;
import app.feature.validation.ValidationListener;
import app.settings.SettingsStore2;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NavigatorFactory implements Factory<ValidationListener> {
  public final AppModule module;

  public final Provider<JsonParser> jsonParserProvider;

  public final Provider<SettingsStore2> settingsStoreProvider;

  public NavigatorFactory(AppModule module, Provider<JsonParser> jsonParserProvider,
      Provider<SettingsStore2> settingsStoreProvider) {
    this.module = module;
    this.jsonParserProvider = jsonParserProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public ValidationListener get() {
    // The parser is resolved before the settings store because arguments are evaluated left to
    // right; any exception from a provider stops the module call.
    return provideNavigator(module, jsonParserProvider.get(), settingsStoreProvider.get());
  }

  public static NavigatorFactory create(AppModule module, Provider<JsonParser> jsonParserProvider,
      Provider<SettingsStore2> settingsStoreProvider) {
    return new NavigatorFactory(module, jsonParserProvider, settingsStoreProvider);
  }

  // Static, so the module method can be invoked without a factory instance; a null result from the
  // module throws NullPointerException.
  public static ValidationListener provideNavigator(AppModule instance, JsonParser jsonParser,
      SettingsStore2 settingsStore) {
    return Preconditions.checkNotNullFromProvides(
        instance.provideValidationListener(jsonParser, settingsStore));
  }
}
