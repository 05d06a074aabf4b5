package com.velledex.net;

import com.velledex.web.net.InetHelper;

import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;
import app.settings.Asserts;

import java.io.Serializable;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Represents an IP address range given in CIDR notation.
 *
 */
public class CIDRUtils implements Serializable {

    public static final String CIDR_SUFFIX_EXACT_IPV4 = "/32";
    public static final String CIDR_SUFFIX_EXACT_IPV6 = "/128";

    public static final int ADDRNUM_CACHE_MAX = 100;
    private static final long serialVersionUID = 1L;
    private static final LinkedHashMap<InetAddress, BigInteger> s_addrNumCache = new LinkedHashMap<>();
    private final String cidr;
    private final InetAddress inetAddress;
    private final InetAddress startAddress;
    private final InetAddress endAddress;
    private final int prefixLength;
    private final BigInteger startAddressNum;
    private final BigInteger endAddressNum;

    public CIDRUtils(String cidr) throws UnknownHostException {
        this.cidr = cidr;

        /* split CIDR to address and prefix part */
        if (cidr.contains("/")) {
            int index = cidr.indexOf("/");
            String addressPart = cidr.substring(0, index);
            String networkPart = cidr.substring(index + 1);

            // In debug builds only IP literals are accepted, since getByName would otherwise do a
            // name lookup.
            Asserts.assertCondition(!Asserts.isDebug() || InetHelper.isIpLiteral(addressPart));
            /* only works with IP literal */
            this.inetAddress = InetAddress.getByName(addressPart);
            // A non-numeric prefix throws NumberFormatException; the prefix is not range checked
            // against 32 or 128.
            this.prefixLength = Integer.parseInt(networkPart);

            /*
             * address must be:
             * - either IP V6: 128 bit
             * - or IP V4: 32 bit
             * which means split by bytes: 16 byte or 4 byte
             */
            ByteBuffer maskBuffer;
            int targetSize;
            if (inetAddress.getAddress().length == 4) {
                    /*
                     * maximum net mask
                     *     11111111111111111111111111111111
                     *  << (OUTPUT BITSIZE(4*Byte) - this.prefixlen)
                     */
                maskBuffer = ByteBuffer
                        .allocate(4)
                        .putInt(-1);
                targetSize = 4;
            } else {
                    /*
                     * maximum net mask
                     *     11111111111111111111111111111111 11111111111111111111111111111111 11111111111111111111111111111111 11111111111111111111111111111111
                     *  << (OUTPUT BITSIZE(16*Byte) - this.prefixlen)
                     */
                maskBuffer = ByteBuffer
                        .allocate(16)
                        .putLong(-1L)
                        .putLong(-1L);
                targetSize = 16;
            }

            // Inverting the all-ones value gives zero, so the value here is 1 bits below the top
            // bit; shifting right by the prefix then leaves ones only in the host bits before the
            // final not? No: the result after not() is negative -2^n-1 style, and shiftRight keeps
            // the sign, filling prefix ones from the top. Example /24 on IPv4: the mask's low 32
            // bits are 0xFFFFFF00.
            BigInteger netmask = new BigInteger(1, maskBuffer.array()).not().shiftRight(this.prefixLength);

            /*
             * calc:
             * - network address by bitwise AND of the IP and network mask
             * - broadcast address by sum network address with inverted network mask (which is a one fill of binary host part)
             */
            ByteBuffer buffer = ByteBuffer.wrap(inetAddress.getAddress());
            // The sign-extended high bits of the mask are harmless because the address value is
            // non-negative and 32 or 128 bits wide, so the AND keeps only the network bits.
            BigInteger baseAddressNetworkpart = new BigInteger(1, buffer.array()).and(netmask);
            // not() of the mask is the host part filled with ones, e.g. 0xFF for a /24, so the sum
            // is the last address of the range.
            BigInteger broadcastAddressNum = baseAddressNetworkpart.add(netmask.not());
            // toByteArray may add a leading zero sign byte or return fewer bytes than the address
            // width, so both values are cut or padded to exactly 4 or 16 bytes before
            // getByAddress.
            byte[] baseAddressToBytes = toBytes(baseAddressNetworkpart.toByteArray(), targetSize);
            byte[] broadcastAddressToBytes = toBytes(broadcastAddressNum.toByteArray(), targetSize);
            this.startAddress = InetAddress.getByAddress(baseAddressToBytes);
            this.startAddressNum = new BigInteger(1, startAddress.getAddress());
            this.endAddress = InetAddress.getByAddress(broadcastAddressToBytes);
            this.endAddressNum = new BigInteger(1, endAddress.getAddress());
        } else {
            // Input without a slash is rejected; a bare address is not treated as an exact /32 or
            // /128 range.
            throw new UnknownHostException("invalid CIDR format: " + cidr);
        }
    }

