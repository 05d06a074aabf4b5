package app.feature.ztna;

import app.ui.feature.secondary.FeatureSecondaryView;

/**
 * Interface which the ZTNA Feature Secondary screen needs to implement.
 * <p>
 * It doesn't need anything specific.
 *
 */
public interface ZtnaView extends FeatureSecondaryView {
}
