/*
 * View contract for ToolbarPresenter: navigation targets, an app name lookup, and setters taking
 * hex color strings for the toolbar, background and divider.
 */
package app.mvp.base;

import com.velledex.utilities.SimpleCallbackAPI;

import app.settings.Feature;

public interface ToolbarView extends Finishable {
    void closeView();

    String getAppName();

    void goToUrl(String websiteURL, String title);

    void goToMoreActivity();

    void goToFeatureSettings(Feature feat);

    void goToSettings();

    void setBackgroundColor(String backgroundColorHex);

    void setLineBreakColor(String forgroundColorHex);

    void setupToolbar(String toolbarBackgroundColor, String toolbarTextColor);

    /**
     * onBackPressed receives the presenter's handler, which closes the view.
     */
    void updateToolbarBackButton(int iconId, String bgColor, String tvTextColor, SimpleCallbackAPI<?> onBackPressed);
}
