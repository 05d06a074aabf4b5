package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

/**
 * STAND-IN for an upstream / filtering DNS provider, for tests only: a UDP DNS server on loopback
 * that answers A, AAAA and TXT questions from the records the run gives it ({@link #addA},
 * {@link #addAaaa}, {@link #addTxt}), NXDOMAIN for names it does not know, and keeps every query
 * it received in {@link #queries} (so a run can look at EDNS options the client added).
 * On request it also answers the same records over DNS over TLS ({@link #startDot}: two-byte
 * length before each message) and DNS over HTTPS ({@link #startDoh}: HTTP/1.1 POST, or GET with
 * a base64url {@code dns} parameter, of application/dns-message at {@link #DOH_PATH}), both on
 * loopback with a throw-away self-signed key made by the JDK's keytool; {@link #getTrustStore}
 * gives clients a trust store holding its certificate.
 */
public final class DnsServerStandIn implements AutoCloseable {
    public static final String DOH_PATH = "/dns-query";
    public static final String TRUST_STORE_PASSWORD = "standin";

    public final List<Message> queries = new CopyOnWriteArrayList<>();
    private final Map<String, List<Record>> records = new ConcurrentHashMap<>();
    private final DatagramSocket socket;
    private final List<ServerSocket> tlsServers = new CopyOnWriteArrayList<>();
    private SSLContext tls;
    private File trustStore;

    public DnsServerStandIn() throws IOException {
        this(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    /** On a given loopback address and port, e.g. [::1]:53 for code that asks its servers on the DNS port. */
    public DnsServerStandIn(InetSocketAddress address) throws IOException {
        socket = new DatagramSocket(address);
        Thread t = new Thread(this::serve, "dns-standin");
        t.setDaemon(true);
        t.start();
    }

    public InetSocketAddress getAddress() {
        return (InetSocketAddress) socket.getLocalSocketAddress();
    }

    public void addA(String name, String address) throws IOException {
        add(new ARecord(Name.fromString(absolute(name)), DClass.IN, 60, InetAddress.getByName(address)));
    }

    public void addAaaa(String name, String address) throws IOException {
        add(new AAAARecord(Name.fromString(absolute(name)), DClass.IN, 60, InetAddress.getByName(address)));
    }

    public void addTxt(String name, String text) throws IOException {
        add(new TXTRecord(Name.fromString(absolute(name)), DClass.IN, 60, text));
    }

    private void add(Record record) {
        records.computeIfAbsent(record.getName().toString().toLowerCase(), k -> new CopyOnWriteArrayList<>()).add(record);
    }

    private static String absolute(String name) {
        return name.endsWith(".") ? name : name + ".";
    }

    @Override
    public void close() {
        socket.close();
        for (ServerSocket server : tlsServers) {
            try {
                server.close();
            } catch (IOException e) {
                // already closed
            }
        }
        if (trustStore != null) {
            trustStore.delete();
            trustStore.getParentFile().delete();
        }
    }

    /** Starts answering DNS over TLS on a loopback port and returns its address. */
    public synchronized InetSocketAddress startDot() throws IOException, GeneralSecurityException, InterruptedException {
        return startTls("dot", this::serveDot);
    }

    /** Starts answering DNS over HTTPS on a loopback port and returns its address. */
    public synchronized InetSocketAddress startDoh() throws IOException, GeneralSecurityException, InterruptedException {
        return startTls("doh", this::serveDoh);
    }

    /** A PKCS12 trust store (password {@link #TRUST_STORE_PASSWORD}) with the certificate of the TLS ports. */
    public synchronized File getTrustStore() throws IOException, GeneralSecurityException, InterruptedException {
        tlsContext();
        return trustStore;
    }

    private interface TlsSession {
        void serve(Socket client) throws IOException;
    }

    private InetSocketAddress startTls(String name, final TlsSession session)
            throws IOException, GeneralSecurityException, InterruptedException {
        final ServerSocket server = tlsContext().getServerSocketFactory()
                .createServerSocket(0, 4, InetAddress.getLoopbackAddress());
        tlsServers.add(server);
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket client = server.accept();
                    Thread c = new Thread(() -> {
                        try (Socket s = client) {
                            session.serve(s);
                        } catch (IOException | RuntimeException e) {
                            // client gone or malformed request
                        }
                    }, "dns-standin-" + name + "-client");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "dns-standin-" + name);
        t.setDaemon(true);
        t.start();
        return (InetSocketAddress) server.getLocalSocketAddress();
    }

    /** Queries framed by a two-byte length, answered in order on the same connection. */
    private void serveDot(Socket client) throws IOException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        for (;;) {
            byte[] query = new byte[in.readUnsignedShort()];
            in.readFully(query);
            byte[] reply = answer(new Message(query)).toWire(65535);
            // length and message in one write, so they travel in one TLS record
            ByteArrayOutputStream framed = new ByteArrayOutputStream(reply.length + 2);
            new DataOutputStream(framed).writeShort(reply.length);
            framed.write(reply);
            out.write(framed.toByteArray());
            out.flush();
        }
    }

