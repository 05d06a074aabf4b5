/*
 * Names the two kinds of privacy data request, each with a short label, and maps each kind to a
 * one-sentence description.
 */
package app.settings;

public class CcpaRequests {

    public static enum CcpaRequestType {
        CCPA_KNOW("know"),
        CCPA_DELETE("delete");

        public String label;

        CcpaRequestType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public static String describeRequest(CcpaRequestType type) {
        // Switching on a null type throws NullPointerException.
        switch (type) {
            case CCPA_KNOW:
                return "Request to know data collected.";
            case CCPA_DELETE:
                return "Request to delete data collected.";
        }
        return null;
    }
}
