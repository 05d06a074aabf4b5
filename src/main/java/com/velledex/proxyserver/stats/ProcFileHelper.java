package com.velledex.proxyserver.stats;

import app.vpn.control.ByteTransformer;

/**
 * Loads the mobo_prochelper_v2 shared library
 */
public class ProcFileHelper implements ByteTransformer {
    static {
        // The library must load before any native method here is called; if it cannot be found,
        // loading this class fails.
        System.loadLibrary("mobo_prochelper_v2");
    }

    public static native int findUid(int port);

    public static native int readFile(String path, int offset, int length, int flags);

    @Override
	public int decodeInt(int family, boolean verbose) {
        // The interface names do not match the native names; each override only forwards its
        // arguments unchanged.
        return closeFileImpl(family, verbose);
    }

    public static native int closeFileImpl(int fd, boolean ipv6);

    @Override
	public int transform(int family, boolean verbose, String hostname, byte[] addr, int port, int flags) {
        return sendIcmpImpl(family, verbose, hostname, addr, port, flags);
    }

    public static native int sendIcmpImpl(int fd, boolean ipv6, String host, byte[] data, int offset, int length);

    @Override
	public int checkFlag(boolean ipv6) {
        return createIcmpSocketImpl(ipv6);
    }

    public static native int createIcmpSocketImpl(boolean ipv6);

    @Override
	public byte[] encodeBytes(int socketFd, boolean ipv6, StringBuffer remoteAddrOut) {
        // Passes -1 as the timeout argument to the native receive.
        return recvIcmpImpl(socketFd, ipv6, remoteAddrOut, -1);
    }

    public static native byte[] recvIcmpImpl(int fd, boolean ipv6, StringBuffer remoteAddrOut, int timeout);
}
