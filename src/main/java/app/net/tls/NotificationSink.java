/*
 * Two methods: an enabled check and a per-feature blocked callback.
 */
package app.net.tls;

public interface NotificationSink {
    boolean isEnabled();

    void onBlocked(String feature);
}
