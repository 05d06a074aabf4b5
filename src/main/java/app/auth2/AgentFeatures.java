package app.auth2;

import com.velledex.agent.messaging.model.AgentAuthForClient;
import com.velledex.utilities.SimpleCallbackAPI;

import java.util.List;

/**
 * Feature contract for syncing agent auths: a completion callback, saving an auth list, and
 * refreshing.
 */
public interface AgentFeatures {

    void setCallback(SimpleCallbackAPI<Void> callback);

    boolean saveAuths(List<AgentAuthForClient> authForClientList);

    void refresh();

    enum Protocol2{
        DCP,
        DNS
    }
}
