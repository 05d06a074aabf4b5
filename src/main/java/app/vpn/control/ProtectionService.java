/*
 * Declares what a protection service exposes: start and stop, a lifecycle state of type
 * ServiceState2, the traffic-redirecting state, restriction checks keyed by service events, and
 * registration of listeners and collaborators. It also takes state notifications through
 * ServiceStateListener. Nothing here fixes call order or state transitions; those belong to
 * implementations.
 */
package app.vpn.control;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.Constants;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.SimpleCallbackAPI;

import app.settings.Converter2;

public interface ProtectionService extends ServiceStateListener {

    /**
     * The enum lists lifecycle states only; which moves between them are legal is left to
     * implementations of setServiceState.
     */
    enum ServiceState2 { UNINITIALIZED, STOPPED, STOPPING, STARTING, STARTED, FAILED }


    void start();

    void registerListener(SimpleCallbackAPI<Boolean> listener);

    void setShowingMainUI(String screenName, boolean showing);

    void setClientController(UpdateController controller);

    Class<?> getServiceClass();

    boolean isRunning();

    /**
     * The converter's input type is Void, so callers pass null to read a state from it.
     */
    Converter2<Void, NetworkTrafficRedirectingState> getStateCallback();

    boolean checkPermission(NetworkStatus status);

    boolean checkRestriction(Constants.ServiceEvent event);

    void requestRestriction(Constants.ServiceEvent event);

    boolean hasRestriction(Constants.ServiceEvent event);

    ServiceState2 getServiceState();

    ServiceState2 setServiceState(ServiceState2 serviceState);

    NetworkTrafficRedirectingState getNetworkTrafficRedirectingState();

    /**
     * Sets and broadcasts the redirecting state for the given service instance; a null id means
     * the current owner.
     */
    NetworkTrafficRedirectingState updateState(Integer callerServiceId, NetworkTrafficRedirectingState state);

    NetworkTrafficRedirectingState updateNetworkTrafficState(NetworkTrafficRedirectingState state);

    boolean isStarted();

    void setPrefs(ServiceQuery prefsAccessor);

    void stop();

    void setConnectionType(ConnectionType connectionType);

    void setForegroundService(boolean foregroundService);

    void notifyChange(Object status);
}
