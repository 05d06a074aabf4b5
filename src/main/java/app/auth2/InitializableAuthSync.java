/*
 * Overrides init only to delegate to the base init, which stores the dependencies and then calls
 * refresh.
 */
package app.auth2;

import app.codec.JsonParser;
import app.settings.SettingsStore2;

public abstract class InitializableAuthSync extends AbstractAuthSyncService {
    @Override
    public void init(SettingsStore2 store, JsonParser payloadCodec) {
        super.init(store, payloadCodec);
    }
}
