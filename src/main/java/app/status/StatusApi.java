/*
 * Contract for reading connection state and per-feature status, including state, display text,
 * ownership and readiness, and for subscribing to status changes; the generic methods let the
 * caller choose the returned status type.
 */
package app.status;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.BaseStatusApi;
import com.velledex.common.status.MoboStatusBase;

import app.settings.Feature;

public interface StatusApi {
    void addStatusListener(StatusListener listener);

    void removeStatusListener(StatusListener listener);

    String getCurrentStatus(ConnectionType currentConnectionType, boolean shouldShowErrors);

    boolean isFeatureEnabled(Feature feature);

    <T extends BaseStatusApi> T getFeatureStatusApi(Feature feature);

    <S extends MoboStatusBase> S getFeatureStatusModel(Feature feature);

    String getConnectionLabel(ConnectionType type);

    StatusItem.StatusState getFeatureState(Feature feature, ConnectionType currentConnectionType);

    String getFeatureStatusText(Feature feature, StatusItem.StatusState state);

    boolean isConnected();

    boolean isFeatureOwned(Feature feature);

    boolean isReady();

    /**
     * Receives the new status model each time the status changes.
     */
    public static interface StatusListener {
        void onStatusChanged(MoboStatusBase statusBase);
    }
}
