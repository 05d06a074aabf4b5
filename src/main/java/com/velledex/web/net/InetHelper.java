/*
 * Static network helpers for DNS handling and address checks. They parse and validate IP literals
 * and socket addresses, classify addresses (broadcast, multicast, SSDP, public), reduce host names
 * to a cached base domain, and build or read dnsjava messages, EDNS options and their byte
 * encodings. The static initializer runs first and fills the SSDP list, the broadcast address and
 * the bounded host-name cache, which toBaseDomain shares under cacheLock. DNS helpers pick message
 * sections by number: 0 questions, 1 answers, 3 additional records. Nested types carry the query
 * type, the DNS transport, an address with an expiry time and an address family.
 */
package com.velledex.web.net;

import com.velledex.net.CIDRUtils;
import com.velledex.utilities.Platform;
import com.velledex.utilities.Platform.OperatingSystem;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.net.tls.SecureSocketConnector;
import app.settings.Asserts;
import app.settings.Converter2;
import app.settings.HexUtils;
import app.settings.IpAddressInfo;
import app.settings.StringUtils;
import app.settings.TaskScheduler;
import app.common.validation.inet.ip.checks.IpValidator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DNSInput;
import org.xbill.DNS.EDNSOption;
import org.xbill.DNS.Header;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.OPTRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;

public class InetHelper {

    /**
     * Filled once in the static block with five multicast group addresses on port 1900, one IPv4
     * and four IPv6 of different scopes; isSsdpAddress compares against it.
     */
    public static final List<InetSocketAddress> ssdpAddresses;
    private static final int SIZE_LIMIT_LOW = 100;
    private static final int SIZE_LIMIT_NORMAL = 10000;
    /**
     * Host addresses that isPublicAddress always treats as not public, because they are passed to
     * isInListedRange as an exact-match list.
     */
    public static final String[] ietfAddresses = new String[]{"192.0.0.1"};
    /**
     * Guards every read and write of hostnameCache, since LinkedHashMap is not thread safe on its
     * own.
     */
    public static final Object cacheLock = new Object();
    public static final Logger logger;
    /**
     * Maps a raw name as passed to toBaseDomain to its base domain; invalid names and IP literals
     * map to themselves.
     */
    public static final Map<String, String> hostnameCache;
    public static InetAddress broadcastAddress;
    /**
     * Bounds hostnameCache: 10000 entries by default and 100 on iOS, as set in the static block
     * before the cache is built.
     */
    public static int cacheSizeLimit;
    /**
     * Used by isValidHostname after its length check.
     */
    public static Pattern hostnamePattern;

    static {
        logger = MoboLogger.INSTANCE.getLogger(InetHelper.class.getSimpleName());
        ssdpAddresses = new LinkedList();
        cacheSizeLimit = SIZE_LIMIT_NORMAL;
        InetAddress inetAddress;
        try {
            hostnamePattern = Pattern.compile("^(?:(?:(?:[a-zA-Z0-9]|[^\\x00-\\x7F])|(?=.{1,63}$)(?:(?:[a-zA-Z0-9]|[^\\x00-\\x7F])+(?:[a-zA-Z0-9_-]|[^\\x00-\\x7F])*(?:[a-zA-Z0-9]|[^\\x00-\\x7F])+))|(?:(?:(?:[a-zA-Z0-9]|[^\\x00-\\x7F])|(?=.{1,63}\\.)(?:(?:[a-zA-Z0-9]|[^\\x00-\\x7F])+(?:[a-zA-Z0-9_-]|[^\\x00-\\x7F])*(?:[a-zA-Z0-9]|[^\\x00-\\x7F])+))\\.){1,126}(?:(?:[a-zA-Z]|[^\\x00-\\x7F])|(?=.{1,63}$)(?:(?:[a-zA-Z]|[^\\x00-\\x7F])+(?:[a-zA-Z0-9_-]|[^\\x00-\\x7F])*(?:[a-zA-Z0-9]|[^\\x00-\\x7F])+)))$");
        } catch (PatternSyntaxException e1) {
        }
        // The limit is lowered before the map is created, and removeEldestEntry reads it through
        // getCacheSizeLimit on every insertion.
        if (Platform.isOS(OperatingSystem.IOS_ANY)) {
            cacheSizeLimit = SIZE_LIMIT_LOW;
        }
        // LRU cache, bounded by the platform dependent size limit
        hostnameCache = new LinkedHashMap<String, String>() {
            @Override
            public boolean removeEldestEntry(Map.Entry<String, String> eldest) {
                // Called after each put; returning true removes the entry inserted first, so the
                // map never holds more than the limit, e.g. the 101st distinct name on iOS pushes
                // out the oldest one.
                return size() > getCacheSizeLimit();
            }
        };
        try {
            // parseIpAddress checks each literal against its family before InetAddress.getByName,
            // so these constants never trigger a DNS lookup; an InvalidInputException here could
            // only come from a mistyped constant.
            ssdpAddresses.add(new InetSocketAddress(parseIpAddress("239.255.255.250", InetAddressType.IPv4), 1900));
            ssdpAddresses.add(new InetSocketAddress(parseIpAddress("FF02::C", InetAddressType.IPv6), 1900));
            ssdpAddresses.add(new InetSocketAddress(parseIpAddress("FF05::C", InetAddressType.IPv6), 1900));
            ssdpAddresses.add(new InetSocketAddress(parseIpAddress("FF08::C", InetAddressType.IPv6), 1900));
            ssdpAddresses.add(new InetSocketAddress(parseIpAddress("FF0E::C", InetAddressType.IPv6), 1900));
        } catch (InvalidInputException e) {
            throw new IllegalStateException("Can't happen, coding error");
        }
        try {
            // A dotted literal is parsed without a lookup, so this yields the limited broadcast
            // address.
            inetAddress = Inet4Address.getByName("255.255.255.255");
        } catch (UnknownHostException e) {
            inetAddress = null;
        }
        broadcastAddress = inetAddress;
    }

