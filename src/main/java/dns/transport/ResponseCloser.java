package dns.transport;

/**
 * Supports cancellation of a Response.
 */
public interface ResponseCloser {
    /**
     * Cancels the response it belongs to.
     */
    public void close();
}
