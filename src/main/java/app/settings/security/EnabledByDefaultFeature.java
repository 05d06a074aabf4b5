/*
 * Toolbar presenter whose only override returns true from showsBackButton.
 */
package app.settings.security;

import app.mvp.base.ToolbarView;
import app.mvp.base.ToolbarPresenter;

public class EnabledByDefaultFeature extends ToolbarPresenter<ToolbarView> {
	@Override
	public boolean showsBackButton() {
		return true;
	}
}
