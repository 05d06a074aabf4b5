/*
 * Marker interface declaring no methods; implementations need provide nothing for it.
 */
package app.posture;

public interface PostureTag {
}
