/*
 * Hosts the VPN screen. After setting the layout and injecting moboSharedPrefs, it creates a
 * PreferenceDefault presenter over a VpnActivityViewHolder and starts it, then forwards each
 * resume to that presenter. Presenter and PresenterBinder declare the presenter contract; this
 * class uses only Presenter.
 */
package com.velledex.cacheengine.vpn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dish.secure.R;

import app.settings.SettingsStore2;
import app.inject.MelvinorContextHolder;
import app.inject.vpn.PreferenceDefault;
import app.cache.vpn.VpnActivityViewHolder;
import app.cache.vpn.VpnComponent;

import javax.inject.Inject;

public class VpnActivity extends Activity
{
    @Inject
    public SettingsStore2 moboSharedPrefs;

    public interface Presenter
    {
        void start();

        void attachView(View view);

        void onResume();
    }

    public interface PresenterBinder
    {
        void bind(Presenter presenter);

        void unbind();
    }

    private Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vpn_activity);
        VpnComponent appComponent = (VpnComponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent();
        // Must run before the presenter is built, since moboSharedPrefs is passed to its
        // constructor.
        appComponent.injectVpnActivity(this);
        presenter = new PreferenceDefault(new VpnActivityViewHolder(this), moboSharedPrefs);
        presenter.start();
    }

    @Override
    public void onResume()
    {
        // The presenter sees the resume before the framework's onResume runs.
        presenter.onResume();
        super.onResume();
    }
}
