package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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
 */
public final class DnsServerStandIn implements AutoCloseable {
    public final List<Message> queries = new CopyOnWriteArrayList<>();
    private final Map<String, List<Record>> records = new ConcurrentHashMap<>();
    private final DatagramSocket socket;

    public DnsServerStandIn() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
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
