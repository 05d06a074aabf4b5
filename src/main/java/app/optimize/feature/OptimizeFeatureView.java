/*
 * View contract that adds one method, which formats the last-day status text.
 */
package app.optimize.feature;

import app.ui.feature.secondary.FeatureSecondaryView;

public interface OptimizeFeatureView extends FeatureSecondaryView {
    String formatLastDayStatus(String left);
}
