package com.velledex.mitm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the man-in-the-middle detection broadcast and hands it to the subclass.
 */
public abstract class MITMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		onMitmDetected(context, intent);
	}

	/**
	 * Called for each detection broadcast; the intent carries the detection's extras (the SSID).
	 */
	public abstract void onMitmDetected(Context context, Intent intent);
}
