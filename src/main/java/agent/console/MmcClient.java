package agent.console;

import com.velledex.agent.messaging.MessageException;
import com.velledex.agent.messaging.model.CommonControlMessage;
import com.velledex.utilities.logging.MoboLogger;

import dns.transport.HostVerifier;
import dns.transport.RequestExecutor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;

/**
 * Factory for initializing and sending the Management Console request.
 */
public final class MmcClient {
  public static final Logger logger = MoboLogger.INSTANCE.getLogger(MmcClient.class.getSimpleName());
  public static RequestExecutor sessionFactory;
  private final RequestExecutor requestExecutor;
  public HostVerifier responseHandler;
  public MmcTransport transport;

  public MmcClient(RequestExecutor sessionFactory, HostVerifier responseHandler) {
    MmcClient.sessionFactory = sessionFactory;
    this.requestExecutor = sessionFactory;
    this.responseHandler = responseHandler;
  }
  
  /**
   * Default IP address discovery method.
   * @return IP address as a String, empty if the local host cannot be resolved.
   */
  public static String getLocalHostAddress() {
    String value = null;
    try {
      final InetAddress address = InetAddress.getLocalHost();
      value = address.getHostAddress();
    } catch (final UnknownHostException e) {
      logger.error("Registering with MMC.", e);
      value = "";
    }
    return value;
  }

  public MmcTransport getTransport() {
      return transport;
  }

  /**
   * Sends a Management Console server request.
   *
   * @return the response message.
   * @throws IOException
   * @throws MessageException
   * @throws TimeoutException
   */
  public CommonControlMessage sendWithTimeout(final String command, final String queryString, final Map<String, String> headers,
          final byte[] content, final boolean fishtail, final long timeout, final CommonControlMessage responseMessage) throws IOException, MessageException, TimeoutException {
      return app.settings.MmcClient.sendMessage(command, queryString, headers, content, fishtail, timeout, responseMessage, transport, requestExecutor, responseHandler, logger);
  }

  public CommonControlMessage send(final String command, final String queryString, final Map<String, String> headers,
          final byte[] content, final boolean fishtail, final CommonControlMessage responseMessage) throws IOException, MessageException, TimeoutException {
      return sendWithTimeout(command, queryString, headers, content, fishtail, 0L, responseMessage);
  }
}
