package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

/**
 * STAND-IN for an OpenVPN (ZTNA) gateway in TCP mode, for tests only; it listens on loopback.
 * It answers the client hard reset, runs the TLS server side inside P_CONTROL_V1 packets (with a
 * throw-away self-signed key made by the JDK's keytool), answers key method 2, sends a fixed
 * PUSH_REPLY (AES-256-GCM, ping, ifconfig) and echoes every P_DATA_V2 packet it receives back to
 * the client, keeping a copy of each decrypted payload in {@link #received}.
 * No retransmission, one client at a time, no renegotiation, no authentication.
 */
public final class OpenVpnGatewayStandIn implements AutoCloseable {

    public static final String PUSH_REPLY = "PUSH_REPLY,route-gateway 10.8.0.1,topology subnet,ping 10,"
            + "ifconfig 10.8.0.2 255.255.255.0,cipher AES-256-GCM,peer-id 0";

    private static final int P_CONTROL_V1 = 4, P_ACK_V1 = 5, P_RESET_CLIENT = 7, P_RESET_SERVER = 8, P_DATA_V2 = 9;

    public final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    private final ServerSocket server;
    private final SSLContext tls;
    private final SecureRandom random = new SecureRandom();
    private volatile Socket client;

    public OpenVpnGatewayStandIn() throws IOException, GeneralSecurityException, InterruptedException {
        this.tls = makeTlsContext();
        this.server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "ovpn-gateway-standin");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
        Socket c = client;
        if (c != null) c.close();
    }

    private static SSLContext makeTlsContext() throws IOException, GeneralSecurityException, InterruptedException {
        File dir = Files.createTempDirectory("ovpn-standin").toFile();
        File store = new File(dir, "gateway.p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "gw", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=gateway.standin", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "standin".toCharArray());
        }
        store.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLSv1.2");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                client = s;
                new Session(s).run();
            } catch (IOException | GeneralSecurityException | RuntimeException e) {
                // next client
            }
        }
    }

    /** One client connection. */
    private final class Session {
        final DataInputStream in;
        final OutputStream out;
        final byte[] serverSid = new byte[8];
        byte[] clientSid;
        int packetId = 0;
        int dataPacketId = 1;
        final List<Integer> pendingAcks = new ArrayList<>();
        final SSLEngine engine;
        final ByteBuffer netIn = ByteBuffer.allocate(65536);
        final ByteArrayOutputStream appIn = new ByteArrayOutputStream();
        boolean keyMethodDone;
        byte[] encKey, encIv, decKey, decIv;

        Session(Socket s) throws IOException {
            in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
            random.nextBytes(serverSid);
            engine = tls.createSSLEngine();
            engine.setUseClientMode(false);
        }

        void run() throws IOException, GeneralSecurityException {
            for (;;) {
                int len = in.readUnsignedShort();
                byte[] body = new byte[len];
                in.readFully(body);
                int op = (body[0] & 0xff) >> 3;
                if (op == P_DATA_V2) {
                    onData(body);
                    continue;
                }
                ByteBuffer b = ByteBuffer.wrap(body, 1, len - 1);
                byte[] sid = new byte[8];
                b.get(sid);
                int acks = b.get() & 0xff;
                b.position(b.position() + 4 * acks + (acks > 0 ? 8 : 0));
                if (op == P_ACK_V1) continue;
                int pid = b.getInt();
                byte[] payload = new byte[b.remaining()];
                b.get(payload);
                pendingAcks.add(pid);
                if (op == P_RESET_CLIENT) {
                    clientSid = sid;
                    sendControl(P_RESET_SERVER, new byte[0]);
                } else if (op == P_CONTROL_V1) {
                    onTls(payload);
                }
            }
        }

        void sendControl(int op, byte[] payload) throws IOException {
            ByteBuffer b = ByteBuffer.allocate(2 + 1 + 8 + 1 + pendingAcks.size() * 4 + (pendingAcks.isEmpty() ? 0 : 8)
                    + (op == P_ACK_V1 ? 0 : 4) + payload.length);
            b.putShort((short) (b.capacity() - 2));
            b.put((byte) (op << 3));
            b.put(serverSid);
            b.put((byte) pendingAcks.size());
            for (int id : pendingAcks) b.putInt(id);
            if (!pendingAcks.isEmpty()) b.put(clientSid);
            pendingAcks.clear();
            if (op != P_ACK_V1) b.putInt(packetId++);
            b.put(payload);
            out.write(b.array());
            out.flush();
        }

        void onTls(byte[] records) throws IOException, GeneralSecurityException {
            netIn.put(records);
            netIn.flip();
            ByteBuffer app = ByteBuffer.allocate(65536);
            boolean progress = true;
            while (progress) {
                progress = false;
                SSLEngineResult r = engine.unwrap(netIn, app);
                if (r.bytesConsumed() > 0 || r.bytesProduced() > 0) progress = true;
                SSLEngineResult.HandshakeStatus hs = r.getHandshakeStatus();
                while (hs == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                    Runnable task;
                    while ((task = engine.getDelegatedTask()) != null) task.run();
                    hs = engine.getHandshakeStatus();
                }
                if (hs == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                    flushTls(new byte[0]);
                    progress = true;
                }
                if (r.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) break;
            }
            netIn.compact();
            app.flip();
            byte[] data = new byte[app.remaining()];
            app.get(data);
            appIn.write(data);
            onAppData();
            if (!pendingAcks.isEmpty()) sendControl(P_ACK_V1, new byte[0]);
        }

        void flushTls(byte[] plain) throws IOException {
            ByteBuffer src = ByteBuffer.wrap(plain);
            do {
                ByteBuffer net = ByteBuffer.allocate(65536);
                SSLEngineResult r = engine.wrap(src, net);
                net.flip();
                if (net.hasRemaining()) {
                    byte[] rec = new byte[net.remaining()];
                    net.get(rec);
                    for (int off = 0; off < rec.length; off += 1200) {
                        sendControl(P_CONTROL_V1, Arrays.copyOfRange(rec, off, Math.min(rec.length, off + 1200)));
                    }
                }
                if (r.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.NEED_WRAP && !src.hasRemaining()) break;
            } while (true);
        }

        void onAppData() throws IOException, GeneralSecurityException {
            byte[] all = appIn.toByteArray();
            if (!keyMethodDone) {
                ByteBuffer b = ByteBuffer.wrap(all);
                if (all.length < 4 + 1 + 48 + 64) return;
                b.getInt();
                b.get();
                byte[] preMaster = new byte[48], cr1 = new byte[32], cr2 = new byte[32];
                b.get(preMaster);
                b.get(cr1);
                b.get(cr2);
                for (int i = 0; i < 4; i++) { // options, user, password, peer info
                    if (b.remaining() < 2) return;
                    int l = b.getShort() & 0xffff;
                    if (b.remaining() < l) return;
                    b.position(b.position() + l);
                }
                byte[] sr1 = new byte[32], sr2 = new byte[32];
                random.nextBytes(sr1);
                random.nextBytes(sr2);
                byte[] master = prf(preMaster, concat("OpenVPN master secret".getBytes(StandardCharsets.US_ASCII), cr1, sr1), 48);
                byte[] block = prf(master, concat("OpenVPN key expansion".getBytes(StandardCharsets.US_ASCII), cr2, sr2,
                        clientSid, serverSid), 256);
                decKey = Arrays.copyOfRange(block, 0, 32);
                decIv = Arrays.copyOfRange(block, 64, 72);
                encKey = Arrays.copyOfRange(block, 128, 160);
                encIv = Arrays.copyOfRange(block, 192, 200);
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                reply.write(new byte[]{0, 0, 0, 0, 2});
                reply.write(sr1);
                reply.write(sr2);
                writeString(reply, "V4,dev-type tun,link-mtu 1559,tun-mtu 1500,proto TCPv4_SERVER,keysize 256,key-method 2,tls-server");
                writeString(reply, "");
                writeString(reply, "");
                flushTls(reply.toByteArray());
                keyMethodDone = true;
                appIn.reset();
                appIn.write(all, b.position(), all.length - b.position());
                all = appIn.toByteArray();
            }
            int start = 0;
            for (int i = 0; i < all.length; i++) {
                if (all[i] == 0) {
                    String text = new String(all, start, i - start, StandardCharsets.UTF_8);
                    if (text.equals("PUSH_REQUEST")) {
                        flushTls((PUSH_REPLY + "\0").getBytes(StandardCharsets.UTF_8));
                    }
                    start = i + 1;
                }
            }
            appIn.reset();
            appIn.write(all, start, all.length - start);
        }

        void onData(byte[] body) throws IOException, GeneralSecurityException {
            // tag(4) packet id(4) auth tag(16) ciphertext
            byte[] aad = Arrays.copyOfRange(body, 0, 8);
            byte[] nonce = concat(Arrays.copyOfRange(body, 4, 8), decIv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decKey, "AES"), new GCMParameterSpec(128, nonce));
            c.updateAAD(aad);
            byte[] plain = c.doFinal(concat(Arrays.copyOfRange(body, 24, body.length), Arrays.copyOfRange(body, 8, 24)));
            if (plain.length == 16 && plain[0] == 0x2a && plain[1] == 0x18) {
                return; // keepalive ping
            }
            received.add(plain);
            sendData(plain);
        }

        void sendData(byte[] plain) throws IOException, GeneralSecurityException {
            ByteBuffer head = ByteBuffer.allocate(8);
            head.putInt(P_DATA_V2 << 27);
            head.putInt(dataPacketId++);
            byte[] aad = head.array();
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encKey, "AES"),
                    new GCMParameterSpec(128, concat(Arrays.copyOfRange(aad, 4, 8), encIv)));
            c.updateAAD(aad);
            byte[] sealed = c.doFinal(plain);
            int ctLen = sealed.length - 16;
            ByteBuffer b = ByteBuffer.allocate(2 + 8 + sealed.length);
            b.putShort((short) (8 + sealed.length));
            b.put(aad);
            b.put(sealed, ctLen, 16);
            b.put(sealed, 0, ctLen);
            synchronized (out) {
                out.write(b.array());
                out.flush();
            }
        }
    }

    private static void writeString(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.write((b.length + 1) >> 8);
        out.write(b.length + 1);
        out.write(b, 0, b.length);
        out.write(0);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.write(p, 0, p.length);
        return o.toByteArray();
    }

    /** TLS 1.0 PRF: P_MD5 over the first half of the secret xor P_SHA1 over the second half. */
    static byte[] prf(byte[] secret, byte[] seed, int len) throws GeneralSecurityException {
        int half = (secret.length + 1) / 2;
        byte[] s1 = Arrays.copyOfRange(secret, 0, half);
        byte[] s2 = Arrays.copyOfRange(secret, secret.length - half, secret.length);
        byte[] a = pHash("HmacMD5", s1, seed, len);
        byte[] b = pHash("HmacSHA1", s2, seed, len);
        for (int i = 0; i < len; i++) a[i] ^= b[i];
        return a;
    }

    private static byte[] pHash(String alg, byte[] secret, byte[] seed, int len) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(alg);
        mac.init(new SecretKeySpec(secret, alg));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] a = seed;
        while (out.size() < len) {
            a = mac.doFinal(a);
            mac.update(a);
            mac.update(seed);
            byte[] chunk = mac.doFinal();
            out.write(chunk, 0, chunk.length);
        }
        return Arrays.copyOf(out.toByteArray(), len);
    }
}
