package app.reminder.proxy;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import app.common.proxy.ProxyMethod;
import app.common.proxy.ProxyResult;

/**
 * Sets the global proxy through the global settings table: host, port and exclusion list, plus
 * {@code http_proxy}. Clearing empties the host and sets port 0.
 */
public class GlobalSettingsMethod extends ProxyMethod {

  public static final String HOST = "global_http_proxy_host";
  public static final String PORT = "global_http_proxy_port";
  public static final String EXCLUSION_LIST = "global_http_proxy_exclusion_list";

  public GlobalSettingsMethod() { super(); }

  public ProxyResult write(Context context, String host, int port, String exclude, String message) {
    ProxyResult result = new ProxyResult();
    try {
      ContentResolver cr = context.getContentResolver();
      boolean ok = Settings.Global.putString(cr, HOST, host)
              && Settings.Global.putInt(cr, PORT, port)
              && Settings.Global.putString(cr, EXCLUSION_LIST, exclude)
              && Settings.Global.putString(cr, SecureSettingsMethod.HTTP_PROXY, host + ":" + port);
      if (ok) {
        result.setSuccess(message);
      } else {
        result.setFailure("Can't write global proxy settings");
      }
    } catch (Exception e) {
      result.setFailure(e.getMessage());
    }
    return result;
  }

  @Override
  public ProxyResult disableProxy(Context context) {
    return write(context, "", 0, "", "Proxy cleared");
  }

  @Override
  public ProxyResult enableProxy(Context context, String host, int port, String exclude) {
    return write(context, host, port, exclude, String.format("Global proxy set: %s:%d,%s", host, port, exclude));
  }

  @Override
  public ProxyResult getProxyStatus(Context context) {
    ProxyResult result = new ProxyResult();
    try {
      ContentResolver cr = context.getContentResolver();
      result.setSuccess(String.format("%s:%s,  %s", Settings.Global.getString(cr, HOST),
              Settings.Global.getString(cr, PORT), Settings.Global.getString(cr, EXCLUSION_LIST)));
    } catch (Exception e) {
      result.setFailure(e.getMessage());
    }
    return result;
  }
}
