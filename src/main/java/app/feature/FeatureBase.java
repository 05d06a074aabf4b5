package app.feature;

/**
 * The request service of the default partner, which sends no partner requests of its own.
 */
public class FeatureBase implements Service2 {
}
