/*
 * Sets or clears the device-wide HTTP proxy by building a platform proxy object through reflection
 * and passing it to ConnectivityManager's setGlobalProxy method. disableProxy and enableProxy both
 * funnel into setGlobalProxyViaReflection, through clearGlobalProxy and applyGlobalProxy, and turn
 * each failure into a ProxyResult instead of throwing. enableProxy first compares the requested
 * host and port with the http.proxyHost and http.proxyPort system properties and skips the
 * reflective call when both match. getProxyStatus only reports those system properties and does
 * not read the proxy back from the system.
 */
package app.common.proxy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.velledex.utilities.logging.MoboLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;

/**
 * Configure the system-wide HTTP proxy via the reflection-based
 * {@code ConnectivityManager.setGlobalProxy(...)} hidden-API call.
 *
 * <p>{@code clearGlobalProxy} sets a blank host with port 0.
 */
public class GlobalProxyMethod extends ProxyMethod
{
  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(GlobalProxyMethod.class.getName());

  public GlobalProxyMethod() {
    super();
  }

  /**
   * The cleared state is an empty host, port 0 and an empty exclusion list. It goes through the
   * same reflective path as a real proxy, so it fails with the same ProxyException messages.
   */
  public static void clearGlobalProxy(Context context) throws ProxyException {
    applyGlobalProxy(context, "", 0, "");
  }

  public static void applyGlobalProxy(Context context, String host, int port, String exclude) throws ProxyException {
    setGlobalProxyViaReflection(context, host, port, exclude);
  }

  /**
   * Each reflective step has its own try block, so the ProxyException message tells which step
   * failed: class lookup, proxy class lookup, constructor lookup, construction, method lookup or
   * invocation.
   */
  @SuppressWarnings("unchecked")
  public static void setGlobalProxyViaReflection(Context context, String host, int port, String exclude) throws ProxyException
  {
    Class connectClass;
    try {
      connectClass = Class.forName("android.net.ConnectivityManager");
    }
    catch (ClassNotFoundException e) {
      throw new ProxyException("Connectivity Manager not present.");
    }

    final String className;
    // SDK 19 (KitKat) and below use ProxyProperties, and SDK 20 and up use ProxyInfo. Either class
    // must expose a public (String host, int port, String exclusion) constructor, which the lookup
    // below requires.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      // Android version "KitKat" or earlier
      LOG.debug("Build version (" + Build.VERSION.SDK_INT + ") is KITKAT or earlier using 'android.net.ProxyProperties'");
      className = "android.net.ProxyProperties";
    }
    else {
      // Later than KitKat the hidden proxy class is ProxyInfo
      LOG.debug("Build version (" + Build.VERSION.SDK_INT + ") is > KITKAT using 'android.net.ProxyInfo'");
      className = "android.net.ProxyInfo";
    }

    Class cls;
    try {
      cls = Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new ProxyException("Proxy Properties not present.");
    }
    catch (RuntimeException e) {
      throw new ProxyException("Proxy Properties not available.");
    }
    catch (Error e) {
      throw new ProxyException("Failed to access Proxy Properties.");
    }

    Constructor constructor;
    try {
      // getConstructor finds public constructors only, so a non-public one surfaces as
      // NoSuchMethodException.
      constructor = cls.getConstructor(new Class[]{
          String.class, int.class, String.class
      });
    }
    catch (NoSuchMethodException e) {
      throw new ProxyException("Unexpected Proxy Properties type encountered.");
    }
    constructor.setAccessible(true);

    Object proxyProperties;
    try {
      proxyProperties = constructor.newInstance(host, port, exclude);
    }
    catch (InstantiationException e) {
      throw new ProxyException("Unable to create Proxy Properties.", e);
    }
    catch (IllegalAccessException e) {
      throw new ProxyException("Unable to access Proxy Properties.", e);
    }
    catch (IllegalArgumentException e) {
      throw new ProxyException("Unexpected Proxy Properties initialization.", e);
    }
    catch (InvocationTargetException e) {
      // The wrapped target exception holds the constructor's own failure. Its message is used
      // because the wrapper normally carries none of its own.
      Throwable cause = e.getTargetException();
      if (cause != null) {
        throw new ProxyException("Unable to create Proxy Properties: " + cause.getMessage(), cause);
      }
      throw new ProxyException("Unable to create Proxy Properties.", e);
    }

