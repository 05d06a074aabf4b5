/*
 * Keeps a list of AgentAuthForClient encrypted in a private SharedPreferences file under the key
 * "auths" and mirrors it into the inherited auths state. saveAuths encodes the list, encrypts it,
 * commits it and then applies it. refresh reads and decrypts the stored text and applies it. Both
 * derive their key from the AOID and DEVICE_GUID settings, which are read again on each call, and
 * every successful apply fires the inherited callback.
 */
package app.auth.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import com.velledex.agent.messaging.model.AgentAuthForClient;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.auth2.AgentFeatures.Protocol2;
import app.auth2.InitializableAuthSync;
import app.settings.HexUtils;
import app.settings.LogUtils;
import app.settings.SettingKey;
import app.settings.StringUtils;

import java.security.InvalidKeyException;
import java.util.List;

import org.slf4j.Logger;

public class EncryptedAuthStore extends InitializableAuthSync {

    public final static Logger log = MoboLogger.INSTANCE.getLogger(EncryptedAuthStore.class.getSimpleName());

    public SharedPreferences prefs = null;
    public SharedPreferences.Editor prefsEditor = null;

    public EncryptedAuthStore(final Context context) {
        prefs = context.getSharedPreferences("authentication_preference", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    @Override
    public boolean saveAuths(final List<AgentAuthForClient> parcel) {
        boolean result = false;
        String newPrefs;
        String encodedPrefs;

        try {
            newPrefs = encode(parcel);
            encodedPrefs = encryptAuths(newPrefs);
            prefsEditor.putString("auths", encodedPrefs);
            // commit writes synchronously, so the encrypted text is stored before the in-memory
            // auths change in applyAuths.
            prefsEditor.commit();
            result = true;
            // result is already true here, so an exception thrown while applying is logged but
            // saveAuths still returns true.
            applyAuths(newPrefs);
        } catch (final Exception e) {
            log.debug("authXXX: unable to encrypt prefs", e);
        }

        return (result);
    }

    @Override
    public void refresh() {
        String newPrefs;
        String encodedPrefs;

        try {
            // When nothing is stored, the default "" has no ':', so decryption throws and refresh
            // returns with auths unchanged.
            encodedPrefs = prefs.getString("auths", "");
            newPrefs = decryptAuths(encodedPrefs);
        } catch (final Exception e) {
            log.debug("error decrypt prefs");
            return;
        }

        applyAuths(newPrefs);
    }

    public final String decryptAuths(final String encodedPrefs) throws InvalidKeyException {
        return (AesCipher.decrypt(encodedPrefs, buildKey()));
    }

    public final String encryptAuths(final String newPrefs) throws InvalidKeyException {
        return (AesCipher.encrypt(newPrefs, buildKey()));
    }

    public final String buildKey() {
        // The long is turned into decimal text before the concatenation; for example, an AOID of
        // 42 and a GUID "g" give the raw string "42g", which is then hashed.
        final String rawKey = String.valueOf(store.getLongValue(SettingKey.AOID)).concat(store.getStringValue(SettingKey.DEVICE_GUID));

        return (new String(HexUtils.md5OfString(rawKey), StringUtils.UTF8));
    }

    public final void applyAuths(final String protoAuths) {
        log.debug("updated auths with {}", LogUtils.maskSensitive(protoAuths));
        setProtocol(Protocol2.DCP);
        auths = decode(protoAuths);
        // Copying the field to a local makes the null check and the call use the same reference,
        // even if the field is replaced in between.
        SimpleCallbackAPI<Void> callback = this.callback;
        if (callback != null) {
            callback.callback(null);
        }
    }
}
