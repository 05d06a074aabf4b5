/*
 * Contract for fetching a URL's raw bytes, parsing response bytes from an offset, and releasing
 * resources.
 */
package dns.transport;

import java.io.IOException;
import java.nio.BufferUnderflowException;

public interface HttpClient {

	public abstract byte[] fetch(String url, HttpRequest2 request) throws IOException;

	public abstract HttpResponse parse(byte[] data, int offset) throws IOException, BufferUnderflowException;

	public abstract void release();
}
