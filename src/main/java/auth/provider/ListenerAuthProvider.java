package auth.provider;

import app.api.ReportingPreferences;

/**
 * An auth provider that reports its registration state to listeners.
 */
public interface ListenerAuthProvider extends AuthProvider {

    void addListener(ReportingPreferences listener);
}
