/*
 * Reads and parses a response body from a stream, and decides from a ParseState whether parsing is
 * complete.
 */
package dns.transport;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;

/**
 * Handles a Http Request incrementally.
 */
public interface ResponseHandler {
    boolean isParsingComplete(ParseState parseState);

    public HttpRequest2 getRequest();

    public int readAndParse(InputStream inputStream, Logger logger) throws IOException;
}
