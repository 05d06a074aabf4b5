/*
 * Callback that withViewResult runs to read a value from the attached view.
 */
package app.mvp.base;

public interface ViewFunction<V, O> {
    O apply(V view);
}
