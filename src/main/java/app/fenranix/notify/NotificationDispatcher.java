/*
 * Delivers one notification for an app identity to one named destination.
 */
package app.fenranix.notify;

import app.identity2.AppIdentity;

public interface NotificationDispatcher {
    void dispatch(String destination, AppIdentity appIdentity);
}
