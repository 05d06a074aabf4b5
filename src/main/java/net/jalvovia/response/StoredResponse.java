/*
 * A request type built from method, path, version and body, handed to the HttpRequest constructor
 * and also typed as Request2; the initialize call after construction does nothing.
 */
package net.jalvovia.response;

import dns.transport.HttpRequest;
import dns.transport.Request2;

import java.net.MalformedURLException;
import java.text.ParseException;

public class StoredResponse extends HttpRequest implements Request2 {

    public StoredResponse(String method,
                          String path,
                          String version,
                          byte[] body)
            throws MalformedURLException, ParseException {
        super(method, path, version, body);
        initialize();
    }

    public final void initialize() {
    }


}
