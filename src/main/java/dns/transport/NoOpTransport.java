/*
 * Singleton ResponseHandler that reads nothing, reports parsing complete at once and has no
 * request.
 */
package dns.transport;

import java.io.InputStream;

import org.slf4j.Logger;

public enum NoOpTransport implements ResponseHandler {
	INSTANCE;

	@Override
	public int readAndParse(InputStream source, Logger logger) {
		return 0;
	}

	@Override
	public boolean isParsingComplete(ParseState state) {
		return true;
	}

	@Override
	public HttpRequest2 getRequest() {
		return null;
	}
}
