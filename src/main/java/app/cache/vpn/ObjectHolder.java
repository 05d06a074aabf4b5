package app.cache.vpn;

import app.mvp.base.ToolbarView;
import app.mvp.base.ToolbarPresenter;

/**
 * Concrete subclass of {@link ToolbarPresenter} for plain objects.
 */
public class ObjectHolder extends ToolbarPresenter<ToolbarView> {
}
