package app.feature.validation;

import app.billing2.BaseFeatureStatus;

/**
 * Sends device validation results to the feature statuses registered with it.
 */
public interface ValidationListener {
    void addListener(BaseFeatureStatus listener);
}
