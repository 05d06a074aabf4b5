package app.dns.resolver;

import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.net.DatagramSocket;

/**
 * The host side of VpnService.protect for every test (robolectric.properties): as Robolectric
 * already does for stream sockets, datagram sockets and raw descriptors may bypass the (absent)
 * tun too. One shadow list for all tests keeps them in one sandbox, so the native libraries are
 * loaded by one class loader.
 */
@Implements(VpnService.class)
public class ShadowProtectingVpnService extends ShadowVpnService {
    @Implementation
    protected boolean protect(int socket) {
        return true;
    }

    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return true;
    }
}
