/*
 * Dagger factory for TrialScheduler that delegates to AppModule.provideAppStateTracker with a
 * DeviceInfo and the SettingsStore2 preferences. Each get pulls both values from their providers.
 * provideDeviceService then checks the module result, so a null return throws instead of being
 * injected.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.billing.product.DeviceInfo;
import app.settings.SettingsStore2;
import app.settings.TrialScheduler;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class ModuleDeviceFactory implements Factory<TrialScheduler> {
    public final AppModule module;

    public final Provider<DeviceInfo> deviceProvider;

    public final Provider<SettingsStore2> prefsProvider;

    public ModuleDeviceFactory(AppModule module, Provider<DeviceInfo> deviceProvider, Provider<SettingsStore2> prefsProvider) {
        this.module = module;
        this.deviceProvider = deviceProvider;
        this.prefsProvider = prefsProvider;
    }

    public static ModuleDeviceFactory create(AppModule module, Provider<DeviceInfo> deviceProvider, Provider<SettingsStore2> prefsProvider) {
        return new ModuleDeviceFactory(module, deviceProvider, prefsProvider);
    }

    /**
     * Can be called directly without a factory instance; the argument order matches the module
     * method.
     */
    public static TrialScheduler provideDeviceService(AppModule module, DeviceInfo deviceInfo, SettingsStore2 prefs) {
        return Preconditions.<TrialScheduler>checkNotNullFromProvides(module.provideAppStateTracker(deviceInfo, prefs));
    }

    @Override
    public TrialScheduler get() {
        // Every get makes a new module call; the device provider is resolved before the
        // preferences provider.
        return provideDeviceService(this.module, this.deviceProvider.get(), this.prefsProvider.get());
    }
}
