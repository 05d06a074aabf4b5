/*
 * Obtains the DataCompressionProxyManager from AppModule.provideDataCompressionProxyManager with
 * no other inputs, and rejects a null result.
 */
package app.inject;

import com.velledex.common.config.DataCompressionProxyManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DataCompressionProxyFactory implements Factory<DataCompressionProxyManager> {
    public final AppModule module;

    public DataCompressionProxyFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public DataCompressionProxyManager get() {
        // get() delegates to the static provider on every call, so the factory holds nothing but
        // the module.
        return provideDataCompressionProxyManager(module);
    }

    public static DataCompressionProxyFactory create(AppModule module) {
        return new DataCompressionProxyFactory(module);
    }

    public static DataCompressionProxyManager provideDataCompressionProxyManager(AppModule instance) {
        // checkNotNullFromProvides throws NullPointerException when the module returns null, so
        // dependents never receive a missing manager.
        return Preconditions.checkNotNullFromProvides(instance.provideDataCompressionProxyManager());
    }
}
