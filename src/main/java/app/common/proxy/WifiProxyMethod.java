package app.common.proxy;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Sets the proxy of the Wi-Fi network the device is connected to: finds that network's
 * WifiConfiguration, lets a subclass read or write the proxy in it, and saves it back through
 * WifiManager. The plain method has no per-network proxy (Android before 3.0); subclasses know
 * where each platform keeps it.
 */
public class WifiProxyMethod extends ProxyMethod {

  public WifiProxyMethod() { super(); }

  /** Reads the proxy held in the configuration. */
  public ProxyResult readProxyStatus(WifiConfiguration config) {
    return new ProxyResult().setFailure("Wi-Fi proxy not supported on this platform");
  }

  /** Whether the configuration holds this proxy; a null host asks whether no proxy is set. */
  public boolean matchesProxy(WifiConfiguration config, String proxy_host, int port) {
    return false;
  }

  /** Writes the proxy into the configuration; a null host removes it. */
  public ProxyResult writeProxy(WifiConfiguration config, String proxy_host, int port, String exclude) {
    return new ProxyResult().setFailure("Wi-Fi proxy not supported on this platform");
  }

  @Override
  public ProxyResult enableProxy(Context context, String host, int port, String exclude) {
    return apply(context, host, port, exclude);
  }

  @Override
  public ProxyResult disableProxy(Context context) {
    return apply(context, null, 0, null);
  }

  @Override
  public ProxyResult getProxyStatus(Context context) {
    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiConfiguration config = currentConfiguration(wifiManager);
    if (config == null)
      return new ProxyResult().setFailure("No current Wi-Fi network");
    return readProxyStatus(config);
  }

  public ProxyResult apply(Context context, String host, int port, String exclude) {
    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiConfiguration config = currentConfiguration(wifiManager);
    if (config == null)
      return new ProxyResult().setFailure("No current Wi-Fi network");
    if (matchesProxy(config, host, port))
      return new ProxyResult().setSuccess("Proxy already set: " + config.SSID);
    ProxyResult result = writeProxy(config, host, port, exclude);
    if (!result.success)
      return result;
    if (wifiManager.updateNetwork(config) == -1)
      return result.setFailure("Wi-Fi network not updated: " + config.SSID);
    wifiManager.saveConfiguration();
    wifiManager.reconnect();
    return result;
  }

  /** The field of this name among the fields, or null. */
  public static Field findField(Field[] fields, String name) {
    for (Field field : fields) {
      if (field.getName().equals(name))
        return field;
    }
    return null;
  }

  /** The saved configuration of the network the device is connected to, or null. */
  public static WifiConfiguration currentConfiguration(WifiManager wifiManager) {
    WifiInfo info = wifiManager.getConnectionInfo();
    List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
    if (info == null || networks == null)
      return null;
    for (WifiConfiguration config : networks) {
      if (config.networkId == info.getNetworkId())
        return config;
    }
    return null;
  }
}
