/*
 * Builds PeriodicCheckManagerImpl objects for Dagger from eleven providers: context, settings,
 * store, connection, phone number, device info, settings listener, JSON parser, serializer,
 * problem report host and problem report submitter. get() draws one value from every provider and
 * passes them through newInstance to the constructor. create and newInstance offer the same
 * construction path as static calls.
 */
package app.vpn.control;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.CacheUsageInfo;
import app.api.ProblemReportHost;
import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.codec.JsonParser;
import app.settings.SettingsStore2;
import app.store.api.StoreManager;
import agent.console.SerializerProvider;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class ComponentFactory implements Factory<PeriodicCheckManagerImpl> {
    /**
     * Fields are declared in a different order from the constructor parameters. Only the parameter
     * order, shared by the constructor, create and newInstance, decides how values are passed on.
     */
    public final Provider<Context> context;
    public final Provider<AbstractConnectionManager> connectionDetailsManager;
    public final Provider<DeviceInfo> clientContext;
    public final Provider<SerializerProvider> clientConfig;
    public final Provider<JsonParser> networkInfo;
    public final Provider<SettingsStore2> sharedPrefs;
    public final Provider<SettingsControllerApi> sharedPrefsListener;
    public final Provider<ProblemReportHost> featureManager;
    public final Provider<StoreManager> productDirectory;
    public final Provider<CacheUsageInfo> phoneNumberProvider;
    public final Provider<ProblemReporterSubmitter> updateCoordinator;

    public ComponentFactory(Provider<Context> context, Provider<SettingsStore2> sharedPrefs, Provider<StoreManager> productDirectory, Provider<AbstractConnectionManager> connectionDetailsManager, Provider<CacheUsageInfo> phoneNumberProvider, Provider<DeviceInfo> clientContext, Provider<SettingsControllerApi> sharedPrefsListener, Provider<JsonParser> networkInfo, Provider<SerializerProvider> clientConfig, Provider<ProblemReportHost> featureManager, Provider<ProblemReporterSubmitter> updateCoordinator) {
        this.context = context;
        this.sharedPrefs = sharedPrefs;
        this.productDirectory = productDirectory;
        this.connectionDetailsManager = connectionDetailsManager;
        this.phoneNumberProvider = phoneNumberProvider;
        this.clientContext = clientContext;
        this.sharedPrefsListener = sharedPrefsListener;
        this.networkInfo = networkInfo;
        this.clientConfig = clientConfig;
        this.featureManager = featureManager;
        this.updateCoordinator = updateCoordinator;
    }

    public static ComponentFactory create(Provider<Context> context, Provider<SettingsStore2> sharedPrefs, Provider<StoreManager> productDirectory, Provider<AbstractConnectionManager> connectionDetailsManager, Provider<CacheUsageInfo> phoneNumberProvider, Provider<DeviceInfo> clientContext, Provider<SettingsControllerApi> sharedPrefsListener, Provider<JsonParser> networkInfo, Provider<SerializerProvider> clientConfig, Provider<ProblemReportHost> featureManager, Provider<ProblemReporterSubmitter> updateCoordinator) {
        return new ComponentFactory(context, sharedPrefs, productDirectory, connectionDetailsManager, phoneNumberProvider, clientContext, sharedPrefsListener, networkInfo, clientConfig, featureManager, updateCoordinator);
    }

    /**
     * Constructs the manager directly from plain values without providers. Its argument order is
     * the one handed to the PeriodicCheckManagerImpl constructor.
     */
    public static PeriodicCheckManagerImpl newInstance(Context context, SettingsStore2 sharedPrefs, StoreManager productDirectory, AbstractConnectionManager connectionDetailsManager, CacheUsageInfo phoneNumberProvider, DeviceInfo clientContext, SettingsControllerApi sharedPrefsListener, JsonParser networkInfo, SerializerProvider clientConfig, ProblemReportHost featureManager, ProblemReporterSubmitter updateCoordinator) {
        return new PeriodicCheckManagerImpl(context, sharedPrefs, productDirectory, connectionDetailsManager, phoneNumberProvider, clientContext, sharedPrefsListener, networkInfo, clientConfig, featureManager, updateCoordinator);
    }

    @Override // javax.inject.Provider
    public PeriodicCheckManagerImpl get() {
        // Every call builds a new PeriodicCheckManagerImpl and calls get() on each of the eleven
        // providers in turn. Each provider's own scope decides whether dependencies are shared
        // between the results.
        return newInstance(this.context.get(), this.sharedPrefs.get(), this.productDirectory.get(), this.connectionDetailsManager.get(), this.phoneNumberProvider.get(), this.clientContext.get(), this.sharedPrefsListener.get(), this.networkInfo.get(), this.clientConfig.get(), this.featureManager.get(), this.updateCoordinator.get());
    }
}
