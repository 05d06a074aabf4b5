/*
 * PostureTag implementation that adds no members of its own.
 */
package app.posture;

public class DefaultPostureTag implements PostureTag {
}
