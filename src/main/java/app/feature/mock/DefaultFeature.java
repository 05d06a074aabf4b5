package app.feature.mock;

import app.feature.Feature;

/**
 * The feature of the default partner, which adds nothing to the app's own features.
 */
public class DefaultFeature implements Feature {
}
