/*
 * Declares the singleton injector built from BaseModule and CacheModule: each inject method fills
 * the @Inject members of an object created outside the graph, and the two marked @Override satisfy
 * methods AppSubcomponent declares.
 */
package app.cache.vpn;

import android.content.SharedPreferences;

import com.velledex.cacheengine.app.main.more.DevOptionsActivity;
import com.velledex.cacheengine.permissions.GpsSettingsPromptActivity;
import com.velledex.cacheengine.vpn.BaseVpnCacheService;
import com.velledex.cacheengine.vpn.VpnActivity;
import com.velledex.cacheengine.vpn.VpnCacheService;
import com.velledex.cacheengine.vpn.VpnMainMoboActivity;
import com.velledex.cacheengine.vpn.VpnPromptActivity;
import com.velledex.cacheengine.vpn.VpnServiceManager;
import com.velledex.cacheengine.vpn.VpnSetupWizardActivity;

import dagger.Component;

import app.cache.fragments.WebTrialSurveyFragment;
import app.inject.AppBackupAgent;
import app.inject.AppSubcomponent;
import app.inject.BaseModule;

import javax.inject.Singleton;

/**
 * Main component for Dagger 2 injector code generation.
 */
@Singleton
@Component(modules = { BaseModule.class, CacheModule.class })
public interface VpnComponent extends AppSubcomponent {
    void injectVpnActivity(VpnActivity instance);

    void injectStatusView(WebTrialSurveyFragment fragment);

    void injectMainActivity(VpnMainMoboActivity instance);

    @Override
    void injectDevOptions(DevOptionsActivity instance);

    void injectSetupWizard(VpnSetupWizardActivity instance);

    // Member injection follows the declared parameter type, so passing a VpnCacheService to the
    // base-service method below would fill only the fields BaseVpnCacheService declares; hence the
    // separate methods.
    void injectCacheService(VpnCacheService instance);

    void injectBaseCacheService(BaseVpnCacheService instance);

    // provideCacheStore builds its VpnServiceManager with new, so the component fills none of its
    // fields at construction; this method is the component's entry for injecting such an instance
    // afterwards.
    void injectServiceManager(VpnServiceManager vpnServiceManager);

    @Override
    void inject(AppBackupAgent backupAgent);

    void injectVpnPrompt(VpnPromptActivity vpnPromptActivity);

    void injectGpsSettingsPrompt(GpsSettingsPromptActivity activity);

    /** Built at start and kept by AppBootstrap.initComponent: hands preference changes to the bus. */
    SharedPreferences.OnSharedPreferenceChangeListener bootstrapDependency();
}
