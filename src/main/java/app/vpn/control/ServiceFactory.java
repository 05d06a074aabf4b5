/*
 * Factory contract for the service's software update manager, a ServiceManager built for a given
 * TunnelType, and the ValroVo heads-up notification broadcast receiver.
 */
package app.vpn.control;

import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.manager.SoftwareUpdateManager;
import com.velledex.cacheengine.wifisecurity.BaseValroVoHeadsUpNotificationBroadcastReceiver;

import app.billing.product.TunnelType;

/**
 * Creates the service's managers and receivers.
 */
public interface ServiceFactory {

    SoftwareUpdateManager createSoftwareUpdateManager();

    ServiceManager createServiceManager(TunnelType tunnelType);

    BaseValroVoHeadsUpNotificationBroadcastReceiver createValroVoReceiver();
}
