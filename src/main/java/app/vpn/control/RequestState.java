package app.vpn.control;

/**
 * Where a request for a network (Wi-Fi or cellular, through ConnectivityManager) stands.
 */
public enum RequestState {
    /** Not requested. */
    INACTIVE,
    /** Requested, not yet available. */
    REQUESTING,
    /** Available for binding sockets. */
    AVAILABLE,
    /** Being released; still usable until the release completes. */
    RELEASING
}
