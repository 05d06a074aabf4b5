/*
 * Relays ICMP echo traffic between the tunnel and a native ICMP socket. handleRequest sends each
 * captured packet's ICMP payload to its destination through socketProvider and keeps a copy as
 * lastPacket. The run loop, on its own thread, receives replies and writes them back through
 * sender as packets from remoteAddress to localAddress. The socket is created and protected in the
 * constructor, so a failure there throws before any thread exists. start launches the thread once.
 * stop clears running, marks the reader closed so it cannot restart, and closes the socket and
 * joins the thread on TaskScheduler.
 */
package app.dns.resolver;

import com.velledex.net.packets.IPPacket;
import com.velledex.utilities.exceptions.RequestFailedException;
import com.velledex.utilities.logging.MoboLogger;

import app.net.icmp.packet.IcmpEchoPacket;
import app.settings.Asserts;
import app.settings.TaskScheduler;
import app.vpn.control.ByteTransformer;
import net.melroro.SocketManager;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.slf4j.Logger;

public class IcmpReader implements Lifecycle, Runnable {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(IcmpReader.class.getSimpleName());
    public final ByteTransformer socketProvider;
    public final boolean isIpv6;
    public Thread thread;
    /**
     * Volatile because the reader thread polls it while start and stop change it under the
     * instance lock.
     */
    public volatile boolean running = false;
    public final InetAddress localAddress;
    public final InetAddress remoteAddress;
    public final int socketFd;
    public final NetworkService sender;
    /**
     * The last forwarded request, used to rebuild replies; guarded by the instance lock shared
     * with sendEchoReply.
     */
    public IPPacket lastPacket;
    /**
     * Once set by stop, start no longer spawns a thread and returns false.
     */
    private boolean closed = false;


    public IcmpReader(InetAddress localAddr, InetAddress remoteAddr, ByteTransformer socketProvider, NetworkService sender2, SocketManager socketProtector) throws RequestFailedException {
        // Both addresses must be of the same family, both IPv4 or both IPv6.
        Asserts.assertCondition(localAddr.getClass().isInstance(remoteAddr));
        this.localAddress = localAddr;
        this.remoteAddress = remoteAddr;
        this.isIpv6 = localAddr instanceof Inet6Address;
        this.socketProvider = socketProvider;
        this.sender = sender2;
        int nativeFd = this.socketProvider.createIcmpSocket(this.isIpv6);
        // A non-positive result is an error value and is included in the exception message.
        if (nativeFd <= 0) {
            throw new RequestFailedException("Unable to create socket: err=" + nativeFd);
        }
        this.socketFd = nativeFd;
        socketProtector.protectSocket(this.socketFd);
    }


    public final synchronized void sendEchoReply(String dest, byte[] payload) throws IOException {
        // If the received payload already carries the echo-reply type, it is replaced by a copy of
        // the last forwarded request's ICMP bytes, from the end of its IP header for payloadLen
        // bytes, with the type byte switched to echo reply.
        if (payload[0] == IcmpEchoPacket.IcmpTypeCode.TYPE_ECHOREPLY.valueFor(this.isIpv6)) {
            payload = Arrays.copyOfRange(this.lastPacket.getBuffer().array(), this.lastPacket.getHeaderLen(), this.lastPacket.getHeaderLen() + this.lastPacket.getPayloadLen());
            payload[0] = IcmpEchoPacket.IcmpTypeCode.TYPE_ECHOREPLY.valueFor(this.isIpv6);
        }
        // 8 is the ICMP echo header length; the sender gets the bytes after those 8 as the packet
        // body.
        IcmpEchoPacket reply = new IcmpEchoPacket(this.remoteAddress, this.localAddress, 8);
        reply.writeMessage(0, payload);
        this.sender.write(reply, ByteBuffer.wrap(payload, 8, payload.length - 8));
        if (logger.isDebugEnabled()) {
            // Bytes 4 to 7 are the echo identifier and sequence. The next eight data bytes are
            // logged only when the payload has at least 16 bytes.
            String data1 = String.format("%2x%2x %2x%2x", Byte.valueOf(payload[4]), Byte.valueOf(payload[5]), Byte.valueOf(payload[6]), Byte.valueOf(payload[7]));
            String data2 = payload.length > 15 ? String.format("%2x%2x%2x%2x %2x%2x%2x%2x", Byte.valueOf(payload[8]), Byte.valueOf(payload[9]), Byte.valueOf(payload[10]), Byte.valueOf(payload[11]), Byte.valueOf(payload[12]), Byte.valueOf(payload[13]), Byte.valueOf(payload[14]), Byte.valueOf(payload[15])) : null;
            logger.debug("ICMP echo reply: dest={} len={} type={} code={} data1={} data2={}", reply.getDest(), Integer.valueOf(payload.length), Integer.valueOf(reply.getType() & 255), Integer.valueOf(reply.getCode() & 255), data1, data2);
        }
    }