    /**
     * Returns the unsigned numeric value of an address, cached across all instances; the lock
     * guards the shared map since LinkedHashMap is not thread safe.
     */
    private BigInteger getAddressNum(final InetAddress address) {
        synchronized (s_addrNumCache) {
            BigInteger ret = s_addrNumCache.get(address);
            if (null == ret) {
                // Evicts the oldest entries in insertion order until there is room, keeping the
                // cache at no more than ADDRNUM_CACHE_MAX entries.
                for (Iterator<InetAddress> it = s_addrNumCache.keySet().iterator(); it.hasNext() && s_addrNumCache.size() >= ADDRNUM_CACHE_MAX;) {
                    it.next();
                    it.remove();
                }
                ret = new BigInteger(1, address.getAddress());
                s_addrNumCache.put(address, ret);
            }

            return ret;
        }
    }

    /**
     * Adjust a byte array to a given byte length count, dropping leading bytes or padding with leading zeros.
     * The input is often used after applying byte-wise arithmetic operations with no respect to byte length count.
     *
     * @param src       the input byte array
     * @param length    length count in byte (e.g.: 4 for IPv4 and 16 for IPv6)
     *
     * @return  an adjusted byte array
     */
    private byte[] toBytes(byte[] src, int length)  {
        // Copies at most length bytes from the end of src, so the least significant bytes are kept
        // and extra leading bytes are dropped.
        List<Byte> resultList = new ArrayList<Byte>();
        for (int i = 0; i < length; i++) {
            if ((src.length - 1 - i) >= 0)
                resultList.add(0, src[src.length - 1 - i]);
        }

        int resultList_size = resultList.size();
        // Pads with leading zeros until the result is exactly length bytes, e.g. a 3-byte value
        // for IPv4 gets one zero byte in front.
        for (int i = 0; i < (length - resultList_size); i++) {
            resultList.add(0, (byte) 0x00);
        }

        byte[] resultArray = new byte[resultList.size()];
        for (int i = 0; i < resultList.size(); i++) {
            resultArray[i] = resultList.get(i);
        }

        return resultArray;
    }

    /**
     * Compares every stored field, including the original CIDR text, so two strings describing the
     * same range but written differently are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CIDRUtils other = (CIDRUtils) o;

        EqualsBuilder builder = new EqualsBuilder();
        builder.append(cidr, other.cidr);
        builder.append(inetAddress, other.inetAddress);
        builder.append(startAddress, other.startAddress);
        builder.append(endAddress, other.endAddress);
        builder.append(prefixLength, other.prefixLength);
        builder.append(startAddressNum, other.startAddressNum);
        builder.append(endAddressNum, other.endAddressNum);
        return builder.isEquals();
    }

    public InetAddress getEndAddress() {
        return endAddress;
    }

    /**
     * Get address value of end address as a {@link BigInteger} in numeric format.
     *
     * @return the address num
     */
    public BigInteger getEndValue() {
        // Recomputed from the address bytes on every call, giving the same value as the stored end
        // number.
        return new BigInteger(1, endAddress.getAddress());
    }

    public int getPrefixLength() {
        return prefixLength;
    }

    public InetAddress getStartAddress() {
        return startAddress;
    }

    /**
     * Get address value of start address as a {@link BigInteger} in numeric format.
     *
     * @return the address num
     */
    public BigInteger getStartValue() {
        return new BigInteger(1, startAddress.getAddress());
    }

    /**
     * The CIDR text is not part of the hash; this stays consistent with equals because equal
     * objects still have equal fields.
     */
    @Override
    public int hashCode() {
        HashBuilder builder = new HashBuilder(17, 31);
        builder.append(inetAddress);
        builder.append(startAddress);
        builder.append(endAddress);
        builder.append(prefixLength);
        builder.append(startAddressNum);
        builder.append(endAddressNum);
        return builder.toHashCode();
    }

    public boolean isInRange(String ipAddress) throws UnknownHostException {
        /* only works with IP literal */
        Asserts.assertCondition(!Asserts.isDebug() || InetHelper.isIpLiteral(ipAddress));
        InetAddress address = InetAddress.getByName(ipAddress);
        return isInRange(address);
    }

    /**
     * Test if given {@link InetAddress} lies within the address range defined as CIDR.
     *
     * @param address      test {@link InetAddress}
     *
     * @return true if the address is in range, otherwise false
     */
    public boolean isInRange(InetAddress address) {
        BigInteger addrValue = getAddressNum(address);

        int lowerCmp = startAddressNum.compareTo(addrValue);
        int upperCmp = addrValue.compareTo(endAddressNum);

        // True when start <= address <= end, so both range ends are included. An address of the
        // other family is compared by its numeric value only.
        return ((lowerCmp == -1 || lowerCmp == 0) && (upperCmp == -1 || upperCmp == 0));
    }

    /**
     * Test if this is an IPv4 address range.
     *
     * @return true for IPv4, false for IPv6
     */
    public boolean isIpv4() {
        // The range family follows the parsed address; the assertion checks that the computed end
        // address has the same family.
        boolean ret = (inetAddress instanceof Inet4Address);

        Asserts.assertCondition(ret ? endAddress instanceof Inet4Address : endAddress instanceof Inet6Address);

        return ret;
    }

    @Override
    public String toString() {
        return cidr;
    }
}
