/*
 * Broadcast receiver that reacts to a detected man-in-the-middle on Wi-Fi by opening
 * MITMWarningActivity and passing on the intent's SSID extra.
 */
package com.velledex.cacheengine.vpn;

import android.content.Context;
import android.content.Intent;

import com.velledex.cacheengine.ui.mitm.MITMWarningActivity;
import com.velledex.mitm.MITMBroadcastReceiver;
import com.velledex.utilities.logging.MoboLogger;

import app.agent.request.MmcCommunications;

import org.slf4j.Logger;

public class VpnMITMBroadcastReceiver extends MITMBroadcastReceiver {

	public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(VpnMITMBroadcastReceiver.class.getSimpleName());

	@Override
	public void onMitmDetected(Context context, Intent intent) {
		LOGGER.warn("VpnMITMBroadcastReceiver detected intent");
		String ssid = intent.getStringExtra(MmcCommunications.ssidKey);
		Intent activityIntent = new Intent(context, MITMWarningActivity.class);
		// NEW_TASK is needed to start an activity from a receiver's Context; SINGLE_TOP reuses a
		// warning screen already on top instead of stacking another.
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activityIntent.putExtra(MmcCommunications.ssidKey, ssid);
		context.startActivity(activityIntent);
	}
}
