/*
 * Shows a dialog that cannot be cancelled, about a captive portal on the Wi-Fi network that is
 * current when the activity starts. The activity closes when the user picks a button, or when a
 * later connectivity change reports a different SSID. onCreate injects ssidPrefs and captures the
 * SSID. Only when that SSID is non-null does it build and show the dialog and create the receiver
 * and its filter. onResume re-shows the dialog and registers the receiver, and onPause unregisters
 * it, so the receiver listens only between those two calls.
 */
package com.velledex.cacheengine.wifibonding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.common.config.LocalizedTextConfig;

import app.api.AgentSettings;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.resources.LayoutRes;

import javax.inject.Inject;

/**
 * Asks the user what to do about a captive portal on the network stored in ssid, then sends
 * the user's choice to the service and finishes.
 */
public class CaptivePortalHandlerActivity extends AppCompatActivity {
    public AlertDialog warningDialog;
    /**
     * Captured once in onCreate and never refreshed, so the receiver keeps comparing later
     * readings against this first value.
     */
    public String ssid;
    @Inject
    public AgentSettings ssidPrefs;
    public BroadcastReceiver connectivityReceiver;
    public IntentFilter connectivityFilter;
    /**
     * On a connectivity change, finishes the activity once the value read from ssidPrefs no
     * longer matches the one captured in onCreate. A null from getCurrentSsid() there counts as a
     * mismatch.
     */
    public final BroadcastReceiver createConnectivityReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (!ssid.equals(ssidPrefs.getCurrentSsid())) {
                        CaptivePortalHandlerActivity.this.finish();
                    }
                }
            }
        };
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext())
                .getComponent()).inject(this);

        setContentView(LayoutRes.captive_portal_handler_activity);

        // The inject call above must run first, because ssidPrefs is null until then.
        this.ssid = this.ssidPrefs.getCurrentSsid();
        if ((this.ssid == null)) {
            // With no SSID there is nothing to warn about, so the activity closes without creating
            // the dialog, the receiver or the filter.
            finish();
        } else {
            // createWarningDialog reads this.ssid and also shows the dialog, so ssid must be
            // assigned before this call.
            this.warningDialog = createWarningDialog();
            this.connectivityReceiver = createConnectivityReceiver();
            this.connectivityFilter = new IntentFilter();
            this.connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is null when onCreate ended early, and unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        if (this.connectivityReceiver != null) {
            unregisterReceiver(this.connectivityReceiver);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // createWarningDialog already showed the dialog, so on the first resume this is skipped;
        // later resumes re-show it if it is no longer visible.
        if (!this.warningDialog.isShowing()) {
            this.warningDialog.show();
        }

        if (this.connectivityReceiver != null) {
            // Paired with the unregister in onPause; while registered, it finishes the activity if
            // the SSID changes.
            registerReceiver(this.connectivityReceiver, this.connectivityFilter);
        }
    }

    public final AlertDialog createWarningDialog() {
        // Appends " Wi-Fi" only when UIHelper.isBlankText reports the SSID blank, e.g. "Cafe"
        // stays "Cafe" if it is not blank; the title uses this value, while the body below uses
        // the raw ssid.
        String captiveportalNetwork = this.ssid + (UIHelper.isBlankText(this.ssid) ? " Wi-Fi" : "");
        String captiveportalTitle = String
                .format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.dlgCaptiveportalTitle.name()),
                        captiveportalNetwork);
        String captiveportalBody = String
                .format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.dlgCaptiveportalBody.name()),
                        this.ssid);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // setCancelable(false) stops the back key and outside taps from dismissing the dialog, so
        // it ends only through a button or through the activity finishing.
        dialogBuilder.setTitle(captiveportalTitle).setMessage(captiveportalBody).
                setPositiveButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.dlgCaptiveportalButton1.name()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive choice sends command 512 to the service before
                                // closing; the negative button sends 513 instead.
                                ServiceManager.sendCommand(getApplicationContext(), 512);
                                CaptivePortalHandlerActivity.this.finish();
                            }
                        }).
                setNegativeButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.dlgCaptiveportalButton2.name()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ServiceManager.sendCommand(getApplicationContext(), 513);
                                CaptivePortalHandlerActivity.this.finish();

                            }
                        }).setCancelable(false);

        // show() returns the dialog already on screen, so the field in onCreate holds a visible
        // dialog.
        return dialogBuilder.show();
    }
}