    ConnectivityManager conn_man = (ConnectivityManager) context.getSystemService("connectivity");
    Class[] setDefaultProxyArgs = new Class[]{ cls };
    Method setGlobalProxy;
    try {
      // getDeclaredMethod looks only at ConnectivityManager itself, not its superclasses, and the
      // parameter type must be exactly cls, the class the proxy object was built from.
      setGlobalProxy = connectClass.getDeclaredMethod("setGlobalProxy", setDefaultProxyArgs);
    }
    catch (NoSuchMethodException e) {
      throw new ProxyException("Unexpected Proxy Properties method encountered.");
    }

    try {
      // Any exception thrown inside setGlobalProxy arrives wrapped in InvocationTargetException
      // and is unwrapped below the same way as for the constructor.
      setGlobalProxy.invoke(conn_man, proxyProperties);
    }
    catch (IllegalAccessException e) {
      throw new ProxyException("Unable to access Proxy Properties setting.", e);
    }
    catch (IllegalArgumentException e) {
      throw new ProxyException("Unexpected Proxy Properties setting.", e);
    }
    catch (InvocationTargetException e) {
      Throwable cause = e.getTargetException();
      if (cause != null) {
        throw new ProxyException("Unable to set Proxy Properties setting: " + cause.getMessage(), cause);
      }
      throw new ProxyException("Unable to set Proxy Properties setting.", e);
    }
  } // setGlobalProxyViaReflection


  @Override
  public ProxyResult disableProxy(Context context) {
    LOG.warn("disableProxy");
    ProxyResult result = new ProxyResult();
    try {
      clearGlobalProxy(context);
      result.success = true;
    }
    catch (ProxyException e) {
      LOG.error("Can't unset proxy: " + e.getMessage());
      result.message = e.getMessage();
    }
    catch (Exception e) {
      LOG.error("Can't unset proxy", e);
      result.message = e.getMessage();
      if (result.message == null && e.getCause() != null)
        result.message = e.getCause().getMessage();
    }

    return result;
  }

  @Override
  public ProxyResult enableProxy(Context context, String host, int port, String exclude) {
    ProxyResult result = new ProxyResult();
    try {

      // The already-set check reads JVM system properties, not the system proxy. The port is
      // compared as text, so 8080 matches "8080", and an unset property never matches. A null host
      // makes host.equals throw, which the outer catch reports.
      String _proxy_host = System.getProperty("http.proxyHost");
      String _proxy_port = System.getProperty("http.proxyPort");

      if (host.equals(_proxy_host) && Integer.toString(port).equals(_proxy_port)) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("enableProxy: host=" + host + " port=" + port + " exclude=" + exclude);
        }
        result.setSuccess("Proxy already set: ");
      }
      else {
        LOG.warn("enableProxy: host=" + host + " port=" + port + " exclude=" + exclude);

        try {
          applyGlobalProxy(context, host, port, exclude);

          // For example, host h, port 3128 and exclude "" give the message "Global proxy set:
          // h:3128,".
          result.setSuccess( String.format("Global proxy set: %s:%d,%s", host, port, exclude ));
        }
        catch (ProxyException e) {
          LOG.error("Can't unset proxy: " + e.getMessage());
          result.message = e.getMessage();
        }
      }
    }
    catch (Exception e) {
      LOG.error("Can't set proxy", e);
      result.message = e.getMessage();
      if (result.message == null && e.getCause() != null)
        result.message = e.getCause().getMessage();
    }

    return result;
  }

  @Override
  public ProxyResult getProxyStatus(Context context) {
    ProxyResult result = new ProxyResult();
    try {
      String _proxy_host = System.getProperty("http.proxyHost");
      String _proxy_port = System.getProperty("http.proxyPort");
      String _non_proxy = System.getProperty("http.nonProxyHosts");
      // Unset properties format as the text null, e.g. "null:null,  null", and success is still
      // true.
      result.setSuccess( String.format("%s:%s,  %s", _proxy_host, _proxy_port, _non_proxy));
    }
    catch (Exception e) {
      result.message = e.getMessage();
    }
    return result;
  }
}
