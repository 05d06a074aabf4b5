package app.net.connection;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;

import org.junit.Test;

/** App attribution before API 29: a connection's owner is read from the proc table of its protocol. */
public class ProcUidResolverTest {

    /** Proc tables holding one TCP socket, on local port 40000, owned by uid 10123. */
    final ProcUidResolver resolver = new ProcUidResolver(null, false, true) {
        @Override
        public int findUidFromProc(int localPort, boolean canQueryDomain, boolean isTcp) {
            return isTcp && localPort == 40000 ? 10123 : -1;
        }

        @Override
        public AppInfo resolveInfo(int uid) {
            return new AppInfo("com.example.browser", "Browser");
        }

        @Override
        public boolean isRunning() {
            return false;
        }
    };

    @Test
    public void tcpConnectionIsLookedUpInTheTcpTable() {
        int[] uid = new int[1];
        UidResolver.AppInfo app = resolver.lookupUid(6, new InetSocketAddress("10.111.222.1", 40000),
                new InetSocketAddress("192.0.2.80", 443), uid);
        assertEquals(10123, uid[0]);
        assertEquals("com.example.browser", app.getPackageName());
    }
}
