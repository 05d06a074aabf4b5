/*
 * Sends HttpRequest2 objects over HttpURLConnection, with HttpEndpoint holding the protocol, host
 * and port a request is sent to. openConnection creates an endpoint without opening a socket. For
 * each attempt, sendRequest opens a connection for the request path, writes the body after TLS
 * hostname and optional pin checks, and reads status, headers and body into an HttpResponse. Up to
 * MAX_RETRY attempts are made, and each attempt's connection is disconnected whatever the outcome.
 */
package dns.transport;

import app.net.tls.HttpHelper;
import app.net.tls.SecureSocketConnector.CertificateHostnameVerifier;
import app.net.tls.SecureSocketConnector.SocketConnectListener;
import app.settings.Asserts;
import com.velledex.utilities.logging.MoboLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;

public class HttpTransport implements RequestExecutor {
	private static final Logger LOG = MoboLogger.INSTANCE.getLogger(HttpTransport.class.getName());
	private final static int MAX_RETRY = 3;

	
	public HttpTransport() {
		Proxy proxy = Proxy.NO_PROXY;
	}

	@Override
	public ResponseCloser openConnection(String protocol, String host, int port, String username, String password, boolean strictSSL) {
		return openConnectionWithOption(protocol, host, port, username, password, strictSSL, null);
	}

