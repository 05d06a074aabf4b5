/*
 * Shows a non-cancelable warning dialog with configurable localized texts and two buttons. Proceed
 * simply closes the dialog, while disconnect first disables the current Wi-Fi network through
 * WifiManager. Both go through dismiss, which clears the ServiceManager multi-user flag, cancels
 * notification 3 and finishes. The text and layout getters are public hooks a subclass can
 * override, and dialogShown keeps onResume from stacking a second dialog.
 */
package com.velledex.cacheengine.app.wifisecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.core.res.Ids;
import app.core.res.Layouts;
import app.core.res.Styles;

import org.slf4j.Logger;

public class ValroVoDownNotificationActivity extends Activity {

	public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ValroVoDownNotificationActivity.class.getName());
	/**
	 * Held per instance only, so an activity recreated by the system starts at false and shows the
	 * dialog again.
	 */
	public boolean dialogShown = false;

	public CharSequence getDialogMessage() {
		// The configured message is parsed as HTML, so markup in it is rendered.
		return Html.fromHtml(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.valroVoDownDlgMsg.name()));
	}
	public String getProceedText() {
		return LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.proceed.name());
	}
	public String getDisconnectText() {
		return LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.disconnect.name());
	}
	public int getLayoutId() {
		return Layouts.secure_wifi_down_notification;
	}
	public View.OnClickListener createDismissListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
	}

	public View.OnClickListener createDisconnectListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableCurrentNetwork();
				dismiss();
			}
		};
	}

	/**
	 * Disables whatever network the connection info reports, then logs whether WifiManager
	 * accepted it; the result does not change what follows.
	 */
	public final void disableCurrentNetwork() {
		final WifiManager wifiManager = ((WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE));
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		final boolean disableNetwork = wifiManager.disableNetwork(wifiInfo.getNetworkId());
		if (disableNetwork) {
			LOGGER.debug("disableNetwork sucessfully, id: " + wifiInfo.getNetworkId() + ", SSID:" + wifiInfo.getSSID());
		} else {
			LOGGER.warn("disaleNetwork was NOT sucessfull, could not disable network, id: " + wifiInfo.getNetworkId() + ", SSID: " + wifiInfo.getSSID());
		}
	}

	public void dismiss() {
		// Runs for both buttons, so the multi-user flag is cleared and notification 3 is cancelled
		// whichever the user picks.
		ServiceManager.setMultiUser(false);
		ServiceManager.cancelNotification(this, 3);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after every return to this screen, and the flag limits the dialog to the
		// first run.
		if (dialogShown == false) {
			final LayoutInflater layoutInf = LayoutInflater.from(this);
			final View dialogTitle = layoutInf.inflate(Layouts.dialog_title, null);
			final TextView dialogTitleText = (TextView) dialogTitle.findViewById(Ids.dialog_title_text);
			final ImageView dialogTitleIcon = (ImageView) dialogTitle.findViewById(Ids.dialog_title_icon);
			dialogTitleIcon.setVisibility(View.VISIBLE);
			dialogTitleText.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.warning.name()));
			final View dialogContent = layoutInf.inflate(Layouts.two_button_dialog, null);
			final TextView dialogDescription = (TextView) dialogContent.findViewById(Ids.dialog_description);
			dialogDescription.setText(getDialogMessage());
			final Button button1 = (Button) dialogContent.findViewById(Ids.button1);
			button1.setText(getProceedText());
			final Button button2 = (Button) dialogContent.findViewById(Ids.button2);
			button2.setText(getDisconnectText());
			final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, Styles.myDialog));
			// Not cancelable, so back or an outside tap cannot close the dialog without one of the
			// two buttons.
			builder.setCustomTitle(dialogTitle).setView(dialogContent).setCancelable(false);
			builder.show();
			// The listeners can be set after show() because the buttons are views inside the
			// dialog content.
			button1.setOnClickListener(createDismissListener());
			button2.setOnClickListener(createDisconnectListener());
			dialogShown = true;
		}
	}
}
