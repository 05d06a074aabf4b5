package dns.transport;

import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * Applies custom host verification logic to an HTTPS connection.
 */
public interface HostVerifier {
    /**
     * Checks the connection against the expected certificate host names.
     *
     * @param connection the connection to check
     * @param certificateHosts hostnames of the server certificates the client is expecting
     * @return whether the connection passes the check
     */
    boolean verify(HttpsURLConnection connection, Set<String> certificateHosts);
}
