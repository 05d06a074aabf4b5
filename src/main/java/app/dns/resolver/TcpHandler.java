/*
 * Acts as the TCP endpoint for one client connection carried over the VPN. Client segments enter
 * through processPacket and go to processSegment under lockRead, which tracks sequence numbers and
 * windows and moves the state machine from LISTEN through ESTABLISHED to TIME_WAIT or CLOSED.
 * Client payload is copied into upstreamBuffer and handed to a requestHandler, created either by
 * the HTTP request parser or as a passthrough connection. Data for the client collects in
 * downstreamBuffer and goes out through sendPayload in PSH|ACK segments of at most mss bytes.
 * Every outgoing packet is built on one of two shared builders under lockWrite. A wakeup pipe,
 * selector keys, retransmit and duplicate-ACK resends keep data moving, and each state change is
 * reported to the Listener.
 */
package app.dns.resolver;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.net.packets.IPPacket;
import com.velledex.proxyserver.ManagedByteBuffer;
import com.velledex.utilities.ByteBufferHelper;
import com.velledex.utilities.Constants;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.exceptions.VPNIOException;

import app.net.connection.ProxyConnection3;
import app.net.connection.ProxyController;
import app.net.connection.ProxyConnection;
import app.net.connection.ProxyConnectionFactory;
import app.net.connection.DcpRequestRouter;
import app.net.connection.CacheIndex;
import app.net.connection.SslBuffer;
import app.net.connection.ConnectionManager;
import app.vpn.control.VpnBase;
import app.settings.TaskScheduler;
import app.settings.Asserts;
import app.settings.SettingKey;
import app.settings.CacheMode2;
import app.net.icmp.packet.TcpPacket;
import app.net.icmp.packet.TcpPacketBuilder;
import app.net.icmp.packet.SynPacket;
import app.net.icmp.packet.PingPacket;
import app.net.icmp.packet.TlsSniParser;
import app.net.tls.DnsBlocker;
import app.capture.CaptureHandler;
import app.api.SystemStatsTracker;
import net.melroro.SocketManager;
import net.melroro.ConnectionDispatcher;
import net.melroro.ConnectionHandler;

import java.io.Closeable;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.Pipe;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.text.ParseException;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Two monitors split the work: lockRead covers segment processing, key handling, registration,
 * close and retransmit, and lockWrite covers building and writing packets. A thread may take
 * lockWrite while holding lockRead, but sendRstAndRelease asserts that lockRead is not held on
 * entry.
 */
public class TcpHandler extends ProxyConnection3 {
    public final Listener listener;
    /**
     * Returned by getLock and asserted held by canRetransmit, so any caller of canRetransmit or
     * retransmit logic must enter through a path that synchronizes on it.
     */
    public final Object lockRead = new Object();
    /**
     * Serializes every use of the shared packet builders: sendPacket and sendPayload set the
     * window and checksum on a builder and then write it, and without this monitor two threads
     * could mix fields of different packets.
     */
    public final Object lockWrite = new Object();
    /**
     * Changed only through setState, so the Listener and the request handler's recycle hook see
     * every transition.
     */
    public TcpPacket.TcpState state = TcpPacket.TcpState.LISTEN;

    /**
     * Next sequence number to send to the client. The SYN-ACK and each FIN advance it by one and
     * payload advances it by the bytes sent, while retransmit and the downstream CLEAR callback
     * move it back to lastAck.
     */
    public AtomicLong seqOut = new AtomicLong();
    /**
     * Set around writeBuffer in flushAndRegister, so a nested call on the same thread (lockWrite
     * is reentrant) logs and skips instead of writing the same buffer twice.
     */
    public volatile boolean writingDownstream = false;
    /**
     * UPSTREAM after client payload and DOWNSTREAM when flushAndRegister finds data for the
     * client; isStaleWithRequest applies the shorter minIdle only in the DOWNSTREAM case.
     */
    public Direction lastDirection;
    /**
     * Zero means no tracked end. When a good ACK reaches this value, the downstream buffer is
     * treated as fully delivered and cleared, and canRetransmit stays false while it is zero.
     */
    public volatile long seqOutBufferEnd;     /* last sequence number of the buffered data to send */
    /**
     * Set in handleSyn when the SYN carries a positive sender timestamp; it selects
     * timestampPacketBuilder instead of plainPacketBuilder for every later packet.
     */
    public boolean timestampsEnabled;
    /**
     * Makes checkBlockedOnce evaluate the block rules only for the first payload of a connection;
     * initConnection clears it for reuse.
     */
    public boolean blockChecked;
    public InetSocketAddress localAddress;
    public InetSocketAddress remoteAddress;
    /**
     * The client's destination port. Ports 80 and 443 delay passthrough until the first payload
     * shows what the traffic is, unless the router runs in PASSTHROUGH_ONLY mode.
     */
    public int destPort;
    /**
     * Once true, later payload skips request-type detection and goes straight to the existing
     * requestHandler through flush.
     */
    public volatile boolean passthruMode = false;
    /**
     * Only keeps the "opening http session" debug line from repeating for each parsed request.
     */
    public boolean httpSessionStartedFlag;
    /**
     * Wall-clock time of the last client ACK; retransmit waits until minTimeoutToRetransmit
     * milliseconds have passed since it.
     */
    public long lastAckTime;
    /**
     * Wall-clock time of the last segment from the client; isTimeWaitExpired measures its 5000 ms
     * from here.
     */
    public long lastPacketTime = 0;
    /**
     * Counts duplicate ACKs without payload while data is buffered. The third and later duplicates
     * trigger a resend, and more than 50 reset the connection.
     */
    public int reackCount = 0;
    /**
     * Counts retransmit rounds since the client last caught up; retransmit throws once it would
     * exceed 10.
     */
    public int retransmitCount = 0;

    /**
     * The sink end is registered on the selector with this handler attached, so the selector can
     * call back into the handler even when no socket is ready.
     */
    public Pipe wakeupPipe;
    /**
     * registerClientInterest switches this key between OP_WRITE and 0, depending on whether
     * downstream data is waiting.
     */
    public SelectionKey wakeupKey;
    /** When positive, payload writes go through the write overload that takes it. */
    public long ignored;
    /**
     * 6 for an IPv6 client source address and 4 otherwise, set in initConnection.
     */
    public int ipVersion;

    public NetworkService vpnPlatform;

    /**
     * Set when a new requestHandler is not yet complete; consumeSelectorNeeded reads it and clears
     * it.
     */
    public volatile boolean selectorNeeded = false;

    /**
     * Reused for each TLS parse and cleared with setLength(0) first, so a failed parse never
     * leaves an older hostname in it.
     */
    public StringBuilder sniHostname = new StringBuilder();

    public TcpHandler(int id, ProxyController proxyController,
                      NetworkService vpnPlatform,
                      ProxyConnectionFactory connectionListener,
                      SocketManager socketManager,
                      CacheIndex cacheIndex,
                      SystemStatsTracker statTracker,
                      ConnectionManager frontendManager,
                      ConnectionDispatcher scheduler,
                      CaptureHandler captureHandler,
                      VpnBase proxySelector,
                      Listener listener) {
        // Everything the superclass needs is passed straight through; only the platform and
        // listener are kept here.
        super(id, proxyController, connectionListener, socketManager, cacheIndex, statTracker, frontendManager, scheduler, captureHandler, proxySelector);
        this.vpnPlatform = vpnPlatform;
        this.listener = listener;
        // The downstream buffer reports CLEAR when it drops its data. If bytes were still
        // unacknowledged, seqOut and seqOutBufferEnd go back to lastAck so the sequence space
        // matches what the client has acknowledged. Example: lastAck 1000 and seqOut 1500 both
        // become 1000.
        downstreamBuffer.setListener(new SimpleCallbackAPI<SslBuffer.BufferEvent>() {

            @Override
            public void callback(SslBuffer.BufferEvent event) {
                if (event == SslBuffer.BufferEvent.CLEAR) {
                    // canRetransmit asserts lockRead, so the callback takes the lock even when the
                    // clearing thread does not hold it.
                    synchronized (lockRead) {
                        Asserts.assertCondition(downstreamBuffer.getDataEnd() == 0);
                        if (canRetransmit()) {
                            logger.warn("Clearing retransmit: lastack={} seqOut={} seqOutBufferEnd={}",
                                    lastAck, seqOut, seqOutBufferEnd);
                            seqOut.set(lastAck);
                            seqOutBufferEnd = lastAck;
                        }
                    }
                } else {
                    // Only CLEAR and SETBUFFER are expected from the buffer; any other event fails
                    // the assertion.
                    Asserts.assertCondition(event == SslBuffer.BufferEvent.SETBUFFER);
                }
            }
        });
        logger.debug("Created new {}: {} vpnPlatform={} scheduler={}",
                getClass().getSimpleName(), this, vpnPlatform, scheduler);
    }

    /**
     * Sequence number of the last client segment accepted. A later segment below ackSeq that
     * repeats it is treated as a pure ACK or window update.
     */
    public volatile long lastClientSeq;
    public volatile long lastAck;       /* acked sequence number */
    public volatile long ackSeq;        /* next sequence number expected from the client */
    /**
     * Taken from the client's SYN, or 536 when the SYN gives none or a non-positive value;
     * sendPayload never puts more than this many bytes in one segment.
     */
    public volatile int  mss;
    /**
     * Left shift applied to the client's raw window in every window calculation. Example: a raw
     * window of 1024 with scale 2 allows 4096 bytes.
     */
    public volatile int  windowScale;
    /**
     * The raw window field from the client's latest segment, before scaling.
     */
    public volatile int  clientWindow;
    /**
     * Bytes the client can still accept, computed as ack + (clientWindow << windowScale) - seqOut
     * and clamped at 0. sendPayload lowers it by the bytes sent, and retransmit adds back the
     * bytes it is about to resend.
     */
    public volatile int  remoteWindow;
    /**
     * The client's initial sequence number, used by describePacket to log relative sequence
     * numbers.
     */
    public volatile long initialSeq;