	@Override
	public HttpResponse sendRequest(ResponseCloser authenticator, HttpRequest2 request, long timeout,
									int flags, long bodySize, HostVerifier pinner,
									Set<String> crlDistributionPoints, Object screenId) throws IOException, TimeoutException, ParseException {
		HttpURLConnection conn = null;
		for (int i = 0; i < MAX_RETRY; i++) {
			conn = null;
			try {
				// The handle must be an HttpEndpoint, as returned by this class's openConnection
				// or openConnectionWithOption; it supplies protocol, host and port.
				conn = openConnection((HttpEndpoint) authenticator, request, timeout, flags, screenId);
				writeBody((HttpEndpoint) authenticator, conn, request, bodySize, pinner, crlDistributionPoints);
				return readResponse(conn, request);
			} catch (Exception e) {
				((HttpEndpoint) authenticator).close();
				// These are rethrown on the first attempt; any other exception, such as an
				// IOException, is retried.
				if (e instanceof SSLHandshakeException || e instanceof  MalformedURLException || e instanceof RuntimeException) {
					LOG.error("Request failed: {} for {}/{}", e.getMessage(), authenticator, request);
					throw e;
				}
				LOG.warn("Request error ({} of {}): {} for {}/{}", i + 1, MAX_RETRY, e.getMessage(), authenticator, request);
				// With MAX_RETRY 3 and three IOExceptions in a row, attempts 1 and 2 log a warning
				// and attempt 3 rethrows the last exception.
				if (i + 1 >= MAX_RETRY) {
					throw e;
				}
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}

		// The loop returns or throws by its last attempt, so this point is reached only if
		// MAX_RETRY were 0 or less.
		Asserts.assertCondition(false);
		throw new TimeoutException("No response for: " + authenticator + "/" + request);
	}

	@Override
	public ResponseCloser openConnectionWithOption(String protocol, String host, int port, String username, String password, boolean strictSSL,
			SocketConnectListener pinner) {
		return new HttpEndpoint(protocol, host, port, username, password, strictSSL, pinner);
	}


	@Override
	public HttpResponse sendRequestSimple(ResponseCloser authenticator, HttpRequest2 request, long timeout,
										  int flags, HostVerifier pinner, Set<String> crlDistributionPoints, Object screenId) throws IOException, TimeoutException, ParseException {
		// The size comes from the streaming writer's content length or the body array's length,
		// and is 0 with no body; the call then delegates to sendRequest.
		long bodySize = request.isStreaming() ? request.getBodyWriter().getContentLength() : request.getBody() == null ? 0 : request.getBody().length;
		return sendRequest(authenticator, request, timeout, flags, bodySize, pinner, crlDistributionPoints, screenId);
	}

	private HttpURLConnection openConnection(HttpEndpoint authenticator, HttpRequest2 request, long timeout,
											 int flags, Object screenId) throws IOException {
		HttpURLConnection conn;
		conn = authenticator.openConnection(request, timeout, screenId);
		// Redirects are disabled only when the caller passes NO_AUTO_REDIRECT; otherwise the
		// connection's own setting applies.
		if(RequestFlag.NO_AUTO_REDIRECT.isSet(flags)) {
		    conn.setInstanceFollowRedirects(false);
		}
		return conn;
	}

	private HttpResponse parseResponse(HttpRequest2 request, HttpURLConnection conn) throws ParseException {
		Map<String, List<String>> headerFields = conn.getHeaderFields();
		// HttpURLConnection stores the status line, such as "HTTP/1.1 200 OK", under the null key;
		// without it no status code can be derived.
		if (headerFields == null || headerFields.get(null) == null) {
			throw new ParseException("Missing Status Line", 0);
		}
		HttpResponse.StatusLine statusLine = new HttpResponse.StatusLine(headerFields.get(null).get(0));
		HttpResponse response = new HttpResponse(request, statusLine.getStatusCode(), statusLine.getReason(), null, null);
		// The null-key status entry is skipped, and a header with several values is added once per
		// value.
		for (Map.Entry<String, List<String>> h : headerFields.entrySet()) {
			if (h.getKey() == null) {
				continue;
			}
			for (String v : h.getValue()) {
				response.getHeaders().addHeader(h.getKey(), v);
			}
		}
		return response;
	}

	private HttpResponse readResponse(HttpURLConnection conn, HttpRequest2 request) throws IOException, ParseException {
		InputStream input = null;
		try {
			// Responses of 400 and above expose their body only through getErrorStream, which may be null.
			if (conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
				input = conn.getInputStream();
			} else {
				input = conn.getErrorStream();
			}

			HttpResponse response = parseResponse(request, conn);

			// When the error stream is null, the response carries status and headers only.
			if (input != null) {
				response.readBody(input);
			}
			return response;
		}
		finally {
			// A failure to close is logged and swallowed, so it cannot replace the parsed response
			// or an exception already in flight.
			if (input != null) {
				try {
					input.close();
				} catch (Exception ex) {
					LOG.error("Closing Input Stream - IOException {}", ex.getMessage());
				}
			}
		}
	}

	private void writeBody(HttpEndpoint authenticator, HttpURLConnection conn, HttpRequest2 request, long bodySize, HostVerifier pinner, Set<String> crlDistributionPoints) throws IOException {
		// A size of 0 means nothing is written, though TLS checks still run on HTTPS.
		if (bodySize > 0) {
			final boolean streaming = request.isStreaming();
			// bodySize must match the body actually held: the writer's content length when
			// streaming, otherwise the byte array's length.
			Asserts.assertCondition(streaming ? request.getBodyWriter() != null
					&& request.getBodyWriter().getContentLength() == bodySize : request.getBody() != null
					&& request.getBody().length == bodySize);
			conn.setDoOutput(true);
			if (!streaming) {
				// Set content length
				conn.setFixedLengthStreamingMode(bodySize);
			}
			
			// TLS checks run before getOutputStream, so body bytes are only written after the host
			// has been verified.
			if (conn instanceof HttpsURLConnection) {
				verifyTls((HttpsURLConnection)conn, authenticator.host, pinner, crlDistributionPoints);
			}
			try (OutputStream output = conn.getOutputStream()) {
				if(streaming) {
				    request.writeBody(output);
				} else {
				    output.write(request.getBody());
				}
				output.flush();
			}
		} else {
			if (conn instanceof HttpsURLConnection) {
				verifyTls((HttpsURLConnection)conn, authenticator.host, pinner, crlDistributionPoints);
			}
		}
	}

	/**
	 * Connects first so the peer certificate is available. It is then checked against the endpoint
	 * host and, when a pinner is given, verified by the pinner with crlDistributionPoints. Either
	 * failure throws SSLHandshakeException, which sendRequest never retries.
	 */
	private void verifyTls(HttpsURLConnection conn, String host, HostVerifier pinner, Set<String> crlDistributionPoints) throws IOException {
		// Verify host
		conn.connect();
		CertificateHostnameVerifier hostVerifier = new CertificateHostnameVerifier(host);
		
		boolean hostVerified = hostVerifier.verifyConnection(conn);
		if (!hostVerified) {
			throw new SSLHandshakeException("Hostname verification failed " + conn.getURL().getHost());
		}
		if (pinner != null && !pinner.verify(conn, crlDistributionPoints)) {
			throw new SSLHandshakeException("Certificate pinning failed for " + conn.getURL().getHost());
		}
	}

	/**
	 * Fixed description of a target; its close does nothing, so each attempt's connection is
	 * released by the disconnect in sendRequest.
	 */
	public static class HttpEndpoint implements ResponseCloser {
		public final String protocol;
		public final String host;
		public final int port;
		private final SocketConnectListener pinner;
		
		public HttpEndpoint(String protocol, String host, int port, String username, String password,
							boolean strictTLS, SocketConnectListener pinner) {
			this.protocol = protocol;
			this.host = host;
			this.port = port;
			this.pinner = pinner;
		}

		/**
		 * Synchronized per endpoint. The URL joins the endpoint's protocol, host and port with the
		 * request path, and the long timeout is cast to int for both the read and connect
		 * timeouts.
		 */
		public synchronized HttpURLConnection openConnection(HttpRequest2 request, long timeout, Object screenId) throws IOException {
			URL url = buildUrl(request.getRequestLine().getPath());
			String method = request.getRequestLine().getMethod();
			HttpURLConnection conn = HttpHelper.openConnection(url, method, (int)timeout, pinner, screenId);
			applyHeaders(conn, request);
			conn.setRequestMethod(request.getRequestLine().getMethod());
			conn.setReadTimeout((int) timeout);
			conn.setConnectTimeout((int) timeout);
			return conn;
		}

		private URL buildUrl(String path) throws MalformedURLException {
			return new URL(protocol, host, port, path);
		}

		private void applyHeaders(HttpURLConnection conn, HttpRequest2 request) {
			Asserts.assertCondition(request.getHeaders() != null);
			// Every header in the request's map becomes a request property; addRequestProperty
			// appends rather than replacing.
			for (Map.Entry<String, String> h : request.getHeaders().toMap().entrySet()) {
				conn.addRequestProperty(h.getKey(), h.getValue());
			}
		}

		@Override
		public String toString() {
			return protocol + "://" + host + ":" + port;
		}

		@Override
		public void close() {
		}
	}
}
