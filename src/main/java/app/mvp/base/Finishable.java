/*
 * Lets a presenter close its view, as posture handling does.
 */
package app.mvp.base;

public interface Finishable {
    void finishCompletely();
}
