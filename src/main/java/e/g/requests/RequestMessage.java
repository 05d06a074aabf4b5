package e.g.requests;

import android.content.Context;

import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

/**
 * Comma-separated request record in the form "url,enabled[,requestId]", sent to the cache engine
 * as a string extra.
 */
public class RequestMessage {
    public String url;
    public boolean enabled = false;
    /**
     * Stays null when no id is given, and toString then leaves out the third field.
     */
    public Integer requestId = null;
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(RequestMessage.class.getSimpleName());

    public String getUrl() {
        return this.url;
    }

    public Integer getRequestId() {
        return this.requestId;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public final String describe() {
        return this.url + ',' + Boolean.toString(this.enabled);
    }

    public static RequestMessage parse(String message) {
        String[] fields = message.split(",");
        RequestMessage requestMessage = new RequestMessage();
        if (fields.length >= 2) {
            requestMessage.setUrl(fields[0]);
            // Boolean.valueOf is true only for "true" in any case; any other text gives false.
            requestMessage.setEnabled(Boolean.valueOf(fields[1]));
            // The id is read only when there are exactly three fields; a fourth field drops it.
            if (fields.length == 3) {
                try {
                    requestMessage.setRequestId(Integer.parseInt(fields[2]));
                } catch (NumberFormatException e) {
                    logger.warn("Invalid request ID: " + fields[2]);
                }
            }
        }
        return requestMessage;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRequestId(int requestId) {
        this.requestId = Integer.valueOf(requestId);
    }

    /**
     * The message is always sent with enabled false, because only the url and the optional id are
     * set.
     */
    public static void send(Context context, int pri, String url, Integer reqId) {
        RequestMessage message = new RequestMessage();
        message.setUrl(url);
        if (reqId != null) {
            message.setRequestId(reqId.intValue());
        }
        ServiceManager.sendCommandWithStringExtra(context, pri, "com.velledex.cacheengine.string", message.toString());
    }

    public String toString() {
        // A null id gives "url,enabled", otherwise "url,enabled,id", which parse reads back.
        return this.requestId == null ? describe() : describe() + "," + this.requestId.toString();
    }
}
