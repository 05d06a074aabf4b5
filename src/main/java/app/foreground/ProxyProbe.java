package app.foreground;

import dns.transport.Headers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Probe that checks whether the proxy answers the validation header
 */
public class ProxyProbe {

    /**
     * Scans the response headers by index until both the key and the value at an index are null,
     * skipping a null-keyed entry such as the status line. Returns true only
     * when the validation header carries the value POLO, compared ignoring case.
     */
    public static boolean isProxyValidated(HttpURLConnection conn) {
        int i = 0;
        boolean validated = false;

        do {
            String key = conn.getHeaderFieldKey(i++);
            if (key == null) {
                if (conn.getHeaderField(i - 1) == null)
                    break;
                continue;
            }

            if (key.equalsIgnoreCase(Headers.Name2.MOBO_PROXY_VALIDATE.getLowerName())) {
                String value = conn.getHeaderField(key);
                if (value != null && value.equalsIgnoreCase("POLO")) {
                    validated = true;
                    break;
                }
            }

        } while (true);

        return validated;
    }

    // Prepare a probe connection
    public static HttpURLConnection openProbeConnection(URL url, int readTimeout, int connectTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // The request sends MARCO and expects POLO back. Connection: close keeps the probe socket
        // from being reused for other traffic.
        conn.addRequestProperty(Headers.Name2.HOST.toString(), url.getHost());
        conn.addRequestProperty(Headers.Name2.MOBO_PROXY_VALIDATE.toString(), "MARCO");
        conn.addRequestProperty(Headers.Name2.CONNECTION.toString(), "close");
        conn.setReadTimeout(readTimeout);
        conn.setConnectTimeout(connectTimeout);
        return conn;
    }

}
