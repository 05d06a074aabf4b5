package dns.transport;

/**
 * Can react to stages of processing an HttpResponse.
 */
public interface ResponseCallback {
    /**
     * Called once the headers of the response have been parsed.
     */
    void onHeadersParsed(HttpResponse httpResponse);

    /**
     * Reports the number of body bytes read.
     *
     * @param response       the response being parsed
     * @param bytesProcessed the total number of bytes read so far
     */
    void onBodyProgress(HttpResponse response, int bytesProcessed);
}
