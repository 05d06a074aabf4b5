/*
 * Gives Java callers access to a native library. The static block loads the library when the class
 * is first initialized. Each ByteTransformer method creates, sends on, receives from or closes an
 * ICMP socket by calling a matching static native method. The other two native methods are called
 * directly.
 */
package com.velledex.proxyserver.stats;

import app.vpn.control.ByteTransformer;

/**
 * Loads the mobo_prochelper_v2 shared library
 */
public class ProcFileHelper implements ByteTransformer {
    static {
        // Runs once, at class initialization; if the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown and none of the native methods below can be used.
        System.loadLibrary("mobo_prochelper_v2");
    }

    public static native int findUid(int port);

    public static native int readFile(String path, int offset, int length, int flags);

    @Override
	public int closeIcmpSocket(int fd, boolean ipv6) {
        // Each override only forwards its arguments unchanged.
        return closeFileImpl(fd, ipv6);
    }

    public static native int closeFileImpl(int fd, boolean ipv6);

    @Override
	public int sendIcmp(int fd, boolean ipv6, String host, byte[] data, int offset, int length) {
        return sendIcmpImpl(fd, ipv6, host, data, offset, length);
    }

    public static native int sendIcmpImpl(int fd, boolean ipv6, String host, byte[] data, int offset, int length);

    @Override
	public int createIcmpSocket(boolean ipv6) {
        return createIcmpSocketImpl(ipv6);
    }

    public static native int createIcmpSocketImpl(boolean ipv6);

    @Override
	public byte[] receiveIcmp(int socketFd, boolean ipv6, StringBuffer remoteAddrOut) {
        // Unlike the other overrides, this one adds a fourth argument, a fixed timeout value of
        // -1, to the native call.
        return recvIcmpImpl(socketFd, ipv6, remoteAddrOut, -1);
    }

    public static native byte[] recvIcmpImpl(int fd, boolean ipv6, StringBuffer remoteAddrOut, int timeout);
}
