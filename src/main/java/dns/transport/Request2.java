/*
 * A sendable request: send returns the response within a timeout, and getRequest exposes the
 * underlying HttpRequest2.
 */
package dns.transport;

import java.io.IOException;
import java.text.ParseException;
import java.util.concurrent.TimeoutException;

public interface Request2 {
	public HttpResponse send(long timeout, RequestExecutor.RequestFlag... flags) throws IOException, ParseException, TimeoutException;
	HttpRequest2 getRequest();
}
