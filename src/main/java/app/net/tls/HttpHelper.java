/*
 * Static helpers for HTTP work built on the transport types and HttpURLConnection. They read
 * headers such as Content-Length, Location and cache directives, build responses from local files,
 * open connections whose HTTPS sockets come from SecureIO.TlsSocketFactory, and send requests
 * either over a raw socket or through a connection. executeRequest copies request headers onto a
 * connection, may verify the certificate, writes any body, and then rebuilds an HttpResponse from
 * the connection's header map and stream.
 */
package app.net.tls;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import app.settings.Asserts;
import app.settings.StringUtils;
import dns.transport.Headers;
import dns.transport.HostVerifier;
import dns.transport.HttpDate;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;
import dns.transport.NoOpTransport;
import dns.transport.RequestExecutor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;

public final class HttpHelper {

    public static final Logger log = MoboLogger.INSTANCE.getLogger(HttpHelper.class.getSimpleName());

    /**
     * Public but always throws, so the class is never instantiated and is used only through its
     * static methods.
     */
    public HttpHelper() {
        throw new AssertionError();
    }


    /**
     * Parses the first Content-Length value. A missing header, or a value that is not an int such
     * as "12abc" or "3000000000", becomes NotFoundException, so callers handle a single exception
     * type.
     */
    public static int getContentLength(final Headers headers) throws NotFoundException {
        final String lengthValue = headers.getFirst(Headers.Name2.CONTENT_LENGTH);
        if (lengthValue == null) {
            throw new NotFoundException("No content-length header");
        }
        try {
            return Integer.parseInt(lengthValue);
        } catch (final NumberFormatException e) {
            throw new NotFoundException("Invalid content-length value: " + lengthValue +
                    " error: " + e.getMessage());
        }
    }

    /**
     * Same parsing as getContentLength, applied to a response's headers; a null response is also
     * reported as NotFoundException.
     */
    public static int getResponseContentLength(final HttpResponse response) throws NotFoundException {
        if (response == null) {
            throw new NotFoundException("No response headers");
        }
        final String lengthValue = response.getHeaders().getFirst(Headers.Name2.CONTENT_LENGTH);
        if (lengthValue == null) {
            throw new NotFoundException("No content-length header");
        }
        try {
            return Integer.parseInt(lengthValue);
        } catch (final NumberFormatException e) {
            throw new NotFoundException("Invalid content-length value: " + lengthValue +
                    " error: " + e.getMessage());
        }
    }


    /**
     * An explicit host wins; otherwise the Host header is used without its port, so
     * "example.com:8443" gives "example.com". It returns null when neither is present, and request
     * must not be null when host is null.
     */
    public static String resolveHost(final String host, final HttpRequest2 request) {
        String reqHost = host;
        if ((reqHost == null) && (request.getHeaders() != null)) {
            reqHost = request.getHeaders().getFirst(Headers.Name2.HOST);
            if (reqHost != null) {
                reqHost = InetHelper.stripPort(reqHost);
            }
        }
        return reqHost;
    }

    /**
     * Only a non-empty Location value counts; a missing header map, a missing header or an empty
     * value all throw NotFoundException.
     */
    public static String getRedirectLocation(final HttpResponse response) throws NotFoundException {
        if (response.getHeaders() != null) {
            final String location = response.getHeaders().getFirst(Headers.Name2.LOCATION);
            if (StringUtils.isNotEmptyString(location)) {
                return location;
            }
        }
        throw new NotFoundException("No location header");
    }


