/*
 * Fetches one HTTP or HTTPS request over a fresh socket: a subclass supplies the socket hooks,
 * SecureSocketConnector opens the connection, HttpHelper sends the request and returns the
 * response, and the socket is closed before fetch returns.
 */
package app.net.connection;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.net.tls.HttpHelper;
import app.net.tls.SecureSocketConnector;

import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.slf4j.Logger;

public abstract class UrlSocketConnector implements HttpFetcher {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(UrlSocketConnector.class.getSimpleName());

    public abstract SecureSocketConnector.SocketHooks createSocketFactory() throws NotFoundException;

    @Override
    public HttpResponse fetch(URL url, HttpRequest2 request, int connectTimeoutMs, int readTimeoutMs)
            throws FetchException, NotFoundException, UnknownHostException {

        // Called outside the try, so a NotFoundException here propagates unchanged rather than
        // becoming a FetchException.
        SecureSocketConnector.SocketHooks socketFactory = createSocketFactory();
        Socket socket = null;

        try {
            int port = url.getPort();
            if (port == -1) {
                port = url.getDefaultPort();
            }

            boolean isHttps = "https".equalsIgnoreCase(url.getProtocol());
            String host = url.getHost();

            socket = SecureSocketConnector.connect(host, port, isHttps, connectTimeoutMs, readTimeoutMs, socketFactory);
            // The finally block closes the socket once this returns, so the response must not need
            // further reads from it.
            return HttpHelper.sendRequest(request, socket);

        } catch (UnknownHostException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            throw new FetchFailedException(e.getMessage());
        } catch (Exception e) {
            throw new FetchException(e.getMessage());
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    LOG.warn("Error closing socket: " + e.getMessage());
                }
            }
        }
    }
}
