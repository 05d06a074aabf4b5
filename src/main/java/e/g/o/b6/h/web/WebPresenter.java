/*
 * Web toolbar presenter: it shows the back button and closes only when the page cannot go back.
 */
package e.g.o.b6.h.web;

import app.mvp.base.ToolbarPresenter;

public class WebPresenter extends ToolbarPresenter<WebContract> {
    @Override
    public boolean showsBackButton() {
        return true;
    }

    @Override
    public void closeView() {
        // requireView throws IllegalStateException when no view is attached.
        if (!requireView().canGoBack()) {
            super.closeView();
        }
    }
}
