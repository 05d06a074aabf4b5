/*
 * Shows live connection diagnostics: cellular state from a PhoneStateListener, Wi-Fi state from a
 * broadcast receiver, wlan0 interface counters read once a second on a background thread, and a
 * user-activity value pushed through a callback. onResume starts all of these and onPause undoes
 * them in turn. The running flag is shared between the main thread and the counter thread, and
 * cellNetwork and cellOperator are combined into a single label. Phone listening starts only once
 * both the phone and fine-location permissions are held, either right away or later from
 * onRequestPermissionsResult.
 */
package com.velledex.cacheengine.app.connectionmonitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.user.activity.UserActivityManager;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.net.connection.ProxyController;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.foreground.NetworkHelper;
import app.inject.DeviceIdProvider;
import app.inject.NetworkStrings;
import app.inject.WifiUtils;
import app.resources.ConfigArrays;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import platform.compat.PendingIntents;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ConnectionMonitorActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
  public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ConnectionMonitorActivity.class.getSimpleName());

  @Inject
  public ProxyController domainProvider;
  @Inject
  public UserActivityManager userActivityManager;

  /**
   * Replaced with a new thread on every onResume and interrupted in onPause, so at most one
   * counter loop per resume is expected.
   */
  public Thread monitorThread;

  /**
   * Written on the main thread and read by the counter loop before each pass; setting it false
   * ends the loop after its current pass.
   */
  public boolean running = false;

  /**
   * Both halves start empty, so until the other side arrives the label shows a half with nothing
   * after or before " / ".
   */
  public String cellNetwork = "";
  public String cellOperator = "";

  /**
   * Last state reported by onDataConnectionStateChanged, kept whether or not it is DATA_CONNECTED.
   */
  public int dataConnectionState;

  public BroadcastReceiver wifiReceiver;

  /**
   * Registered by listenPhoneState and silenced by stopPhoneListening; each callback writes
   * straight into the activity's views.
   */
  public final PhoneStateListener phoneStateListener = new PhoneStateListener() {

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
      dataConnectionState = state;
      // Only a connected state updates the operator half; other states leave the last shown text
      // in place.
      if (state == TelephonyManager.DATA_CONNECTED) {
        setCellOperatorText(NetworkStrings.networkTypeName(state, networkType));
      }
      super.onDataConnectionStateChanged(state, networkType);
    }

    @Override
    public void onDataActivity(int direction) {
      ((TextView)findViewById(ViewIds.data_activity_name)).setText(NetworkStrings.dataActivityName(direction));
      ((TextView)findViewById(ViewIds.data_activity_domain)).setText("Opening domain: "+domainProvider.getHostNameForDisplay());
      super.onDataActivity(direction);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onCellLocationChanged(CellLocation location) {
      ((TextView)findViewById(ViewIds.location_name)).setText(location.toString());
      super.onCellLocationChanged(location);
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
      ((TextView)findViewById(ViewIds.call_state_name)).setText(NetworkStrings.callStateName(state, phoneNumber));
      super.onCallStateChanged(state, phoneNumber);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
      setCellNetworkText(NetworkStrings.serviceStateName(serviceState.getState()));
      // A service change makes the old strength stale, so the signal views are blanked until the
      // next onSignalStrengthsChanged refills them.
      clearCellSignalView();
      super.onServiceStateChanged(serviceState);
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
      updateCellSignal(signalStrength);
      super.onSignalStrengthsChanged(signalStrength);
    }
  };

  public SimpleCallbackAPI<String> callback;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Inject dependencies
    ((AppSubcomponent)MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).injectConnectionMonitor(this);

    // Setup view
    this.setContentView(LayoutRes.activity_connection_monitor);
    getResources().getStringArray(ConfigArrays.signal_level_names);

    // Also called from onResume, so a grant given while the activity was in the background is
    // picked up on return.
    requestPermissions();

    // Kept in a field so the very same instance can be passed to removeListener in onPause.
    callback = s -> setUserActivity(s);
  }

  @Override
  public void onDestroy() {
    stopPhoneListening();
    super.onDestroy();
  }

  @Override
  public void onPause() {
    running = false;
    // Interrupting wakes the one-second sleep, so the loop rechecks running at once instead of
    // waiting out the sleep.
    try {
      monitorThread.interrupt();
    } catch(SecurityException e) {
    }
    this.userActivityManager.removeListener(callback);
    unregisterWifiReceiver();
    // Paired with the listenPhoneState call made through requestPermissions in onResume; onDestroy
    // stops listening again.
    stopPhoneListening();
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The request code is ignored; both permissions are rechecked, so granting only one of the two
    // starts nothing.
    if (hasLocationPermissions()) {
      listenPhoneState();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    running = true;
    requestPermissions();
    registerWifiReceiver();

    // If addListener returns false, the error text is shown in place of an activity value.
    if(!this.userActivityManager.addListener(10000L, callback)) {
      setUserActivity("ERROR, NOT CONNECTED");
    }

    // The counter thread cannot touch views, so each text update is posted through this
    // main-looper handler.
    final Handler handler = new Handler(Looper.getMainLooper());
    monitorThread = new Thread() {

      // Returns the first line of the file, "?" when the file is empty, or the first ten
      // characters of the exception message when reading fails, so the display shows something in
      // place of a number.
      public final String readStat(String path) {
        String line = "";
        RandomAccessFile in = null;
        try {
          in = new RandomAccessFile(path, "r");
          line = in.readLine();
          if(line == null) {
            line = "?";
          }
        } catch(IOException e) {
          line = e.getMessage().substring(0, 10);
        } finally {
          if(in != null) {
            try {
              in.close();
            } catch(IOException e) {}
          }
        }
        return line;
      }

      // Builds four lines of the form "Label: tx / rx" from the wlan0 statistics, e.g. "Bytes:
      // 1200 / 5400" when tx_bytes holds 1200 and rx_bytes holds 5400.
      public final void appendStats(StringBuilder builder) {
        // Outgoing vs incoming bytes
        builder.append("Bytes: ");
        builder.append(readStat("/sys/class/net/wlan0/statistics/tx_bytes")).append(" / ");
        builder.append(readStat("/sys/class/net/wlan0/statistics/rx_bytes"));
        builder.append('\n');

        // Outgoing vs incoming packets
        builder.append("Packets: ");
        builder.append(readStat("/sys/class/net/wlan0/statistics/tx_packets")).append(" / ");
        builder.append(readStat("/sys/class/net/wlan0/statistics/rx_packets"));
        builder.append('\n');

        // Outgoing vs incoming packets dropped
        builder.append("Dropped: ");
        builder.append(readStat("/sys/class/net/wlan0/statistics/tx_dropped")).append(" / ");
        builder.append(readStat("/sys/class/net/wlan0/statistics/rx_dropped"));
        builder.append('\n');
        
        // Outgoing vs incoming errors
        builder.append("Errors: ");
        builder.append(readStat("/sys/class/net/wlan0/statistics/tx_errors")).append(" / ");
        builder.append(readStat("/sys/class/net/wlan0/statistics/rx_errors"));
        builder.append('\n');
      }

      @Override
      public void run() {
        while (running) {
          // A fresh builder each pass means the posted Runnable reads a snapshot that the next
          // pass cannot change.
          final StringBuilder builder = new StringBuilder();

          appendStats(builder);

          handler.post(new Runnable() {
            @Override
            public void run() {
              setNetStats(builder.toString());
            }
          });

          try {
            // One refresh per second; an interrupt only cuts the sleep short, and exit still
            // depends on running being false.
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            // Just work with the repeat variable to exit
          }
        }
      }
    };
    monitorThread.start();
  }

  public final void clearCellSignalView() {
    ((TextView)findViewById(ViewIds.cell_signal_details)).setText("");
    ((ProgressBar)findViewById(ViewIds.cell_signal_level_progressBar)).setProgress(0);
  }

  public final void clearWifiSignalView() {
    ((TextView)findViewById(ViewIds.wifi_signal_level_name)).setText("");
    ((ProgressBar)findViewById(ViewIds.wifi_signal_level_progressBar)).setProgress(0);
  }

  public final void setUserActivity(String newState) {
    ((TextView)findViewById(ViewIds.user_activity_name)).setText(newState);
  }

  public final void setNetStats(String stats) {
    ((TextView)findViewById(ViewIds.net_stats_name)).setText(stats);
  }

  /**
   * When either permission is missing, each missing one is requested on its own, with code 124 for
   * phone and 123 for location, and listening then waits for onRequestPermissionsResult.
   */
  public final void requestPermissions() {
    if (hasLocationPermissions()) {
      listenPhoneState();
    } else {
      final String phonePermission = DeviceIdProvider.PHONE_PERMISSION;
      if (ContextCompat.checkSelfPermission(this, phonePermission) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, new String[] {phonePermission}, 124);
      }
      final String permission = "android.permission.ACCESS_FINE_LOCATION";
      if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, new String[] {permission}, 123);
      }
    }
  }

  /**
   * True only when both the phone permission and fine location are granted.
   */
  public final boolean hasLocationPermissions() {
    return ContextCompat.checkSelfPermission(ConnectionMonitorActivity.this, DeviceIdProvider.PHONE_PERMISSION) == PackageManager.PERMISSION_GRANTED
      && ContextCompat.checkSelfPermission(ConnectionMonitorActivity.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
  }

  public final void listenPhoneState() {
    final TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    // One listen call registers every event type in the mask; calling it again with the same
    // listener replaces the earlier mask.
    mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY |
            PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_CALL_STATE |
            PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
            PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR | PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR |
            PhoneStateListener.LISTEN_CELL_INFO);
  }

  /**
   * Shows the current Wi-Fi state right away, since the receiver only reacts to later broadcasts;
   * a new receiver is built on each call.
   */
  public final void registerWifiReceiver() {
    // Initialize state
    updateWifiState(ConnectionMonitorActivity.this, null);

    final IntentFilter filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
    filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
    wifiReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Wifi enabled, disabled, connecting, etc.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)
            || WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)
            || WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
          // An enable or disable change clears the signal views; supplicant changes refresh the
          // state text from the broadcast's NetworkInfo, which may be null and then counts as a
          // fresh query.
          if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            clearWifiSignalView();
          } else {
            final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            updateWifiState(context, networkInfo);
          }
        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) { // RSSI changed
          // A missing extra gives 0, which is shown as "0 dBm".
          final int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
          updateWifiSignal(rssi);
        } else { // An unexpected action
          LOGGER.error("Unexpected action: ", action);
        }
      }
    };

    registerReceiver(wifiReceiver, filter);
  }

  public final void stopPhoneListening() {
    final TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
  }

  public final void unregisterWifiReceiver() {
    PendingIntents.unregisterReceiverSafely(this, wifiReceiver);
    // Cleared so that the next registerWifiReceiver starts from a new receiver.
    wifiReceiver = null;
  }

  public final void setCellNetworkText(String network) {
    // Both setters rewrite the shared label, so it always shows the latest value of each half.
    cellNetwork = network;
    ((TextView)findViewById(ViewIds.cell_state_name)).setText(cellNetwork+" / "+cellOperator);
  }

  public final void setCellOperatorText(String operator) {
    cellOperator = operator;
    ((TextView)findViewById(ViewIds.cell_state_name)).setText(cellNetwork+" / "+cellOperator);
  }

  public final void updateCellSignal(SignalStrength strength) {
    // The level name and percentage come from NetworkHelper, while the details text lists raw
    // field values from collectSignalValues.
    final NetworkHelper.SignalLevel cellLevel = NetworkHelper.getSignalFromStrength(getApplicationContext(), strength);

    // Update view //
    final String strengthStr = collectSignalValues(strength);

    // Text view showing raw cell stats
    ((TextView)findViewById(ViewIds.cell_signal_details)).setText(strengthStr);

    // Signal level
    ((TextView)findViewById(ViewIds.cell_signal_level_name)).setText(cellLevel.toString());

    // Signal progress
    ((ProgressBar)findViewById(ViewIds.cell_signal_level_progressBar)).setProgress(cellLevel.getPercent());
  }

  public final void updateWifiState(Context context, NetworkInfo networkInfo) {
    final String wifiState;

    // A null NetworkInfo, or one for a connected Wi-Fi network, triggers a direct query; any other
    // NetworkInfo yields "UNKNOWN" and leaves the signal views as they are.
    if (networkInfo == null || (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected())) {
      final WifiManager wifiMgr = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

      if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
        final WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

        // Only a COMPLETED supplicant counts as connected; in both branches the RSSI is still
        // shown, because Wi-Fi is enabled.
        if (wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {
          wifiState = "NOT CONNECTED";
        } else {
          wifiState = wifiInfo.getSSID() + " / " + WifiUtils.getWifiSecurity(context, ConnectionType.WIFI, false);
        }
        updateWifiSignal(wifiInfo.getRssi());
      } else {
        // When Wi-Fi is disabled, the signal views are not touched here; WIFI_STATE_CHANGED clears
        // them in the receiver.
        wifiState = "NOT ENABLED";
      }
    } else {
      wifiState = "UNKNOWN";
    }

    ((TextView)findViewById(ViewIds.wifi_state_name)).setText(wifiState);
  }

  /**
   * The text shows the raw value, for example "-60 dBm", while the bar shows the percentage that
   * WifiUtils.rssiToPercent gives for the same RSSI.
   */
  public final void updateWifiSignal(int rssi) {
    // Text view showing raw rssi number
    final String strRssi = rssi + " dBm";
    ((TextView)findViewById(ViewIds.wifi_signal_level_name)).setText(strRssi);

    // Signal progress
    final int level = WifiUtils.rssiToPercent(rssi);
    ((ProgressBar)findViewById(ViewIds.wifi_signal_level_progressBar)).setProgress(level);
  }

  // Get important signal values for a network type
  public final String collectSignalValues(SignalStrength strength) {
    // Uses reflection over the fields declared on the runtime class only, not its superclasses; on
    // GSM it keeps names containing Gsm or Lte, otherwise Cdma or Evdo, and appends each Integer
    // value followed by a space, e.g. a field named mGsmSignalStrength holding 12 gives "12 ".
    final StringBuilder builder = new StringBuilder();
    for (Field field : strength.getClass().getDeclaredFields()) {
      // Retrieve only applicable fields
      boolean shouldSkip = strength.isGsm() ? !field.getName().contains("Gsm")
          && !field.getName().contains("Lte") : !field.getName().contains("Cdma")
          && !field.getName().contains("Evdo");
      if (shouldSkip) {
        continue;
      }
      // Needed to read private fields; a field that still cannot be read is skipped and adds
      // nothing to the text.
      field.setAccessible(true);
      try {
        if (field.get(strength) instanceof Integer) {
          builder.append(field.get(strength)).append(' ');
        }
      } catch (IllegalAccessException e) {
        continue;
      }
    }
    return builder.toString();
  }
}
