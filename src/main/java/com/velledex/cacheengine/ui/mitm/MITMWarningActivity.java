/*
 * Shows a dialog that cannot be dismissed by back or outside taps, warning that a Wi-Fi network
 * may be a man-in-the-middle, and lets the user either disconnect or keep using that network.
 * onCreate injects the fields, takes the SSID from the launching intent's extras or from the
 * current network, builds and shows the dialog, and registers a connectivity receiver. The
 * disconnect button, the cancel button and a change to a different SSID all end in doFinish, which
 * unregisters the receiver and then closes the activity. The single dialog instance is dismissed
 * in onStop and shown again in onResume.
 */
package com.velledex.cacheengine.ui.mitm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.UIHelper;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import platform.compat.PendingIntents;
import app.settings.SettingsStore2;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.resources.ViewIds;
import app.resources.LayoutRes;
import app.resources.StyleRes;
import app.api.AgentSettings;
import app.agent.request.MmcCommunications;
import app.cache.engine.ContextSource;
import app.cache.file.AbstractConnectionManager;
import e.g.t.licenseevents.LicenseEventListener;

import javax.inject.Inject;

import org.slf4j.Logger;

public class MITMWarningActivity extends AppCompatActivity
{
    // SSID of the network the MITM warning is shown for
    public String ssid = null;
    /**
     * Created and registered in onCreate; only unregisterConnectionReceiver, reached through
     * doFinish, removes it.
     */
    public BroadcastReceiver connectionReceiver;

    @Inject
    public AgentSettings wifiMonitor;
    @Inject
    public SettingsStore2 moboSharedPrefs;
    @Inject
    public ContextSource mitmDetector;
    @Inject
    public AbstractConnectionManager networkState;
    @Inject
    public LicenseEventListener analytics;

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(MITMWarningActivity.class.getSimpleName());
    /**
     * Built once in onCreate and reused afterwards: onStop dismisses it and onResume shows the
     * same instance again.
     */
    public AlertDialog dialog;

