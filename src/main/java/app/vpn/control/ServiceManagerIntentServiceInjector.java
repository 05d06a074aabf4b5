/*
 * Fills ten dependency fields of a ServiceManagerIntentService from Provider objects under
 * Dagger's MembersInjector contract. Construction only stores the providers. injectMembers then
 * calls get() on each provider once and hands the value to a static setter, which writes one
 * public field of the instance directly. One of the values it wires in is a ProtectionService, so
 * the service receives whatever ProtectionService binding the graph supplies. The static setters
 * can also be called alone, and each InjectedFieldSignature annotation names the field its setter
 * assigns.
 */
package app.vpn.control;

import com.velledex.cacheengine.manager.ServiceManagerIntentService;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import agent.console.MmcClient;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.billing.product.DeviceInfo;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;
import app.net.connection.ConnectionManager;

@QualifierMetadata
@DaggerGenerated
public final class ServiceManagerIntentServiceInjector implements MembersInjector<ServiceManagerIntentService> {

    /**
     * Each provider feeds exactly one field. The field, constructor parameter and setter for a
     * dependency share the same stem, and the declared type, not the name, decides what the
     * provider yields.
     */
    private final Provider<UpdateController> clientControllerProvider;
    private final Provider<DeviceInfo> clientContextProvider;
    private final Provider<ConnectionInfoManager> cacheEngineContextProvider;
    private final Provider<ProtectionService> serviceManagerStateProvider;
    private final Provider<PrivacyToggle> platformRestrictionsProvider;
    private final Provider<ConnectionGate> effectiveOptimizationLevelProvider;
    private final Provider<AbstractConnectionManager> connectionDetailsManagerProvider;
    private final Provider<SettingsStore2> moboSharedPrefsProvider;
    private final Provider<MmcClient> mmcCommunicationsProvider;
    private final Provider<ConnectionManager> pathManagerProvider;

    /**
     * Only references are stored; a null provider passed here goes unnoticed until injectMembers
     * calls get() on it and throws.
     */
    public ServiceManagerIntentServiceInjector(
            Provider<UpdateController> clientControllerProvider,
            Provider<DeviceInfo> clientContextProvider,
            Provider<ConnectionInfoManager> cacheEngineContextProvider,
            Provider<ProtectionService> serviceManagerStateProvider,
            Provider<PrivacyToggle> platformRestrictionsProvider,
            Provider<ConnectionGate> effectiveOptimizationLevelProvider,
            Provider<AbstractConnectionManager> connectionDetailsManagerProvider,
            Provider<SettingsStore2> moboSharedPrefsProvider,
            Provider<MmcClient> mmcCommunicationsProvider,
            Provider<ConnectionManager> pathManagerProvider) {
        this.clientControllerProvider = clientControllerProvider;
        this.clientContextProvider = clientContextProvider;
        this.cacheEngineContextProvider = cacheEngineContextProvider;
        this.serviceManagerStateProvider = serviceManagerStateProvider;
        this.platformRestrictionsProvider = platformRestrictionsProvider;
        this.effectiveOptimizationLevelProvider = effectiveOptimizationLevelProvider;
        this.connectionDetailsManagerProvider = connectionDetailsManagerProvider;
        this.moboSharedPrefsProvider = moboSharedPrefsProvider;
        this.mmcCommunicationsProvider = mmcCommunicationsProvider;
        this.pathManagerProvider = pathManagerProvider;
    }

    @Override
    public void injectMembers(ServiceManagerIntentService instance) {
        // Assignment runs in declaration order, one field per line. A provider that throws stops
        // the sequence, leaving the fields before it set and the ones after it untouched, so the
        // instance can end up partly injected.
        injectClientController(instance, clientControllerProvider.get());
        injectClientContext(instance, clientContextProvider.get());
        injectCacheEngineContext(instance, cacheEngineContextProvider.get());
        // The ProtectionService handed over is whatever its binding yields; if that binding
        // returns one shared instance, this service sees the same state as every other holder of
        // it.
        injectServiceManagerState(instance, serviceManagerStateProvider.get());
        injectPlatformRestrictions(instance, platformRestrictionsProvider.get());
        injectEffectiveOptimizationLevel(instance, effectiveOptimizationLevelProvider.get());
        injectConnectionDetailsManager(instance, connectionDetailsManagerProvider.get());
        injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
        injectMmcCommunications(instance, mmcCommunicationsProvider.get());
        // This is the last field assigned, so after this line all ten fields hold provider
        // results. Calling injectMembers again on the same instance replaces every field with
        // fresh values.
        injectPathManager(instance, pathManagerProvider.get());
    }

    /**
     * Writes the field as given with no null check; because the setters are public and static, a
     * caller can set this one field without the others.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManagerIntentService.clientController")
    public static void injectClientController(
            ServiceManagerIntentService instance, UpdateController clientController) {
        instance.clientController = clientController;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManagerIntentService.clientContext")
    public static void injectClientContext(ServiceManagerIntentService instance, DeviceInfo clientContext) {
        instance.clientContext = clientContext;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManagerIntentService.cacheEngineContext")
    public static void injectCacheEngineContext(
            ServiceManagerIntentService instance, ConnectionInfoManager cacheEngineContext) {
        instance.cacheEngineContext = cacheEngineContext;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManagerIntentService.serviceManagerState")
    public static void injectServiceManagerState(
            ServiceManagerIntentService instance, ProtectionService serviceManagerState) {
        instance.serviceManagerState = serviceManagerState;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManagerIntentService.platformRestrictions")
    public static void injectPlatformRestrictions(
            ServiceManagerIntentService instance, PrivacyToggle platformRestrictions) {
        instance.platformRestrictions = platformRestrictions;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManagerIntentService.effectiveOptimizationLevel")
    public static void injectEffectiveOptimizationLevel(
            ServiceManagerIntentService instance, ConnectionGate effectiveOptimizationLevel) {
        instance.effectiveOptimizationLevel = effectiveOptimizationLevel;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManagerIntentService.connectionDetailsManager")
    public static void injectConnectionDetailsManager(
            ServiceManagerIntentService instance, AbstractConnectionManager connectionDetailsManager) {
        instance.connectionDetailsManager = connectionDetailsManager;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManagerIntentService.moboSharedPrefs")
    public static void injectMoboSharedPrefs(
            ServiceManagerIntentService instance, SettingsStore2 moboSharedPrefs) {
        instance.moboSharedPrefs = moboSharedPrefs;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManagerIntentService.mmcCommunications")
    public static void injectMmcCommunications(ServiceManagerIntentService instance, MmcClient mmcCommunications) {
        instance.mmcCommunications = mmcCommunications;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.ServiceManagerIntentService.pathManager")
    public static void injectPathManager(ServiceManagerIntentService instance, ConnectionManager pathManager) {
        // The annotation string must name this same field; it records the target for Dagger and
        // does not change what the assignment writes.
        instance.pathManager = pathManager;
    }
}
