/*
 * Bundles a client result with the licenses and message that accompany it, exposing each through
 * public fields and matching getters; nothing is validated or copied on construction.
 */
package app.agent.request;

import com.velledex.agent.messaging.model.ClientResult;

import app.reminder.License;

import java.util.List;

/**
 * Holds a client result together with its items and message.
 */
public class ClientOutcome {
    public ClientResult result;
    public List<License> items;
    public String message;

    public ClientOutcome(ClientResult result, List<License> items, String message) {
        this.result = result;
        this.items = items;
        this.message = message;
    }

    public ClientResult getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public List<License> getItems() {
        return items;
    }
}