    /**
     * Adds Last-Modified from the file's modification time before reading the whole file into the
     * response body. A missing file becomes NotFoundException naming only the file; any other read
     * error propagates as IOException once both streams are closed.
     */
    public static HttpResponse loadFileResponse(final HttpResponse response, final String filename)
            throws NotFoundException, IOException {
        final File file = new File(filename);
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            response.getHeaders().add(Headers.Name2.LAST_MODIFIED, HttpDate.formatHttpDate(file.lastModified()));
            response.readBody(bis);
        } catch (final FileNotFoundException ex) {
            throw new NotFoundException("File not found: " + file.getName());
        } finally {
            if (fis != null) {
                fis.close();
            }
            if (bis != null) {
                bis.close();
            }
        }
        return response;
    }


    /**
     * Starts from a fixed 200 response that allows any origin. The suffix test uses no dot, so any
     * name ending in "js" gets text/javascript, and names ending in neither "js" nor "css" get no
     * Content-Type.
     */
    public static HttpResponse createFileResponse(String filename)
            throws NotFoundException, IOException {
        final HttpResponse response;
        try {
            response = new HttpResponse("HTTP/1.1 200 OK\r\n" +
                    "Server: Melvinor\r\n" +
                    "Access-Control-Allow-Origin: *\r\n");
        } catch (final ParseException e) {
            // The header literal is fixed, so a ParseException here is reported as
            // IllegalStateException and is not declared to callers.
            throw new IllegalStateException("Bad headers");
        }
        if (filename.endsWith("js")) {
            response.getHeaders().add(Headers.Name2.CONTENT_TYPE, "text/javascript");
        } else if (filename.endsWith("css")) {
            response.getHeaders().add(Headers.Name2.CONTENT_TYPE, "text/css");
        }
        return loadFileResponse(response, filename);
    }

    public static boolean isNoStore(final HttpResponse response) {
        boolean noStore = containsNoStore(response.getHeaders().getValues(Headers.Name2.CACHE_CONTROL));
        if (!noStore) {
            noStore = containsNoStore(response.getHeaders().getValuesIgnoreCase("pragma"));
        }
        return noStore;
    }

    public static boolean containsNoStore(final List<String> list) {
        if (list != null) {
            for (final String value : list) {
                // A lowercased substring match, so "No-Store, private" counts as no-store.
                if (value.toLowerCase().contains("no-store")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isHeadRequest(final HttpRequest2 request) {
        // The method must be exactly "HEAD" in upper case; a null request, request line or method
        // gives false.
        return ((request != null) && (request.getRequestLine() != null) && (request.getRequestLine().getMethod() != null) &&
                request.getRequestLine().getMethod().equals("HEAD"));
    }

    public static boolean isRedirectCode(final int code) {
        // Only 301 and 302 count, so 303, 307 and 308 are not treated as redirects.
        return ((code == HttpURLConnection.HTTP_MOVED_PERM) || (code == HttpURLConnection.HTTP_MOVED_TEMP));
    }

    public static boolean isRedirectResponse(final HttpResponse response) {
        if (response.getStatusLine() != null) {
            return isRedirectCode(response.getStatusLine().getStatusCode());
        }
        return false;
    }

    public static HttpURLConnection openConnection(final URL url, final String method, final int timeout)
            throws IOException {
        // Delegates with no socket listener and no context.
        return openConnection(url, method, timeout, null);
    }


    public static HttpURLConnection openConnection(final URL url, final String method, final int timeout,
                                                   final SecureSocketConnector.SocketConnectListener socketListener)
            throws IOException {
        return openConnection(url, method, timeout, socketListener, null);
    }


    public static HttpURLConnection openConnection(final URL url, final String method, final int timeout,
                                                   final SecureSocketConnector.SocketConnectListener socketListener,
                                                   final Object context)
            throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        // Only POST turns on output, and executeRequest uses getDoOutput to decide whether to send
        // a body.
        if (method.equals("POST")) {
            conn.setDoOutput(true);
        }
        // A negative timeout leaves the connection's defaults; 0 means no timeout for either
        // connect or read, as HttpURLConnection defines it.
        if (timeout >= 0) {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
        }
        // HTTPS connections get a socket factory carrying the listener and context, so the
        // handshake goes through SecureIO instead of the platform default.
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(new SecureIO.TlsSocketFactory(socketListener, context));
        }
        return conn;
    }


    public static HttpResponse sendRequest(final HttpRequest2 request, final Socket socket) throws IOException {
        // Sends the request's header string and body as they stand on the given socket and parses
        // the reply from the same socket.
        return sendRawRequest(request.getHeaderString(), request.getBody(), socket);
    }

    public static HttpResponse fetch(final RequestExecutor client,
                                     final HttpRequest2 request,
                                     boolean isHttps,
                                     final String host,
                                     final int port,
                                     final int timeout,
                                     final HostVerifier hostVerifier,
                                     final Set<String> cachedDigests,
                                     SecureSocketConnector.SocketConnectListener socketConnectListener)
            throws IOException, TimeoutException, ParseException {
        // Chooses the scheme from isHttps, opens a connection through the client and sends the
        // request on it with the given timeout, verifier and cached digests.
        return client.sendRequestSimple(client.openConnectionWithOption(
                isHttps ? "https" : "http",
                host, port, null, null, false, socketConnectListener),
                request, timeout, 0, hostVerifier, cachedDigests, null);
    }

    public static HttpResponse sendRawRequest(final String requestHeader, final byte[] body, final Socket socket)
            throws IOException {
        // The header string is sent as UTF-8 bytes; the body follows only when it is non-empty,
        // and the flush must happen before the read or buffered bytes would not reach the peer.
        final OutputStream os = new BufferedOutputStream(socket.getOutputStream());
        os.write(requestHeader.getBytes(StringUtils.UTF8));
        if (body != null && body.length > 0) {
            os.write(body);
        }
        os.flush();
        final HttpResponse response = new HttpResponse();
        try {
            // A false result from parseIncremental is turned into IOException, as is a
            // ParseException, so callers see only I/O errors; the socket is left open.
            if (!response.parseIncremental(socket.getInputStream(), log, NoOpTransport.INSTANCE, null)) {
                throw new IOException("Invalid response: " + response.getHeaders());
            }
        } catch (ParseException e) {
            throw new IOException("Bad response", e);
        }
        return response;
    }


    public static HttpResponse executeRequest(final HttpURLConnection conn, final HttpRequest2 request)
            throws IOException, ParseException {
        return executeRequest(conn, request, null);
    }


    public static HttpResponse executeRequest(final HttpURLConnection conn, final HttpRequest2 request,
                                              HostVerifier returnedResults) throws IOException, ParseException {
        InputStream is;
        // Headers are set before any connect call, because HttpURLConnection rejects
        // setRequestProperty once it is connected.
        for (final Map.Entry<String, String> entry : request.getHeaders().toMap().entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
        if (conn instanceof HttpsURLConnection) {
            final HttpsURLConnection sslConn = (HttpsURLConnection) conn;
            // With this verifier the connection is opened explicitly, so the handshake is done
            // before verifyConnection inspects it; a failed check aborts with IOException before
            // any body is sent.
            if (sslConn.getHostnameVerifier() instanceof SecureSocketConnector.CertificateHostnameVerifier) {
                final SecureSocketConnector.CertificateHostnameVerifier hostnameVerifier =
                        (SecureSocketConnector.CertificateHostnameVerifier) sslConn.getHostnameVerifier();
                conn.connect();
                if (!hostnameVerifier.verifyConnection(sslConn)) {
                    throw new IOException("Certificate verification failed" + conn);
                }
            }
            // For HTTPS connections the caller must not pass a verifier here.
            Asserts.assertCondition(returnedResults == null);
        }
        // Output is on for POST connections from openConnection, or whenever a caller set it.
        if (conn.getDoOutput()) {
            log.debug("HttpHelper: makeRequest: sending POST body");
            try (OutputStream os = conn.getOutputStream()) {
                // Streaming requests write their own body into the stream; all others send the
                // buffered body bytes in one write.
                if (request.isStreaming()) {
                    log.debug("HttpHelper: makeRequest: writeMultiPartBody");
                    request.writeBody(os);
                } else {
                    os.write(request.getBody());
                }
                os.flush();
            }
        }

        final HttpResponse response = new HttpResponse(request);
        log.debug("HttpHelper: makeRequest: retrieving headers");
        // HttpURLConnection keys the status line, such as "HTTP/1.1 200 OK", under a null name;
        // every other name adds one header per value.
        for (final Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
            if (entry.getKey() == null) {
                Asserts.assertCondition(response.getStatusLine() == null);
                response.setStatusLine(entry.getValue().get(0));
            } else {
                for (final String value : entry.getValue()) {
                    log.debug("HttpHelper: retrieved header {}", value);
                    response.getHeaders().addHeader(entry.getKey(), value);
                }
            }
        }

        is = conn.getErrorStream();
        if (is == null) {
            is = conn.getInputStream();
        }
        if (is == null) {
            throw new IOException("No response inputstream");
        }
        try (BufferedInputStream bis = new BufferedInputStream(is)) {
            log.debug("HttpHelper: makeRequest: reading body");
            response.setBodyWriter(null);
            response.readBody(bis);
        } catch (final IOException e) {
            // A read failure is rethrown unless the status is 200; for a 200 with a cut-off body,
            // whatever was read is returned.
            if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                throw e;
            } else {
                log.warn("Ignoring IOException for good response");
            }
        }
        log.debug("HttpHelper: makeRequest: response\n{}", response);
        return response;
    }
}
