/*
 * Callbacks for a feature being clicked, with a dialog flag, or asked for focus.
 */
package app.ui.feature.listener;

import app.settings.Feature;

public interface FeatureClickListener {

    void onFeatureClicked(Feature feature, boolean showDialog);

    void onFeatureRequestFocus(Feature feature, boolean requestFocus);
}
