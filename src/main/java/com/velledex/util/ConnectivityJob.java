/*
 * Runs as a scheduled job that, while alive, watches Wi-Fi networks with a ConnectivityManager
 * callback and passes each connected or lost Wi-Fi network on to
 * ConnectivityPoller.notifyNetworkChange, keeping ConnectivityPoller.lastNetworkType in step.
 * onStartJob fetches the manager and registers the callback, and onStopJob and onDestroy
 * unregister it; the connectivityManager and networkCallback fields carry that pairing between
 * calls. Because onStartJob returns true, the job and its callback stay alive until the system
 * stops or destroys the service.
 */
package com.velledex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Process;

import app.foreground.NetworkHelper;

import android.app.job.JobParameters;
import android.app.job.JobService;
import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

@SuppressLint("NewApi")
public class ConnectivityJob extends JobService {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ConnectivityJob.class.getSimpleName());
    /**
     * Assigned in onStartJob. registerCallback and unregisterCallback both dereference it, so
     * onStartJob must run before either of them.
     */
    public ConnectivityManager connectivityManager;
    /**
     * Non-null while a callback has been handed to connectivityManager. The null check in
     * registerCallback and the reset in unregisterCallback keep that pairing.
     */
    public ConnectivityManager.NetworkCallback networkCallback;

    public static Logger getLogger() { return logger; }

    @SuppressLint("MissingPermission")
    @Override
    public boolean onStartJob(JobParameters params) {
        logger.warn("ConnJob starting: pid=" + Process.myPid());
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below Android N the job fails here, after the manager is fetched but before any callback
        // is registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            throw new IllegalStateException("Unneeded if pre-N");
        registerCallback();
        NetworkInfo networkInfo = NetworkHelper.getActiveNetworkInfo(getApplicationContext());
        if (networkInfo == null)
            logger.warn("ConnJob: No active network.");
        else
            logger.warn("ConnJob: active network is " + networkInfo.getTypeName());

        logger.debug("ConnJob: Done with onStartJob");
        // True tells JobScheduler the work is still in progress, so the callback stays registered
        // until onStopJob or onDestroy.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        logger.warn("ConnJob stopping: pid=" + Process.myPid());
        unregisterCallback();
        return false;
    }

    @SuppressLint("MissingPermission")
    public final void registerCallback() {
        // The callback is created once per registration, and later calls are no-ops while it is registered.
        if (networkCallback == null) {
            // Only the Wi-Fi transport matches, so cellular and other networks never reach
            // onAvailable or onLost.
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    NetworkInfo info = connectivityManager.getNetworkInfo(network);
                    if (info == null)
                        return;
                    NetworkInfo active = NetworkHelper.getActiveNetworkInfo(getApplicationContext());
                    String detail = "Available: " + info.getTypeName() + "(" + info.getType() + ")" +
                            " / " + network + " lastType: " + ConnectivityPoller.lastNetworkType +
                            " active: " + (active != null ? active.getTypeName() + "(" + active.getType() + ")" : "none");
                    getLogger().warn("ConnJob: " + detail);
                    // Only a connected network is forwarded. Its type is stored in the poller's
                    // shared lastNetworkType, and the poller's next onReceive compares the active
                    // type against it.
                    if (info.isConnected()) {
                        ConnectivityPoller.notifyNetworkChange(getApplicationContext(), info);
                        ConnectivityPoller.lastNetworkType = info.getType();
                    }
                }
                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    NetworkInfo info = connectivityManager.getNetworkInfo(network);
                    String detail = "Lost: " + (info != null ? info.getTypeName() : network);
                    getLogger().warn("ConnJob: " + detail);
                    // If the system no longer has NetworkInfo for the lost network, only the log
                    // line is written and the poller state is left alone. Otherwise
                    // lastNetworkType resets to -1 (no network) and a null NetworkInfo is sent.
                    if (info != null) {
                        ConnectivityPoller.lastNetworkType = -1;
                        ConnectivityPoller.notifyNetworkChange(getApplicationContext(), null);
                    }
                }
            };
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.warn("ConnJob destroy: pid=" + Process.myPid());
        unregisterCallback();
    }

    /**
     * The null check makes a second call do nothing, such as onDestroy after onStopJob. Clearing
     * the field lets a later registerCallback build a new callback.
     */
    private void unregisterCallback() {
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }
}
