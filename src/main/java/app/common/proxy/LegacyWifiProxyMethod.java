/*
 * Reads, compares and writes a WiFi network's proxy through WifiConfiguration fields named
 * proxyEnabled, proxyHost, proxyPort, proxyExceptions and isProxyUpdated, looked up by reflection.
 * writeProxy stores the host wrapped in double quotes, and matchesProxy expects that quoting. A
 * null host means "no proxy" in both writeProxy and matchesProxy. Failures never throw: they
 * become a ProxyResult message or a false match.
 */
package app.common.proxy;

import android.net.wifi.WifiConfiguration;
import android.util.Log;

import java.lang.reflect.Field;

public class LegacyWifiProxyMethod extends WifiProxyMethod {

  public LegacyWifiProxyMethod() { super(); }

  @Override
  public ProxyResult readProxyStatus(WifiConfiguration config) {
    ProxyResult result = new ProxyResult();
    try {
      Boolean proxyEnabled;
      String proxyHost;
      Integer proxyPort;
      Field field;

      // The casts below assume the fields box to Boolean, String and Integer. Any other type
      // throws ClassCastException, which becomes the result message through the catch.
      field = config.getClass().getField("proxyEnabled");
      field.setAccessible(true);
      proxyEnabled = (Boolean) field.get(config);

      field = config.getClass().getField("proxyHost");
      field.setAccessible(true);
      proxyHost = (String) field.get(config);

      field = config.getClass().getField("proxyPort");
      field.setAccessible(true);
      proxyPort = (Integer) field.get(config);

      if (proxyEnabled)
        result.setSuccess("Proxy set: " + proxyHost + ":" + proxyPort);
      else
        result.setSuccess("Proxy not set");
    }
    catch (Exception e) {
      result.message = e.getMessage();
    }

    return result;
  }

  @Override
  public boolean matchesProxy(WifiConfiguration config, String proxy_host, int port) {
    try {
      Field field = config.getClass().getField("proxyEnabled");
      boolean current = field.getBoolean(config);
      // A disabled proxy matches only a request with a null host, so a clear request is recognised
      // as already applied.
      if (!current) {
        return (proxy_host == null);
      }

      if (proxy_host == null)
        return false;

      field = config.getClass().getField("proxyHost");
      String _host = (String) field.get(config);

      field = config.getClass().getField("proxyPort");
      int _port = field.getInt(config);

      // For example, a stored "\"h\"" with port 8080 matches proxy_host h and port 8080, but an
      // unquoted stored h does not.
      if (_host == null)
        return false;

      // the stored host is wrapped in quotes
      if (_host.equals("\"" + proxy_host + "\"") && (port == _port))
        return true;

      return false;
    } catch (Exception e) {
      Log.e("ProxyMethod", e.getMessage());
    }

    return false;
  }

  @Override
  public ProxyResult writeProxy(WifiConfiguration config, String proxy_host, int port, String exclude) {
    ProxyResult result = new ProxyResult();
    try {
      Field field;

      // Has a proxy been set? (or is this the reset of a proxy?)
      if (proxy_host != null) {
        // The exclude argument is not stored on this path: proxyExceptions is set to an empty
        // string.
        field = config.getClass().getField("proxyEnabled");
        field.setAccessible(true);
        field.set(config, Boolean.TRUE);

        field = config.getClass().getField("proxyHost");
        field.setAccessible(true);
        String host_string = "\"" + proxy_host + "\"";
        field.set(config, host_string);

        field = config.getClass().getField("proxyPort");
        field.setAccessible(true);
        field.set(config, port);

        field = config.getClass().getField("proxyExceptions");
        field.setAccessible(true);
        field.set(config, "");

        result.setSuccess("Proxy set: " + config.SSID + " " + proxy_host + " " + port);
      } else {
        // Clearing only switches proxyEnabled off and leaves the old host and port in the
        // configuration.
        field = config.getClass().getField("proxyEnabled");
        field.setAccessible(true);
        field.set(config, Boolean.FALSE);

        result.setSuccess("Proxy set: " + config.SSID);
      } // if (proxy_host != null)

      // This runs on both branches, after the proxy fields themselves have been written.
      field = config.getClass().getField("isProxyUpdated");
      field.setAccessible(true);
      field.set(config, Boolean.TRUE);

    } catch (Exception e) {
      result.message = e.getMessage();
    }
    return result;
  }
}
