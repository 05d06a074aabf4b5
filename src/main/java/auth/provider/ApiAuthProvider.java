package auth.provider;

import app.api.OutsideConnectionSettings;

/**
 * An auth provider of the "API" type, which reports the outside connection's network info to
 * listeners.
 */
public interface ApiAuthProvider extends AuthProvider {

    void addListener(OutsideConnectionSettings listener);
}