    /** HTTP/1.1 requests on a kept-alive connection; each carries one query. */
    private void serveDoh(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        OutputStream out = client.getOutputStream();
        for (;;) {
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            int contentLength = 0;
            String contentType = null;
            for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = header.substring(0, colon).trim().toLowerCase();
                String value = header.substring(colon + 1).trim();
                if (key.equals("content-length")) {
                    contentLength = Integer.parseInt(value);
                } else if (key.equals("content-type")) {
                    contentType = value;
                }
            }
            byte[] body = new byte[contentLength];
            new DataInputStream(in).readFully(body);
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String target = parts.length > 1 ? parts[1] : "";
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            byte[] query = null;
            if (path.equals(DOH_PATH) && method.equals("POST") && "application/dns-message".equals(contentType)) {
                query = body;
            } else if (path.equals(DOH_PATH) && method.equals("GET") && target.contains("dns=")) {
                String param = target.substring(target.indexOf("dns=") + 4);
                if (param.contains("&")) {
                    param = param.substring(0, param.indexOf('&'));
                }
                query = Base64.getUrlDecoder().decode(param);
            }
            byte[] reply;
            String status;
            if (query == null) {
                status = "404 Not Found";
                reply = new byte[0];
            } else {
                status = "200 OK";
                reply = answer(new Message(query)).toWire(65535);
            }
            String head = "HTTP/1.1 " + status + "\r\n"
                    + "Content-Type: application/dns-message\r\n"
                    + "Content-Length: " + reply.length + "\r\n"
                    + "Cache-Control: max-age=60\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            out.write(reply);
            out.flush();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString("US-ASCII");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("US-ASCII");
    }

    /** The key pair is made once, for 127.0.0.1 and localhost, and its certificate exported as a trust store. */
    public SSLContext tlsContext() throws IOException, GeneralSecurityException, InterruptedException {
        if (tls != null) {
            return tls;
        }
        File dir = Files.createTempDirectory("dns-standin").toFile();
        File store = new File(dir, "server.p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "dns", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", TRUST_STORE_PASSWORD, "-keypass", TRUST_STORE_PASSWORD).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, TRUST_STORE_PASSWORD.toCharArray());
        }
        store.delete();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("dns", ks.getCertificate("dns"));
        trustStore = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, TRUST_STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, TRUST_STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        tls = ctx;
        return ctx;
    }

    private void serve() {
        byte[] in = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(in, in.length);
                socket.receive(packet);
                byte[] query = new byte[packet.getLength()];
                System.arraycopy(in, 0, query, 0, query.length);
                byte[] out = answer(new Message(query)).toWire(512);
                socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
            } catch (IOException | RuntimeException e) {
                // closed, or a malformed query: skip it
            }
        }
    }

    private Message answer(Message query) {
        queries.add(query);
        Message response = new Message(query.getHeader().getID());
        response.getHeader().setFlag(Flags.QR);
        response.getHeader().setFlag(Flags.RA);
        if (query.getHeader().getFlag(Flags.RD)) {
            response.getHeader().setFlag(Flags.RD);
        }
        Record question = query.getQuestion();
        if (question == null) {
            response.getHeader().setRcode(Rcode.FORMERR);
            return response;
        }
        response.addRecord(question, Section.QUESTION);
        List<Record> known = records.get(question.getName().toString().toLowerCase());
        if (known == null) {
            response.getHeader().setRcode(Rcode.NXDOMAIN);
            return response;
        }
        List<Record> matching = new ArrayList<>();
        for (Record r : known) {
            if (r.getType() == question.getType() || question.getType() == Type.ANY) {
                matching.add(r);
            }
        }
        for (Record r : matching) {
            response.addRecord(r, Section.ANSWER);
        }
        return response;
    }
}
