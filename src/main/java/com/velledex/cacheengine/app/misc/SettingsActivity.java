/*
 * Abstract preference screen that injects its dependencies, sets the settings layout and places
 * the fragment from getFragment into the container. The fragment is added only on a fresh
 * creation; after a restore the fragment manager brings it back itself.
 */
package com.velledex.cacheengine.app.misc;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import app.vpn.control.VpnBase;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.resources.ViewIds;
import app.resources.LayoutRes;

import javax.inject.Inject;

/**
 * Base activity that hosts a settings fragment supplied by subclasses.
 *
 */
public abstract class SettingsActivity extends PreferenceActivity
{
	
	@Inject public VpnBase uiHelper;
	
    /**
     * Called from onCreate only when there is no saved state.
     */
    public abstract Fragment getFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((AppSubcomponent)MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).injectMiscSettings(this);
        setContentView(LayoutRes.settings);
        // Adding again after recreation would stack a second fragment on top of the one the
        // fragment manager restores.
        if (savedInstanceState == null)
        {
            getFragmentManager()
                    .beginTransaction()
                    .add(ViewIds.fragment_container, getFragment(), "settingsfragment1")
                    .commit();
        }
    }

}
