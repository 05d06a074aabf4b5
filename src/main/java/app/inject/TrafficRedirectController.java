package app.inject;

import app.vpn.control.ProtectionService;

import org.slf4j.Logger;

/**
 * Logs the blocking state next to the protection service's traffic-redirecting state.
 */
public final class TrafficRedirectController {

    private TrafficRedirectController() {
    }

    public static void logRedirectingState(Logger logger, ProtectionService service, boolean blockEnabled) {
        logger.warn("Block enabled: {}, redirecting state: {}", Boolean.valueOf(blockEnabled), service.getNetworkTrafficRedirectingState());
    }
}