    /**
     * Built in initConnection with the destination as source and the client as target, so packets
     * look as if they come from the server the client dialed.
     */
    public TcpPacketBuilder plainPacketBuilder;
    /**
     * Used instead of plainPacketBuilder when timestampsEnabled, and given the client's timestamp
     * from each segment so replies echo it.
     */
    public PingPacket timestampPacketBuilder;

    @Override
    public boolean shouldClose() {
        // Reuses keepAliveDone as the close flag. close() and processKeyReady set it, and the
        // ESTABLISHED branch reads it through shouldClose() to send a FIN after a good ACK.
        return keepAliveDone;
    }

    /**
     * Sends one header-only segment with the given flags. It does nothing once the handler's
     * buffers are inconsistent, which is logged as recycled. The advertised window always comes
     * from getWindow, and the mss argument only appears in the FIN debug line. A closed channel is
     * ignored, a VPN error schedules a reset, and other I/O errors are logged.
     */
    public final void sendPacket(final int flags, Logger logger, InetSocketAddress src, InetSocketAddress dst, long seq, long ack, int connectonId, int  mss, TcpPacket.TcpState state, TcpPacketBuilder packetBuilder, NetworkService vpnPlatform) {
        if (buffersInconsistent()) {
            logger.error("TCP handler recycled, skipping send for: packet={} id={} state={}", flags, connectonId, state);
            return;
        }
        synchronized (lockWrite) {
            // Read inside lockWrite, so the window logged and the window put on the packet are the
            // same value.
            final int window = getWindow();
            if (logger.isTraceEnabled()) {
                if (packetBuilder == timestampPacketBuilder) {
                    logger.trace("Packet: {}:{} <- {} seq={}, ack={}, flags=[{}]={}, win={}, tsecr={}",
                            src, src.getPort(), dst, seq, ack, flags, TcpPacket.flagsToString(flags), window, timestampPacketBuilder.getSequence());
                } else {
                    logger.trace("Packet: {}:{} <- {} seq={}, ack={}, flags=[{}]={}, win={}",
                            src, src.getPort(), dst, seq, ack, flags, TcpPacket.flagsToString(flags), window);
                }
            } else {
                // FIN flag set
                if (logger.isDebugEnabled() && (flags & 1) != 0) {
                    logger.debug("Vpn <- id=" + connectonId + ", wrote=EOF, remIn=" + upstreamBuffer.remaining() + ", remOut=" + downstreamBuffer.remaining()
                            + ", win=" + mss + ", seq=" + seq + ", state=" + state);
                }
            }

            // Only the window and checksum change per packet; addresses and ports were fixed when
            // the builder was created in initConnection.
            packetBuilder.setWindow(window);
            packetBuilder.computeChecksum(0, seq, ack, flags);
            try {
                // A null payload makes this a header-only packet.
                vpnPlatform.write(packetBuilder, null);
            } catch (ClosedChannelException e) {
                // channel already closed, nothing to send
            } catch (VPNIOException e) {
                handleVpnError(e);
            } catch (IOException e) {
                logger.error("Error writing packet", e);
            }
        }
    }

    /**
     * Uses the current seqOut and ackSeq. Callers hold lockWrite, because the chosen builder is
     * shared.
     */
    public final void sendFlags(final int flags) {
        sendPacket(flags, logger, localAddress, remoteAddress, seqOut.get(), ackSeq, id, remoteWindow, getState(), timestampsEnabled ? timestampPacketBuilder: plainPacketBuilder, vpnPlatform);
    }

    /**
     * The sequence number comes from the argument; callers pass the client's ack field, so the
     * reply carries exactly the number the client expects even when seqOut has moved ahead.
     */
    public final void sendFlagsWithSeq(final int flags, final long seq, long senderTimestamp) {
        sendPacket(flags, logger, localAddress, remoteAddress, seq, ackSeq, id, remoteWindow, getState(), timestampsEnabled ? timestampPacketBuilder: plainPacketBuilder, vpnPlatform);
    }

    @Override
    public void registerClientInterest() {
        SelectionKey key = wakeupKey;
        if (key != null && key.isValid()) {
            if (downstreamBuffer.remaining() > 0) {
                wakeupKey.interestOps(SelectionKey.OP_WRITE);
            } else {
                wakeupKey.interestOps(0);
            }
        }
    }

    /**
     * @return the number of bytes written, or -1 on error
     */
    public int sendPayload(long seq, final int offset, final long total, boolean aDVANCE, boolean mFLUSH) {
        // Preconditions: seq is positive and offset and total are non-negative. When debug logging
        // is on, the caller must also hold lockRead or lockWrite.
        Asserts.assertCondition(seq > 0 && offset >= 0 && total >= 0
                && (!logger.isDebugEnabled() || Thread.holdsLock(lockRead) || Thread.holdsLock(lockWrite)));
        // With no window left nothing is sent or consumed; the data stays buffered until an ACK
        // reopens the window and flushAndRegister runs again.
        if (remoteWindow < 1) {
            logger.debug("sendPayload skipped: id={} win={} remData={}", id, remoteWindow, downstreamBuffer.remaining());
            return 0;
        }

        try {
            int wrote = 0;
            int  oWin = remoteWindow;
            // The send is capped by the window and then split by mss. Example: total 5000, window
            // 3000 and mss 1460 give toWrite 3000, sent as 1460, 1460 and 80 bytes.
            long toWrite = Math.min(total, oWin);
            long sent = 0;
            int remWin = oWin;

            // One view of the buffered data is reused for every segment; position and limit are
            // moved to offset + wrote for each slice.
            final ByteBuffer toWriteBuf = downstreamBuffer.toReadBuffer();
            // The state is read once before the loop, so a single call sends either the whole
            // capped amount or nothing at all, even if the state changes meanwhile.
            final TcpPacket.TcpState state = getState();
            final TcpPacketBuilder currentPacketBuilder = timestampsEnabled ? timestampPacketBuilder : plainPacketBuilder;
            long maxSend;
            long seqCur = seq;

            while (sent < toWrite && (state == TcpPacket.TcpState.ESTABLISHED || state == TcpPacket.TcpState.CLOSE_WAIT)) {
                long delta = toWrite - sent;

                if (delta > mss) {
                    maxSend = mss;
                } else {
                    maxSend = delta;
                }
                ByteBufferHelper.position(toWriteBuf, offset + wrote);
                ByteBufferHelper.limit(toWriteBuf, offset + wrote + (int) maxSend);

                // Each segment advertises the current free space of upstreamBuffer as the receive
                // window.
                currentPacketBuilder.setWindow(getWindow());
                // PSH | ACK
                currentPacketBuilder.computeChecksumWithPayload(0, seqCur, ackSeq, 24, toWriteBuf);

                try {
                    if (logger.isTraceEnabled()) {
                        if (timestampsEnabled) {
                            logger.trace("Packet: {}:{} <- {} seq={}, ack={}, flags=[{}]={}, win={}, tsecr={}",
                                    localAddress, localAddress.getPort(), remoteAddress, seqOut.get(), ackSeq, 24, TcpPacket.flagsToString(24), remWin, timestampPacketBuilder.getSequence());
                        } else {
                            logger.trace("Packet: {}:{} <- {} seq={}, ack={}, flags=[{}]={}, win={}",
                                    localAddress, localAddress.getPort(), remoteAddress, seqOut.get(), ackSeq, 24, TcpPacket.flagsToString(24), remWin);
                        }
                    }

                    // When ignored is positive, the write goes through the three-argument
                    // overload.
                    if (ignored > 0) {
                        vpnPlatform.write(currentPacketBuilder, toWriteBuf, ignored);
                    } else {
                        vpnPlatform.write(currentPacketBuilder, toWriteBuf);
                    }
                    wrote += maxSend;
                    sent += maxSend;
                    // seqCur always advances per segment. seqOut follows it only when aDVANCE is
                    // true, which is the normal send and retransmit case, so a duplicate-ACK
                    // resend leaves seqOut at the highest number already sent.
                    seqCur += maxSend;
                    if (aDVANCE) {
                        seqOut.set(seqCur);
                    }
                    // Tracks the window left in this call for logging and for the consistency
                    // warning below.
                    remWin -= maxSend;

                    if (remWin > oWin) {
                        logger.warn("*** wrong calc, Vpn <- id={}, toWrite={}, wrote={}, oWin={}, remWin={}, remData={}", id, maxSend, wrote, oWin, getRemoteWindow(), downstreamBuffer.remaining());
                    }
                } catch (VPNIOException e) {
                    // A VPN error ends the loop and schedules a reset; segments already written
                    // are still counted and consumed below.
                    handleVpnError(e);
                    break;
                } catch (Exception e) {
                    logger.error(String.format("Packet error start:%d, wrote:%d, total:%d, mss:%d ", offset, wrote, toWrite, mss) , e);
                    break;
                }
            }

            // Only bytes actually written leave the buffer, so a loop cut short by an error leaves
            // the rest for the next flush.
            downstreamBuffer.consume(wrote, false, mFLUSH);
            // The window shrinks by what was sent until the client's next ACK recomputes it.
            remoteWindow -= wrote;

            if (logger.isDebugEnabled()) {
                logger.debug("Vpn/{} <- {} id={}, wrote={}, oWin={}, remWin={}, remData={}, seqOut={} {}",
                        localAddress, remoteAddress, id, wrote, oWin, remoteWindow, downstreamBuffer.remaining(), seqOut.get(),
                        proxyContext.getSettings().isDeveloperModeUnlocked() ? TcpPacket.flagsToString(24) : "");
            }

            return wrote;
        } catch (RuntimeException e) {
            logger.error("sendPayload error ", e);
            // A runtime failure returns -1 unless the THROW_RUNTIME_EXCEPTION setting asks for it
            // to be rethrown.
            if (proxyContext.getSettings().getBooleanValue(SettingKey.THROW_RUNTIME_EXCEPTION)) {
                throw e;
            }
            return -1;
        }
    }

