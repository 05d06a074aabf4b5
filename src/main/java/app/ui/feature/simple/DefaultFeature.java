/*
 * Toolbar presenter over a ToolbarView that always reports the back button as shown.
 */
package app.ui.feature.simple;

import app.mvp.base.ToolbarView;
import app.mvp.base.ToolbarPresenter;

public class DefaultFeature extends ToolbarPresenter<ToolbarView> {

    @Override
    public boolean showsBackButton() {
        return true;
    }
}
