package app.vpn.control;

import android.content.Context;

import app.settings.ScanCallback;

/**
 * The Android-side state the service manager works with: the context, the factory of its
 * receivers and managers, the location service and the platform restriction toggle. Its fields
 * are filled by ServiceManagerStateInjector.
 */
public class AndroidServiceManagerState {
    public ServiceFactory broadcastReceiverFactory;
    public Context context;
    public ScanCallback gpsLocation;
    public PrivacyToggle platformRestrictions;
}
