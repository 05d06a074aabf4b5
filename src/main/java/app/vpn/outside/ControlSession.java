package app.vpn.outside;

import com.velledex.common.config.OpenVpnOutsideProtocolConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.CryptoException;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.product.DeviceInfo;
import app.settings.Scheduler;
import app.settings.StringUtils;
import app.settings.TaskScheduler;
import net.melroro.SocketManager;
import openvpn.crypto.CipherApi;
import openvpn.crypto.DataChannelCipher;
import openvpn.crypto.KeyMaterial;
import openvpn.crypto.PassthroughCipher;
import openvpn.keymethod.KeyMethodParser;
import openvpn.keymethod.KeyMethodResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

/**
 * OpenVPN client over TCP: the control channel (hard reset, TLS carried in P_CONTROL_V1 packets,
 * key method 2, PUSH_REQUEST/PUSH_REPLY), keepalive pings, and P_DATA_V2 packets with the cipher
 * the server pushes. connect() opens the socket and starts the reader thread, which runs the
 * handshake; isReady() turns true once the push reply is applied.
 */
public class ControlSession {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ControlSession.class.getSimpleName());

    public static final SecureRandom random = new SecureRandom();

    /** writeSession/readSession move TLS records (the control packet payloads) ... */
    private static final boolean TLS_RECORDS = true;
    /** ... or the plaintext carried inside the TLS session. */
    private static final boolean APP_DATA = false;

    private static final int MAX_CONTROL_PAYLOAD = 1250;
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final String PUSH_REQUEST = "PUSH_REQUEST";

    /** Reports the tunnel's progress to whoever runs it. */
    public interface VpnStateListener {
        void setProtocol(OutsideProtocolConfig.OutsideProtocol protocol);

        void setConnected(boolean isConnected);

        void setRemoteAddress(String host);

        void setAuthResult(int result);

        void setCryptoReady(boolean isReady);
    }

    /** Told when the tunnel starts carrying data, how much it sends, and when it stops. */
    public interface LoopController {
        void start();

        void onDataSent(long numBytes);

        void onStopped();
    }

    public final OpenVpnOutsideProtocolConfig config;
    public final CryptoHelperAPI cryptoHelper;
    public final ProtectingSocketFactory socketFactory;
    public final DeviceInfo deviceInfo;
    public final VpnStateListener stateListener;
    public final LoopController loopController;
    public final List<IfconfigOptions.IfconfigListener> optionsListeners = new CopyOnWriteArrayList<>();

    public final ControlMessage localHeader;
    public final DataMessage dataHeader = new DataMessage();
    public final KeyMaterial keyMaterial = new KeyMaterial(random);
    public byte[] remoteSessionId;

    public volatile Socket socket;
    public OutputStream out;
    public Object sslContext;
    public boolean tlsReady = false;
    public boolean keyMethodDone = false;
    public final ByteArrayOutputStream plaintext = new ByteArrayOutputStream();
    public volatile CipherApi dataCipher = PassthroughCipher.INSTANCE;
    public volatile boolean ready = false;
    public volatile boolean stopped = false;
    public volatile SimpleCallbackAPI<byte[]> dataCallback;
    public Scheduler.ScheduledTask pingTask;
    public volatile Thread readerThread;

    public ControlSession(OpenVpnOutsideProtocolConfig config, CryptoHelperAPI cryptoHelper,
                          ProtectingSocketFactory socketFactory, DeviceInfo deviceInfo,
                          VpnStateListener stateListener, LoopController loopController) {
        this.config = config;
        this.cryptoHelper = cryptoHelper;
        this.socketFactory = socketFactory;
        this.deviceInfo = deviceInfo;
        this.stateListener = stateListener;
        this.loopController = loopController;
        this.localHeader = new ControlMessage(config);
    }

    public void addOptionsListener(IfconfigOptions.IfconfigListener listener) {
        optionsListeners.add(listener);
    }

    public void setDataCallback(SimpleCallbackAPI<byte[]> callback) {
        this.dataCallback = callback;
    }

    public boolean isReady() {
        return ready && !stopped;
    }

    public boolean isSocketConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed() && !stopped;
    }

    /**
     * Opens the TCP connection to the first remote of the config, sends the client hard reset and
     * starts the thread that reads the gateway's packets.
     */
    public void connect() throws InvalidInputException {
        InetSocketAddress[] remotes = config.getOption_remote();
        if (remotes == null || remotes.length == 0) {
            throw new InvalidInputException("No OpenVPN remote configured");
        }
        String host = remotes[0].getHostString();
        int port = remotes[0].getPort();
        stateListener.setRemoteAddress(host);
        try {
            Socket s = new Socket();
            InetSocketAddress address = socketFactory.createAddress(s, host, port);
            s.connect(address, CONNECT_TIMEOUT_MS);
            s.setTcpNoDelay(true);
            synchronized (this) {
                if (stopped) {
                    s.close();
                    return;
                }
                socket = s;
                out = s.getOutputStream();
            }
            LOG.warn("OVPN: connected to {}", address);
            sendControl(OvpnPacket.OpCode.P_CONTROL_HARD_RESET_CLIENT_V2, null);
        } catch (IOException e) {
            LOG.error("OVPN: connect to {}:{} failed: {}", host, port, e.getMessage());
            shutdown();
            return;
        }
        final DataInputStream in;
        try {
            in = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
            shutdown();
            return;
        }
        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(in);
            }
        }, "ovpn-control");
        readerThread.setDaemon(true);
        readerThread.start();
    }

    public final void readLoop(DataInputStream in) {
        try {
            while (!stopped) {
                int length = in.readUnsignedShort();
                byte[] frame = new byte[length + 2];
                frame[0] = (byte) (length >> 8);
                frame[1] = (byte) length;
                in.readFully(frame, 2, length);
                onPacket(OvpnPacket.parsePacket(ByteBuffer.wrap(frame), dataCipher));
            }
        } catch (IOException | InvalidInputException | CryptoException | ClassNotFoundException
                 | RuntimeException e) {
            if (!stopped) {
                LOG.error("OVPN: session ended: {}", e.toString());
            }
        } finally {
            shutdown();
            synchronized (this) {
                if (sslContext != null) {
                    cryptoHelper.releaseSSLContext(sslContext);
                    sslContext = null;
                }
            }
        }
    }

    public final void onPacket(OvpnPacket packet) throws IOException, InvalidInputException, CryptoException,
            ClassNotFoundException {
        if (packet instanceof DataMessage) {
            DataMessage data = (DataMessage) packet;
            if (data.isPing()) {
                LOG.debug("OVPN: ping received");
                return;
            }
            SimpleCallbackAPI<byte[]> callback = dataCallback;
            if (callback != null) {
                callback.callback(data.payload);
            }
            return;
        }
        ControlMessage msg = (ControlMessage) packet;
        LOG.debug("OVPN: received {}", msg);
        if (msg.opCode == OvpnPacket.OpCode.P_ACK_V1) {
            return;
        }
        if (remoteSessionId == null) {
            remoteSessionId = msg.sessionId;
        }
        localHeader.ackIds.add(msg.packetIdCounter.get());
        switch (msg.opCode) {
            case P_CONTROL_HARD_RESET_SERVER_V2:
                sendAck();
                startTls();
                break;
            case P_CONTROL_V1:
                cryptoHelper.writeSession(sslContext, TLS_RECORDS, ByteBuffer.wrap(msg.payload));
                if (!tlsReady) {
                    tlsReady = cryptoHelper.init(sslContext);
                    if (tlsReady) {
                        LOG.warn("OVPN: TLS handshake done");
                        writeTls(buildKeyMethodMessage());
                    }
                }
                readTlsPlaintext();
                flushTls(true);
                break;
            default:
                sendAck();
                break;
        }
    }

    public final void startTls() throws IOException, InvalidInputException, CryptoException {
        try {
            sslContext = cryptoHelper.getSSLContext(Collections.emptyList());
        } catch (java.security.cert.CertificateException e) {
            throw new CryptoException(e.getMessage());
        }
        String[] cas = config.getOption_ca();
        if (cas != null) {
            for (String ca : cas) {
                if (!StringUtils.isEmptyString(ca)) {
                    cryptoHelper.addCACerts(sslContext, ca);
                }
            }
        }
        tlsReady = cryptoHelper.init(sslContext);
        flushTls(false);
    }

    /** Sends the TLS records the session has produced, acking what came in with the first one. */
    public final void flushTls(boolean ackIfIdle) throws IOException, InvalidInputException, CryptoException {
        boolean sent = false;
        ByteBuffer buffer = ByteBuffer.allocate(16384);
        for (;;) {
            buffer.clear();
            int n = cryptoHelper.readSession(sslContext, TLS_RECORDS, buffer);
            if (n <= 0) {
                break;
            }
            for (int off = 0; off < n; off += MAX_CONTROL_PAYLOAD) {
                int len = Math.min(MAX_CONTROL_PAYLOAD, n - off);
                sendControl(OvpnPacket.OpCode.P_CONTROL_V1, ByteBuffer.wrap(buffer.array(), off, len).slice());
                sent = true;
            }
        }
        if (!sent && ackIfIdle) {
            sendAck();
        }
    }

    public final void writeTls(byte[] data) throws InvalidInputException, CryptoException {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int written = cryptoHelper.writeSession(sslContext, APP_DATA, buffer);
        if (written != data.length) {
            throw new CryptoException("TLS write failed: " + cryptoHelper.getLastError());
        }
    }

    /** Handles what the gateway sent inside TLS: first its key method 2 reply, then text messages. */
    public final void readTlsPlaintext() throws IOException, InvalidInputException, CryptoException,
            ClassNotFoundException {
        ByteBuffer buffer = ByteBuffer.allocate(16384);
        for (;;) {
            buffer.clear();
            int n = cryptoHelper.readSession(sslContext, APP_DATA, buffer);
            if (n <= 0) {
                break;
            }
            plaintext.write(buffer.array(), 0, n);
        }
        if (!keyMethodDone) {
            ByteBuffer pending = ByteBuffer.wrap(plaintext.toByteArray());
            KeyMethodResponse response;
            try {
                response = KeyMethodParser.parseResponse(pending);
            } catch (InvalidInputException e) {
                return; // not all of it yet
            }
            keyMethodDone = true;
            keyMaterial.setServerKeys(response.getRandom1(), response.getRandom2());
            consumePlaintext(pending.position());
            LOG.warn("OVPN: key method 2 done, requesting options");
            writeTls((PUSH_REQUEST + "\0").getBytes(StandardCharsets.UTF_8));
        }
        byte[] text = plaintext.toByteArray();
        int start = 0;
        for (int i = 0; i < text.length; i++) {
            if (text[i] == 0) {
                onControlText(new String(text, start, i - start, StandardCharsets.UTF_8));
                start = i + 1;
            }
        }
        consumePlaintext(start);
    }

    public final void consumePlaintext(int count) {
        byte[] all = plaintext.toByteArray();
        plaintext.reset();
        plaintext.write(all, count, all.length - count);
    }

    public final void onControlText(String text) throws InvalidInputException, CryptoException, ClassNotFoundException {
        LOG.warn("OVPN: control message {}", text);
        if (ControlMessage.ControlReplyType.PUSH_REPLY.matches(text)) {
            IfconfigOptions options = new PushReplyParser(this).parsePushReply(text);
            if (options != null) {
                for (IfconfigOptions.IfconfigListener listener : optionsListeners) {
                    listener.onIfconfigOptions(options);
                }
            }
            ready = true;
            stateListener.setConnected(true);
            loopController.start();
        } else if (ControlMessage.ControlReplyType.AUTH_FAILED.matches(text)) {
            LOG.error("OVPN: authentication failed: {}", text);
            shutdown();
        }
    }

    /** Key method 2 as the client sends it: pre-master, two randoms, options, user, password, peer info. */
    public final byte[] buildKeyMethodMessage() {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        msg.write(0);
        msg.write(0);
        msg.write(0);
        msg.write(0);
        msg.write(2);
        msg.write(keyMaterial.getPreMaster(), 0, 48);
        msg.write(keyMaterial.getClientKeys().getRandom1(), 0, 32);
        msg.write(keyMaterial.getClientKeys().getRandom2(), 0, 32);
        writeString(msg, "V4,dev-type tun,link-mtu 1559,tun-mtu 1500,proto TCPv4_CLIENT,keysize 256,key-method 2,tls-client");
        writeString(msg, StringUtils.nullToEmpty(config.getUser()));
        writeString(msg, StringUtils.nullToEmpty(config.getPass()));
        String version = deviceInfo == null ? "" : StringUtils.nullToEmpty(deviceInfo.getAppVersion());
        writeString(msg, "IV_VER=" + version + "\nIV_PLAT=android\nIV_PROTO=2\nIV_NCP=2\nIV_CIPHERS="
                + config.getOption_cipher() + "\n");
        return msg.toByteArray();
    }

    private static void writeString(ByteArrayOutputStream out, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        int len = bytes.length + 1;
        out.write(len >> 8);
        out.write(len);
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    /** Builds the data channel cipher the gateway pushed ("none" leaves the data in the clear). */
    public void setCipher(String cipher) throws InvalidInputException, CryptoException, ClassNotFoundException {
        CipherApi old = dataCipher;
        if ("none".equalsIgnoreCase(cipher)) {
            dataCipher = PassthroughCipher.INSTANCE;
        } else {
            dataCipher = new DataChannelCipher(cryptoHelper, keyMaterial, localHeader.sessionId, remoteSessionId,
                    cipher, "none");
        }
        old.release();
        stateListener.setCryptoReady(true);
        LOG.warn("OVPN: data cipher {}", cipher);
    }

    /** Sends a keepalive ping every given number of seconds. */
    public synchronized void startPing(int seconds) {
        if (pingTask != null) {
            pingTask.cancel();
        }
        long period = seconds * 1000L;
        pingTask = TaskScheduler.INSTANCE.scheduleWithInterval(new Runnable() {
            @Override
            public void run() {
                try {
                    writeFrame(DataMessage.buildPing(dataHeader, dataCipher));
                } catch (IOException | InvalidInputException | CryptoException | ClassNotFoundException e) {
                    LOG.warn("OVPN: ping failed: {}", e.getMessage());
                }
            }
        }, period, period);
    }

    /** Encrypts one IP packet (the buffer's remaining bytes) into a P_DATA_V2 packet and sends it. */
    public void sendDataPacket(ByteBuffer packet) throws IOException, InvalidInputException, CryptoException,
            ClassNotFoundException {
        if (!isReady()) {
            throw new IOException("OVPN session not ready");
        }
        int size = packet.remaining();
        writeFrame(DataMessage.buildDataMessage(OvpnPacket.OpCode.P_DATA_V2, dataHeader, packet, dataCipher));
        loopController.onDataSent(size);
    }

    public void protectSocket(SocketManager vpnService) {
        Socket s = socket;
        if (s != null && vpnService != null) {
            InetSocketAddress remote = (InetSocketAddress) s.getRemoteSocketAddress();
            vpnService.protectSocket(s, remote);
        }
    }

    public void shutdown() {
        Socket s;
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
            s = socket;
            if (pingTask != null) {
                pingTask.cancel();
                pingTask = null;
            }
        }
        boolean wasReady = ready;
        ready = false;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        // The reader thread releases the TLS context itself once it has left its loop.
        synchronized (this) {
            if (readerThread == null && sslContext != null) {
                cryptoHelper.releaseSSLContext(sslContext);
                sslContext = null;
            }
        }
        dataCipher.release();
        if (wasReady) {
            stateListener.setConnected(false);
        }
        stateListener.setCryptoReady(false);
        loopController.onStopped();
        LOG.warn("OVPN: session shut down");
    }

    public final void sendAck() throws IOException {
        if (localHeader.ackIds.isEmpty()) {
            return;
        }
        writeFrame(ControlMessage.buildAck(localHeader, remoteSessionId));
    }

    public final void sendControl(OvpnPacket.OpCode opCode, ByteBuffer payload) throws IOException {
        writeFrame(ControlMessage.encodeMessage(opCode, localHeader, payload, remoteSessionId));
    }

    /** Writes a built packet: its bytes from 0 to its position. */
    public final void writeFrame(ByteBuffer frame) throws IOException {
        OutputStream o = out;
        if (o == null) {
            throw new IOException("not connected");
        }
        synchronized (o) {
            o.write(frame.array(), 0, frame.position());
            o.flush();
        }
    }

    @Override
    public String toString() {
        return "ControlSession{ready=" + ready + ", stopped=" + stopped + ", socket=" + socket + '}';
    }
}
