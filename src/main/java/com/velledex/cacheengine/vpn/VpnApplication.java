/*
 * Application class for this build that owns the VpnComponent dependency graph. injectDependencies
 * builds the component from the inherited appComponent and a new CacheModule, stores it, and hands
 * it to setSession and AppBootstrap. getComponent returns it so activities can cast it and inject
 * themselves, and inject(Object) routes an object to the component method for its runtime type.
 * onCreate registers VpnDomainBlacklistDialogActivity as the app class with AppBootstrap and then
 * calls Constants.setCreated.
 */
package com.velledex.cacheengine.vpn;

import com.velledex.cacheengine.WelviZaApplication;
import com.velledex.cacheengine.app.blacklist.VpnDomainBlacklistDialogActivity;
import com.velledex.cacheengine.app.main.more.DevOptionsActivity;
import com.velledex.cacheengine.app.misc.SettingsActivity;
import com.velledex.cacheengine.permissions.GpsSettingsPromptActivity;
import com.velledex.utilities.Constants;

import app.cache.fragments.WebTrialSurveyFragment;
import app.inject.AppBootstrap;
import app.inject.AppBackupAgent;
import app.cache.vpn.AppComponent;
import app.cache.vpn.VpnComponent;
import app.cache.vpn.CacheModule;

public class VpnApplication extends WelviZaApplication {

    public VpnComponent component;

    /**
     * Each check is an independent if, not else-if, so an object that is an instance of several
     * listed types gets every matching injection. An object that matches none is left uninjected
     * without any error. Every branch dereferences component, so this must not run before
     * injectDependencies.
     */
    @Override
    public void inject(Object obj)
    {
        if(obj instanceof BaseVpnCacheService)
        {
            component.injectBaseCacheService((BaseVpnCacheService)obj);
        }
        if(obj instanceof VpnServiceManager)
        {
            component.injectServiceManager((VpnServiceManager)obj);
        }
        if(obj instanceof VpnPromptActivity)
        {
            component.injectVpnPrompt((VpnPromptActivity)obj);
        }
        if(obj instanceof VpnCacheService)
        {
            component.injectCacheService((VpnCacheService)obj);
        }
        if(obj instanceof GpsSettingsPromptActivity)
        {
            component.injectGpsSettingsPrompt((GpsSettingsPromptActivity)obj);
        }
        // Matches on VpnSettingsActivity and injects it as the misc SettingsActivity it extends.
        if(obj instanceof VpnSettingsActivity)
        {
            component.injectMiscSettings((SettingsActivity)obj);
        }
        if(obj instanceof VpnSetupWizardActivity)
        {
            component.injectSetupWizard((VpnSetupWizardActivity)obj);
        }
        if(obj instanceof WebTrialSurveyFragment)
        {
            component.injectStatusView((WebTrialSurveyFragment)obj);
        }

        if(obj instanceof VpnMainMoboActivity)
        {
            component.injectMainActivity((VpnMainMoboActivity) obj);
        }

        if(obj instanceof com.velledex.cacheengine.app.main.settings.feature.FeatureSettingsActivity)
        {
            component.injectFeatureSettings((com.velledex.cacheengine.app.main.settings.feature.FeatureSettingsActivity) obj);
        }

        if(obj instanceof DevOptionsActivity)
        {
            component.injectDevOptions((DevOptionsActivity) obj);
        }
        if(obj instanceof AppBackupAgent)
        {
            // Uses the component's general inject overload for AppBackupAgent, not a dedicated
            // method.
            component.inject((AppBackupAgent) obj);
        }
    }

    @Override
    public Object getComponent()
    {
        // Returns null until injectDependencies has built the component.
        return component;
    }

    @Override
    public void injectDependencies()
    {
        AppComponent.Builder builder = AppComponent.builder();
        // appComponent is the parent graph inherited from the superclass; the VPN component is
        // built on top of it.
        builder.appComponent(appComponent);
        builder.cacheModule(new CacheModule());
        // component stays null until this runs, so inject() and getComponent() depend on
        // injectDependencies having been called first.
        this.component = builder.build();
        setSession(component);
        // Bootstrap receives both the component and the dependency the component provides for it.
        AppBootstrap.initComponent(getApplicationContext(), component, component.bootstrapDependency());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Runs after the superclass onCreate, so the app class is registered only once that setup
        // has finished.
        AppBootstrap.setAppClass(VpnDomainBlacklistDialogActivity.class);
        Constants.setCreated();
    }

}
