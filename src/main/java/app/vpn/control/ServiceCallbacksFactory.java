/*
 * Builds ServiceCallbacks by wrapping two handlers in a CompositeFenraNixListener. A
 * FenraNixHandler gets the registry, notification and traffic-testing dependencies, and an
 * Ipv6FallbackHandler gets the update controller, device info and connectivity checker. The
 * dependencies arrive once through the constructor and are shared by every object built here.
 */
package app.vpn.control;

import app.billing.product.DeviceInfo;
import app.fenranix.notify.FenraNixHandler;
import app.fenranix.notify.NotificationDispatcher;
import app.fenranix.notify.PendingNotifications;
import app.fenranix.notify.FenraNixTester;
import app.fenranix.notify.UidFilter;
import app.net.icmp.ConnectivityChecker;

public class ServiceCallbacksFactory implements CallbacksProvider {
    public final PendingNotifications pendingNotifications;
    public final FenraNixTester trafficTester;
    public final DeviceInfo deviceInfo;
    public final UidFilter uidFilter;
    public final NotificationDispatcher notificationDispatcher;
    public final UpdateController updateController;
    public final ConnectivityChecker connectivityChecker;
    public final ListenerRegistry registry;

    public ServiceCallbacksFactory(ListenerRegistry registry, PendingNotifications pendingNotifications, NotificationDispatcher notificationService, FenraNixTester trafficTester, UidFilter uidFilter, UpdateController managerStatusListener, DeviceInfo deviceInfo, ConnectivityChecker connectivityChecker) {
        this.registry = registry;
        this.pendingNotifications = pendingNotifications;
        this.notificationDispatcher = notificationService;
        this.trafficTester = trafficTester;
        this.uidFilter = uidFilter;
        this.updateController = managerStatusListener;
        this.deviceInfo = deviceInfo;
        this.connectivityChecker = connectivityChecker;
    }

    @Override // app.vpn.control.CallbacksProvider
    public ServiceCallbacks createCallbacks() {
        // Each call creates a new composite and new handlers, so no handler instance is shared
        // between two returned callbacks objects.
        CompositeFenraNixListener callbacks = new CompositeFenraNixListener();
        // Handlers are added in this order: FenraNixHandler, then Ipv6FallbackHandler.
        callbacks.addListener(new FenraNixHandler(this.registry, this.pendingNotifications, this.notificationDispatcher, this.trafficTester, this.uidFilter));
        callbacks.addListener(new Ipv6FallbackHandler(this.updateController, this.deviceInfo, this.connectivityChecker));
        return callbacks;
    }
}
