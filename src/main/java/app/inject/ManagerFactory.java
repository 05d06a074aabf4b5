/*
 * Builds an AuthMarker for Dagger by resolving a PrivacyToggle, a DeviceInfo and a VpnBase from
 * their providers and passing them to AppModule.provideNetworkMonitor. Its only state is the
 * module and the three providers, set once in the constructor. Each get call resolves the
 * providers and calls the module again, with no caching in this class.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.billing.product.DeviceInfo;
import app.capture.AuthMarker;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.VpnBase;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ManagerFactory implements Factory<AuthMarker> {
  public final AppModule module;

  public final Provider<PrivacyToggle> privacyToggleProvider;

  public final Provider<DeviceInfo> deviceInfoProvider;

  public final Provider<VpnBase> vpnBaseProvider;

  public ManagerFactory(AppModule module, Provider<PrivacyToggle> privacyToggleProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<VpnBase> vpnBaseProvider) {
    this.module = module;
    this.privacyToggleProvider = privacyToggleProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.vpnBaseProvider = vpnBaseProvider;
  }

  @Override
  public AuthMarker get() {
    // Java evaluates arguments left to right, so the providers are resolved in this order, and all
    // three before the module method runs; an exception from any provider stops the call.
    return provideManager(module, privacyToggleProvider.get(), deviceInfoProvider.get(),
        vpnBaseProvider.get());
  }

  public static ManagerFactory create(AppModule module,
      Provider<PrivacyToggle> privacyToggleProvider, Provider<DeviceInfo> deviceInfoProvider,
      Provider<VpnBase> vpnBaseProvider) {
    return new ManagerFactory(module, privacyToggleProvider, deviceInfoProvider, vpnBaseProvider);
  }

  public static AuthMarker provideManager(AppModule instance, PrivacyToggle privacyToggle,
      DeviceInfo deviceInfo, VpnBase vpnBase) {
    // A null from the module throws NullPointerException here instead of being handed to callers.
    return Preconditions.checkNotNullFromProvides(
        instance.provideNetworkMonitor(privacyToggle, deviceInfo, vpnBase));
  }
}
