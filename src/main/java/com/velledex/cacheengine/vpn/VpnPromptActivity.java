/*
 * For VPN-tunnel clients, starts the cache service on each resume and runs the VPN check through
 * VpnWelviZaActivity, unless the last permission result said not to show the dialog.
 * onActivityResult and onPause share the showVpnDialog flag that onResume reads.
 */
package com.velledex.cacheengine.vpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velledex.utilities.logging.MoboLogger;

import app.core.res.Layouts;
import app.settings.SettingsStore2;
import app.vpn.control.ProtectionService;
import app.inject.MelvinorContextHolder;
import app.billing.product.DeviceInfo;
import app.billing.product.TunnelType;

import javax.inject.Inject;

import org.slf4j.Logger;

public class VpnPromptActivity extends Activity {

	private static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(VpnPromptActivity.class.getSimpleName());

	@Inject
	public SettingsStore2 moboSharedPrefs;
	@Inject
    public DeviceInfo clientContext;
	@Inject
    public ProtectionService serviceManagerState;
	
	/**
	 * Set once in onCreate from the client's tunnel type; when false, onResume does nothing beyond
	 * the superclass call.
	 */
	private boolean isVpn = false;
	
	/**
	 * Reset to true on every pause; onActivityResult, which Android delivers before onResume, can
	 * set it false to skip the next check.
	 */
	private boolean showVpnDialog = true;
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final android.content.Intent data) {
		LOGGER.warn("resultCode: " + resultCode);
		
		showVpnDialog = VpnWelviZaActivity.onActivityResultImpl(requestCode, resultCode, data, this, moboSharedPrefs);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.vpn_prompt_activity);

        MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).inject(this);
        isVpn = clientContext.getTunnelType() == TunnelType.VPN;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		LOGGER.warn("onPause()");
		showVpnDialog = true;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		LOGGER.warn("onResume()");
		if (isVpn) {
			this.clientContext.startCacheService();
			if (showVpnDialog) {
			    // force_check_vpn defaults to false when the launching intent lacks it.
			    boolean forceCheck = getIntent().getBooleanExtra("force_check_vpn", false);
				VpnWelviZaActivity.checkVpn(this, moboSharedPrefs, serviceManagerState.getNetworkTrafficRedirectingState(), forceCheck);
			}
		}
		super.onResume();
	}
}
