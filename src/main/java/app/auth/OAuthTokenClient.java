/*
 * Gets a bearer token from the token endpoint with the client-credentials grant and keeps it in
 * accessToken, with an absolute expiry time in milliseconds in tokenExpiry. getAccessToken returns
 * the cached value while the clock is before tokenExpiry, and otherwise calls fetchNewToken.
 * fetchNewToken posts a form body with a Basic Authorization header through HttpHelper, parses the
 * JSON reply and overwrites both fields. Only fetchNewToken writes these two fields, and they are
 * read by getAccessToken on its next call.
 */
package app.auth;

import com.velledex.utilities.logging.MoboLogger;

import app.net.tls.HttpHelper;
import android.util.Base64;
import dns.transport.Headers;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * Fetches an OAuth token with client credentials and caches it until it expires.
 */
public class OAuthTokenClient {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(OAuthTokenClient.class.getSimpleName());
    public final String clientId;
    public final String clientSecret;
    public final URL tokenUrl;
    public final boolean enabled;

    public String accessToken = null;
    /**
     * Starting at 0 means the first getAccessToken call always fetches, because the current time
     * is always past it.
     */
    public long tokenExpiry = 0;

    public OAuthTokenClient(String clientId, String clientSecret, URL tokenUrl, boolean enabled) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.tokenUrl = tokenUrl;
        this.enabled = enabled;
    }

    // Returns the cached token, fetching a new one once it has expired
    public String getAccessToken() throws TokenFailedException, URISyntaxException, ParseException, IOException {
        // The comparison is strict, so the token counts as expired at exactly tokenExpiry.
        if (System.currentTimeMillis() < tokenExpiry) {
            return accessToken;
        }
        // Token expired so get a new one.
        return fetchNewToken();
    }

    public final String fetchNewToken() throws TokenFailedException, URISyntaxException, ParseException, IOException {
        final String grant = "client_credentials";
        // Produces "clientId:clientSecret". It is Base64-encoded below with NO_WRAP so that the
        // header value stays on a single line.
        String keyValue = clientId.concat(":").concat(clientSecret);

        try {
            LOG.warn("DLPCount: getNewToken: {}", tokenUrl.toURI());
            Map<String, String> params = new HashMap<>();
            params.put("grant_type", grant);

            String postBody = "grant_type=" + grant ;
            // The headers are one CRLF-separated string, and the BASE_64_KEY placeholder is
            // replaced with the encoded credentials.
            String headers = (
                    "Authorization:Basic BASE_64_KEY\r\n" +
                    "Content-Type:application/x-www-form-urlencoded\r\n"
            ).replace("BASE_64_KEY", Base64.encodeToString(keyValue.getBytes(), Base64.NO_WRAP));

            HttpRequest2 httpRequest = new HttpRequest2("POST", tokenUrl.toURI().toString(),headers,postBody.getBytes(Charset.forName("UTF-8")));
            httpRequest.getHeaders().add(Headers.Name2.HOST, tokenUrl.getHost());
            // The length is the UTF-8 byte count of the body. "grant_type=client_credentials"
            // gives 11 + 18 = 29.
            httpRequest.getHeaders().add(Headers.Name2.CONTENT_LENGTH, Integer.toString(postBody.getBytes(Charset.forName("UTF-8")).length));
            httpRequest.getHeaders().add(Headers.Name2.ACCEPT, "*/*");

            HttpURLConnection connection = HttpHelper.openConnection(tokenUrl, httpRequest.getRequestLine().getMethod(), 0);
            HttpResponse httpResponse = HttpHelper.executeRequest(connection, httpRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String responseMessage = httpResponse.getBodyString();
            // The body is parsed before the status is checked, so a non-JSON error body raises
            // JSONException and surfaces as ParseException rather than TokenFailedException.
            JSONObject json = new JSONObject(responseMessage);
            if (statusCode != 200) {
                // An error reply without a "message" key also fails here and is reported as
                // ParseException.
                String message = json.getString("message");
                LOG.error("failed to retrieve new token code: {}, message: {}", statusCode, message);
                throw new TokenFailedException(statusCode, message);
            }
            // accessToken is written before the expiry is parsed. If expiry parsing fails,
            // tokenExpiry keeps its old value, so a later call whose clock is past it fetches
            // again.
            this.accessToken = json.getString("access_token");
            // get expiry time from response
            String expire = json.getString("expires_in");
            // A non-numeric expires_in throws NumberFormatException, which neither catch clause
            // handles, so it propagates without being logged.
            int expireTime = Integer.valueOf(expire);
            // Converts seconds to milliseconds from now. For example, "3600" gives now +
            // 3,600,000.
            this.tokenExpiry = System.currentTimeMillis() + expireTime * 1000;
            LOG.warn("received token, expiry: {}", tokenExpiry);
            return this.accessToken;
        } catch (IOException | URISyntaxException | ParseException e) {
            LOG.error("Failed to getNewToken due to network or parsing: {}", e.getMessage());
            // The exception is rethrown unchanged after logging. TokenFailedException from the
            // non-200 branch matches neither clause and passes straight out.
            throw e;
        } catch (JSONException e) {
            LOG.error("Failed to getNewToken due to JSON parsing: {}", e.getMessage());
            // All JSON errors become a ParseException with error offset 0. The original message is
            // only logged.
            throw new ParseException("Failed to parse JSON response", 0); // Throw a ParseException instead
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
