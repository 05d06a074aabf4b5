package org.xbill.DNS;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import org.xbill.DNS.io.IoClientFactory;
import org.xbill.DNS.io.TcpIoClient;
import org.xbill.DNS.io.UdpIoClient;

/**
 * Addition to dnsjava: a {@link SimpleResolver} whose UDP and TCP sockets are handed to a
 * {@link SocketBinder} before use, with the blocking exchange run on the caller's work queue.
 */
public final class MoboResolver {

    /** Runs the blocking socket exchanges. */
    public interface WorkQueue {
        void submit(Runnable command);
    }

    private MoboResolver() {
    }

    /**
     * @param id      the DNS server (address or host name)
     * @param binder  prepares every socket before it connects
     * @param queue   runs each query
     * @param ifaceId the interface the queries are meant for (kept for logging)
     */
    public static Resolver makeResolver(String id, final SocketBinder binder, final WorkQueue queue, final long ifaceId)
            throws UnknownHostException {
        SimpleResolver resolver = new SimpleResolver(id);
        resolver.setIoClientFactory(new BoundIoClientFactory(binder, queue));
        return resolver;
    }

    static final class BoundIoClientFactory implements IoClientFactory, UdpIoClient, TcpIoClient {
        private final SocketBinder binder;
        private final WorkQueue queue;

        BoundIoClientFactory(SocketBinder binder, WorkQueue queue) {
            this.binder = binder;
            this.queue = queue;
        }

        @Override
        public TcpIoClient createOrGetTcpClient() {
            return this;
        }

        @Override
        public UdpIoClient createOrGetUdpClient() {
            return this;
        }

        @Override
        public CompletableFuture<byte[]> sendAndReceiveUdp(final InetSocketAddress local, final InetSocketAddress remote,
                                                           Message query, final byte[] data, final int max,
                                                           final Duration timeout) {
            final CompletableFuture<byte[]> result = new CompletableFuture<>();
            queue.submit(() -> {
                try (DatagramSocket socket = new DatagramSocket(local)) {
                    binder.bindDatagramSocket(socket, remote);
                    socket.setSoTimeout((int) Math.max(1, timeout.toMillis()));
                    socket.connect(remote);
                    socket.send(new DatagramPacket(data, data.length));
                    byte[] in = new byte[max];
                    DatagramPacket packet = new DatagramPacket(in, in.length);
                    socket.receive(packet);
                    byte[] out = new byte[packet.getLength()];
                    System.arraycopy(in, 0, out, 0, out.length);
                    result.complete(out);
                } catch (IOException | RuntimeException e) {
                    result.completeExceptionally(e);
                }
            });
            return result;
        }

        @Override
        public CompletableFuture<byte[]> sendAndReceiveTcp(final InetSocketAddress local, final InetSocketAddress remote,
                                                           Message query, final byte[] data, final Duration timeout) {
            final CompletableFuture<byte[]> result = new CompletableFuture<>();
            queue.submit(() -> {
                try (Socket socket = new Socket()) {
                    if (local != null) {
                        socket.bind(local);
                    }
                    binder.bindSocket(socket, remote);
                    int millis = (int) Math.max(1, timeout.toMillis());
                    socket.setSoTimeout(millis);
                    socket.connect(remote, millis);
                    OutputStream out = socket.getOutputStream();
                    ByteArrayOutputStream frame = new ByteArrayOutputStream(data.length + 2);
                    frame.write(data.length >>> 8);
                    frame.write(data.length & 0xff);
                    frame.write(data);
                    out.write(frame.toByteArray());
                    out.flush();
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    byte[] answer = new byte[in.readUnsignedShort()];
                    in.readFully(answer);
                    result.complete(answer);
                } catch (IOException | RuntimeException e) {
                    result.completeExceptionally(e);
                }
            });
            return result;
        }
    }
}
