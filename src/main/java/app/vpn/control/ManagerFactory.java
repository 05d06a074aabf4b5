/*
 * Creates ServiceComponent objects for Dagger from three providers: a ProxyMarker, a JsonParser
 * and the settings store.
 */
package app.vpn.control;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.codec.JsonParser;
import app.settings.SettingsStore2;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class ManagerFactory implements Factory<ServiceComponent> {
    public final Provider<ProxyMarker> connectivityStateProvider;
    public final Provider<JsonParser> networkInfoProvider;
    public final Provider<SettingsStore2> sharedPrefsProvider;

    public ManagerFactory(Provider<ProxyMarker> connectivityStateProvider, Provider<JsonParser> networkInfoProvider, Provider<SettingsStore2> sharedPrefsProvider) {
        this.connectivityStateProvider = connectivityStateProvider;
        this.networkInfoProvider = networkInfoProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static ManagerFactory create(Provider<ProxyMarker> connectivityStateProvider, Provider<JsonParser> networkInfoProvider, Provider<SettingsStore2> sharedPrefsProvider) {
        return new ManagerFactory(connectivityStateProvider, networkInfoProvider, sharedPrefsProvider);
    }

    public static ServiceComponent newInstance(ProxyMarker connectivityState, JsonParser networkInfo, SettingsStore2 sharedPrefs) {
        return new ServiceComponent(connectivityState, networkInfo, sharedPrefs);
    }

    @Override // javax.inject.Provider
    public ServiceComponent get() {
        // Each call asks all three providers again and constructs a new ServiceComponent through
        // newInstance. newInstance passes the same arguments, in the same order, to the
        // ServiceComponent constructor.
        return newInstance(this.connectivityStateProvider.get(), this.networkInfoProvider.get(), this.sharedPrefsProvider.get());
    }
}
