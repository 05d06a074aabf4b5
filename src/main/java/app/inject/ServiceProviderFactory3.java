/*
 * Exposes a provided ServiceComponent as a ServiceMarker: the component is resolved, handed to
 * AppModule.provideServiceComponent, and then returned itself.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.vpn.control.ServiceComponent;
import app.vpn.control.ServiceMarker;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ServiceProviderFactory3 implements Factory<ServiceMarker> {
    public final AppModule module;

    public final Provider<ServiceComponent> valueProvider;

    public ServiceProviderFactory3(
            AppModule module, Provider<ServiceComponent> valueProvider) {
        this.module = module;
        this.valueProvider = valueProvider;
    }

    @Override
    public ServiceMarker get() {
        return provideValue(module, valueProvider.get());
    }

    public static ServiceProviderFactory3 create(
            AppModule module, Provider<ServiceComponent> valueProvider) {
        return new ServiceProviderFactory3(module, valueProvider);
    }

    public static ServiceMarker provideValue(
            AppModule instance, ServiceComponent value) {
        // The module method's return value is ignored; it is called only for whatever it does with
        // the component.
        instance.provideServiceComponent(value);
        // The object returned is the same ServiceComponent that came in, so the binding relies on
        // ServiceComponent being assignable to ServiceMarker. A null component raises
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(value);
    }
}
