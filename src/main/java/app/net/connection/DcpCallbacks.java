/*
 * Callback contract that DcpAccessibilityTest and AccessibilityTester report to: onResult carries
 * the probe outcome along with the caller's callback, and reset is called with null before the
 * result when a reset was requested.
 */
package app.net.connection;

import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.SimpleCallbackAPI;

import app.settings.Converter2;
import app.settings.ConnectionTypeInfo;

/**
 * {@link app.net.connection.DcpAccessibilityTest} 使用的回调接口。
 */
public interface DcpCallbacks {
    void onStop();

    Boolean isRedirecting();

    void setDelay(long milliDelay);

    void setProxyHost(String host);

    void requestRedirect(Converter2<Void, NetworkTrafficRedirectingState> callback);

    void onPrepare();

    void setListener(ConnectionTypeInfo listener);

    boolean isActive();

    void onFinish();

    void onResult(boolean success, SimpleCallbackAPI<String> callback);

    void setRedirectState(NetworkTrafficRedirectingState newState);

    void reset(Boolean disableImageCaptureOnSettingsChange);
}
