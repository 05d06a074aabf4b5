/*
 * Turns connection events from the VPN control layer into blocked-traffic notifications. onLog
 * records the package, app and domain of the current traffic and whether its uid is filtered.
 * offer and the exception callbacks then check what they receive against the detection config and
 * notify for that recorded context. A notification is marked pending before it goes to every
 * destination in the ListenerRegistry, so the same package and domain are not announced twice
 * while pending. onConfigUpdated must run before the other callbacks, because isInspecting reads
 * the config.
 */
package app.fenranix.notify;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.FenraNixDetectionConfig;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import dns.transport.Headers;
import dns.transport.HttpResponse;
import app.identity2.AppIdentity;
import app.vpn.control.ListenerRegistry;
import app.vpn.control.ServiceCallbacks;

import java.net.MalformedURLException;
import java.net.SocketAddress;
import java.net.URL;

import org.slf4j.Logger;

public class FenraNixHandler implements ServiceCallbacks {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(FenraNixHandler.class.getSimpleName());
    /**
     * These three fields hold the context from the latest onLog call; offer and reportException
     * notify for whatever they hold when they run.
     */
    public String appName;
    public FenraNixDetectionConfig config;
    public final NotificationDispatcher dispatcher;
    public boolean ignoredApp;
    public String packageName;
    public final PendingNotifications pending;
    public final FenraNixTester tester;
    public final ListenerRegistry targets;
    public final UidFilter uidFilter;
    public boolean strictMode = false;
    public String domain;

    public FenraNixHandler(ListenerRegistry targets, PendingNotifications pending, NotificationDispatcher dispatcher, FenraNixTester tester, UidFilter uidFilter) {
        this.ignoredApp = false;
        this.targets = targets;
        this.pending = pending;
        this.dispatcher = dispatcher;
        this.tester = tester;
        this.uidFilter = uidFilter;
        this.ignoredApp = false;
    }

    @Override // app.vpn.control.ServiceCallbacks
    public void offer(HttpResponse response) {
        // The response is handed on to notify so that its Referer host can also be matched against
        // pending notifications.
        if (isInspecting() && this.config.isFenraNixResponse(response)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Blocked traffic response: " + response.toRawHeaders());
            }
            notify(response, this.packageName, this.appName, this.domain);
        }
    }

    @Override // app.vpn.control.ServiceCallbacks
    public void onWarning(Exception exception) {
        reportException(exception);
    }

    @Override // app.vpn.control.ServiceCallbacks
    public void onFailure(Exception exception) {
        reportException(exception);
    }

    @Override // app.vpn.control.ServiceCallbacks
    public void onLog(int uid, String packageName, String appName, String domain) {
        this.ignoredApp = false;
        if (!this.uidFilter.shouldNotify(uid)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Ignored app: " + packageName);
            }
            // ignoredApp is set again for each connection, so a filtered uid turns off inspection
            // only for its own connection.
            this.ignoredApp = true;
        }
        this.packageName = packageName;
        this.appName = appName;
        this.domain = domain;
        if (this.config.isEnabled()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("inspectionEnabled=true packageName=" + packageName + " appName=" + appName + " domain=" + domain + " ignoredApp=" + this.ignoredApp);
            }
        }
    }

    @Override // app.vpn.control.ServiceCallbacks
    public void setEnabled(boolean strictMode) {
        this.strictMode = strictMode;
    }

    @Override // app.vpn.control.ServiceCallbacks
    public void onConfigUpdated(FenraNixDetectionConfig config) {
        // Only the ignored flag is reset, not the recorded context, so events before the next
        // onLog are checked against the old context with no uid filtering.
        this.config = config;
        if (LOG.isDebugEnabled()) {
            LOG.debug("initialize: inspectionEnabled=" + this.config.isEnabled());
        }
        this.ignoredApp = false;
    }

    @Override // app.vpn.control.ServiceCallbacks
    public void onBlockedConnection(ConnectionType connectionType, SocketAddress socketAddress, Exception exception) {
        reportException(exception);
    }

    public final void reportException(Exception event) {
        if (isInspecting() && this.config.isFenraNixException(this.strictMode, event)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Blocked traffic exception: " + event.toString());
            }
            // While nothing is pending, an exception alone is not enough: the tester probes first
            // and notify runs only from its callback. Once anything is pending, notify runs at
            // once with no response, so no Referer check is made.
            if (!this.pending.hasPending()) {
                testThenNotify(this.packageName, this.appName, this.domain);
            } else {
                notify(null, this.packageName, this.appName, this.domain);
            }
        }
    }

    /**
     * Returns true when the Referer host, paired with the current package and app, is already
     * pending. A null response, no headers, no Referer or a malformed URL gives false, and an
     * IllegalArgumentException is logged and also gives false.
     */
    public final boolean checkReferer(HttpResponse event) {
        if (event != null && event.getHeaders() != null) {
            String referer = event.getHeaders().getFirst(Headers.Name2.REFERER);
            if (referer != null) {
                try {
                    URL url = new URL(referer);
                    AppIdentity pair = new AppIdentity(this.packageName, this.appName, url.getHost());
                    if (this.pending.isPending(pair)) {
                        return true;
                    }
                } catch (MalformedURLException e) {
                } catch (IllegalArgumentException e2) {
                    LOG.warn("Invalid notification " + e2.getMessage());
                }
            }
        }
        return false;
    }

    public final void notify(HttpResponse event, String packageName, String appName, String url) {
        try {
            AppIdentity notification = new AppIdentity(packageName, appName, url);
            if (this.pending.isPending(notification) || checkReferer(event)) {
                LOG.warn("Skipping notification, already pending, notification=" + notification.toString());
            } else {
                // Recording before dispatching means later events for this package and domain are
                // skipped even if a dispatch throws; with no destinations the pair is still
                // recorded.
                this.pending.addPending(notification);
                for (String destination : this.targets.getListeners()) {
                    this.dispatcher.dispatch(destination, notification);
                }
            }
        } catch (IllegalArgumentException ex) {
            LOG.error("Invalid notification: " + ex.getMessage());
        }
    }

    public final boolean isInspecting() {
        return this.config.isEnabled() && !this.ignoredApp;
    }

    public final void testThenNotify(final String packageName, final String appName, final String domain) {
        // The callback uses the values captured at call time, not the fields, so an onLog arriving
        // during the test does not change who is notified.
        this.tester.testFenraNix(packageName, appName, domain, this.config, new SimpleCallbackAPI<Void>() {
            @Override // com.velledex.utilities.SimpleCallbackAPI
            public void callback(Void data) {
                FenraNixHandler.this.notify(null, packageName, appName, domain);
            }
        });
    }

    @Override // app.vpn.control.ServiceCallbacks
    public boolean isActive() {
        return isInspecting();
    }
}