    /**
     * For IPv4 the limited broadcast address also counts; IPv6 has no broadcast, so only the
     * multicast test applies.
     */
    public static boolean isBroadcastOrMulticast(InetAddress address) {
        if (address instanceof Inet4Address) {
            return broadcastAddress.equals(address) || address.isMulticastAddress();
        }
        return address.isMulticastAddress();
    }

    public static boolean isValidCidr(String cidrString) {
        try {
            // Validity is decided only by whether the CIDRUtils constructor throws
            // UnknownHostException.
            new CIDRUtils(cidrString);
            return true;
        } catch (UnknownHostException ubh) {
            return false;
        }
    }

    /**
     * True when the address family is one that addrInfo reports having, e.g. an Inet6Address with
     * addrInfo lacking IPv6 gives false.
     */
    public static boolean isAllowedFamily(InetAddress address, IpAddressInfo addrInfo) {
        return (((address instanceof Inet4Address) && addrInfo.hasIpv4Address()) || ((address instanceof Inet6Address) && addrInfo.hasIpv6Address()));
    }

    public static boolean isValidHostname(String host) {
        // Names of 254 characters or more are rejected before the pattern runs, keeping the
        // overall length limit outside the regular expression.
        if (host.length() < 254) {
            return hostnamePattern.matcher(host).matches();
        }
        return false;
    }

    /**
     * The host address text must equal an entry of any list in listArrays, ignoring case, or start
     * with one of whiteListDeviceNames, also ignoring case.
     */
    public static boolean isInListedRange(InetAddress address, String[] whiteListDeviceNames, String[]... listArrays) {
        String hostAddress = address.getHostAddress();
        return (containsIgnoreCase(hostAddress, listArrays) || startsWithAny(hostAddress, whiteListDeviceNames));
    }

    public static boolean isIpv4Literal(String ip) {
        return IpValidator.getInstance().isIpv4(ip);
    }

    public static boolean isIpv6Literal(String ip) {
        return IpValidator.getInstance().isIpv6(ip);
    }

    public static boolean isIpLiteral(String ip) {
        return IpValidator.getInstance().isIp(ip);
    }

