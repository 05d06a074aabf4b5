package app.vpn.control;

import android.content.Context;

/**
 * Listener through which state changes and commands can be observed.
 */
public interface CommandListener {

    /**
     * Notifies the listener that state has changed.
     *
     * @param context The application context
     * @param state   Current state of WelviZa
     */
    void onStateChanged(Context context, ProtectionService.ServiceState2 state);

    /**
     * Notifies the listener about a command.
     *
     * @param context          The application context
     * @param commandId        The identifier of the command being executed
     * @param statusId         Request status identifier
     * @param pendingRequestId Pending request identifier
     */
    void onCommand(Context context, int commandId, int statusId, String pendingRequestId);
}
