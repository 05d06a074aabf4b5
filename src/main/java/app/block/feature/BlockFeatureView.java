/*
 * Adds a hook for phrasing the last-day status to the secondary-feature view.
 */
package app.block.feature;

import app.ui.feature.secondary.FeatureSecondaryView;

public interface BlockFeatureView extends FeatureSecondaryView {

    String formatLastDay(String topSSID);
}
