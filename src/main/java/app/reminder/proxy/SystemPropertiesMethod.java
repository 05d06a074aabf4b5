package app.reminder.proxy;

import android.content.Context;

import app.common.proxy.ProxyMethod;
import app.common.proxy.ProxyResult;

/**
 * Sets the proxy in this process's system properties (http.proxyHost, http.proxyPort,
 * http.nonProxyHosts and the https ones), which the platform's URL connections read.
 */
public class SystemPropertiesMethod extends ProxyMethod {

  public SystemPropertiesMethod() { super(); }

  @Override
  public ProxyResult disableProxy(Context context) {
    for (String scheme : new String[] {"http", "https"}) {
      System.clearProperty(scheme + ".proxyHost");
      System.clearProperty(scheme + ".proxyPort");
    }
    System.clearProperty("http.nonProxyHosts");
    return new ProxyResult().setSuccess("Proxy cleared");
  }

  @Override
  public ProxyResult enableProxy(Context context, String host, int port, String exclude) {
    for (String scheme : new String[] {"http", "https"}) {
      System.setProperty(scheme + ".proxyHost", host);
      System.setProperty(scheme + ".proxyPort", Integer.toString(port));
    }
    if (exclude != null && exclude.length() > 0) {
      System.setProperty("http.nonProxyHosts", exclude.replace(',', '|'));
    } else {
      System.clearProperty("http.nonProxyHosts");
    }
    return new ProxyResult().setSuccess(String.format("System proxy set: %s:%d,%s", host, port, exclude));
  }

  @Override
  public ProxyResult getProxyStatus(Context context) {
    return new ProxyResult().setSuccess(String.format("%s:%s,  %s", System.getProperty("http.proxyHost"),
            System.getProperty("http.proxyPort"), System.getProperty("http.nonProxyHosts")));
  }
}