    /**
     * Builds the title and body views from the MITM config strings, wires both buttons, and
     * returns a dialog that Builder.show has already displayed. ssid must be set before this runs
     * because the body text embeds it.
     */
    public final AlertDialog createWarningDialog()
    {
        LOGGER.warn("showing MITMWarningDialog");
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        // BEGIN DIALOG TITLE STUFF
        View titleView = layoutInflater.inflate(LayoutRes.mitm_warning_dialog_title, null);
        TextView titleTextView = titleView.findViewById(ViewIds.mitm_warning_dialog_title_text);
        titleTextView.setText(MoboConfigInstance.get().getGlobal().getMitmConfig().getMitmDialogHeading());

        // BEGIN DIALOG body STUFF
        View view = layoutInflater.inflate(LayoutRes.mitm_warning_dialog, null);

        TextView message = view.findViewById(ViewIds.mitm_warning_dialog_description);
        // the SSID comes from the network, so it is escaped before being rendered as HTML
        String str = TextUtils.htmlEncode(String.valueOf(ssid)) + (UIHelper.isBlankText(ssid) ?  " Wi-Fi</b> " : "</b> ") + MoboConfigInstance.get().getGlobal().getMitmConfig().getMitmDialogBody();
        message.setText(Html.fromHtml("<b>" + str));

        Button disconnectButton = view.findViewById(ViewIds.mitm_warning_dialog_disconnect_button);
        disconnectButton.setText(MoboConfigInstance.get().getGlobal().getMitmConfig().getMitmDialogDisconnect());

        TextView cancelButton = view.findViewById(ViewIds.mitm_warning_dialog_cancel_button);
        cancelButton.setText(MoboConfigInstance.get().getGlobal().getMitmConfig().getMitmDialogDismiss());

        disconnectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reports the disconnect choice to the injected listener first, then disconnects
                // and closes the activity.
                analytics.onUnableToValidate("MITMWarningActivity",
                        "MITM Disconnect from SSID", null, -1L);
                LOGGER.warn("user choose to disconnect from MITM");
                mitmDetector.disconnectFromNetwork();
                doFinish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancelling does more than close the dialog: onDialogCancelled allows the flagged
                // network.
                onDialogCancelled();
            }
        });

        Context dialogBuilderContext = new ContextThemeWrapper(this, StyleRes.myDialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dialogBuilderContext);
        // With cancelable off, the only ways out are the two buttons or a switch to a different
        // network.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(view);
        dialogBuilder.setCustomTitle(titleView);
        return dialogBuilder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Injection has to come first, because the else branch below reads wifiMonitor and the
        // listeners use the other injected fields.
        AppSubcomponent appSubcomponent = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent();
        appSubcomponent.inject(this);
        setContentView(LayoutRes.mitm_warning_activity);
        Bundle extras = getIntent().getExtras();
        // If extras exist but have no SSID key, ssid stays null; the current SSID is used only
        // when there are no extras at all.
        if (extras != null)
        {
            ssid = extras.getString(MmcCommunications.ssidKey);
        }
        else
        {
            ssid = wifiMonitor.getCurrentSsid();
        }
        LOGGER.warn("MITM from SSID: {}", ssid);
        // The dialog is created before the receiver is registered, so a connection change cannot
        // reach doFinish before dialog is set.
        dialog = createWarningDialog();
        connectionReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
                {
                    LOGGER.warn("MITMActivity detected connection change MITM notify SSID: {}, current SSID: {} ",
                            ssid, wifiMonitor.getCurrentSsid());
                    // The comparison tolerates a null ssid. The broadcast also arrives for changes on the
                    // same network, so only a different SSID closes the activity.
                    if(!TextUtils.equals(ssid, wifiMonitor.getCurrentSsid()))
                    {
                        onConnectionChange();
                    }
                    else
                    {
                        LOGGER.warn("MITM activity, CONNECTIVITY_ACTION received for same SSID");
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The filter holds only CONNECTIVITY_ACTION, so the action check in onReceive matches
        // every broadcast this receiver gets.
        registerReceiver(connectionReceiver, intentFilter);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Only the stored intent changes; ssid is read from the extras in onCreate and is not
        // updated here.
        setIntent(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LOGGER.warn("MITM onResume");
        // Because onStop dismisses the dialog, coming back to the activity reaches this branch and
        // shows it again.
        if(!dialog.isShowing())
        {
            LOGGER.warn("MITM alert dialog box not showing: SHOW!!!");
            dialog.show();
        }

        // Sends the simple class name to the listener on every resume.
        analytics.onError(this.getClass().getSimpleName());
    }

    @Override
    public void onStop()
    {
        // Dismissed before super.onStop while the window is still attached.
        dialog.dismiss();
        super.onStop();
        LOGGER.warn("MITM Dialog: onStop()");
    }

    public final void onConnectionChange()
    {
        // Refreshes the connection state before it is logged, so isConnected and the cellular
        // check reflect the new network.
        networkState.forceUpdate(false);
        LOGGER.warn("MITM activity onConnectionChange isConnected: {} isCelluar: {}",
                networkState.isConnected(),networkState.getConnectionType().equals(ConnectionType.CELLULAR));
        doFinish();
    }

    public final void doFinish()
    {
        LOGGER.warn("doFinish");
        unregisterConnectionReceiver();
        // finishAndRemoveTask needs API 21 and also removes the task from recents; older devices
        // only get finish.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            finishAndRemoveTask();
        }
        else
        {
            finish();
        }
    }

    public final void unregisterConnectionReceiver()
    {
        // The null check and the catch let doFinish run more than once. For example, a button tap
        // arriving after a connection change has already finished the activity logs a message
        // instead of throwing.
        if (connectionReceiver != null)
        {
            try
            {
                PendingIntents.unregisterReceiverSafely(this, connectionReceiver);
                LOGGER.warn("MITM connectionReceiver unRegistered");
            }
            catch (IllegalArgumentException e)
            {
                LOGGER.warn("MITM receiver not registered");
            }
        }
    }

    public void onDialogCancelled()
    {
        LOGGER.warn("user cancelled MITM dialog for: {} allowing possible MITM", ssid);
        // Passes ssid to allowNetwork as it is, which can be null when the launching extras lacked
        // the key.
        mitmDetector.allowNetwork(ssid);
        doFinish();
    }
}
