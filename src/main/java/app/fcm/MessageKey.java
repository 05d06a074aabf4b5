package app.fcm;

/**
 * Enum for message KEYs as received from the FCM server
 */
public enum MessageKey {
    /**
     * Each constant's key must match the string the server sends exactly.
     */
    IS_TRANSACTIONAL ("IS_TRANSACTIONAL"),
    TASK_LIST ("TASK_LIST"),
    DISPLAY_INTERSTITIAL_UI  ("DISPLAY_INTERSTITIAL_UI"),
    SEND_PR ("SEND_PR"),
    /**
     * The constant name and its wire key differ.
     */
    UPDATE_YML ("UPDATE_YAML"),
    DISPLAY_NOTIFICATION ("DISPLAY_NOTIFICATION");

    public String key;

    MessageKey (String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
