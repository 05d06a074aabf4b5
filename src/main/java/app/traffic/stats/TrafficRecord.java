/*
 * Describes one request's traffic: connection type fixed at construction, with the cached,
 * complete, user agent, session, host and title fields set afterwards. The totals read cached and
 * complete as plain booleans, so those two must be set before a batch is accumulated.
 */
package app.traffic.stats;

import com.velledex.agent.messaging.model.ConnectionType;

import java.io.Serializable;

public class TrafficRecord implements Serializable {
    public String url;

    public final ConnectionType connectionType;

    /**
     * Boxed so it can stay unset; createRecord only sets it when given a non-null value, and the
     * same holds for complete.
     */
    public Boolean cached;

    public String userAgent;

    public String sessionId;

    public String host;

    public String pageTitle;

    public Integer statusCode;

    /* Used as the hash code of the record */
    public String key;

    public Boolean complete;

    /**
     * statusCode and key are set here only; connectionType is final and cannot change afterwards.
     */
    public TrafficRecord(final int statusCode, final String key, final ConnectionType connectionType) {
        this.statusCode = statusCode;
        this.key = key;
        this.connectionType = connectionType;
    }

    public String getUrl() {
        return url;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public Boolean getCached() {
        return cached;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public Boolean getComplete() {
        return complete;
    }

    public String getHost() {
        return host;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setCached(final Boolean cached) {
        this.cached = cached;
    }

    public void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPageTitle(final String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setComplete(final Boolean complete) {
        this.complete = complete;
    }

    public void setHost(final String host) {
        this.host = host;
    }
}
