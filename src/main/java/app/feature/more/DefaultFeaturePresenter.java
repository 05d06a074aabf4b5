/*
 * Stateless toolbar presenter that always shows the back button.
 */
package app.feature.more;

import app.mvp.base.ToolbarView;
import app.mvp.base.ToolbarPresenter;

public class DefaultFeaturePresenter extends ToolbarPresenter<ToolbarView> {

    @Override
    public boolean showsBackButton() {
        return true;
    }
}