    @Override
    public int readIntoBuffer(SslBuffer buffer, long mAX) {
        // Marks the end of the buffered data the first time data is present and no end is tracked.
        // Example: seqOut 1000 with 500 bytes buffered gives 1500, and a client ACK of 1500 later
        // clears the buffer.
        if (seqOutBufferEnd == 0 && buffer.remaining() > 0) {
            seqOutBufferEnd = seqOut.get()+buffer.remaining();
        }
        logger.debugWithLongs("id={} seqOutBufferEnd={} win={} remData={} max={}", id, seqOutBufferEnd, remoteWindow, buffer.remaining(), mAX);
        // Sends from the start of the buffered data and at most mAX bytes; sendPayload applies the
        // window and mss limits on top.
        return sendPayload(seqOut.get(), buffer.getDataStart(), Math.min(mAX, buffer.remaining()), true, false);
    }

    /**
     * Turns an IOException into IllegalStateException; flushAndRegister catches and logs it, so
     * the connection is not reset.
     */
    public void writeBuffer(SslBuffer buffer) {
        synchronized (lockWrite) {
            try {
                writeToClient(buffer);
            } catch (IOException e) {
                throw new IllegalStateException("Unexpected error", e);
            }
        }
    }

    /**
     * Sends the RST under the locks, on the shared builder, and then releases the handler.
     */
    public void sendRst() {
        sendRstAndRelease(true);
    }

    /**
     * Wakes the selector first, then sends RST|PSH and always releases the handler to the
     * Listener, even if sending fails. With mOTIFY true the wakeup runs under lockRead and the RST
     * uses the shared builder under lockWrite. With false no lock is taken and a fresh builder
     * with the same address order as plainPacketBuilder is used, and any error is only logged.
     */
    public void sendRstAndRelease(boolean mOTIFY) {
        // Required because the wakeup below takes lockRead and release may take the listener's own
        // lock; callers inside processSegment therefore reach this only after leaving lockRead, as
        // processPacket and processKey do.
        Asserts.assertWithMessage(!Thread.holdsLock(lockRead), "Cannot hold lockRead before locking PacketManager.handlersLock");
        wakeSelectorSync(mOTIFY);
        try {
            if (mOTIFY) {
                synchronized (lockWrite) {
                    // RST | PSH
                    sendFlags(12);
                }
            } else {
                try {
                    sendPacket(12, logger, localAddress, remoteAddress, seqOut.get(), ackSeq, id, remoteWindow, getState(), new TcpPacketBuilder(remoteAddress.getAddress(), remoteAddress.getPort(), localAddress.getAddress(), localAddress.getPort()), vpnPlatform);
                } catch (Exception e) {
                    logger.warn("Error sending RST, continuing " + e.toString());
                }
            }
        } finally {
            listener.release(this);
        }
    }

    @Override
    public void onResponseSourceFilled(final long bytes) {
        super.onResponseSourceFilled(bytes);
        // Moves the end of the tracked buffer forward by the byte count handed to the superclass.
        seqOutBufferEnd += bytes;
    }

    /**
     * A test-and-clear: returns true once for each time the flag was set.
     */
    public boolean consumeSelectorNeeded() {
        if (selectorNeeded) {
            selectorNeeded = false;
            logger.debug("Selector needed");
            return true;
        }
        return false;
    }

    /**
     * Answers the client's SYN from the dialed destination. The SYN-ACK goes out at the current
     * seqOut, which is 0 right after initConnection. seqOut then moves up by one, because the SYN
     * takes one sequence number, so payload starts at 1.
     */
    public void sendSynAck(InetAddress sourceAddress, int sourcePort, long seqnum) {
        synchronized (lockWrite) {
            TcpPacketBuilder synAckPacket;
            // handleSyn passes the client's sender timestamp as seqnum, so a positive value
            // selects the constructor that takes it.
            if (seqnum > 0) {
                synAckPacket = new SynPacket(remoteAddress.getAddress(), destPort,
                        sourceAddress, sourcePort, seqnum);
            } else {
                synAckPacket = new SynPacket(remoteAddress.getAddress(), destPort,
                        sourceAddress, sourcePort);
            }

            synAckPacket.setWindow(getWindow());
            // SYN | ACK
            synAckPacket.computeChecksum(0, seqOut.get(), ackSeq, 18);

            if (logger.isTraceEnabled()) {
                logger.trace("Packet: " + getRemoteAddress() + " < " + getLocalAddress() + " seq=" + seqOut.get() + ", ack=" + ackSeq + ", flags[18]=" + TcpPacket.flagsToString(18));
            }

            try {
                vpnPlatform.write(synAckPacket, null);
                // Incremented only after a successful write, so a failed SYN-ACK leaves seqOut
                // unchanged.
                seqOut.getAndIncrement();
            } catch (VPNIOException e) {
                handleVpnError(e);
            } catch (IOException e) {
                logger.error("Error writing packet", e);
            }
        }
    }

    /**
     * Closes the client channel and the channel behind clientKey, detaches and forgets the key,
     * and clears the stashed connection. Each field is nulled, so a second call does nothing.
     */
    public final void closeChannels() {
        if (clientChannel != null) {
            channelCloser.close(clientChannel);
            clientChannel = null;
        }

        if (clientKey != null) {
            channelCloser.close(clientKey.channel());
            clientKey.attach(null);
            clientKey = null;
            stashConnection(null, null);
        }
    }

    public void setRemoteAddress(InetAddress aDDR, int port) {
        // Every change of destination also refreshes authHandler for the new address.
        updateAuth(this.remoteAddress = new InetSocketAddress(aDDR, port));
    }

    /**
     * Closes both ends of the pipe. Closing the sink also cancels its selection key, which
     * registerClientInterest detects through isValid.
     */
    public final void closeWakeupPipe() {
        if (wakeupPipe != null) {
            logger.trace("Closing pipe={}", wakeupPipe);
            closeQuietly(wakeupPipe.sink());
            closeQuietly(wakeupPipe.source());
            wakeupPipe = null;
        }
    }

    public TcpPacket.TcpState getState() {
        return state;
    }

    /**
     * Closes the client side by sending FIN|ACK and entering FIN_WAIT_1.
     */
    @Override
    public void flushBuffers() {
        sendFin(TcpPacket.TcpState.FIN_WAIT_1);
    }

