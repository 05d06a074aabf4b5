/*
 * Extends the connection factory with a method that builds a ProxyConnection for an address,
 * target, request, timeout and capture forward mode, and with a setter for a listener connection.
 */
package app.net.connection;

import com.velledex.common.config.CaptureRuleConfig;

import net.melroro.ConnectionFactory;
import dns.transport.HttpRequest2;

import java.net.InetSocketAddress;

public interface ProxyConnectionFactory extends ConnectionFactory {

  ProxyConnection createConnection(InetSocketAddress address,
          String target,
          HttpRequest2 request,
          int timeout,
          CaptureRuleConfig.ForwardMode forwardMode);

  void setListener(ProxyConnection listener);

}
