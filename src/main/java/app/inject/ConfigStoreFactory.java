/*
 * Supplies AgentFeatures by resolving an Android Context, a SettingsStore2 and a JsonParser on
 * each get() and handing them to AppModule.provideAgentFeatures. AgentFeatures is also one of the
 * inputs CompressionServiceFactory passes on to provideDcpLauncher.
 */
package app.inject;

import android.content.Context;

import app.auth2.AgentFeatures;
import app.codec.JsonParser;
import app.settings.SettingsStore2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ConfigStoreFactory implements Factory<AgentFeatures> {
  public final AppModule module;

  public final Provider<Context> contextProvider;

  public final Provider<SettingsStore2> settingsStoreProvider;

  /**
   * JsonParser is only forwarded; this factory never parses anything itself.
   */
  public final Provider<JsonParser> jsonParserProvider;

  public ConfigStoreFactory(AppModule module, Provider<Context> contextProvider,
      Provider<SettingsStore2> settingsStoreProvider, Provider<JsonParser> jsonParserProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.jsonParserProvider = jsonParserProvider;
  }

  /**
   * Providers are resolved in context, settings, parser order, so a failure in an earlier one
   * skips the later ones.
   */
  @Override
  public AgentFeatures get() {
    return provideConfigStore(module, contextProvider.get(), settingsStoreProvider.get(), jsonParserProvider.get());
  }

  public static ConfigStoreFactory create(AppModule module, Provider<Context> contextProvider,
      Provider<SettingsStore2> settingsStoreProvider, Provider<JsonParser> jsonParserProvider) {
    return new ConfigStoreFactory(module, contextProvider, settingsStoreProvider, jsonParserProvider);
  }

  /**
   * Delegates to provideAgentFeatures. The argument order must match that module method.
   */
  public static AgentFeatures provideConfigStore(AppModule instance, Context context,
      SettingsStore2 settingsStore, JsonParser jsonParser) {
    // Throws NullPointerException if provideAgentFeatures returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideAgentFeatures(context, settingsStore, jsonParser));
  }
}
