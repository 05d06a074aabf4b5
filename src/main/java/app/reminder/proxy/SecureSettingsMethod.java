package app.reminder.proxy;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import app.common.proxy.ProxyMethod;
import app.common.proxy.ProxyResult;

/**
 * Sets the proxy through the secure settings table ({@code http_proxy = host:port}); writing it
 * needs the WRITE_SECURE_SETTINGS permission. ":0" clears it.
 */
public class SecureSettingsMethod extends ProxyMethod {

  public static final String HTTP_PROXY = "http_proxy";

  public SecureSettingsMethod() { super(); }

  /** Writes the value; false when the settings provider refused it. */
  public boolean writeValue(Context context, String value) throws Exception {
    return Settings.Secure.putString(context.getContentResolver(), HTTP_PROXY, value);
  }

  public String readValue(Context context) throws Exception {
    ContentResolver cr = context.getContentResolver();
    return Settings.Secure.getString(cr, HTTP_PROXY);
  }

  @Override
  public ProxyResult disableProxy(Context context) {
    return apply(context, ":0", "Proxy cleared");
  }

  @Override
  public ProxyResult enableProxy(Context context, String host, int port, String exclude) {
    String value = host + ":" + port;
    return apply(context, value, "Proxy set: " + value);
  }

  public ProxyResult apply(Context context, String value, String message) {
    ProxyResult result = new ProxyResult();
    try {
      if (writeValue(context, value)) {
        result.setSuccess(message);
      } else {
        result.setFailure("Can't write " + HTTP_PROXY);
      }
    } catch (Exception e) {
      result.setFailure(e.getMessage());
    }
    return result;
  }

  @Override
  public ProxyResult getProxyStatus(Context context) {
    ProxyResult result = new ProxyResult();
    try {
      result.setSuccess(String.valueOf(readValue(context)));
    } catch (Exception e) {
      result.setFailure(e.getMessage());
    }
    return result;
  }
}
