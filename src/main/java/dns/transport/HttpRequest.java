/*
 * Wraps one HTTP request with its target URL and a lazily opened connection handle, sending
 * through a pluggable RequestExecutor that defaults to a shared HttpTransport. The constructor
 * calls init, which parses the URL into url and port and then calls prepare. prepare closes any
 * open handle and stores the HttpRequest2 built from the URL's file part. On first use, send opens
 * the handle via ensureConnected and passes it, the request and the pinning settings to the
 * executor; closeConnection or finalize releases it.
 */
package dns.transport;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Set;
import java.util.concurrent.TimeoutException;

public class HttpRequest implements Request2 {
	private static RequestExecutor defaultTransport = new HttpTransport();
	/**
	 * Connection handle from the executor; null until the first send and again after
	 * closeConnection.
	 */
	private ResponseCloser authenticator;
	/**
	 * While this is -1, send passes the body length as its size argument; any other value is
	 * passed there instead.
	 */
	private int timeout = -1;
	private String username;
	private String password;
	private URL url;
	private int port;
	private RequestExecutor transport = defaultTransport;
	private HostVerifier pinner;
	private boolean strictTls;
	private Set<String> pinnedHashes;
	private HttpRequest2 request;

	public HttpRequest(String bodyType, String url, String method, byte[] body) throws MalformedURLException, ParseException {
		init(bodyType, url, method, body);
	}

	@Override
	public HttpResponse send(long timeout, RequestExecutor.RequestFlag... flags) throws IOException, ParseException, TimeoutException {
		ensureConnected();
		// The size argument is the body length (0 with no body) while the timeout field is -1.
		// After setTimeout, for example setTimeout(0) from prepare, that value is passed instead.
		return transport.sendRequest(authenticator, request, timeout, RequestExecutor.RequestFlag.combine(flags), this.timeout == -1 ? this.request
				.getBody() == null ? 0 : this.request.getBody().length : this.timeout, pinner, pinnedHashes, null);
	}

	@Override
	public HttpRequest2 getRequest() {
		return request;
	}

	public synchronized void closeConnection() {
		if (authenticator != null) {
			authenticator.close();
			authenticator = null;
		}
	}

	private synchronized void ensureConnected() throws IOException {
		// Synchronized like closeConnection, so opening and clearing the handle cannot interleave;
		// later sends reuse the handle until it is closed.
		if (authenticator == null)
			authenticator = transport.openConnection(url.getProtocol(), url.getHost(), port, username, password, strictTls);
	}

	public void setTransport(RequestExecutor transport) {
		this.transport = transport;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public void finalize() throws Throwable {
		try {
			closeConnection();
		} finally {
			super.finalize();
		}
	}

	public void setPinning(HostVerifier pinner, Set<String> pinnedHashes) {
		this.pinner = pinner;
		this.pinnedHashes = pinnedHashes;
	}

	public void prepare(String bodyType, String method, HttpRequest2 request) throws MalformedURLException {
		// Any handle opened for the previous target is closed before the URL is replaced.
		closeConnection();
		parseUrl(method);
		this.request = request;
		// A bodyType of HEAD sets the size field to 0, so send passes a size of 0 and writeBody
		// writes no body.
		if (bodyType.equalsIgnoreCase("HEAD")) {
			setTimeout(0);
		}
	}

	public void init(String bodyType, String url, String method, byte[] body) throws MalformedURLException, ParseException {
		parseUrl(url);
		prepare(bodyType, url, new HttpRequest2(bodyType, this.url.getFile(), method, body));
	}
	
	private void parseUrl(String url)
			throws MalformedURLException {
		this.url = new URL(url);
		if (this.url.getPort() == -1) {
			this.port = this.url.getDefaultPort();
		} else {
			this.port = this.url.getPort();
		}
	}
	
	@Override
	public String toString() {
		return request.toString();
	}


}
