/*
 * Immutable snapshot of one feature's status row, holding its feature, label, detail text, tip and
 * state, each exposed by a getter.
 */
package app.status;

import app.settings.Feature;

public class StatusItem {
    public final Feature feature;
    public final String label;
    public final StatusState status;
    public final String detail;
    public final String tip;

    public StatusItem(Feature feature, String label, String detail, String statusText, StatusState status, String tip) {
        this.feature = feature;
        this.label = label;
        this.detail = detail;
        this.status = status;
        this.tip = tip;
    }

    public String getDetail() {
        return detail;
    }

    public String getLabel() {
        return label;
    }

    public String getTip() {
        return tip;
    }

    public StatusState getStatus() {
        return status;
    }

    public Feature getFeature() {
        return this.feature;
    }

    /**
     * States a feature row can be in, from disabled through active good or bad to inactive or
     * warning.
     */
    public static enum StatusState {
        DISABLED,
        ACTIVE_GOOD,
        ACTIVE_BAD,
        INACTIVE,
        WARNING;

        private StatusState() {
        }
    }
}
