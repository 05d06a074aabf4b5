/*
 * Static setters that copy each dependency of MainMoboActivity into the activity field named in
 * its InjectedFieldSignature. Unlike the other injectors here, this class does not implement
 * MembersInjector, so it has no injectMembers entry point. Each field is set only when a caller
 * invokes the matching static method. Several field names differ from their parameter types, so
 * the parameter type tells what is stored. Each call overwrites its field without a null check.
 */
package app.cache.main.inject;

import com.velledex.cacheengine.app.main.MainMoboActivity;
import com.velledex.user.activity.UserActivityManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.settings.ScanCallback;
import app.settings.SettingsStore2;
import app.settings.TrialManager2;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;
import app.permission.HandlerProvider;
import app.inject.FeatureManager;
import app.billing.core.ProductManagerFactory;
import app.account.lookup.VpnController;
import app.billing.product.DeviceInfo;
import app.store.api.StoreManager;
import app.status.StatusApi;
import app.api.CacheUsageInfo;
import app.api.ProblemReportHost;
import auth.provider.DeeplinkHandler;

@DaggerGenerated
@QualifierMetadata
public final class MainMoboActivity_MembersInjector {
    public MainMoboActivity_MembersInjector() {
    }

    /**
     * Takes the same UserActivityManager type that ConnectionMonitorActivity receives through its
     * own injector.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.activityManager")
    public static void injectActivityManager(MainMoboActivity mainMoboActivity, UserActivityManager userActivityManager) {
        mainMoboActivity.activityManager = userActivityManager;
    }

    /**
     * The authManager field receives a VpnController.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.authManager")
    public static void injectAuthManager(MainMoboActivity mainMoboActivity, VpnController vpnController) {
        mainMoboActivity.authManager = vpnController;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.clientContext")
    public static void injectClientContext(MainMoboActivity mainMoboActivity, DeviceInfo deviceInfo) {
        mainMoboActivity.clientContext = deviceInfo;
    }

    /**
     * The field deepLinkHandlerFactory receives a DeeplinkHandler instance.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.deepLinkHandlerFactory")
    public static void injectDeepLinkHandlerFactory(MainMoboActivity mainMoboActivity, DeeplinkHandler deeplinkHandler) {
        mainMoboActivity.deepLinkHandlerFactory = deeplinkHandler;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.featureManager")
    public static void injectFeatureManager(MainMoboActivity mainMoboActivity, FeatureManager featureManager) {
        mainMoboActivity.featureManager = featureManager;
    }

    /**
     * The gpsLocation field receives a ScanCallback.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.gpsLocation")
    public static void injectGpsLocation(MainMoboActivity mainMoboActivity, ScanCallback scanCallback) {
        mainMoboActivity.gpsLocation = scanCallback;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.moboSharedPrefs")
    public static void injectMoboSharedPrefs(MainMoboActivity mainMoboActivity, SettingsStore2 settingsStore2) {
        mainMoboActivity.moboSharedPrefs = settingsStore2;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.objectStoreManager")
    public static void injectObjectStoreManager(MainMoboActivity mainMoboActivity, StoreManager storeManager) {
        mainMoboActivity.objectStoreManager = storeManager;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.permResultHandlerFactory")
    public static void injectPermResultHandlerFactory(MainMoboActivity mainMoboActivity, HandlerProvider handlerProvider) {
        mainMoboActivity.permResultHandlerFactory = handlerProvider;
    }

    /**
     * The platformRestrictions field receives a PrivacyToggle.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.platformRestrictions")
    public static void injectPlatformRestrictions(MainMoboActivity mainMoboActivity, PrivacyToggle privacyToggle) {
        mainMoboActivity.platformRestrictions = privacyToggle;
    }

    /**
     * prHelper and problemReportHelper share the ProblemReportHost type but have separate setters.
     * Passing one instance to both makes them share it; otherwise they hold different objects.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.prHelper")
    public static void injectPrHelper(MainMoboActivity mainMoboActivity, ProblemReportHost problemReportHost) {
        mainMoboActivity.prHelper = problemReportHost;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.problemReportHelper")
    public static void injectProblemReportHelper(MainMoboActivity mainMoboActivity, ProblemReportHost problemReportHost) {
        mainMoboActivity.problemReportHelper = problemReportHost;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.problemReporterSubmitter")
    public static void injectProblemReporterSubmitter(MainMoboActivity mainMoboActivity, ProblemReporterSubmitter problemReporterSubmitter) {
        mainMoboActivity.problemReporterSubmitter = problemReporterSubmitter;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.productManagerFactory")
    public static void injectProductManagerFactory(MainMoboActivity mainMoboActivity, ProductManagerFactory productManagerFactory) {
        mainMoboActivity.productManagerFactory = productManagerFactory;
    }

    /**
     * The serviceManagerState field receives a ProtectionService.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.serviceManagerState")
    public static void injectServiceManagerState(MainMoboActivity mainMoboActivity, ProtectionService protectionService) {
        mainMoboActivity.serviceManagerState = protectionService;
    }

    /**
     * The telephonyManager field receives a CacheUsageInfo.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.telephonyManager")
    public static void injectTelephonyManager(MainMoboActivity mainMoboActivity, CacheUsageInfo cacheUsageInfo) {
        mainMoboActivity.telephonyManager = cacheUsageInfo;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.trialUtils")
    public static void injectTrialUtils(MainMoboActivity mainMoboActivity, TrialManager2 trialManager2) {
        mainMoboActivity.trialUtils = trialManager2;
    }

    /**
     * The uiHelper field receives a VpnBase.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.uiHelper")
    public static void injectUiHelper(MainMoboActivity mainMoboActivity, VpnBase vpnBase) {
        mainMoboActivity.uiHelper = vpnBase;
    }

    /**
     * StatusApi is the same type BottomNavPresenter takes in its constructor to decide whether a
     * feature's settings item shows.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.app.main.MainMoboActivity.uiStatus")
    public static void injectUiStatus(MainMoboActivity mainMoboActivity, StatusApi statusApi) {
        mainMoboActivity.uiStatus = statusApi;
    }
}
