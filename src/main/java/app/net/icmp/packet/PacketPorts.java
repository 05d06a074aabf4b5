/*
 * Reads an IP packet's destination port according to its protocol number: UDP (17) through
 * UDPHeader and TCP (6) through TcpPacket, both at the packet's header length. ICMP (1) and ICMPv6
 * (58) carry no ports and throw NotFoundException; every other protocol throws
 * InvalidInputException.
 */
package app.net.icmp.packet;

import com.velledex.net.packets.IPPacket;
import com.velledex.net.packets.UDPHeader;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;

public class PacketPorts {

    public static int getPort(IPPacket packet) throws InvalidInputException, NotFoundException {
        int ipProtocol = packet.getProtocol();
        switch (ipProtocol) {
            case 1:
                throw new NotFoundException("Port N/A for ICMP");
            case 17:
                return UDPHeader.getDestinationPort(packet.getBuffer(), packet.getHeaderLen());
            case 58:
                throw new NotFoundException("Port N/A for ICMP");
            case 6:
                return TcpPacket.readDestPort(packet.getBuffer(), packet.getHeaderLen());
            default:
                throw new InvalidInputException("Unhandled protocol " + ipProtocol);
        }
    }


}
