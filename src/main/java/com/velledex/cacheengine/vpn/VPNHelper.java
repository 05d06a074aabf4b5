/*
 * Declares native methods from the vpnhelper library, loaded by the static initializer when the
 * class is first used, for polling and writing file descriptors from heap arrays or ByteBuffers,
 * plus onesSum over a buffer range.
 */
package com.velledex.cacheengine.vpn;

import java.nio.ByteBuffer;

public class VPNHelper
{
    static
    {
        System.loadLibrary("vpnhelper");
    }

    public static native int init();

    public static native int interrupt();

    public static native int isReadable(int fd);

    public static native int writeHeap(int fd, byte[] data, int count);

    public static native int writeHeapV(int fd, byte[] data0, int count0, byte[] data1, int count1, int offset1);

    public static native int writeDirect(int fd, ByteBuffer data, int count);

    /**
     * Unlike writeHeapV, the second buffer's offset comes before its count here.
     */
    public static native int writeDirectV(int fd, ByteBuffer data0, int count0, ByteBuffer data1, int offset1, int count1);

    public static native long onesSum(long sum, ByteBuffer data, int offset, int count);
}
