/*
 * Declares how a client opens connections and sends an HttpRequest2 to get an HttpResponse;
 * options travel as one int bit mask made from RequestFlag values.
 */
package dns.transport;

import app.net.tls.SecureSocketConnector;

import java.io.IOException;
import java.text.ParseException;
import java.util.Set;
import java.util.concurrent.TimeoutException;

public interface RequestExecutor {
    // Each flag occupies its own bit, so several flags can be combined into one int.
    public enum RequestFlag {
        FORCE_ORIGIN, IS_SECURE, REFRESH_SETTINGS, NO_AUTO_REDIRECT, HTTP_DECODING;

        public final int mask;

        /**
         * Each mask comes from the constant's ordinal: FORCE_ORIGIN 1, IS_SECURE 2,
         * REFRESH_SETTINGS 4, NO_AUTO_REDIRECT 8, HTTP_DECODING 16. Reordering the constants
         * changes every mask.
         */
        RequestFlag() {
            this.mask = 1 << ordinal();
        }

        public int getMask() {
            return this.mask;
        }

        /**
         * Tests a single bit, so the other flags in the mask do not affect the result.
         */
        public boolean isSet(int flags) {
            return (this.mask & flags) != 0;
        }

        /**
         * ORs the masks together: combine(IS_SECURE, NO_AUTO_REDIRECT) is 2|8 = 10, no arguments
         * give 0, and repeated flags change nothing.
         */
        public static int combine(RequestFlag... flags) {
            int value = 0;
            for (RequestFlag flag : flags) {
                value |= flag.getMask();
            }
            return value;
        }
    }

    ResponseCloser openConnection(String scheme, String host, int port, String proxyHost, String serverName, boolean secure) throws IOException;

    ResponseCloser openConnectionWithOption(String scheme, String host, int port, String proxyHost, String serverName, boolean secure, SecureSocketConnector.SocketConnectListener socketConnectListener) throws IOException;

    HttpResponse sendRequest(ResponseCloser responseCloser, HttpRequest2 request, long connectTimeout, int flags, long readTimeout, HostVerifier hostVerifier, Set<String> names, Object context) throws IOException, TimeoutException, ParseException;

    HttpResponse sendRequestSimple(ResponseCloser responseCloser, HttpRequest2 request, long connectTimeout, int flags, HostVerifier hostVerifier, Set<String> names, Object context) throws IOException, TimeoutException, ParseException;
}
