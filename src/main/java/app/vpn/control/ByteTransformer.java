package app.vpn.control;

/**
 * Creates, sends on, receives on and closes ICMP sockets.
 */
public interface ByteTransformer {
   int createIcmpSocket(boolean ipv6);

   int closeIcmpSocket(int fd, boolean ipv6);

   byte[] receiveIcmp(int fd, boolean ipv6, StringBuffer remoteAddrOut);

   int sendIcmp(int fd, boolean ipv6, String host, byte[] data, int offset, int length);
}
