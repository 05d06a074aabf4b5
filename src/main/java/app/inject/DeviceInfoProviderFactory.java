/*
 * Supplies an AddressResolver by calling AppModule.provideAddressResolver, through either get() or
 * the static provideDeviceInfo.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.net.connection.AddressResolver;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DeviceInfoProviderFactory implements Factory<AddressResolver> {
    public final AppModule module;

    public DeviceInfoProviderFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public AddressResolver get() {
        // Each get() asks the module again; this factory caches nothing.
        return provideDeviceInfo(module);
    }

    public static DeviceInfoProviderFactory create(AppModule module) {
        return new DeviceInfoProviderFactory(module);
    }

    public static AddressResolver provideDeviceInfo(AppModule instance) {
        // A null from the module becomes a NullPointerException here; no other check or
        // transformation is applied.
        return Preconditions.checkNotNullFromProvides(instance.provideAddressResolver());
    }
}
