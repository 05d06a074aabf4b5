/*
 * Parses a comma-separated OpenVPN PUSH_REPLY, applies its cipher and ping options to the
 * ControlSession, and returns the interface settings it carries. Each option is split into a name
 * and the rest of its text. ifconfig, route-gateway and topology fill one IfconfigOptions that is
 * created on first use, and unknown names are only logged. The session is changed only after the
 * whole message has been read.
 */
package app.vpn.outside;

import com.velledex.utilities.exceptions.CryptoException;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.Asserts;
import app.settings.StringUtils;

import org.slf4j.Logger;

public class PushReplyParser {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(PushReplyParser.class.getSimpleName());
    public final ControlSession session;

    public PushReplyParser(ControlSession session) {
        this.session = session;
    }

    public IfconfigOptions parsePushReply(String message) throws InvalidInputException, CryptoException,
            ClassNotFoundException,
            OutOfMemoryError, OutOfMemoryError {
        // Options are separated by commas; the PUSH_REPLY marker itself is skipped in the loop.
        String[] options = message.split(",");

        String cipher = null;
        int ping = -1;
        IfconfigOptions ifconfig = null;

        for (String option : options) {
            if (ControlMessage.ControlReplyType.PUSH_REPLY.matches(option))
                continue;
            String[] optPair = option.split(" ", 2);
            Asserts.assertCondition(optPair.length == 2);
            switch (optPair[0]) {
                case "ifconfig":
                    if (ifconfig == null)
                        ifconfig = new IfconfigOptions();
                    // The value must be exactly an address and a mask separated by one space.
                    String[] ipMask = optPair[1].split(" ");
                    Asserts.assertCondition(ipMask.length == 2);
                    ifconfig.setIp(ipMask[0]);
                    ifconfig.setMask(ipMask[1]);
                    break;
                case "route-gateway":
                    if (ifconfig == null)
                        ifconfig = new IfconfigOptions();
                    ifconfig.setGateway(optPair[1]);
                    break;
                case "topology":
                    if (ifconfig == null)
                        ifconfig = new IfconfigOptions();
                    ifconfig.setTopology(optPair[1]);
                    break;
                case "cipher":
                    // A later cipher option overrides an earlier one, so only the last one is
                    // applied.
                    cipher = optPair[1];
                    break;
                case "ping":
                    try {
                        ping = Integer.valueOf(optPair[1]);
                    } catch (NumberFormatException e) {
                        // An unparseable ping keeps the previous value, or -1 if there was none,
                        // so a bad ping on its own starts no pinging.
                        LOG.warn("Ignoring invalid ping value: {}", option);
                    }
                    break;
                default:
                    LOG.debug("Ignoring option {}", option);
            }
        }
        // With a null or empty cipher, setCipher is not called.
        if (!StringUtils.isEmptyString(cipher)) {
            session.setCipher(cipher);
        }
        // Only a positive interval starts pinging; a zero or missing ping skips it.
        if (ping > 0) {
            session.startPing(ping);
        }
        // null when the reply had no ifconfig, route-gateway or topology option.
        return ifconfig;
    }
}
