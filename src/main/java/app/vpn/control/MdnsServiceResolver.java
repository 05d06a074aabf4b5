/*
 * Looks up one property of a local-network service over mDNS and hands it to a callback.
 * queryService returns at once and runs the work on TaskScheduler: one JmDNS registry is opened
 * per public interface address, each registry is asked for each service type under the name
 * namePrefix + domain, and the search stops at the first service carrying the property. The
 * callback receives that property value or null, and every opened registry is closed in a finally
 * block whether the query succeeds or fails.
 */
package app.vpn.control;

import android.content.Context;

import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import app.cache.file.AbstractConnectionManager;
import app.foreground.NetworkHelper;
import app.settings.Asserts;
import app.settings.TaskScheduler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.jmdns.JmDNS;
import javax.jmdns.MoboJmDNS;
import javax.jmdns.ServiceInfo;

import org.slf4j.Logger;

public class MdnsServiceResolver implements ServiceQuery {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(MdnsServiceResolver.class.getSimpleName());
    
    public final Context context;
    public final AbstractConnectionManager networkConfig;

    public MdnsServiceResolver(Context ctx, AbstractConnectionManager configProvider) {
        this.context = ctx;
        this.networkConfig = configProvider;
    }

    /**
     * The blocking lookups run on TaskScheduler, and the callback is invoked from that task, not
     * from the caller's thread.
     */
    @Override
    public void queryService(final String[] serviceTypes, final String namePrefix, 
            final String domain, final String propertyName, 
            final SimpleCallbackAPI<String> callback) {
        Runnable queryTask = () -> {
            queryServiceInternal(serviceTypes, namePrefix, domain, propertyName, callback);
        };
        TaskScheduler.INSTANCE.execute(queryTask);
    }

    private void queryServiceInternal(String[] serviceTypes, String namePrefix, 
            String domain, String propertyName, SimpleCallbackAPI callback) {
        // Starts null so the finally block can run even when createRegistries throws before
        // returning a list; closeRegistries returns early on null.
        List<JmDNS> registries = null;
        
        try {
            try {
                registries = createRegistries();
                queryRegistries(registries, serviceTypes, namePrefix, domain, propertyName, callback);
            } catch (NotFoundException | SocketException e) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("mDNS: no local interface, unable to query for services: {}, ", 
                            Arrays.toString(serviceTypes));
                }
                callback.callback(null);
            }
        } finally {
            closeRegistries(registries);
        }
    }

    /**
     * Closes each registry in turn and swallows IOException, so one failed close does not stop the
     * rest from being closed.
     */
    public final void closeRegistries(List<JmDNS> registries) {
        if (registries == null) {
            return;
        }
        
        Iterator<JmDNS> iterator = registries.iterator();
        while (iterator.hasNext()) {
            JmDNS registry = iterator.next();
            try {
                registry.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * An address whose registry fails to open is logged and skipped; NotFoundException is thrown
     * only if none opened, so two addresses with one failure yield a one-element list.
     */
    public final List<JmDNS> createRegistries() throws NotFoundException, SocketException {
        Collection<InetAddress> addresses = collectInterfaceAddresses();
        List<JmDNS> registries = new LinkedList<>();
        
        Iterator<InetAddress> iterator = addresses.iterator();
        while (iterator.hasNext()) {
            InetAddress address = iterator.next();
            try {
                registries.add(MoboJmDNS.create(address));
            } catch (IOException e) {
                LOG.warn("mDNS: error creating registry for {}/{}", address, e);
            }
        }
        
        LOG.warn("mDNS: registries: {}", registries);
        
        if (registries.isEmpty()) {
            throw new NotFoundException("Unable to create registries");
        }
        
        return registries;
    }

    /**
     * Keeps only addresses InetHelper.isPublicAddress accepts; the HashSet drops an address
     * reported by more than one interface, so each address gets at most one registry, and an empty
     * result throws NotFoundException.
     */
    public final Collection<InetAddress> collectInterfaceAddresses() 
            throws NotFoundException, SocketException {
        Set<InetAddress> addressSet = new HashSet();
        Collection<NetworkInterface> interfaces = NetworkHelper.getNetworkInterfaces(context);
        
        Iterator<NetworkInterface> ifaceIterator = interfaces.iterator();
        while (ifaceIterator.hasNext()) {
            NetworkInterface iface = ifaceIterator.next();
            Enumeration<InetAddress> addresses = iface.getInetAddresses();
            
            while (addresses.hasMoreElements()) {
                InetAddress addr = addresses.nextElement();
                if (InetHelper.isPublicAddress(addr, null, null)) {
                    addressSet.add(addr);
                }
            }
        }
        
        if (addressSet.isEmpty()) {
            throw new NotFoundException("No valid interface address");
        }
        
        LOG.warn("mDNS: ifaceAddrs: {}", addressSet);
        return addressSet;
    }

    /**
     * Tries registries in list order and, within each, service types in array order, so the first
     * match in that order wins.
     */
    public final void queryRegistries(List<JmDNS> registries, String[] serviceTypes, 
            String namePrefix, String domain, String propertyName, SimpleCallbackAPI<String> callback) {
        Asserts.assertCondition(callback != null);
        
        // Declared outside the loops so it keeps the last lookup made once the loops end.
        ServiceInfo serviceInfo = null;
        Iterator<JmDNS> registryIterator = registries.iterator();
        
        outer: while (registryIterator.hasNext()) {
            JmDNS registry = registryIterator.next();
            LOG.warn("mDNS: querying registry {}", registry);
            
            for (String serviceType : serviceTypes) {
                LOG.warn("mDNS: querying for {}", serviceType);
                
                try {
                    serviceInfo = MoboJmDNS.getServiceInfo(registry, 
                            namePrefix + domain, serviceType, 1000, false);
                    LOG.warn("mDNS: getServiceInfo: returned {}", serviceInfo);
                    
                    if (serviceInfo != null && 
                            serviceInfo.getPropertyString(propertyName) != null) {
                        // The labeled break leaves both loops at the first service carrying the
                        // property, so no further registries or types are queried.
                        break outer;
                    }
                } catch (NotFoundException e) {
                    // NotFoundException here is treated as a broken precondition on how the
                    // registries were created, so the assertion fails and the loop moves on.
                    Asserts.assertWithMessage(false, "registry must be created using MoboJmDNS");
                }
            }
        }
        
        // Non-null only after the labeled break: if the loops finish normally, the last lookup
        // gave either null or a service lacking the property, and both give null; for example, a
        // service found without the property in the last registry still yields null.
        String result = (serviceInfo == null) ? null : serviceInfo.getPropertyString(propertyName);
        callback.callback(result);
    }
}
