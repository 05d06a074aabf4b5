package app.common.proxy;

import android.content.Context;

public abstract class ProxyMethod {

  public ProxyMethod() { }

  /**
   * Tear the configured proxy down.
   *
   * <p>Implementations return a {@link ProxyResult} describing success
   * or the failure path.
   */
  public abstract ProxyResult disableProxy(Context context);

  public abstract ProxyResult enableProxy(Context context, String host, int port, String exclude);

  public abstract ProxyResult getProxyStatus(Context context);

}
