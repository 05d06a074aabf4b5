package javax.jmdns;

import com.velledex.utilities.exceptions.NotFoundException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Addition to jmdns: registries bound to one interface address, and service lookups that accept
 * only registries made here.
 */
public final class MoboJmDNS {

    private static final Set<JmDNS> REGISTRIES = Collections.newSetFromMap(new WeakHashMap<JmDNS, Boolean>());

    private MoboJmDNS() {
    }

    public static JmDNS create(InetAddress address) throws IOException {
        JmDNS registry = JmDNS.create(address);
        synchronized (REGISTRIES) {
            REGISTRIES.add(registry);
        }
        return registry;
    }

    /**
     * Resolves the named instance of a service type on the registry's interface; returns null when
     * nothing answers within the timeout.
     *
     * @throws NotFoundException when the registry was not created by {@link #create(InetAddress)}
     */
    public static ServiceInfo getServiceInfo(JmDNS registry, String name, String type, long timeout, boolean persistent)
            throws NotFoundException {
        synchronized (REGISTRIES) {
            if (!REGISTRIES.contains(registry)) {
                throw new NotFoundException("Unknown registry: " + registry);
            }
        }
        return registry.getServiceInfo(type, name, persistent, timeout);
    }
}
