/*
 * Presenter for toolbar screens. It reads branding colors and hands them to the view for the
 * toolbar, divider line, back button and background. It also turns feature menu choices into
 * navigation calls. Every view call goes through withView, so nothing happens without an attached
 * view. Styling runs from the addPostureListener hook, which ViewPresenter calls only on the first
 * attach.
 */
package app.mvp.base;

import com.velledex.common.config.FeatureUIConfig;

import app.settings.Feature;
import app.resources.DrawableIds;

public abstract class ToolbarPresenter<V extends ToolbarView> extends ViewPresenter<V> {

    public String getLineDividerColor() {
        return getBranding().getForegroundLineDividerColorHex();
    }

    public String getToolbarBackgroundColor() {
        return getBranding().getSecondaryTitleBackgroundColorHex();
    }

    public String getToolbarTextColor() {
        return getBranding().getSecondaryTitleTextColorHex();
    }

    private void applyBackground(ToolbarView view) {
        String backgroundColorHex = getBranding().getBackgroundColorHex();

        view.setBackgroundColor(backgroundColorHex);
    }

    private void applyLineBreakColor(ToolbarView view) {
        String forgroundColorHex = getLineDividerColor();
        view.setLineBreakColor(forgroundColorHex);
    }

    /**
     * Ignores the callback result; each back press goes to closeView, which subclasses may
     * override.
     */
    private void handleBackPressed(Object result) {
        closeView();
    }

    public void closeView() {
        withView(ToolbarView::closeView);
    }

    public void openFeatureWebsite(Feature feat) {

        String appName;
        if (feat == Feature.HOME) {
            // withViewResult returns null when no view is attached, so appName and the page title
            // can be null.
            appName = (String) withViewResult(ToolbarView::getAppName);
        } else {
            appName = FeatureUIConfig.getFeatureDisplayName(feat);
        }


        String titleStr = appName;
        String urlStr = FeatureUIConfig.getFeatureWebsite(feat);

        // A lambda needs effectively final locals, and appName is assigned in two branches, so
        // titleStr carries its value.
        withView(view -> view.goToUrl(urlStr, titleStr));
    }

    public void goToMore() {
        withView(ToolbarView::goToMoreActivity);
    }

    /**
     * Opens the settings screen for a feature; HOME opens the general settings.
     *
     * @param feat the feature
     */
    public void openFeatureSettings(Feature feat) {
        if (feat == Feature.HOME) {
            withView(ToolbarView::goToSettings);
        } else {
            withView(view -> view.goToFeatureSettings(feat));
        }
    }

    public final void applyBackgroundToViews() {
        withView(this::applyBackground);
    }

    private void setupToolbarColors(ToolbarView view) {
        view.setupToolbar(getToolbarBackgroundColor(), getToolbarTextColor());
    }

    private void updateToolbar(ToolbarView view) {
        view.updateToolbarBackButton(
                DrawableIds.ic_action_back_thin_black,
                getToolbarBackgroundColor(),
                getToolbarTextColor(),
                this::handleBackPressed);
    }

    /**
     * Three separate withView calls, each re-reading the weak reference, in the order colors,
     * divider, back button.
     */
    public void applyToolbarConfig() {
        withView(this::setupToolbarColors);
        withView(this::applyLineBreakColor);
        withView(this::updateToolbar);
    }

    @Override
    public void addPostureListener() {
        // The toolbar styling below still runs when super returns early because devicePosture or
        // sharedPrefs is missing.
        super.addPostureListener();

        applyToolbarConfig();
        applyBackgroundToViews();
    }

    /**
     * Defaults that subclasses override; WebPresenter, for one, shows the back button.
     */
    public boolean showsInfoItem() {
        return true;
    }

    public boolean showsSettingsItem() {
        return true;
    }

    public boolean showsBackButton() {
        return false;
    }
}
