/*
 * View contract for BasePresenter: run on the UI thread, set text and background colors, refresh
 * the menu, finish.
 */
package app.mvp.base;

public interface BaseView extends Finishable {

    void runIfAttached(Runnable runnable);

    void setTextColors(String foregroundColorHex, String primaryColor, String bvColorHex);

    void setBackgroundColor(String backgroundColorHex);

    void invalidateOptionsMenuIfAlive();
}