    /**
     * Failures are logged at info level and never propagate, so shutdown steps after it still run.
     */
    public final void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            logger.info("Error closing pipe: {}", e.getMessage());
        }
    }

    /**
     * The Listener is told before the field changes, so during stateChanged getState still returns
     * the old state. When the new state is TIME_WAIT, or CLOSED with no clientKey, the current
     * requestHandler gets onRecycle.
     */
    public void setState(TcpPacket.TcpState state) {
        if (this.state != state) {
            listener.stateChanged(this, state);
            if (logger.isTraceEnabled()) {
                logger.warn("id={}, state={}", getId(), state);
            }
            this.state = state;
            if (isClosedState() || isTimeWait()) {
                ProxyConnection handler = requestHandler;
                if (handler != null) {
                    handler.onRecycle();
                }
            }
        }
    }

    public void onRequestConnected(ProxyConnection requestHandler) {
        handleRequestConnected(requestHandler);
    }

    /**
     * Sends FIN|ACK at seqOut and then advances seqOut by one, since a FIN takes one sequence
     * number. Nothing is sent once CLOSED. The state moves to ACTION in a finally block, so it
     * changes even if sending throws.
     */
    public void sendFin(TcpPacket.TcpState ACTION) {
        // Takes lockRead for the wakeup, so this must not run while this thread holds lockWrite
        // alone and another thread holds lockRead waiting for lockWrite.
        wakeSelector();

        if (getState() == TcpPacket.TcpState.CLOSED) {
            return;
        }

        try {
            synchronized (lockWrite) {
                // FIN | ACK
                sendFlags(17);
                seqOut.getAndIncrement();
            }
        } finally {
            setState(ACTION);
        }
    }

    /**
     * True only in TIME_WAIT and more than 5000 ms after the last client segment; at exactly 5000
     * ms it is still false.
     */
    public boolean isTimeWaitExpired() {
        return isTimeWait() && System.currentTimeMillis() - lastPacketTime > 5000;
    }

    /**
     * Same as sendFin, except that the FIN carries the sequence number from the client's ack
     * field.
     */
    public void sendFinWithPacket(TcpPacket packet, TcpPacket.TcpState ACTION) {
        wakeSelector();

        if (getState() == TcpPacket.TcpState.CLOSED) {
            return;
        }

        try {
            synchronized (lockWrite) {
                // FIN | ACK
                sendFlagsWithSeq(17, packet.getAck(), packet.getSenderTs());
                seqOut.getAndIncrement();
            }
        } finally {
            setState(ACTION);
        }
    }

    /**
     * Resets all per-connection state so a handler object can serve a new connection. The source
     * is the client and the destination is the server it dialed. setState(LISTEN) runs while the
     * old builders are still in place, and the new builders are created from the new addresses
     * afterwards.
     */
    public void initConnection(final InetAddress sourceAddress, final int sourcePort, final InetAddress destinationAddress,
                               final int destinationPort) {
        resetClientState();
        // Decided from the client's source address alone.
        ipVersion = sourceAddress instanceof Inet6Address ? 6 : 4;
        ackSeq = 0;
        seqOut.set(0);
        lastClientSeq = 0;
        lastAck = 0;
        reackCount = 0;
        clientWindow = 0;
        remoteWindow = 0;

        this.setState(TcpPacket.TcpState.LISTEN);
        plainPacketBuilder = new TcpPacketBuilder(destinationAddress, destinationPort, sourceAddress, sourcePort);
        timestampPacketBuilder = new PingPacket(destinationAddress, destinationPort, sourceAddress, sourcePort) ;
        localAddress = new InetSocketAddress(sourceAddress, sourcePort);
        setRemoteAddress(destinationAddress, destinationPort);
        blockChecked = false;
        destPort = destinationPort;
        passthruMode = false;
        httpSessionStartedFlag = false;
        seqOutBufferEnd = 0;
    }

    /**
     * Closes the pipe and the superclass resources under lockRead. After that an ESTABLISHED
     * connection gets a FIN; in any other state keepAliveDone is set so shouldClose reports it.
     */
    @Override
    public final void close() {
        synchronized (lockRead) {
            closeWakeupPipe();
            super.close();
        };
        if (getState() == TcpPacket.TcpState.ESTABLISHED) {
            sendFin(TcpPacket.TcpState.FIN_WAIT_1);
        } else {
            keepAliveDone = true;
        }
    }

    @Override
    public void read() {
        flushAndRegister();
    }

    /**
     * CLOSED counts as closed only once clientKey is gone as well, so setState recycles the
     * request handler for CLOSED only after closeChannels has run.
     */
    public boolean isClosedState() {
        return state == TcpPacket.TcpState.CLOSED && clientKey == null;
    }

    public boolean isTimeWait() {
        return state == TcpPacket.TcpState.TIME_WAIT;
    }

    /**
     * Checks the destination once per connection. Blocked destinations on port 853, the well-known
     * DNS-over-TLS port, are treated specially. If the address is not one of the virtual DNS
     * addresses and DNS_PAUSE4DOT is set, the user is notified, the VPN pauses and false is
     * returned; otherwise the DoT connection is blocked. Any other blocked destination returns
     * true. Destinations the controller does not block are still checked against the per-app TCP
     * block list by package name and port.
     */
    public final boolean checkBlockedOnce(InetSocketAddress destAddr) {
        if (blockChecked) {
            return false;
        }
        blockChecked = true;
        if (proxyContext.getVpnController().isBlockedAddress(destAddr)) {
            if (destAddr.getPort() == 853) {
                boolean compatibleDot = true;
                // An IPv4 address outside DNS_VIRTUAL_ADDRESSESv4, or an IPv6 address outside
                // DNS_VIRTUAL_ADDRESSESv6, is not one of the virtual DNS servers.
                if (destAddr.getAddress() instanceof Inet4Address //handle virtual IPs
                        && !Constants.DNS_VIRTUAL_ADDRESSESv4.contains(destAddr.getAddress().getHostAddress())) {
                    compatibleDot = false;
                } else if (destAddr.getAddress() instanceof Inet6Address
                        && !Constants.DNS_VIRTUAL_ADDRESSESv6.contains(destAddr.getAddress().getHostAddress())) {
                    compatibleDot = false;
                }
                if (!compatibleDot && proxyContext.getSettings().getBooleanValue(SettingKey.DNS_PAUSE4DOT)) {
                    logger.error("Incompatible DoT, pausing: server={} source=[{}, {}]", destAddr, localAddress.getAddress(), localAddress.getPort());
                    proxySelector.postFormattedNotification(19, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notifCustomDnsIncompatibleTitle.name()), LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notifCustomDnsIncompatibleMessage.name()), true, true);
                    vpnPlatform.pause(false);
                    return false;
                } else {
                    logger.warn("Blocking DoT: server={} source=[{}, {}]", destAddr, localAddress.getAddress(), localAddress.getPort());
                    return true;
                }
            } else {
                logger.warn("Blocking: {}", destAddr);
                return true;
            }
        } else {
            if (MoboConfigInstance.get().getGlobal().getTcpBlockConfig().isBlocked(getAddressOrDefault().getPackageName(), destAddr.getPort())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void flush()
    {
        // Recycles the request handlers under lockRead, and any failure is only logged.
        recycleQuietly(true);
    }

    public enum Direction {UPSTREAM, DOWNSTREAM};

    /**
     * Looks only at the first payload byte and accepts the first letters of the HTTP methods GET,
     * POST, PUT, PATCH, DELETE, HEAD, CONNECT, OPTIONS and TRACE in either case. Any payload
     * starting with one of these letters counts, so it is a cheap first guess, not a parse. The
     * caller uses it only when the payload length is positive.
     */
    public final boolean looksLikeHttp(TcpPacket packet) {
        char firstByte = (char) packet.getBuffer().asByteBuffer().get(packet.getPayloadOffset());
        return firstByte == 'G'
                || firstByte == 'P'
                || firstByte == 'D'
                || firstByte == 'H'
                || firstByte == 'C'
                || firstByte == 'O'
                || firstByte == 'T'
                || firstByte == 'g'
                || firstByte == 'p'
                || firstByte == 'd'
                || firstByte == 'h'
                || firstByte == 'c'
                || firstByte == 'o'
                || firstByte == 't';
    }

    /**
     * Matches every method starting with P, so PUT and PATCH count as well; such requests take the
     * passthrough path in processSegment.
     */
    public final boolean isPost(TcpPacket packet) {
        char firstByte = (char) packet.getBuffer().asByteBuffer().get(packet.getPayloadOffset());
        return firstByte == 'P' || firstByte == 'p';
    }


    public boolean isStale(long minIdle, long maxIdle) {
        return isStaleWithRequest(minIdle, maxIdle, null);
    }

    /**
     * Idle time is measured in milliseconds on the monotonic nanoTime clock. maxWaiting applies
     * only while a request handler is still unfinished, maxIdle always applies, and minIdle
     * applies only when the last traffic went to the client. Example: minIdle 1000, maxIdle 30000
     * and idle 5000 give true after DOWNSTREAM and false after UPSTREAM.
     */
    public boolean isStaleWithRequest(long minIdle, long maxIdle, Long maxWaiting) {
        long millis = System.nanoTime()/1000000;
        long idle = millis - lastActivityMillis;
        if (maxWaiting != null && requestHandler != null && !requestHandler.isDone()) {
            if (idle > maxWaiting) {
                return true;
            }
        }
        if (idle > maxIdle) {
            return true;
        } else  if (lastDirection == Direction.DOWNSTREAM
                && idle > minIdle) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only ESTABLISHED, CLOSE_WAIT, FIN_WAIT_1 and FIN_WAIT_2 can still move data; every other
     * state counts as unusable.
     */
    public final boolean isUnusableState(TcpPacket.TcpState state) {
        return state != TcpPacket.TcpState.ESTABLISHED  && state != TcpPacket.TcpState.CLOSE_WAIT && state != TcpPacket.TcpState.FIN_WAIT_1 && state != TcpPacket.TcpState.FIN_WAIT_2;
    }

    public long getLastAck() {
        return lastAck;
    }

    public long getLastAckTime() {
        return lastAckTime;
    }

    public long getSeqOut() {
        return seqOut.get();
    }

    public long getSeqOutBufferEnd() {
        return seqOutBufferEnd;
    }

    /**
     * True only when established, with a tracked buffer end and with bytes sent but not yet
     * acknowledged.
     */
    public boolean canRetransmit() {
        Asserts.assertCondition(Thread.holdsLock(lockRead));
        return getState() == TcpPacket.TcpState.ESTABLISHED && getSeqOutBufferEnd() > 0 && getLastAck() < getSeqOut();
    }

    /**
     * If no session is found for the address, NotFoundException leaves the previous authHandler in
     * place.
     */
    public void updateAuth(InetSocketAddress destAddr) {
        if (proxyContext.getVpnController() != null) {
            try {
                authHandler = proxyContext.getVpnController().getSessionForAddress(destAddr);
                logger.info("Auth: set {} for {}", authHandler.getClass().getSimpleName(), destAddr);
            } catch (NotFoundException e) {
            }
        }
    }

    /**
     * The RST runs on TaskScheduler after a delay of 10, not inline, because this is reached from
     * sendPacket and sendPayload while lockRead may be held, and sendRstAndRelease asserts that it
     * is not.
     */
    public final void handleVpnError(VPNIOException e) {
        logger.warn("id={} error during VPN reestablish {}", id, e.getMessage());

        TaskScheduler.INSTANCE.scheduleAfter(new Runnable() {
            @Override
            public void run() {
                sendRst();
            }
        }, 10L);
    }

    /**
     * processSegment signals a reset by throwing ClosedChannelException; the RST is sent after
     * lockRead has been released, as sendRstAndRelease requires.
     */
    public final void processPacket(TcpPacket packet, IPPacket ipPacket) {
        try {
            synchronized (lockRead) {
                processSegment(packet, ipPacket);
            }
        } catch (ClosedChannelException e) {
            logger.warn("id={} RST {}", id, packet.toLogString(logger, 0));
            sendRst();
        }
    }

    /**
     * Runs after a handler has processed its key. If the handler closed, the client side is closed
     * according to its state: FIN_WAIT_1 from ESTABLISHED, or LAST_ACK from CLOSE_WAIT. The
     * handlers are then recycled and the channels closed. Any buffered data without a tracked end
     * gets one, computed as in readIntoBuffer.
     */
    public final void handleRequestKey(SelectionKey key) throws IOException {
        requestHandler.register(key);
        if (requestHandler.isClosed()) {
            if (getState() == TcpPacket.TcpState.ESTABLISHED) {
                flushBuffers();
            } else if (getState() == TcpPacket.TcpState.CLOSE_WAIT) {
                sendFin(TcpPacket.TcpState.LAST_ACK);
            }
            recycleRequestHandlers();
            closeChannels();
        }

        if (seqOutBufferEnd == 0 && downstreamBuffer.remaining() > 0) {
            seqOutBufferEnd = seqOut.get()+downstreamBuffer.remaining();
            logger.debugWithLongs("id={} seqOutBufferEnd={}", id, seqOutBufferEnd);
        }
    }

    /**
     * Records the client's initial sequence number and expects the next byte one past it, since
     * the SYN takes one number. Example: SYN seq 5000 gives ackSeq 5001.
     */
    public final void handleSyn(TcpPacket packet, IPPacket ipPacket) {
        initialSeq = lastClientSeq = packet.getSeq();
        ackSeq = initialSeq + 1;
        mss = packet.getMss();
        if (mss <= 0) {
            logger.debug("Mss < 0, using default, mss:" + mss);
            mss = 536;
        }
        timestampsEnabled = packet.getSenderTs() > 0;
        // The sender timestamp goes as seqnum, so a SYN without timestamps gets a SYN-ACK from the
        // shorter constructor.
        sendSynAck(ipPacket.getSource(), packet.getSrcPort(), packet.getSenderTs());
    }

    /**
     * Handles one client segment under lockRead. A RST recycles everything and moves to TIME_WAIT.
     * Otherwise the sequence number is first checked against ackSeq to drop old or duplicate
     * segments and to update the window, and the state switch then acts on flags and payload.
     * Throwing ClosedChannelException makes processPacket send a RST.
     */
    public void processSegment(TcpPacket packet, IPPacket ipPacket)
            throws ClosedChannelException {
        // Activity time and packet time are refreshed before anything else, so even a segment that
        // ends in a reset counts for staleness and TIME_WAIT expiry.
        touch();
        if (logger.isTraceEnabled()) {
            logger.trace("Packet: " + getRemoteAddress() + " -> " + getLocalAddress() + " " + describePacket(packet));
        }
        lastPacketTime = System.currentTimeMillis();

        if (packet != null) {
            final long currentSeq = packet.getSeq();
            final long ack = packet.getAck();

            // RST
            if (packet.hasFlags(4)) {
                logger.info("Client reset: id={} state={} {}", id, state, logger.isDebugEnabled() ? "packet: " + describePacket(packet) : "");
                // A client RST drops all buffered data in both directions and goes straight to
                // TIME_WAIT, sending nothing back. The origin's connection is closed too.
                recycleRequestHandlers();
                closeChannels();

                final SslBuffer buffer = upstreamBuffer;
                if (buffer != null) {
                    buffer.reset();
                }
                SslBuffer ddBuffer = downstreamBuffer;
                if (ddBuffer != null) {
                    ddBuffer.reset();
                }
                setState(TcpPacket.TcpState.TIME_WAIT);
                return;
            }

            long senderTs = packet.getSenderTs();
            // A positive client timestamp is stored for the echo in later replies, together with
            // the current time.
            if (senderTs > 0) {
                timestampPacketBuilder.setSequence(senderTs);
                timestampPacketBuilder.setChecksum(System.currentTimeMillis());
            }

            // Segments below ackSeq never reach the state switch. A repeat of the last accepted
            // sequence number is an ACK or window update, one byte below ackSeq is a keepalive and
            // is answered with an ACK, a gap of 65536 or more resets, and smaller gaps are
            // ignored. Example with ackSeq 10000: seq 9999 is a keepalive and seq 9000 is ignored.
            if (currentSeq < ackSeq) {
                if (currentSeq == lastClientSeq) {
                    // Only ack
                    final int bufferedDownstream = downstreamBuffer.remaining();
                    clientWindow = packet.getWindow();
                    if (logger.isTraceEnabled()) {
                        logger.trace("id={}, clientWin={}, scale={}, ack={}, seq={} seqIn={} seqOut={}",
                                id, clientWindow, windowScale, ack, currentSeq, ackSeq, seqOut.get());
                    }
                    // Example: ack 2000, raw window 1000, scale 0 and seqOut 2500 leave 500 bytes.
                    // If seqOut is already past ack plus the window, the result is clamped to 0.
                    remoteWindow = Math.max(0, (int) ((ack + (clientWindow << windowScale)) - seqOut.get()));

                    // Buffered data is pushed only when there is both data and room for it.
                    if (bufferedDownstream > 0 && remoteWindow > 0) {
                        flushAndRegister();
                    }
                } else if (currentSeq == ackSeq - 1) {
                    // Allow for keepalive packets
                    sendAckWithSeq(packet);
                } else if (ackSeq - currentSeq >= 65536) {
                    logger.warn(new StringBuilder().append("Unexpected packet. client: ").append(describe()).append(logger.isInfoEnabled() ? ", packet: "+describePacket(packet):"").toString());
                    throw new ClosedChannelException();
                } else {
                    logger.warn(new StringBuilder().append("Ignoring unexpected packet. id=").append(id).append(", diff=").append(ackSeq - currentSeq).append(", client: ").append(describe()).append(logger.isInfoEnabled() ? ", packet: "+describePacket(packet): "").toString());
                }
                return;
            } else if (currentSeq == ackSeq) {
                // Only ack
                final int bufferedDownstream = downstreamBuffer.remaining();
                clientWindow = packet.getWindow();
                if (logger.isTraceEnabled()) {
                    logger.trace("id={}, clientWin={}, scale={}, ack={}, seq={} seqIn={} seqOut={}",
                            id, clientWindow, windowScale, ack, currentSeq, ackSeq, seqOut.get());
                }
                remoteWindow = Math.max(0, (int) ((ack + (clientWindow << windowScale)) - seqOut.get()));

                if (bufferedDownstream > 0 && remoteWindow > 0) {
                    flushAndRegister();
                }
            }  else if (getState() != TcpPacket.TcpState.LISTEN) {
                logger.warn(new StringBuilder().append("Unexpected forward packet. client: ").append(describe()).append(logger.isInfoEnabled() ? ", packet: "+describePacket(packet): "").toString());
            }

            switch (getState()) {
                case LISTEN:
                    // SYN
                    if (!packet.hasFlags(2)) {
                        logger.info("Unexpected packet while in LISTEN. dst=" + remoteAddress + ", packet: " + describePacket(packet));
                        // Moves ackSeq past the unexpected segment before throwing, so the RST
                        // sent for it acknowledges that segment.
                        ackSeq = currentSeq + packet.getPayloadLength();
                        lastClientSeq = currentSeq;
                        throw new ClosedChannelException();
                    }

                    handleSyn(packet, ipPacket);
                    this.setState(TcpPacket.TcpState.SYN_RECEIVED);
                    clientWindow = packet.getWindow();
                    // The first window comes straight from the SYN, since nothing has been sent
                    // yet.
                    remoteWindow = clientWindow << windowScale;
                    break;

                case SYN_RECEIVED:
                    // ACK
                    if (!packet.hasFlags(16)) {
                        logger.info("Unexpected packet while in SYN_RECEIVED. id={}, dst={}, packet={}", id, remoteAddress, describePacket(packet));
                    } else {
                        this.setState(TcpPacket.TcpState.ESTABLISHED);
                        clientWindow = packet.getWindow();
                        remoteWindow = clientWindow << windowScale;

                        // Web ports wait for the first payload to choose between the HTTP parser
                        // and passthrough, unless the router runs in PASSTHROUGH_ONLY mode. Every
                        // other port starts passthrough as soon as the handshake completes.
                        if (destPort == 80 || destPort == 443) {
                            if (DcpRequestRouter.debugMode == CacheMode2.PASSTHROUGH_ONLY) {
                                startPassthru(packet);
                            }
                        } else {
                            startPassthru(packet);
                        }
                        if (logger.isDebugEnabled()) logger.debug("Connection established id={}, destPort={}", id, destPort);
                    }
                    break;

                case ESTABLISHED:
                    // Payload is taken only when upstreamBuffer has room; otherwise the segment
                    // is not acked forward, and ackSeq stays put, so the client resends.
                    int upstreamFreeSpace = upstreamBuffer.freeSpace();
                    if (upstreamFreeSpace > 0) {
                        final int payloadOffset = packet.getPayloadOffset();
                        final int payloadLength = packet.getPayloadLength();

                        if (payloadLength > 0) {
                            // The next expected byte follows this payload. Example: seq 1000 with
                            // 300 bytes gives ackSeq 1300.
                            ackSeq = payloadLength + currentSeq;
                            lastClientSeq = currentSeq;
                            clientWindow = packet.getWindow();
                            if (logger.isTraceEnabled()) {
                                logger.trace("id={}, clientWin={}, scale={}, ack={}, lastSeq={} seqIn={} seqOut={}",
                                        id, clientWindow, windowScale, ack, lastClientSeq, ackSeq, seqOut.get());
                            }
                            remoteWindow = Math.max(0, (int) ((ack + (clientWindow << windowScale)) - seqOut.get()));

                            if (logger.isTraceEnabled()) {
                                logger.trace("Transferring buffer " + packet.getBuffer().getId()+ " to handler" + id);
                            }
                            handleUpstreamBuffer(packet.getBuffer(), payloadOffset, payloadLength);

                            if (logger.isDebugEnabled()) {
                                logger.debug("Vpn -> id={}, read={}, free={}, seq={} ({}), bufferId={}", id, payloadLength, upstreamBuffer.freeSpace(), currentSeq, currentSeq - initialSeq, packet.getBuffer().getId());
                            }

                            try {
                                // forceClose is null before the first payload, then records
                                // whether that payload starts a TLS handshake. While it is true,
                                // the assignment inside the condition turns it false at the first
                                // application-data record, which ends SNI parsing.
                                if (forceClose == null) {
                                    forceClose = TlsSniParser.isHandshake(packet);
                                    logger.debug("Vpn -> TlsHandshakeStart id={} isTlsHandshake={}", id, forceClose);
                                } else if (forceClose && !(forceClose = !TlsSniParser.isApplicationData(packet))) {
                                    logger.debug("Handshake done (can throttle) id={}", id);
                                }

                                if (getAppId() == -2) {
                                    proxyContext.getUidResolver().notifyUpdate();
                                }
                                // A blocked destination raises PortUnreachableException. The catch
                                // below logs only its message and turns it into
                                // ClosedChannelException, so the client receives a RST.
                                if (checkBlockedOnce(remoteAddress)) {
                                    throw new PortUnreachableException("Blocking: app=" + getAddressOrDefault() + " dest=" + remoteAddress);
                                }

                                final boolean post = isPost(packet);
                                String sniHost = null;
                                if (forceClose) {
                                    sniHostname.setLength(0);
                                    int result = 0;
                                    try {
                                        result = TlsSniParser.parseRecord(packet.getBuffer().asByteBuffer().array(), payloadOffset, payloadLength, sniHostname);
                                    } catch (RuntimeException e) {
                                        // unparsable record, no SNI
                                    }
                                    if (logger.isInfoEnabled()) {
                                        logger.info("SNI: {} id={} result={} RH.hostname={}", sniHostname, id, result, getCurrentHostName());
                                    }

                                    // On a successful parse the destination keeps its IP bytes but
                                    // gains the SNI name through InetAddress.getByAddress, which
                                    // does no lookup. The auth session is refreshed for that name.
                                    if (result > 0) {
                                        sniHost = sniHostname.toString();
                                        setRemoteAddress(InetAddress.getByAddress(sniHost, remoteAddress.getAddress().getAddress()), remoteAddress.getPort());
                                    } else {
                                        if (logger.isTraceEnabled()) {
                                            logger.trace("Can't parse TLS for SNI: " + payloadOffset + ", " + payloadLength);
                                            logger.trace(TlsSniParser.hexDump(packet.getBuffer().asByteBuffer().array(), payloadOffset, payloadLength));
                                        }
                                    }
                                }

                                // The type of request handler is chosen only while not in
                                // passthrough and without a writable handler. A parse already in
                                // progress, or a non-TLS payload that looks like HTTP and does not
                                // start with P or p, goes to the HTTP parser; everything else
                                // becomes passthrough.
                                if (!passthruMode && (requestHandler == null || !requestHandler.isWritable())) {

                                    if (parsedRequest != null || (!forceClose && looksLikeHttp(packet) && !post)) {
                                        if (parseClientRequest()) {
                                            selectorNeeded = !requestHandler.isComplete();
                                            if (!httpSessionStartedFlag) {
                                                httpSessionStartedFlag = true;
                                                logger.debug("id={}, Client opening http session. dst={}", id , host+"/"+remoteAddress.getAddress().getHostAddress()+":"+remoteAddress.getPort());
                                            }
                                        }
                                    } else {
                                        // passthru mode
                                        passthruMode = true;
                                        requestHandler = connectionListener.createConnection(getLocalAddress(), getCurrentHostName(), null, getAppId(), getForwardMode());
                                        logger.debug("id={}, processSynced - Client opening non-http session. dst={}",  id , remoteAddress);

                                        // The DnsBlocker result decides whether the new handler is
                                        // marked secure. The throttler is then configured for this
                                        // app and SNI host before the handler is initialized.
                                        boolean secure = DnsBlocker.isBlockedPacket(sniHost, getLocalAddress(), packet.getBuffer()
                                                .asByteBuffer(), payloadOffset, proxyContext.getUidResolver().getPackageName(getAddressOrDefault()), getAddressOrDefault().getPackageName(),
                                                forceClose, proxyContext.getSettings(), proxySelector);

                                        throttler.selectConfig(getAppId(), sniHost, true);
                                        logThrottledRequest(sniHost, null);
                                        requestHandler.initialize(id, TcpHandler.this, downstreamBuffer, upstreamBuffer, null, getLocalAddress(), null, authHandler, true, false, throttler.hasPending(), post, requestHandlerProtocol, false);
                                        // The handler's host key is the SNI name when one was
                                        // parsed, and the destination IP text otherwise.
                                        requestHandler.setHostKey(sniHost == null ? remoteAddress.getAddress().getHostAddress() : sniHost);
                                        requestHandler.setSecure(secure);
                                        selectorNeeded = !requestHandler.isComplete();
                                        requestHandler.onRequestBuffer(downstreamBuffer);
                                        flushAndRegister();
                                    }
                                } else {
                                    // Payload for an established handler is forwarded through
                                    // flush. With no handler the upstream data is dropped and the
                                    // connection reset.
                                    if (requestHandler == null) {
                                        logger.warn("Request handler null");
                                        upstreamBuffer.clearData();
                                        throw new ClosedChannelException();
                                    } else {
                                        if (sniHost != null) {
                                            requestHandler.setHostKey(sniHost);
                                        }
                                        requestHandler.flush();
                                    }
                                }
                            } catch (RuntimeException | IOException | ParseException e) {
                                if (e instanceof PortUnreachableException) {
                                    logger.warn(e.getMessage());
                                } else {
                                    logger.warn("TCPHandler.processSycned", e);
                                }
                                throw new ClosedChannelException();
                            }
                        }
                    }

                    // Runs after every ESTABLISHED segment, even without payload, so an ACK that
                    // opened the window lets buffered data flow.
                    flushAndRegister();
                    // ACK
                    if (packet.hasFlags(16)) {
                        lastAckTime = System.currentTimeMillis();
                        // Only an ACK exactly equal to seqOut counts as good. A partial ACK skips
                        // the catch-up and FIN handling and only updates lastAck below, unless it
                        // is a duplicate.
                        if (ack == seqOut.get()) {
                            // good ack
                            reackCount = 0;
                            if (seqOutBufferEnd > 0 && ack >= seqOutBufferEnd) {
                                logger.debug("ACK: {} >= {} Client caught up, clearing buffer", ack, seqOutBufferEnd);
                                // seqOutBufferEnd is zeroed before clearData so the CLEAR callback
                                // finds canRetransmit false. Otherwise it would move seqOut back
                                // to lastAck, which is updated only at the end of this branch.
                                seqOutBufferEnd = 0;
                                retransmitCount = 0;
                                if (logger.isDebugEnabled()) logger.debug("id={} Client caught up, clearing buffer", id);
                                downstreamBuffer.clearData();
                                if (requestHandler != null) {
                                    requestHandler.onRequestBuffer(downstreamBuffer);
                                    flushAndRegister();
                                }
                            }

                            // FIN
                            if (packet.hasFlags(1)) {
                                // end of stream
                                if (logger.isInfoEnabled()) logger.info("Vpn -> id=" + id + ", read=EOF, remIn=" + upstreamBuffer.remaining() + ", remOut=" + downstreamBuffer.remaining() + ", win=" + remoteWindow + ", state=" + getState());
                                if (packet.getPayloadLength() > 0) {
                                    logger.warn("Unexpected FIN with payload");
                                }
                                // The client's FIN takes one sequence number, so it is
                                // acknowledged at seq + 1, together with our own FIN, before
                                // moving to TIME_WAIT.
                                ackSeq = currentSeq + 1;
                                lastClientSeq = currentSeq;
                                sendFinWithPacket(packet, TcpPacket.TcpState.TIME_WAIT);
                                // The origin's connection is closed too, as handleRequestKey does
                                // when the origin closes first.
                                recycleRequestHandlers();
                                closeChannels();
                                break;
                            }

                            // Set by close() outside ESTABLISHED or by processKeyReady for a key
                            // without a handler; the FIN goes out once the client has acknowledged
                            // everything.
                            if (shouldClose()) {
                                if (logger.isDebugEnabled()) logger.debug("Done with request, closing");
                                sendFinWithPacket(packet, TcpPacket.TcpState.FIN_WAIT_1);
                            }

                            try {
                                registerClientInterest();
                                if (requestHandler != null) {
                                    requestHandler.flush();
                                }
                            } catch (RuntimeException|ClosedChannelException e) {
                                logger.warn("While updating ops", e);
                            }
                        } else if ((ack == lastAck) && (packet.getPayloadLength() == 0) && (downstreamBuffer.getDataEnd() > 0)) {
                            // repeated ack without payload: the client is missing data
                            if (!packet.hasFlags(1)) {

                                if (reackCount > 50) {
                                    logger.warn("Too many reacks, resetting");
                                    reackCount = 0;
                                    throw new ClosedChannelException();
                                }

                                // From the third duplicate on, the bytes from ack to seqOut are
                                // resent from the end of the buffer. Example: seqOut 3000, ack
                                // 2000 and dataEnd 1500 give len 1000 and start 500. aDVANCE false
                                // keeps seqOut, and restoreMark puts the buffer back after the
                                // seek.
                                if (reackCount > 1) {
                                    int len = (int) (seqOut.get() - ack);
                                    int start = downstreamBuffer.getDataEnd() - len;
                                    try {
                                        downstreamBuffer.seek(start);
                                        if (logger.isDebugEnabled()) {
                                            logger.debug("Client reack! Resending data, ack=" + ack + " lastAck=" + lastAck + " win=" + remoteWindow + " bufferDownstream.getRemainingData=" + downstreamBuffer.remaining() + " seqOut=" + seqOut.get() + " len=" + len + " start=" + start);
                                        }
                                        sendPayload(ack, start, len, false, false);
                                        downstreamBuffer.restoreMark();
                                    } catch (NotFoundException e) {
                                        logger.error("Reack failed {}: lastAck={} win={} bufferRemaining={} seqOut={} len={} start={}",
                                                e.getMessage(), lastAck, remoteWindow, downstreamBuffer.remaining(), seqOut.get(), len, start);
                                        reackCount = 0;
                                        throw new ClosedChannelException();
                                    }
                                }
                                reackCount++;
                            }
                        }
                        // Every ACK updates lastAck, good or duplicate, and the next segment's
                        // duplicate check compares against it.
                        lastAck = ack;
                    }

                    break;

                case CLOSE_WAIT:
                    lastAck = ack;
                    break;

                // Waiting for the ACK of our FIN; it arrives as an ACK flag with ack equal to
                // seqOut, and the connection then closes.
                case LAST_ACK:
                    lastAck = ack;
                    if (lastAck == seqOut.get() && packet.hasFlags(16)) {
                        setState(TcpPacket.TcpState.CLOSED);
                    }
                    break;

                case FIN_WAIT_1:
                    // The client acknowledged our FIN. If the same segment also carries the
                    // client's FIN, it is acknowledged, both buffers are emptied and the state
                    // goes straight to TIME_WAIT.
                    if (ack == seqOut.get() && packet.hasFlags(16)) {
                        final TcpPacket.TcpState noFinState = TcpPacket.TcpState.FIN_WAIT_2;
                        setState(noFinState);
                        if (packet.hasFlags(1)) {
                            // end of stream
                            if (logger.isInfoEnabled()) logger.info("Vpn -> id=" + id + ", read=EOF, remIn=" + upstreamBuffer.remaining() + ", remOut=" + downstreamBuffer.remaining() + ", win=" + remoteWindow + ", state=" + getState());
                            ackSeq = currentSeq + 1;
                            lastClientSeq = currentSeq;
                            sendAckWithSeq(packet);
                            setState(TcpPacket.TcpState.TIME_WAIT);
                            upstreamBuffer.clearData();
                            downstreamBuffer.clearData();
                        }
                    }
                    break;

                case FIN_WAIT_2:
                    // The client's FIN closes the connection only when its ack still matches
                    // seqOut; otherwise the segment is ignored in this state.
                    if (ack == seqOut.get() && packet.hasFlags(1)) {
                        // end of stream
                        if (logger.isInfoEnabled()) logger.info("Vpn -> id=" + id + ", read=EOF, remIn=" + upstreamBuffer.remaining() + ", remOut=" + downstreamBuffer.remaining() + ", win=" + remoteWindow + ", state=" + getState());
                        ackSeq = currentSeq + 1;
                        lastClientSeq = currentSeq;
                        sendAckWithSeq(packet);
                        setState(TcpPacket.TcpState.TIME_WAIT);
                        upstreamBuffer.clearData();
                        downstreamBuffer.clearData();
                    }
                    break;

                case CLOSING:
                    // Any ACK in CLOSING is taken as the ACK of our FIN.
                    if (packet.hasFlags(16)) {
                        setState(TcpPacket.TcpState.TIME_WAIT);
                    }
                    break;

                case CLOSED:
                    if (packet.getPayloadLength() > 0) {
                        logger.warn("Got packet after close");
                    }

                    // A late FIN after close is still acknowledged so the client can finish its
                    // own close.
                    if (packet.hasFlags(1)) {
                        // end of stream
                        if (logger.isDebugEnabled()) logger.debug("Vpn -> id=" + id + ", read=EOF, remIn=" + upstreamBuffer.remaining() + ", remOut=" + downstreamBuffer.remaining() + ", win=" + remoteWindow + ", state=" + getState());
                        ackSeq = currentSeq + 1;
                        lastClientSeq = currentSeq;
                        sendAckWithSeq(packet);
                    }
                    break;

                case TIME_WAIT:
                    // Every segment in TIME_WAIT is dropped; only a client RST, handled before the
                    // switch, still runs.
                    logger.debug("id={}, dropping packet {}", id, packet.toLogString(logger, 0));
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public Object getLock() {
        // Other components that synchronize on this lock serialize with segment processing.
        return lockRead;
    }

    /**
     * Creates a passthrough handler toward the current host name, or the destination IP when there
     * is none, and ACKs the handshake segment with its ack number as seq. Unlike the first-payload
     * path, it does no SNI or DnsBlocker check and passes false for the throttling and POST flags.
     */
    public final void startPassthru(TcpPacket packet) {
        passthruMode = true;
        String host = getCurrentHostName();
        requestHandler = connectionListener.createConnection(getLocalAddress(), host, null, getAppId(), getForwardMode());
        requestHandler.setHostKey(host == null ? remoteAddress.getAddress().getHostAddress(): host);
        logger.debug("id={}, handlePassthruInit - Client opening non-http session. dst={}", id , remoteAddress);

        if (getAppId() == -2) {
            proxyContext.getUidResolver().notifyUpdate();
        }
        requestHandler.initialize(id, TcpHandler.this, downstreamBuffer, upstreamBuffer, null, getLocalAddress(), null, authHandler, true, false, false, false, requestHandlerProtocol, false);
        selectorNeeded = !requestHandler.isComplete();
        sendAckWithSeq(packet);
    }

    @Override
    public final boolean processKey(SelectionKey key) {
        boolean result;
        try {
            synchronized (lockRead) {
                result = processKeyReady(key);
            }
        } catch (ClosedChannelException e) {
            sendRst();
            result = true;
        }
        return result;
    }

    /**
     * In a usable state and not cancelled, the key is offered first to requestHandler, then to
     * doubleTapHandler, then treated as the wakeup pipe or as a key without a handler, and
     * buffered data is flushed afterwards. A handler failure resets an ESTABLISHED connection and
     * is only logged in other states. In an unusable state or after cancel the key is reported
     * done.
     */
    public boolean processKeyReady(SelectionKey key) throws ClosedChannelException {
        touch();
        boolean done;
        if (!isUnusableState(getState())) {
            // When cancelled is set, the key is done.
            if (!cancelled) {
                if (key.isValid()) {
                    try {
                        if (requestHandler != null && requestHandler.processKey(key)) {
                            if (logger.isDebugEnabled()) {
                                try {
                                    logger.debug("Key ops: " + key.readyOps());
                                } catch (Exception e) {
                                    logger.debug("Error from key.readyOps", e);
                                }
                            }
                            handleRequestConnected(requestHandler);
                            handleRequestKey(key);
                        } else if (doubleTapHandler != null && doubleTapHandler.processKey(key)) {
                            handleRequestConnected(doubleTapHandler);
                            handleRequestKey(key);
                        } else if (key == wakeupKey && wakeupPipe != null) {
                            flushAndRegister();
                        } else if (hasNoHandler()) {
                            int remaining = flushAndRegister();
                            if (logger.isTraceEnabled()) logger.trace("requestHandler==null, remaining=" + remaining);
                            if (remaining == 0) {
                                logger.warn("Key without handler! key={}", key);
                                key.attach(null);
                                key.cancel();
                                keepAliveDone = true;
                            }
                        } else {
                            logger.debug("Skipping auto-close (requestHandler={}, key={})", requestHandler, key);
                        }
                    } catch (Exception e) {
                        logger.error("RequestHandler threw", e);
                        if (getState() == TcpPacket.TcpState.ESTABLISHED) {
                            logger.error("Resetting");
                            throw new ClosedChannelException();
                        }
                    }
                    flushAndRegister();
                    registerClientInterest();
                }
                done = false;
            } else {
                logger.warn("Cancelled request");
                done = true;
            }
        } else {
            done = true;
        }

        // A foreign key with an attachment that the request handler does not claim is reported
        // done whatever the state; this calls processKey on the handler a second time.
        if (wakeupKey != key &&  key.attachment() != null) {
            if (requestHandler == null || !requestHandler.processKey(key)) {
                logger.warn("Unknown key, ourKey={}, key={}, requestHandler={}, key.attachment={}", wakeupKey, key, requestHandler, key.attachment());
                return true;
            }
        }

        return done;
    }

    @Override
    public void disconnect() {
        super.disconnect();
        sendAck();
    }

    public void recycleQuietly(boolean cancel) {
        try {
            logger.debug("id={} recycle", id);
            recycleLocked(cancel);
        } catch (Exception e) {
            logger.error("Error recycling: " + id, e);
        }
    }

    /**
     * With cancel true the recycle runs under lockRead so it cannot overlap segment or key
     * processing; callers must not hold lockWrite alone in that case.
     */
    public void recycleLocked(boolean cancel) {
        if (cancel) {
            synchronized (lockRead) {
                super.recycleRequestHandlers();
            }
        } else {
            super.recycleRequestHandlers();
        }
    }

    @Override
    public void recycleRequestHandlers() {
        // Routes every superclass recycle request through the locked path.
        recycleLocked(true);
    }

    @Override
    public void attachSelector(Selector selector) {
        if (wakeupKey == null && throttler.hasPending()) {
            openWakeupPipe(selector);
        }
    }

    /**
     * Closes any earlier pipe first. The sink must be non-blocking to be registered with a
     * selector, and since a pipe sink is always writable, OP_WRITE keeps firing until
     * registerClientInterest turns it off. Failures are logged and leave no pipe.
     */
    public void openWakeupPipe(Selector selector) {
        closeWakeupPipe();
        try {
            wakeupPipe = Pipe.open();
            SelectableChannel channel = wakeupPipe.sink();
            channel.configureBlocking(false);
            wakeupKey = channel.register(selector, SelectionKey.OP_WRITE, TcpHandler.this);
            logger.trace("Registered pipe, pipe={}, ourKey={}", wakeupPipe, this.wakeupKey);
        } catch (Exception e) {
            logger.error("Error creating pipe", e);
        }
    }

    public void handleChannelReady(ConnectionHandler.RegisterArgs args) throws IOException {
        // With resumeRegistration set, the other request handler is registered instead, and the
        // selector and pipe stay as they were.
        if (resumeRegistration) {
            registerOtherRequestHandler();
        } else {
            selector = args.getSelector();
            if (throttler.hasPending()) {
                openWakeupPipe(args.getSelector());
            }

            if (requestHandler == null) {
                logger.warn("requestHandler null");
            } else if (requestHandler.isFinished()) {
                requestHandler.selectInto(args.getSelector());
                this.keyRegistry = args.getHandler();
            }
        }
    }

    /**
     * Two handlers may race to connect; the first to connect is kept. Its rival's key is detached
     * and cancelled and the winner is finished. If the primary handler connects with no rival,
     * nothing happens.
     */
    public void handleRequestConnected(ProxyConnection requestHandler) {
        if (requestHandler == this.requestHandler) {
            if (this.doubleTapHandler != null) {
                logger.warn("DT: id={} first request connected, closing doubleTapHandler (failed on {} to {})",
                        id, doubleTapHandler.getType(), doubleTapHandler.getHost());
                SelectionKey key = doubleTapHandler.getKey();
                if (key != null) {
                    key.attach(null);
                    key.cancel();
                }
                doubleTapHandler.getSelectionKey();
                doubleTapHandler = null;
                this.requestHandler.finish();
            }
        } else if (requestHandler == this.doubleTapHandler){
            logger.warn("DT: id={} second request connected, setting requestHandler to doubleTapHandler (failed on {} to {})",
                    id, this.requestHandler.getType(), this.requestHandler.getHost());
            SelectionKey key = this.requestHandler.getKey();
            if (key != null) {
                key.attach(null);
                key.cancel();
            }
            this.requestHandler.getSelectionKey();
            this.requestHandler = this.doubleTapHandler;
            this.doubleTapHandler = null;
            this.requestHandler.finish();
        }
    }

    public final void handleUpstreamBuffer(ManagedByteBuffer bufferData, int offset, int remaining) {
        // Marks traffic as client-to-server before copying, so staleness uses maxIdle rather than
        // minIdle.
        lastDirection = Direction.UPSTREAM;
        transferToSink(bufferData, offset, remaining);
    }

    public String describe() {
        return
                "state=" + getState() +
                        ", seq=" + seqOut.get() +
                        ", ack=" + ackSeq +
                        ", dst=" + remoteAddress;
    }

    public void transferToSink(ManagedByteBuffer bufferData, int offset, int remaining) {
        // Copies the given range of the client's packet buffer into upstreamBuffer, which the
        // request handler reads.
        bufferData.transferTo(upstreamBuffer, offset, remaining);
    }

    public long getIdleMillis() {
        // Same millisecond clock as isStaleWithRequest.
        return System.nanoTime()/1000000 - lastActivityMillis;
    }

    public void wakeSelector()
    {
        wakeSelectorSync(true);
    }

    /**
     * Does nothing when no pipe is registered; otherwise it wakes the selector that owns the
     * wakeup key.
     */
    public final void wakeupSelectorKey() {
        SelectionKey key = wakeupKey;
        if (key != null) {
            key.selector().wakeup();
        }
    }

    /**
     * With markForClose the wakeup runs under lockRead and exceptions propagate; without it no
     * lock is taken and exceptions are only logged.
     */
    public void wakeSelectorSync(boolean markForClose) {
        if (markForClose) {
            synchronized (lockRead) {
                wakeupSelectorKey();
            }
        } else {
            try {
                wakeupSelectorKey();
            } catch (Exception e) {
                logger.warn("Error waking selector", e);
            }
        }
    }

    public Direction getLastDirection() {
        return lastDirection;
    }

    /**
     * @return the receive window advertised to the client: free space of the upstream buffer
     */
    public int getWindow() {
        SslBuffer buffer = upstreamBuffer;
        // Zero when upstreamBuffer is null, so the client is told to stop sending.
        return buffer != null ? buffer.freeSpace() : 0;
    }

    public String describePacket(TcpPacket packet) {
        // Sequence numbers are logged relative to the client's initial sequence number.
        return packet.toLogString(logger, initialSeq);
    }

    public int getRemoteWindow() {
        return remoteWindow;
    }

    public int getIpVersion() {
        return ipVersion;
    }

    @Override
    public int flushAndRegister() {
        int remaining;

        synchronized (lockWrite) {
            remaining = downstreamBuffer.remaining();

            if (remaining > 0) {
                lastDirection = Direction.DOWNSTREAM;
                if (requestHandler != null && !requestHandler.canWrite()) {
                    logger.warn("id={}, Waiting for RequestHandler to process bufferDownstream", id);
                    return 0;
                }

                if (writingDownstream) {
                    logger.warn("id={} Another thread writing", id);
                } else if (isUnusableState(getState())) {
                    logger.warn("Buffer out but not established/closewait: len={} state={}", remaining, getState());
                } else {
                    try {
                        writingDownstream = true;
                        writeBuffer(downstreamBuffer);
                        if (requestHandler != null) {
                            try {
                                requestHandler.flush();
                            } catch (ClosedChannelException e) {
                                logger.error("Error updating ops", e);
                            }
                        }
                    } catch (Exception e) {
                        logger.error("Error sending payload", e);
                    } finally {
                        writingDownstream = false;
                    }
                }
            }
        }

        if (requestHandler != null && requestHandler.isClosed()) {
            this.recycleRequestHandlers();
        }

        return remaining;
    }

    @Override
    public int getIpProtocol() {
        // 6 is the IP protocol number for TCP.
        return 6;
    }

    @Override
    public InetSocketAddress getLocalAddress() {
        // Reports the destination the client dialed, which initConnection stores in remoteAddress,
        // as the local side of this connection.
        return remoteAddress;
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        // Reports the client's address, which initConnection stores in localAddress.
        return localAddress;
    }

    /**
     * Resends everything from lastAck to seqOut once minTimeoutToRetransmit milliseconds have
     * passed since the last ACK, and throws after 10 rounds. Example: lastAck 1000, seqOut 1600
     * and dataEnd 900 give 600 bytes from start 300. seqOut goes back to 1000, and the window gets
     * the 600 back before sendPayload subtracts them again.
     */
    public void retransmit(int minTimeoutToRetransmit) throws IOException {
        synchronized (lockRead) {
            if (canRetransmit()) {
                final long currentMillis = System.currentTimeMillis();
                if (currentMillis - getLastAckTime() < minTimeoutToRetransmit) {
                    return;
                }
                if (++retransmitCount > 10) {
                    throw new IOException("Retransmit attempts exceeded: " + retransmitCount);
                }
                long newSeqOut = lastAck;
                int toRetransmit = (int) (seqOut.get() - lastAck);
                int start = downstreamBuffer.getDataEnd() - toRetransmit;
                Asserts.assertCondition(downstreamBuffer.getDataEnd() > 0  && start >= 0 && remoteWindow >= 0);

                logger.warn("Retransmit {} attempt={} seqOut={}, ack={}, seq={}, start={}, len={} proxyBuffer.dataStart={} proxyBuffer.dataEnd={}",
                        this, retransmitCount, seqOut.get(), lastAck, newSeqOut, start, toRetransmit, downstreamBuffer.getDataStart(), downstreamBuffer.getDataEnd());
                seqOut.set(newSeqOut);
                remoteWindow += toRetransmit;
                int wrote = sendPayload(newSeqOut, start, toRetransmit, true, true);

                Asserts.assertCondition(wrote == toRetransmit);
            } else if (retransmitCount != 0) {
                logger.error("Retransmits {} but should be 0: seqOutBufferEnd={} lastAck={} seqOut={}", retransmitCount, getSeqOutBufferEnd(), getLastAck(), getSeqOut());
                retransmitCount = 0;
            }
        }

    }

    public boolean hasNoHandler() {
        return true;
    }

    @Override
    public final void register(ConnectionHandler.RegisterArgs args) throws IOException {
        // Channel registration runs under lockRead so it cannot overlap segment processing on the
        // same handler.
        synchronized (lockRead) {
            handleChannelReady(args);
        }
    }

    @Override
    public void countTunnelledWritten(int pseudoDummy) {
    }

    public void sendAck()
    {
        synchronized (lockWrite) {
            // ACK
            sendFlags(16);
        }
    }

    public void sendAckWithSeq(TcpPacket packet) {
        // Acknowledges with the client's ack number as seq, the same as sendFinWithPacket but
        // without FIN.
        synchronized (lockWrite) {
            sendFlagsWithSeq(16, packet.getAck(), packet.getSenderTs());
        }
    }

    /**
     * stateChanged is called before the new state is stored, and release once after each reset,
     * whether or not the RST was written.
     */
    public interface Listener {
        void stateChanged(TcpHandler tcpHandler, TcpPacket.TcpState state);

        void release(TcpHandler tcpHandler);
    }
}
