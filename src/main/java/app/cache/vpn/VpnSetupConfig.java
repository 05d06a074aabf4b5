/*
 * Supplies the VPN build's device settings: which activity and service classes to launch, which
 * resources to use, and small policies such as retry count and feature gating. Most methods return
 * constants or class fields set at construction. getBroadcastClass and isEnabled read the settings
 * store on each call, and startCacheService starts VpnCacheService through ServiceStarter. The
 * constructor builds the captive portal notifier config from the service manager class for the VPN
 * tunnel type.
 */
package app.cache.vpn;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dish.secure.R;
import com.velledex.cacheengine.app.misc.SendSupportRequestActivity;
import com.velledex.cacheengine.manager.CaptivePortalCheckTaskService;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.vpn.BaseVpnCacheService;
import com.velledex.cacheengine.vpn.VpnCacheService;
import com.velledex.cacheengine.vpn.VpnMainMoboActivity;
import com.velledex.cacheengine.vpn.VpnSetupWizardActivity;
import com.velledex.cacheengine.vpn.VpnSimpleWelviZaActivity;
import com.velledex.utilities.exceptions.NotFoundException;

import app.api.config.AgentConfig2;
import app.billing.product.AndroidDeviceInfo;
import app.billing.product.TunnelType;
import app.inject.AppBootstrap;
import app.inject.FeatureManager;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ServiceFactory;
import app.captiveportal.CaptivePortalNotifier;
import app.foreground.ServiceStarter;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import javax.inject.Inject;

/**
 * Device configuration for the VPN build.
 */
public class VpnSetupConfig extends AndroidDeviceInfo {
    public final PrivacyToggle vpnToggler;
    public final AgentConfig2 config;

    /**
     * These are mutable defaults read by the getters on every call, so assigning a field changes
     * what later callers launch.
     */
    public Class<?> setupWizardClass = VpnSetupWizardActivity.class;
    public Class<?> frontClass = VpnSimpleWelviZaActivity.class;
    public Class<?> supportClass = SendSupportRequestActivity.class;
    public Class<?> mainClass = VpnMainMoboActivity.class;
    public int layoutRes = R.layout.simple_cache_front_activity;

    @Inject
    public VpnSetupConfig(
            Context context, SettingsStore2 settings,
            PrivacyToggle vpnToggler,
            ServiceFactory serviceFactory) {
        super(context, settings);
        this.vpnToggler = vpnToggler;
        // getTunnelType returns a constant, so calling it from the constructor does not depend on
        // construction order. Only the class of the created service manager is kept; the instance
        // is discarded.
        config = new CaptivePortalNotifier(context, serviceFactory.createServiceManager(getTunnelType()).getClass());

    }

    @Override
    public int getNotificationIconRes() {
        // Lollipop and later get the silhouette icon; older releases fall back to the launcher
        // icon.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? R.drawable.ic_notify_silhouette
                : R.drawable.ic_launcher;
    }

    @Override
    public int getFrontLayoutRes() {
        return layoutRes;
    }

    @Override
    public String getAppId() throws NotFoundException {
        // Always throws NotFoundException; this configuration provides no app id.
        throw new NotFoundException("using default");
    }

    @Override
    public void reportError(Exception e) {
        ServiceManager.handleException(context, e);
    }

    @Override
    public void startCacheService() {
        // Starts getReceiverClass, which is VpnCacheService, and passes this config along as the
        // device info.
        Intent intent = new Intent(context, getReceiverClass());
        ServiceStarter.startServiceSafely(context, intent, vpnToggler, this);
    }

    @Override
    public Class<?> getReceiverClass() {
        return VpnCacheService.class;
    }

    @Override
    public Class<?> getServiceClass() {
        return CaptivePortalCheckTaskService.class;
    }

    @Override
    public AgentConfig2 getConfig() {
        return config;
    }

    @Override
    public Class<?> getActivityClass() {
        return supportClass;
    }

    @Override
    public boolean isAllowed(FeatureManager featureManager) {
        // Allowed when at least one feature is active.
        return featureManager.isAnyFeatureActive();
    }

    @Override
    public boolean isEnabled() {
        // Reads the VPN-enabled state from the store on each call, so it reflects later changes.
        return BaseVpnCacheService.isVpnEnabled(store);
    }

    @Override
    public Class<?> getProviderClass() {
        return VpnSimpleWelviZaActivity.class;
    }

    @Override
    public String getLabel() {
        return AppBootstrap.getAppLabel(context);
    }

    @Override
    public TunnelType getTunnelType() {
        return TunnelType.VPN;
    }

    @Override
    public Class<?> getWorkerClass() {
        return mainClass;
    }

    @Override
    public Class<?> getAlarmClass() {
        return setupWizardClass;
    }

    @Override
    public Class<?> getBroadcastClass() {
        // With SHOW_OLD_UI set, the frontClass field is used, initially VpnSimpleWelviZaActivity.
        // Otherwise the VpnMainMoboActivity constant is returned, not the mainClass field.
        return store.getBooleanValue(SettingKey.SHOW_OLD_UI) ? frontClass : VpnMainMoboActivity.class;
    }

    @Override
    public int getDownloadUrlsRes() {
        return R.array.download_urls;
    }

    @Override
    public int getMmcValuesRes() {
        return R.array.mmc_values;
    }

    @Override
    public boolean isConfigured() {
        return true;
    }

    @Override
    public int getAdminUrlsRes() {
        return R.array.admin_urls;
    }

    @Override
    public int getMaxRetries() {
        // This build configuration reports zero retries.
        return 0;
    }

    @Override
    public int getSecureWifiIconRes() {
        return R.drawable.secure_wifi;
    }

    @Override
    public String getSource() {
        return "WelviZaApk_vpn.apk";
    }

    @Override
    public int getAppLogoRes(boolean enabled) {
        return R.drawable.app_logo_lightbg;
    }

}
