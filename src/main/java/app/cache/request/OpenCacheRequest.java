package app.cache.request;

import com.velledex.utilities.logging.MoboLogger;

import app.account.lookup.AccountMatcher;
import app.net.tls.UrlUtils;
import app.settings.Asserts;
import app.settings.WifiSecurityHelper;
import dns.transport.HttpRequest2;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.slf4j.Logger;

/**
 * Captures one open-cache call: the URL (percent-encoded when it has a space), raw headers, a
 * parsed request carrying the body, and the credentials bundled for account matching.
 */
public class OpenCacheRequest {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(OpenCacheRequest.class.getSimpleName());

    public final long handle;
    public final long requestId;
    public final String url;
    public final String headers;
    public final HttpRequest2 message;
    public final int cacheOptionFlags;
    public final AccountMatcher request;

    public OpenCacheRequest(long handle, long requestId, String url, String username, String password, String headers, byte[] payload, int cacheOptionFlags) throws ParseException {
        this.handle = handle;
        this.requestId = requestId;
        String workUrl = url;
        // Encoding runs only when a space appears past the first character; a URL starting with a
        // space, or having none, is kept as given.
        int i = url.indexOf(' ');
        if (i > 0) {
            try {
                workUrl = UrlUtils.percentEncodeUrl(url);
            } catch (UnsupportedEncodingException e) {
                // On encoding failure the unencoded URL is kept and the request still proceeds.
                LOG.debug("openCacheRequest", e);
            }
        }
        this.url = workUrl;
        if (LOG.isDebugEnabled()) {
            LOG.trace("openCacheRequest:  " + this.url);
        }
        this.headers = headers;
        this.message = new HttpRequest2(headers);
        this.message.setBodyBytes(payload);
        this.cacheOptionFlags = cacheOptionFlags;
        // Receives the caller's url, not the encoded this.url, so the two may differ when the URL
        // has spaces.
        this.request = new AccountMatcher(url, username, password, headers, payload);
    }

    public int getCacheOptionFlags() {
        return this.cacheOptionFlags;
    }

    public long getRequestId() {
        return this.requestId;
    }

    public final AccountMatcher getRequest() {
        return this.request;
    }

    public final String getHeaders() {
        return this.headers;
    }

    public long getHandle() {
        return this.handle;
    }

    public final HttpRequest2 getMessage() {
        return this.message;
    }

    /**
     * With info logging on, in non-debug builds and when not compact, the URL is shown as "<url>";
     * headers and body are appended only when info logging is off.
     */
    public String describe(boolean compact) {
        String logUrl = Asserts.isDebug() || !LOG.isInfoEnabled() || compact ? this.url : "<url>";

        StringBuilder sb = new StringBuilder(120 + logUrl.length());

        int bodyLength = (this.message.getBody() != null) ? this.message.getBody().length : 0;

        sb.append("openCache(");
        sb.append(String.format("%08x", this.handle));
        sb.append(", ");
        sb.append(this.requestId);
        sb.append(", ");
        sb.append(getMessage().getRequestLine().getMethod());
        sb.append(" ");
        sb.append(logUrl);
        sb.append(", ");
        sb.append(this.request.getPrimaryName());
        // Only marks that a password exists; the value itself never goes into the text.
        sb.append((this.request.getSecondaryName().length() > 0) ? ", <pwd>" : "");
        sb.append(", hdrLen=");
        sb.append(this.headers.length());
        sb.append(", bodyLen=");
        sb.append(bodyLength);
        sb.append(", cacheOptionFlags=");
        sb.append(this.cacheOptionFlags);
        if (!LOG.isInfoEnabled()) {
            sb.append(", ");
            sb.append(this.headers);
            sb.append(", ");
            // Body text is capped at 1024 bytes only when debug logging is on; otherwise it is
            // written whole. E.g. a 3000-byte body gives 1024 bytes plus "...[1976 more bytes]".
            if (LOG.isDebugEnabled() && bodyLength > 1024) {
                bodyLength = 1024;
            }
            if (bodyLength > 0) {
                // Decoding a byte prefix as UTF-8 may split a multi-byte character at the cut.
                sb.append(new String(this.message.getBody(), 0, bodyLength, WifiSecurityHelper.UTF8));
                if (bodyLength < this.message.getBody().length) {
                    sb.append(" ...[");
                    sb.append(this.message.getBody().length - bodyLength);
                    sb.append(" more bytes]");
                }
            }
        }
        sb.append(")");

        return sb.toString();
    }

    public final String getUrl() {
        return this.url;
    }

    public boolean hasBody() {
        return (this.message.getBody() != null && this.message.getBody().length > 0);
    }

    /**
     * Logs the full description only when info logging is off, matching the branch in describe
     * that appends headers and body.
     */
    public void logRequest() {
        if (!LOG.isInfoEnabled()) {
            LOG.debug(describe(false));
        }
    }

    @Override
    public String toString() {
        return "OpenCacheRequest: " + getMessage().getRequestLine().getMethod() + " " + getUrl();
    }
}
