/*
 * Contract for a controller that can be started, enabled or disabled, and stopped. It tries
 * updates with config, success and error callbacks, handles requests, reports its state and
 * status, and applies one NetworkAction.
 */
package app.vpn.control;

import com.velledex.common.config.MoboConfig;
import com.velledex.utilities.SimpleCallbackAPI;

public interface UpdateController {

    public static enum NetworkAction {
        DISABLE_IPV6,
        REFRESH_DNS
    }

    void start();

    void setEnabled(boolean enabled);

    void stop();

    boolean tryUpdate(CacheStatusStore reply, SimpleCallbackAPI<MoboConfig> cfgCb,
                      SimpleCallbackAPI<Void> onSuccess, SimpleCallbackAPI<ManagerInitException> err);

    String getState();

    void applyAction(NetworkAction status);

    void handleRequest(CacheStatusStore request);

    CacheApi getStatus();
}
