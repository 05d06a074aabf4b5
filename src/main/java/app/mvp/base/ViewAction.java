/*
 * Callback that withView runs against the attached view.
 */
package app.mvp.base;

public interface ViewAction<V> {
    void accept(V view);
}
