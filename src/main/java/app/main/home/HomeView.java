/*
 * The calls HomePresenter makes on the home screen. Colors are passed as strings, which
 * HomeFragment parses with Color.parseColor.
 */
package app.main.home;

import app.status.StatusItem;
import app.mvp.base.BaseView;

import java.util.List;

public interface HomeView extends BaseView {
    /**
     * Despite the parameter name, the value is a color string, not a resource id.
     */
    void setLogoBackgroundColor(String resourceId);

    void setStatusBackgroundColor(String resourceId);

    void showFeatures(List<StatusItem> features, String featureBackgroundColor,
                      String featureForegroundColor, String statusActiveColor,
                      String statusInactiveColor, String statusDisabledColor,
                      boolean statusIconShouldMatchFeatureForegroundColor);

    void setStatusText(String statusInfo);

    void refreshLogo();

    void setLineBreakVisible(boolean visible);

    void setLineBreakColor(String colorString);

    /**
     * Must run before showFeatures, which uses the adapter that this call creates.
     */
    void initPager();
}
