package org.xbill.DNS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Test;

import standin.DnsServerStandIn;

/**
 * DNS: the app's own lookups go through a resolver whose sockets are handed to the binder (which
 * protects them from the VPN) and whose queries run on the given work queue; answers come from the
 * loopback DNS stand-in.
 */
public class MoboResolverTest {

    @Test
    public void resolvesThroughBoundSocketsAndReportsNxdomain() throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try (DnsServerStandIn server = new DnsServerStandIn()) {
            server.addA("portal.example.test", "192.0.2.10");
            final List<SocketAddress> bound = new CopyOnWriteArrayList<>();
            SocketBinder binder = new SocketBinder() {
                @Override
                public void bindDatagramSocket(DatagramSocket socket, SocketAddress remote) {
                    bound.add(remote);
                }

                @Override
                public void bindSocket(Socket socket, SocketAddress remote) {
                    bound.add(remote);
                }
            };
            Resolver resolver = MoboResolver.makeResolver("127.0.0.1", binder, pool::submit, 3);
            resolver.setPort(server.getAddress().getPort());

            Message answer = resolver.send(Message.newQuery(
                    Record.newRecord(Name.fromString("portal.example.test."), Type.A, DClass.IN)));
            assertEquals(Rcode.NOERROR, answer.getRcode());
            List<Record> records = answer.getSection(Section.ANSWER);
            assertEquals("192.0.2.10", ((ARecord) records.get(0)).getAddress().getHostAddress());
            assertEquals(server.getAddress(), bound.get(0));

            Message missing = resolver.send(Message.newQuery(
                    Record.newRecord(Name.fromString("nothing.example.test."), Type.A, DClass.IN)));
            assertEquals(Rcode.NXDOMAIN, missing.getRcode());
            assertTrue(server.queries.size() >= 2);
        } finally {
            pool.shutdownNow();
        }
    }
}