    /**
     * Null outer or inner arrays are skipped; a null element inside an array would be
     * dereferenced.
     */
    public static boolean containsIgnoreCase(String literal, String[]... list) {
        if (list != null) {
            for (String[] array : list) {
                if (array != null) {
                    for (String str : array) {
                        if (str.equalsIgnoreCase(literal)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares the first nbBytes bytes of the two 16-byte addresses, e.g. 8 bytes compares the /64
     * prefixes.
     */
    public static boolean prefixMatches6(Inet6Address a1, Inet6Address a2, int nbBytes) {
        return prefixMatches(a1.getAddress(), a2.getAddress(), nbBytes);
    }

    public static boolean prefixMatches(byte[] b1, byte[] b2, int nbBytes) {
        // A prefix longer than either array gives false, and nbBytes of 0 gives true.
        if (b1.length < nbBytes || b2.length < nbBytes) {
            return false;
        }
        for (int i = 0; i < nbBytes; i++) {
            if ((b1[i] & 255) != (b2[i] & 255)) {
                return false;
            }
        }
        return true;
    }

    /**
     * InetSocketAddress.equals compares address and port, so the multicast group on a port other
     * than 1900 does not match.
     */
    public static boolean isSsdpAddress(InetSocketAddress address) {
        for (InetSocketAddress ssdpAddress : ssdpAddresses) {
            if (ssdpAddress.equals(address)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIpv4Text(String ipString) {
        // Only checks for a colon, so a host name without a port also counts as IPv4 text.
        return !ipString.contains(":");
    }

    /**
     * Excludes wildcard, link-local and loopback addresses and any listed address. Argument order
     * matters: extraGlobalList is passed as the prefix list, while whiteListDeviceName and
     * ietfAddresses are the exact-match lists.
     */
    public static boolean isPublicAddress(InetAddress inetAddress, String[] whiteListDeviceName, String[] extraGlobalList) {
        return (!inetAddress.isAnyLocalAddress() &&
                !inetAddress.isLinkLocalAddress() &&
                !inetAddress.isLoopbackAddress() && !isInListedRange(inetAddress, extraGlobalList, whiteListDeviceName, ietfAddresses));
    }

    /**
     * Reduces a host name to its last two labels, or to its last three when the
     * top-level label has at most two characters. Results are cached.
     */
    public static String toBaseDomain(String fqdn) {
        String result;
        synchronized (cacheLock) {
            // Looked up under the raw argument, so "Example.com." and "example.com" are cached as
            // separate keys.
            result = hostnameCache.get(fqdn);
        }
        if (result != null) {
            return result;
        }
        try {
            // Also lowercases the name, so the splitting below works on lower-case labels.
            String host = stripTrailingDot(fqdn);
            if (isValidHostname(host) && !isIpLiteral(host)) {
                ArrayList<String> parts = new ArrayList(Arrays.asList(host.split("\\.")));
                if (parts.size() > 2) {
                    if (parts.get(parts.size() - 1).length() > 2) {
                        while (parts.size() > 2) {
                            parts.remove(0);
                        }
                    } else {
                        while (parts.size() > 3) {
                            parts.remove(0);
                        }
                    }
                }
                StringBuilder baseDomain = new StringBuilder();
                for (String part : parts) {
                    baseDomain.append(part).append(".");
                }
                // Removes the dot appended after the last label.
                baseDomain.deleteCharAt(baseDomain.length() - 1);
                result = baseDomain.toString().toLowerCase();
            } else {
                result = fqdn;
            }
        } catch (Throwable th) {
            // Any failure while splitting falls back to the unchanged input, which is then cached
            // like a normal result.
            result = fqdn;
        }
        // Lookup and store use separate lock sections, so two threads may compute the same name at
        // once; both store the same value.
        synchronized (cacheLock) {
            hostnameCache.put(fqdn, result);
        }
        return result;
    }

    public static String toHostKey(String hostName) {
        // Trimming and lowercasing first make "Host.COM " and "host.com" produce the same hex MD5
        // key.
        return HexUtils.toHexString(HexUtils.md5OfString(hostName.trim().toLowerCase()));
    }

    /**
     * Reads a 1, 2, 4 or 8 byte value from the buffer as a signed number.
     */
    public static long readSigned(ByteBuffer b) {
        // The size comes from the limit, so the buffer is expected to start at position 0 and hold
        // exactly the value; one byte 0xFF reads as -1 because the value is sign-extended.
        switch (b.limit()) {
            case 1:
                return b.get();
            case 2:
                return b.getShort();
            case 4:
                return b.getInt();
            case 8:
                return b.getLong();
            default:
                throw new UnsupportedOperationException("Unsupported length for conversion: " + b.limit());
        }
    }

    /**
     * A host name as statistics key it: trimmed, lower case, internationalised names in their ASCII
     * (punycode) form; null gives an empty string and a name IDN rejects is kept as it is.
     */
    public static String normalizeHost(String host) {
        if (host == null) {
            return "";
        }
        String h = host.trim().toLowerCase(Locale.US);
        try {
            // ALLOW_UNASSIGNED lets code points that are unassigned in the IDN tables pass through
            // instead of throwing.
            return java.net.IDN.toASCII(h, java.net.IDN.ALLOW_UNASSIGNED);
        } catch (IllegalArgumentException e) {
            return h;
        }
    }

    /** The value as 2 big-endian bytes. */
    public static byte[] toBytes(short v) {
        // Example: 0x1234 becomes {0x12, 0x34}; the cast keeps only the low 8 bits of each shift.
        return new byte[] {(byte) (v >> 8), (byte) v};
    }

    /** The value as 4 big-endian bytes. */
    public static byte[] toBytes(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /**
     * The array length must be 1, 2, 4 or 8, otherwise readSigned throws
     * UnsupportedOperationException.
     */
    public static long bytesToLong(byte[] v) {
        return readSigned(ByteBuffer.wrap(v));
    }

    public static long bytesToLongRange(byte[] v, int start, int length) {
        // slice() gives a buffer whose position is 0 and whose limit is length, which is what
        // readSigned switches on; e.g. start 2, length 4 reads bytes 2 to 5 as a signed int.
        return readSigned(ByteBuffer.wrap(v, start, length).slice());
    }

    /**
     * Despite the name, the domains come from the question section. isOnlyPtr and dnsMsgPtr are
     * optional one-element out parameters; on any parse failure the result is an empty map and
     * dnsMsgPtr is left unchanged.
     */
    public static Map<String, DnsQueryType> parseAnswers(ByteBuffer answerPacket, boolean[] isOnlyPtr, Message[] dnsMsgPtr) {
        try {
            // Wraps the whole backing array and moves to the caller's position so parsing starts
            // where the packet does; this needs an array-backed buffer whose array begins at
            // offset 0.
            ByteBuffer input = ByteBuffer.wrap(answerPacket.array());
            input.position(answerPacket.position());
            Message msg = new Message(input);
            if (!(dnsMsgPtr == null || dnsMsgPtr.length <= 0)) {
                dnsMsgPtr[0] = msg;
            }
            return getQuestionDomains(msg, null, isOnlyPtr);
        } catch (Exception e) {
            return Collections.emptyMap();
        }
    }

    public static InetSocketAddress parseSocketAddress(String address) throws InvalidInputException, UnknownHostException {
        // 58 is the character code of ':'. Splitting at the last colon keeps IPv6 literals intact,
        // e.g. "::1:53" gives address "::1" and port 53; a null address becomes empty and fails
        // here.
        int idx = StringUtils.nullToEmpty(address).lastIndexOf(58);
        if (idx == -1) {
            throw new InvalidInputException("Bad socket address " + address + " expected <address>:<port>");
        }
        try {
            String[] tokens = new String[]{address.substring(0, idx), address.substring(idx + 1)};
            try {
                // Only IPv4 or IPv6 literals are accepted, so the by-name lookups inside
                // getSocketAddress resolve the literal itself, not a host name.
                if (isIpv4Literal(tokens[0])) {
                    return InetAddressType.IPv4.getSocketAddress(tokens[0], Integer.parseInt(tokens[1]));
                }
                if (isIpv6Literal(tokens[0])) {
                    return InetAddressType.IPv6.getSocketAddress(tokens[0], Integer.parseInt(tokens[1]));
                }
                throw new InvalidInputException("Bad socket address " + address);
            } catch (NumberFormatException e) {
                throw new InvalidInputException("Bad socket address, invalid port " + address);
            }
        } catch (IndexOutOfBoundsException e2) {
            throw new InvalidInputException("Bad socket address " + address + " expected <address>:<port>");
        }
    }

    public static String stripTrailingDot(String host) {
        // Lowercases as well as stripping; "Example.COM." becomes "example.com". Only one trailing
        // dot is removed.
        host = host.toLowerCase(Locale.ENGLISH);
        if (host.endsWith(".")) {
            return host.substring(0, host.length() - 1);
        }
        return host;
    }

    public static boolean startsWithAny(String address, String[] nameArray) {
        if (nameArray == null) {
            return false;
        }
        // Both sides are lowercased with a fixed locale, so the prefix test ignores case
        // regardless of the default locale.
        address = address.toLowerCase(Locale.ENGLISH);
        for (String name : nameArray) {
            if (address.startsWith(name.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the IPv4 bytes into the last four bytes of each IPv6 address.
     */
    public static Set<byte[]> embedIpv4InIpv6(byte[] ipv4, Set<Inet6Address> inetAddrsv6) {
        Asserts.assertCondition(ipv4.length == 4);
        // Byte arrays compare by identity, so arrays with equal contents are all kept, in the
        // order of the input set.
        Set<byte[]> inetAddrs = new LinkedHashSet();
        // When ipv4 is not four bytes and the assertion returns, the result is an empty set.
        if (ipv4.length == 4) {
            for (Inet6Address addr : inetAddrsv6) {
                byte[] addressBytes = addr.getAddress();
                for (int idx = 0; idx < 4; idx++) {
                    addressBytes[(16 - 4) + idx] = (byte) (ipv4[idx] & 255);
                }
                inetAddrs.add(addressBytes);
            }
        }
        return inetAddrs;
    }

    public static int getCacheSizeLimit() {
        return cacheSizeLimit;
    }

    public static void checkConnectivity(final String testAddress, final int testPort, final long testTimeoutMS, final SecureSocketConnector.SocketHooks socketHelper, final SimpleCallbackAPI<Boolean> onTestResult) {
        // Runs on the shared scheduler and returns at once; the result arrives only through
        // onTestResult, which may be null.
        TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                boolean connected = false;
                try {
                    try {
                        // The same timeout, cast to int, serves as connect and read timeout; the
                        // socket is closed as soon as it opens.
                        try (Socket sock = SecureSocketConnector.connect(testAddress, testPort, false, (int) testTimeoutMS, (int) testTimeoutMS, socketHelper)) {
                            InetHelper.getLogger().debug("ConnTest: Network has connectivity");
                        }
                        // Set only after the connect and the close both succeed; an IOException
                        // from either leaves it false.
                        connected = true;
                    } catch (IOException e) {
                        InetHelper.getLogger().error("ConnTest: No connectivity", e);
                    }
                } catch (Throwable th) {
                    // Any other throwable still reports FALSE to the callback before being
                    // rethrown to the scheduler.
                    if (onTestResult != null) {
                        onTestResult.callback(Boolean.FALSE);
                    }
                    throw th;
                }
                if (onTestResult != null) {
                    onTestResult.callback(connected ? Boolean.TRUE : Boolean.FALSE);
                }
            }
        });
    }

    public static Logger getLogger() {
        return logger;
    }

    public static void setEdnsOptions(Message msg, int udpPayloadSize, EDNSOption[] ednsOptions) {
        OPTRecord OPT = msg.getOPT();
        if (OPT != null) {
            // Section 3 is the additional section. The old OPT is removed first so the message
            // never carries two; its options are kept and the new ones appended after them.
            msg.removeRecord(OPT, 3);
            OPT = appendOptRecord(OPT, udpPayloadSize, ednsOptions);
        } else {
            OPT = newOptRecord(udpPayloadSize, ednsOptions);
        }
        msg.addRecord(OPT, 3);
    }

    public static int compareRawBytes(byte[] a, byte[] b) {
        return compareBytes(a, b);
    }

    public static int compareBytes(byte[] a, byte[] b) {
        // Compares bytes as unsigned values, so {0x80} sorts after {0x7F} (128 − 127 = 1). When
        // one array is a prefix of the other, the shorter sorts first: {0x01} vs {0x01, 0x00}
        // gives −1.
        int i = 0;
        int j = 0;
        while (i < a.length && j < b.length) {
            int a_val = a[i] & 255;
            int b_val = b[j] & 255;
            if (a_val != b_val) {
                return a_val - b_val;
            }
            i++;
            j++;
        }
        return a.length - b.length;
    }

    public static Message createHeaderMessage(int transId, int rcode, int flag) {
        // The message holds only this header: no question or records, just the transaction id, the
        // rcode and one flag.
        Header defaultHeader = new Header();
        defaultHeader.setID(transId);
        defaultHeader.setRcode(rcode);
        defaultHeader.setFlag(flag);
        Message defaultLocalMessage = new Message();
        defaultLocalMessage.setHeader(defaultHeader);
        return defaultLocalMessage;
    }

    public static Message buildAddressResponse(String domain, InetAddress address, int transId, int rcode, int flag, int dnsClass, int ttl) throws TextParseException {
        Message resultMessage = new Message();
        Header header = new Header();
        header.setID(transId);
        header.setRcode(rcode);
        header.setFlag(flag);
        resultMessage.setHeader(header);
        // Makes the name absolute relative to the DNS root, so "example.com" and "example.com."
        // build the same name.
        Name n = new Name(domain, Name.root);
        Record dnsRrec;
        Record question;
        // Type 1 is A and 28 is AAAA. The question record uses the same name and class with TTL 0,
        // and any non-IPv4 address takes the AAAA branch.
        if (address instanceof Inet4Address) {
            dnsRrec = new ARecord(n, dnsClass, ttl, address);
            question = Record.newRecord(n, 1, dnsClass, 0);
        } else {
            dnsRrec = new AAAARecord(n, dnsClass, ttl, address);
            question = Record.newRecord(n, 28, dnsClass, 0);
        }
        // The address record goes into the answer section (1) and the question into section 0.
        resultMessage.addRecord(dnsRrec, 1);
        resultMessage.addRecord(question, 0);
        return resultMessage;
    }

    public static EDNSOption buildEdnsOption(short code, Object o) throws IOException, IllegalArgumentException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The wire form is a 2-byte option code, a 2-byte length, then the data: a String as
        // UTF-8, an Integer as 4 bytes, a Long as 8. For example, Integer 5 yields the code
        // followed by 00 04 00 00 00 05.
        os.write(shortToBytes(code));
        if (o instanceof String) {
            String s = (String) o;
            byte[] sb = s.getBytes(StringUtils.UTF8);
            // The length is cast to short, so only strings of up to 32767 encoded bytes keep a
            // non-negative length field.
            os.write(shortToBytes((short) sb.length));
            os.write(sb);
        } else if (o instanceof Integer) {
            byte[] b = intToBytes(((Integer) o).intValue());
            os.write(shortToBytes((short) b.length));
            os.write(b);
        } else if (o instanceof Long) {
            byte[] b2 = longToBytes(((Long) o).longValue());
            os.write(shortToBytes((short) b2.length));
            os.write(b2);
        } else {
            throw new IllegalArgumentException("Payload has unknown type: " + o.getClass().getName());
        }
        return EDNSOption.fromWire(os.toByteArray());
    }

    public static byte[] shortToBytes(short v) {
        // Same big-endian result as toBytes(short); the mask has no effect once the value is cast
        // to byte.
        return new byte[]{(byte) (v >>> 8 & 255), (byte) (v & 255)};
    }

    public static byte[] intToBytes(int v) {
        // Same bytes as toBytes(int): after the cast to byte, shifting with or without sign fill
        // differs only in discarded bits.
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    public static byte[] longToBytes(long v) {
        return new byte[]{(byte) (v >>> 56), (byte) (v >>> 48), (byte) (v >>> 40), (byte) (v >>> 32), (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    public static OPTRecord newOptRecord(int udpPayload, EDNSOption... options) {
        // Extended rcode, version and flags are all set to 0; only the payload size and options
        // come from the caller.
        return new OPTRecord(udpPayload, 0, 0, 0, Arrays.asList(options));
    }

    public static OPTRecord appendOptRecord(OPTRecord opt, int udpPayload, EDNSOption... options) {
        List<EDNSOption> ednsOpts = new LinkedList(opt.getOptions());
        ednsOpts.addAll(Arrays.asList(options));
        // Keeps the old options but takes the new payload size and resets extended rcode, version
        // and flags to 0.
        return new OPTRecord(udpPayload, 0, 0, 0, ednsOpts);
    }

    public static InetAddress extractIpv4(Inet6Address ipv6) {
        byte[] bs = new byte[4];
        byte[] addrBytes = ipv6.getAddress();
        // Takes bytes 12 to 15 of the 16-byte address, e.g. ::ffff:a00:1 gives 10.0.0.1.
        System.arraycopy(addrBytes, addrBytes.length - 4, bs, 0, 4);
        try {
            InetAddress inetAddress = InetAddress.getByAddress(bs);
            Asserts.assertCondition(inetAddress instanceof Inet4Address);
            return inetAddress;
        } catch (UnknownHostException e) {
            // Not reached in practice, since getByAddress only rejects lengths other than 4 or 16.
            throw new IllegalStateException("Invalid array length for IPv4: " + 4, e);
        }
    }

    public static int defaultPort(DnsProtocol protocol) {
        // DoT uses 853 and DoH 443; NATIVE and IP fall back to the plain DNS port 53.
        switch (protocol) {
            case DOT:
                return 853;
            case DOH:
                return 443;
            default:
                return 53;
        }
    }

    public static Record getFirstAnswer(Message dnsMsg) throws NotFoundException {
        // Scans the answer section in order and skips non-address records such as CNAMEs,
        // returning the first A or AAAA.
        for (Record r : dnsMsg.getSection(1)) {
            if ((r instanceof ARecord) || (r instanceof AAAARecord)) {
                return r;
            }
        }
        throw new NotFoundException("No answer in msg");
    }

    public static String getFirstAnswerText(Message fallback) throws NotFoundException {
        // rdataToString gives the address text of that record; an empty text counts as no answer.
        String answerText = getFirstAnswer(fallback).rdataToString();
        if (StringUtils.isNotEmptyString(answerText)) {
            return answerText;
        }
        throw new NotFoundException("No answer in msg");
    }

    public static Map<String, DnsQueryType> getAnswerDomains(Message dnsMsg, Converter2<Record, Boolean> customFilter) {
        return collectDomains(dnsMsg, 1, customFilter, null);
    }

    public static String getQuestionName(Message dnsMsg, Converter2<Record, Boolean> customFilter) throws NotFoundException {
        String qName = findQuestionName(dnsMsg, customFilter);
        if (qName != null) {
            return qName;
        }
        throw new NotFoundException();
    }

    public static String findQuestionName(Message dnsMsg, Converter2<Record, Boolean> customFilter) {
        List<Record> questions = dnsMsg.getSection(0);
        if (questions.size() > 0) {
            for (Record question : questions) {
                if (customFilter == null || customFilter.func(question).booleanValue()) {
                    // toString(true) omits the trailing root dot, so "example.com." is returned as
                    // "example.com".
                    return question.getName().toString(true);
                }
            }
        }
        return null;
    }

    public static Set<String> getDomains(Message dnsMsg, Converter2<Record, Boolean> customFilter, boolean prioritizeAnswers) throws NotFoundException {
        Set<String> result = null;
        if (prioritizeAnswers) {
            // With prioritizeAnswers, answer-section names are used unless none pass the filter;
            // question names are then the fallback. Without it, only questions are read.
            result = getAnswerDomains(dnsMsg, customFilter).keySet();
        }
        if (!prioritizeAnswers || result.isEmpty()) {
            result = getQuestionDomains(dnsMsg, customFilter, null).keySet();
        }
        // The returned set is a key view of the collected map or an empty immutable set.
        if (!result.isEmpty()) {
            return result;
        }
        throw new NotFoundException("No domain found");
    }

    public static Map<String, DnsQueryType> getQuestionDomains(Message dnsMsg, Converter2<Record, Boolean> customFilter, boolean[] isOnlyPtrPtr) {
        return collectDomains(dnsMsg, 0, customFilter, isOnlyPtrPtr);
    }

    public static int getRcodeFromWire(byte[] wireFrame) throws IOException {
        // Parses only the 12-byte DNS header at the start of the frame, so the rest of the message
        // is never decoded.
        return new Header(wireFrame).getRcode();
    }

    /**
     * Maps the record names of the given section to their query type. When a flag
     * array is given, its first entry tells whether only PTR records were found.
     */
    public static Map<String, DnsQueryType> collectDomains(Message dnsMsg, int selection, Converter2<Record, Boolean> converter2, boolean[] isOnlyPtrPtr) {
        boolean rrepPtr = false;
        // The flag is written only when a non-empty array is passed, and starts as true.
        if (!(isOnlyPtrPtr == null || isOnlyPtrPtr.length <= 0)) {
            rrepPtr = true;
        }
        if (rrepPtr) {
            isOnlyPtrPtr[0] = true;
        }
        List<Record> dnsRecords = dnsMsg.getSection(selection);
        if (dnsRecords.size() > 0) {
            Map<String, DnsQueryType> domains = new HashMap(dnsRecords.size());
            for (Record record : dnsRecords) {
                if (converter2 == null || converter2.func(record).booleanValue()) {
                    // Type 12 is PTR; any accepted record of another type clears the flag. When
                    // records exist but the filter rejects all, the flag stays true.
                    if (rrepPtr && record.getType() != 12) {
                        isOnlyPtrPtr[0] = false;
                    }
                    // Keys are owner names without the final dot; a name seen twice keeps the type
                    // of its last record. Types 1, 28 and 65 map to A, AAAA and HTTPS, all others
                    // to OTHER.
                    domains.put(record.getName().toString(true), record.getType() == 1 ? DnsQueryType.A : record.getType() == 28 ? DnsQueryType.AAAA : record.getType() == 65 ? DnsQueryType.HTTPS : DnsQueryType.OTHER);
                }
            }
            return domains;
        }
        if (rrepPtr) {
            // An empty section never counts as PTR-only.
            isOnlyPtrPtr[0] = false;
        }
        return Collections.emptyMap();
    }

    public static String stripPort(String ipPort) {
        // The checked condition holds trivially unless Asserts.isDebug() is true, so IPv6 literals
        // are caught only in debug builds.
        Asserts.assertCondition(!Asserts.isDebug() || !isIpv6Literal(ipPort));
        int idx = ipPort.indexOf(':');
        return idx != -1 ? ipPort.substring(0, idx) : ipPort;
    }

    public static Inet4Address getIpv4ByName(String hostOrIP) throws UnknownHostException {
        // Host names are resolved, so this may block on DNS; the first IPv4 result in resolver
        // order is returned.
        for (InetAddress address : InetAddress.getAllByName(hostOrIP)) {
            if (address instanceof Inet4Address) {
                return (Inet4Address) address;
            }
        }
        throw new UnknownHostException("Unable to get IPv4 address for " + hostOrIP);
    }

    public static Inet6Address getIpv6ByName(String hostOrIP) throws UnknownHostException {
        for (InetAddress address : InetAddress.getAllByName(hostOrIP)) {
            if (address instanceof Inet6Address) {
                return (Inet6Address) address;
            }
        }
        throw new UnknownHostException("Unable to get IPv6 address for " + hostOrIP);
    }

    /**
     * Orders addresses by unsigned bytes; mixing families puts an IPv4 address before an IPv6 one
     * with the same leading bytes, because the shorter array sorts first.
     */
    public static <T extends InetAddress> Comparator<T> addressComparator() {
        return new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                return InetHelper.compareRawBytes(lhs.getAddress(), rhs.getAddress());
            }
        };
    }

    public static InetAddress parseIpAddress(String ip, InetAddressType type) throws InvalidInputException {
        boolean isValid;
        // UNKNOWN accepts either family. Validating first means getByName only ever sees a literal
        // and does not query DNS.
        switch (type) {
            case IPv4:
                isValid = IpValidator.getInstance().isIpv4(ip);
                break;
            case IPv6:
                isValid = IpValidator.getInstance().isIpv6(ip);
                break;
            default:
                isValid = IpValidator.getInstance().isIp(ip);
                break;
        }
        if (isValid) {
            try {
                return InetAddress.getByName(ip);
            } catch (UnknownHostException e) {
            }
        }
        // Reached for invalid input or a failed parse; the assertion comes first, then the caller
        // gets InvalidInputException.
        Asserts.assertCondition(false);
        throw new InvalidInputException("Invalid IP address: " + ip);
    }

    public enum DnsQueryType {
        A,
        AAAA,
        HTTPS,
        OTHER
    }

    public enum DnsProtocol {
        NATIVE("native"),
        IP("ip"),
        DOH("doh"),
        DOT("dot");

        private final String _name;

        private DnsProtocol(String protocolName) {
            this._name = protocolName;
        }

        /**
         * Matches case-insensitively against the lower-case names given to the constants, so "DoH"
         * gives DOH; null or an unknown name throws NotFoundException.
         */
        public static DnsProtocol fromName(String name) throws NotFoundException {
            DnsProtocol[] protocols = values();
            for (DnsProtocol proto : protocols) {
                if (proto.matches(name)) {
                    return proto;
                }
            }
            throw new NotFoundException("Unknown protocol: " + name);
        }

        public boolean matches(String protocolName) {
            return this._name.equalsIgnoreCase(protocolName);
        }
    }

    public static class IpAddrWithTtl {
        /**
         * Marks an entry that never expires; any negative TTL passed to the constructor is stored
         * as this value.
         */
        public static final long TTL_INFINITE = -1;
        private final long expirationTimeMs;
        private final InetAddress inetAddress;

        public IpAddrWithTtl(String ip, boolean ipv6) throws InvalidInputException {
            this(ip, ipv6, TTL_INFINITE);
        }

        public IpAddrWithTtl(String ip, boolean ipv6, long ttlS) throws InvalidInputException {
            this(InetHelper.parseIpAddress(ip, ipv6 ? InetAddressType.IPv6 : InetAddressType.IPv4), ttlS);
        }

        public IpAddrWithTtl(InetAddress inetAddr, long ttlS) {
            // The TTL is in seconds and turned into an absolute time in milliseconds. Example:
            // ttlS 30 at time 1000000 gives 1030000; isExpired(1030000) is false and
            // isExpired(1030001) is true.
            this.expirationTimeMs = ttlS >= 0 ? System.currentTimeMillis() + (ttlS * 1000) : TTL_INFINITE;
            this.inetAddress = inetAddr;
        }

        @Override
        public boolean equals(Object thatObject) {
            if (this == thatObject) {
                return true;
            }
            if (thatObject == null || getClass() != thatObject.getClass()) {
                return false;
            }
            // Equality and hashCode use only the address text and ignore the expiry, so two
            // entries for one address with different TTLs are equal.
            return this.inetAddress.getHostAddress().equals(((IpAddrWithTtl) thatObject).inetAddress.getHostAddress());
        }

        public String getAddress() {
            return this.inetAddress.getHostAddress();
        }

        public InetAddress getInetAddress() {
            return this.inetAddress;
        }

        @Override
        public int hashCode() {
            return this.inetAddress.getHostAddress().hashCode();
        }

        public boolean isExpired() {
            return isExpired(System.currentTimeMillis());
        }

        @Override
        public String toString() {
            // Appends the remaining milliseconds, which turn negative once the entry has expired,
            // or -1 for entries with no expiry.
            return this.inetAddress.getHostAddress() + '/' + (this.expirationTimeMs != TTL_INFINITE ? this.expirationTimeMs - System.currentTimeMillis() : TTL_INFINITE);
        }

        public boolean isExpired(long timeMs) {
            return this.expirationTimeMs != TTL_INFINITE && timeMs > this.expirationTimeMs;
        }
    }

    public enum InetAddressType {
        UNKNOWN,
        IPv4,
        IPv6;

        /**
         * IPv4 and IPv6 resolve the text and keep only an address of that family, throwing
         * UnknownHostException otherwise. UNKNOWN passes the text to InetSocketAddress, which
         * tries to resolve it and leaves it unresolved on failure.
         */
        public InetSocketAddress getSocketAddress(String address, int port) throws UnknownHostException {
            switch (this) {
                case IPv4:
                    return new InetSocketAddress(InetHelper.getIpv4ByName(address), port);
                case IPv6:
                    return new InetSocketAddress(InetHelper.getIpv6ByName(address), port);
                default:
                    return new InetSocketAddress(address, port);
            }
        }
    }
}
