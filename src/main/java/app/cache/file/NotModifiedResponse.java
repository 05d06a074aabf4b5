/*
 * Rebuilds a response as a conditional-request answer: a 200 becomes a 304 with the not-modified
 * reason phrase, and any other status keeps its code and phrase. Headers are carried over as their
 * string form and the body is reused.
 */
package app.cache.file;

import static java.net.HttpURLConnection.HTTP_NOT_MODIFIED;
import static java.net.HttpURLConnection.HTTP_OK;

import com.velledex.utilities.logging.MoboLogger;

import dns.transport.HttpResponse;
import dns.transport.ReasonPhrases;

import java.text.ParseException;

import org.slf4j.Logger;

public class NotModifiedResponse extends HttpResponse {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(NotModifiedResponse.class.getName());
    /**
     * Looked up once when the class loads and shared by all instances.
     */
    public static final String NOT_MODIFIED_PHRASE = ReasonPhrases.getReasonPhrase(HTTP_NOT_MODIFIED, null);

    public NotModifiedResponse(HttpResponse hr) throws ParseException {
        // Status and phrase are derived separately but from the same check, so a 200 yields 304
        // paired with its phrase, while for example 404 stays 404 with its original phrase.
        super(getStatusCode(hr), getReasonPhrase(hr), hr.getHeaders().toString(), hr.getBody());
    }

    public static String getReasonPhrase(HttpResponse hr) {
        final boolean isStatusOk = isStatusOk(hr);
        if (isStatusOk) {
            LOGGER.debug("Updating reason phrase from=" + hr.getStatusLine().getReason() + " to=" + NOT_MODIFIED_PHRASE);
        }
        return isStatusOk ? NOT_MODIFIED_PHRASE : hr.getStatusLine().getReason();
    }

    public static int getStatusCode(HttpResponse hr) {
        final boolean isStatusOk = isStatusOk(hr);
        if (isStatusOk) {
            LOGGER.debug("Updating status code from=" + hr.getStatusLine().getStatusCode() + " to=" + HTTP_NOT_MODIFIED);
        }
        return isStatusOk ? HTTP_NOT_MODIFIED : hr.getStatusLine().getStatusCode();
    }

    public static boolean isStatusOk(HttpResponse hr) {
        return hr.getStatusLine().getStatusCode() == HTTP_OK;
    }
}
