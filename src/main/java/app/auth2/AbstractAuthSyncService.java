/*
 * Keeps a list of agent auths that is serialized to JSON through the injected JsonParser, with a
 * marker string appended on encode and required on decode. Callers must call init first: it stores
 * the settings store and codec and then triggers refresh. decode and encode use payloadCodec, so
 * they only work after init.
 */
package app.auth2;

import com.velledex.agent.messaging.model.AgentAuthForClient;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.codec.JsonParser;
import app.settings.SettingsStore2;

import java.util.List;

import org.slf4j.Logger;

public abstract class AbstractAuthSyncService implements AgentFeatures {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(AbstractAuthSyncService.class.getSimpleName());

    public List<AgentAuthForClient> auths;

    public SettingsStore2 store;
    //store the object which contains callback API
    public SimpleCallbackAPI<Void> callback;

    @Override
    public void setCallback(SimpleCallbackAPI<Void> callback) {
        this.callback = callback;
    }

    public void init(SettingsStore2 store, JsonParser payloadCodec) {
        // Both fields are assigned before refresh() runs, so a subclass's refresh can already use
        // the store and codec.
        this.store = store;
        this.payloadCodec = payloadCodec;

        // Trigger refresh()
        refresh();
    }

    public JsonParser payloadCodec;

    // The payload is only accepted when it carries the sanity marker, which is stripped before parsing.
    public List<AgentAuthForClient> decode(String payload) {
        if(payload != null) {
            // The check is a substring search, and replace then removes every occurrence of the
            // marker, not only the one that encode appended. A null payload returns null without
            // logging anything.
            if(payload.indexOf("boards_hit_back") != -1) {
                String stripped = payload.replace("boards_hit_back", "");
                return payloadCodec.parseList(stripped, AgentAuthForClient.class);
            }else{
                LOGGER.error("decryption error when sanity string is not present");
            }
        }
        return null;
    }

    public String encode(List<AgentAuthForClient> authForClientList){
        return payloadCodec.toJson(authForClientList).concat("boards_hit_back");
    }

    public void setProtocol(Protocol2 protocol) {

    }
}
