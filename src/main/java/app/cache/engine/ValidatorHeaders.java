package app.cache.engine;

/**
 * The validators of a cached response (ETag and Last-Modified), sent back to the origin as
 * If-None-Match and If-Modified-Since when the entry is revalidated.
 */
public class ValidatorHeaders {

    private final String etag;
    private final String lastModified;

    public ValidatorHeaders(String etag, String lastModified) {
        this.etag = etag;
        this.lastModified = lastModified;
    }

    public String getEtag() {
        return etag;
    }

    public String getLastModified() {
        return lastModified;
    }
}
