/*
 * Screen for developer settings. After the base onCreate sets the title-and-fragment layout, it
 * sets a fixed title and places a DevOptionsFragment subclass into the container. Its presenter is
 * built from the injected settings store, and it shows a short toast when asked to show the ETP
 * setup.
 */
package com.velledex.cacheengine.app.main.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.feature.more.EtpFeaturePresenter;
import app.feature.more.EtpFeatureView;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.settings.SettingsStore2;

import com.velledex.cacheengine.app.main.base.BaseToolbarActivity;
import com.velledex.common.config.MoboConfigInstance;

import javax.inject.Inject;

/**
 * This activity exists as a central place to manage developer settings on the app.
 */
public class DevOptionsActivity extends BaseToolbarActivity<EtpFeatureView, EtpFeaturePresenter> implements EtpFeatureView {

    @Inject
    public SettingsStore2 moboSharedPrefs;

    public static void launch(Activity activity) {
        // Uses the caller's startActivity, so any transition depends on the calling activity.
        activity.startActivity(new Intent(activity, DevOptionsActivity.class));
    }

    @Override
    public EtpFeaturePresenter createPresenter() {
        // Reads the injected field, so it relies on getPresenter first running after
        // injectDependencies, which onStart ensures.
        return new EtpFeaturePresenter(moboSharedPrefs);
    }

    @Override
    public void injectDependencies() {
        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).inject(this);
    }

    @Override
    public void showEtpSetup() {
        Toast.makeText(this, StringResources.true_client_ip_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.activity_title_and_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResources.pref_developer_settings);
        getFragmentManager().beginTransaction().replace(ViewIds.container, new DevOptionsFragment()).commit();
    }

    /**
     * Forces developer mode on. Chrome data-compression-proxy caching support follows the global
     * configuration flag.
     */
    public static class DevOptionsFragment extends app.cache.fragments.DevOptionsFragment {
        public boolean isDeveloperMode() {
            return true;
        }

        @Override
        public boolean isChromeDcpSupported() {
            return MoboConfigInstance.get().getGlobal().isEnableChromeDataCompressionProxyCaching();
        }
    }
}
