package com.velledex.proxyserver.stats;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Per-app statistics: the owner of a local socket is found in /proc/net, as ProcFileUidFinder asks. */
@RunWith(RobolectricTestRunner.class)
public class ProcFileHelperTest {

    @Test
    public void findsTheUidOwningALocalTcpPort() throws Exception {
        int uid = -2;
        for (String line : Files.readAllLines(Paths.get("/proc/self/status"))) {
            if (line.startsWith("Uid:")) {
                uid = Integer.parseInt(line.split("\\s+")[1]);
            }
        }
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            int port = socket.getLocalPort();
            assertEquals(uid, lookup(port));
            assertEquals(uid, ProcFileHelper.findUid(port));
        }
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            int port = socket.getLocalPort();
            socket.close();
            assertEquals(-1, lookup(port));
        }
    }

    /** The tables and offsets ProcFileUidFinder uses for TCP (the JDK may open an IPv6 socket). */
    private static int lookup(int port) {
        int uid = ProcFileHelper.readFile("/proc/net/tcp", port, 10, 71);
        return uid != -1 ? uid : ProcFileHelper.readFile("/proc/net/tcp6", port, 34, 119);
    }
}
