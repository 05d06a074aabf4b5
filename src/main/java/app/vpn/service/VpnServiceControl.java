package app.vpn.service;

import android.content.Intent;

/**
 * Lifecycle contract for a VPN service controller: start, stop, restart, state updates, and the
 * service's start-command and destroy callbacks.
 */
public interface VpnServiceControl {

    void stop();

    boolean isRunning();

    void restart();

    int handleStartCommand(Intent intent, int flags, int startId);

    void updateState(boolean httpsStripping, String manufacturer, boolean alwaysShow);

    void onDestroy();

    void start();
}
