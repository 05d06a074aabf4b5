/*
 * Builds notification content from a JSON object: title, description, Android flags, icons for
 * both platforms and a sound switch. The constructor reads fields in a fixed order, and the FCM
 * handler reads them back through the getters when posting the notification. Any field that is
 * never read keeps its Java default of null, 0 or false.
 */
package app.fcm;

import com.velledex.utilities.logging.MoboLogger;

import app.codec.JsonObject;
import app.codec.JsonPrimitive;
import app.codec.JsonValue;

import org.slf4j.Logger;

public class UserMessage {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(UserMessage.class.getName());
    public int flagsAndroid;
    public int iconAndroid = 0;
    public int iconIos;
    public String title;
    public String description;
    public boolean playSound;

    /**
     * Input that is not an object leaves every field at its default.
     */
    public UserMessage(JsonValue userMessage) {
        if (userMessage.isContainer()) {
            JsonObject messageObject = (JsonObject) userMessage;
            // description and title are read outside the try below, so a missing one throws
            // NullPointerException out of the constructor.
            JsonValue descriptionValue = messageObject.get("description");
            if (descriptionValue.isScalar()) {
                setDescription(((JsonPrimitive) descriptionValue).getString());
            }
            JsonValue titleValue = messageObject.get("title");
            if (titleValue.isScalar()) {
                setTitle(((JsonPrimitive) titleValue).getString());
            }
            // The remaining fields are read in this order. The first failure, e.g. a missing field
            // making get return null, is logged and skips all later reads. So a missing flagsIos
            // leaves iconAndroid, iconIos and playSound at their defaults.
            try {
                JsonValue flagsAndroidValue = messageObject.get("flagsAndroid");
                if (flagsAndroidValue.isScalar()) {
                    // getInt yields 0 for any value that is not a boxed Integer.
                    setFlagsAndroid(((JsonPrimitive) flagsAndroidValue).getInt());
                }
                JsonValue flagsIosValue = messageObject.get("flagsIos");
                if (flagsIosValue.isScalar()) {
                    setFlagsIos(((JsonPrimitive) flagsIosValue).getInt());
                }
                JsonValue iconAndroidValue = messageObject.get("iconAndroid");
                if (iconAndroidValue.isScalar()) {
                    setIconAndroid(((JsonPrimitive) iconAndroidValue).getInt());
                }
                JsonValue iconIosValue = messageObject.get("iconIos");
                if (iconIosValue.isScalar()) {
                    setIconIos(((JsonPrimitive) iconIosValue).getInt());
                }
                JsonValue playSoundValue = messageObject.get("playSound");
                if (playSoundValue.isScalar()) {
                    setPlaySound(((JsonPrimitive) playSoundValue).getBoolean());
                }
            } catch (Exception e) {
                LOG.warn("FCM: usrmsg parsing failed: {}", e);
            }
        }
    }

    public String getDescription() {
        return this.description;
    }

    public int getFlagsAndroid() {
        return this.flagsAndroid;
    }

    public int getIconAndroid() {
        return this.iconAndroid;
    }

    public int getIconIos() {
        return this.iconIos;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean getPlaySound() {
        return this.playSound;
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public void setFlagsAndroid(int i) {
        this.flagsAndroid = i;
    }

    public void setIconAndroid(int i) {
        this.iconAndroid = i;
    }

    public void setIconIos(int i) {
        this.iconIos = i;
    }

    public void setPlaySound(boolean z) {
        this.playSound = z;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setFlagsIos(int i) {
    }
}
