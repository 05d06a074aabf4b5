/*
 * Writes headers to the debug log between begin and end marker lines tagged with mask, with
 * carriage returns stripped and sensitive values masked by LogUtils; nothing is built when debug
 * logging is off.
 */
package app.net.connection;

import app.settings.LogUtils;
import dns.transport.Headers;

import org.slf4j.Logger;

public class HttpHeaderLogger {

  public static void logHeaders(Logger logger, String protocol, Headers headers, String requestLine,
          String mask) {
    if (logger.isDebugEnabled()) {
      logger.debug("\n" + mask + " ********* Begin Headers *********\n");
      logger.debug(protocol);
      if (requestLine != null) {
        logger.debug(requestLine);
      }

      logger.debug("{}", LogUtils.maskSensitive(headers.toString().replaceAll("\r", "")));
      logger.debug(mask + " ********* End Headers *********\n");
    }

  }
}
