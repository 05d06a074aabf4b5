/*
 * Sends ICMP replies to a received IP packet: sendReply creates an IcmpEchoPacket addressed back
 * from the request's destination to its source, and send fills it through buildReply with packet
 * id 0 and a computed checksum, then hands it and the request's buffer to the NetworkService.
 */
package app.net.icmp;

import com.velledex.net.packets.IPPacket;
import com.velledex.utilities.logging.MoboLogger;

import app.net.icmp.packet.IcmpEchoPacket;
import app.dns.resolver.NetworkService;

import java.io.IOException;

import org.slf4j.Logger;

public class IcmpSender {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(IcmpSender.class.getSimpleName());

    public static void send(IPPacket request, IcmpEchoPacket.IcmpTypeCode type, IcmpEchoPacket.IcmpTypeCode code, IcmpEchoPacket echoPacket, NetworkService device) throws IOException {
        echoPacket.buildReply(0, type, code, request, true);
        // buildReply has just set the request buffer to position 0, limited to its IP header plus
        // 8 bytes, and that slice is what goes along with the reply.
        device.write(echoPacket, request.getBuffer());
    }

    public static void sendReply(IPPacket request, IcmpEchoPacket.IcmpTypeCode type, IcmpEchoPacket.IcmpTypeCode code, NetworkService device) throws IOException {
        IcmpEchoPacket reply = new IcmpEchoPacket(request.getDestination(), request.getSource());
        send(request, type, code, reply, device);
    }

}