    public synchronized void handleRequest(InetSocketAddress localAddr, InetSocketAddress remoteAddr, IPPacket packet) {
        // ICMP has no ports, so both socket addresses must be null, and the packet's IP version
        // must match this reader's family.
        Asserts.assertCondition(localAddr == null && remoteAddr == null && (packet.getVersion() == 6) == this.isIpv6);
        // Anything shorter than the 8-byte echo header is dropped before it is stored or sent.
        if (packet.getPayloadLen() < 8) {
            logger.error("Invalid ICMP packet, dropping: len={}", Integer.valueOf(packet.getPayloadLen()));
            return;
        }
        // A copy is kept so sendEchoReply can later rebuild a reply from this request.
        this.lastPacket = IPPacket.clone(packet);
        if (logger.isDebugEnabled()) {
            byte data1 = packet.getBuffer().get(packet.getHeaderLen() + 4);
            byte data2 = packet.getBuffer().get(packet.getHeaderLen() + 5);
            byte data3 = packet.getBuffer().get(packet.getHeaderLen() + 6);
            byte data4 = packet.getBuffer().get(packet.getHeaderLen() + 7);
            String data = String.format("%2x%2x %2x%2x", Byte.valueOf(data1), Byte.valueOf(data2), Byte.valueOf(data3), Byte.valueOf(data4));
            logger.debug("ICMP request: dest={} len={}/{} type={} code={} data: {}", packet.getDestination(), Integer.valueOf(packet.getHeaderLen()), Integer.valueOf(packet.getPayloadLen()), Integer.valueOf(IcmpEchoPacket.getPacketType(packet) & 255), Integer.valueOf(IcmpEchoPacket.getPacketCode(packet) & 255), data);
        }
        // sendIcmp returns the byte count or an error value. Anything other than the full payload
        // length is logged as a failure and not retried.
        int sent = this.socketProvider.sendIcmp(this.socketFd, this.isIpv6, packet.getDestination().getHostAddress(), packet.getBuffer().array(), packet.getHeaderLen(), packet.getPayloadLen());
        if (sent != packet.getPayloadLen()) {
            logger.warn("ICMP{} failed: err={} len={} type={} code={} id={} seq={} dest={}", this.isIpv6 ? "6" : "4", Integer.valueOf(sent), Integer.valueOf(packet.getPayloadLen()), Integer.valueOf(IcmpEchoPacket.getPacketType(packet) & 255), Integer.valueOf(IcmpEchoPacket.getPacketCode(packet) & 255), Short.valueOf(IcmpEchoPacket.getPacketIdentifier(packet)), Short.valueOf(IcmpEchoPacket.getPacketSequence(packet)), packet.getDestination());
        } else {
            logger.debug("ICMP sent: sent={} to={}", Integer.valueOf(sent), packet.getDestination());
        }
    }

    @Override
    public void run() {
        logger.info("Thread started: {}", Thread.currentThread().getName());
        try {
            // Exceptions are caught per iteration and the loop continues, so only clearing running
            // ends the thread.
            while (this.running) {
                StringBuffer destBuffer = new StringBuffer();
                try {
                    byte[] payload = this.socketProvider.receiveIcmp(this.socketFd, this.isIpv6, destBuffer);
                    if (payload != null) {
                        logger.debug("ICMP received: len={}", Integer.valueOf(payload.length));
                        sendEchoReply(destBuffer.toString(), payload);
                    } else {
                        logger.warn("ICMP failed: server={} from={} to={}", destBuffer, this.remoteAddress, this.localAddress);
                    }
                } catch (Exception e) {
                    logger.warn("ICMP recv error: from={} to={} {}", this.remoteAddress, this.localAddress, e.getMessage());
                }
            }
        } finally {
            logger.warn("Thread exiting: {}", Thread.currentThread().getName());
        }
    }

    @Override
    public synchronized boolean start() {
        // Only the first start on an open reader spawns a thread; repeated calls just report the
        // running state.
        if (!this.running && !this.closed) {
            logger.debug("Starting ICMP reader");
            this.running = true;
            this.thread = new Thread(this, getClass().getSimpleName());
            this.thread.start();
            logger.warn("Started ICMP reader: src={} fd={}", this.localAddress, Integer.valueOf(this.socketFd));
        }
        return this.running;
    }

    @Override
    public synchronized void stop() {
        if (this.running) {
            logger.warn("Stopping ICMP reader");
            Asserts.assertCondition(this.thread != null);
            // Both flags change under the lock before cleanup is scheduled, so a concurrent start
            // cannot spawn a new thread.
            this.running = false;
            this.closed = true;
            try {
                // The socket is closed and the thread joined off the caller's thread; the join
                // waits at most 1000 ms.
                TaskScheduler.INSTANCE.execute(new Runnable() {
                    @Override
                    public void run() {
                        IcmpReader.this.socketProvider.closeIcmpSocket(IcmpReader.this.socketFd, true);
                        try {
                            IcmpReader.this.thread.join(1000L);
                            IcmpReader.this.thread = null;
                            IcmpReader.logger.warn("Stopped handler: {}", this);
                        } catch (InterruptedException e) {
                            IcmpReader.logger.error("Failed to stop handler: {}", this);
                        }
                    }
                });

            } catch (Exception e) {
                logger.error("Unexpected error: " + e.getMessage());
            }
        }
    }
}
