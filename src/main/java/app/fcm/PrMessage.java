/*
 * Holds the description of a problem report task, taken from a JSON object's description field,
 * with GUID placeholders that replaceGuids fills in.
 */
package app.fcm;

import app.codec.JsonObject;
import app.codec.JsonPrimitive;
import app.codec.JsonValue;

public class PrMessage {
    public String description;

    /**
     * Only an object input sets the description; anything else leaves it null. An object lacking a
     * description field throws NullPointerException, because get returns null for it.
     */
    public PrMessage(JsonValue prMessage) {
        if (prMessage.isContainer()) {
            JsonObject messageObject = (JsonObject) prMessage;
            JsonValue descriptionValue = messageObject.get("description");
            if (descriptionValue.isScalar()) {
                setDescription(((JsonPrimitive) descriptionValue).getString());
            }
        }
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Replaces every occurrence of each placeholder and returns true if either was found; e.g. id
     * %AGENT_GUID% with agent A1 becomes id A1 and returns true.
     */
    public boolean replaceGuids(String agentGuid, String ownerGuid) {
        boolean dbUpdate = false;
        if (this.description.contains("%AGENT_GUID%")) {
            this.description = this.description.replace("%AGENT_GUID%", agentGuid);
            dbUpdate = true;
        }
        if (this.description.contains("%OWNER_GUID%")) {
            dbUpdate = true;
            this.description = this.description.replace("%OWNER_GUID%", ownerGuid);
        }
        return dbUpdate;
    }

    @Override
    public String toString() {
        return "description: " + this.description;
    }
}
