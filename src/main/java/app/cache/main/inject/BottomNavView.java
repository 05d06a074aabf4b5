/*
 * View contract that BottomNavPresenter drives: tab setup and selection, page switching, focus
 * movement and tooltips. setBottomBarTabPosition and setCurrentFeaturePage take tab indexes, where
 * 0 is home. setFeatureFocus and setHomeFeatureCardPosition take the feature's zero-based config
 * position.
 */
package app.cache.main.inject;

import app.settings.Feature;
import app.mvp.base.ToolbarView;

import java.util.List;

public interface BottomNavView extends ToolbarView {
    void setupFeatures(List<Feature> featureOrderList, String backgroundColor, String activeColor, String inactiveColor, String txtHome);

    void setCurrentFeaturePage(int page, Feature feature);

    void setBottomBarTabPosition(int position, boolean smooth);

    void setBottomBarVisible(boolean value);

    void goToDevOptions();

    void focusPreviousFeature();

    void focusNextFeature();

    /**
     * The presenter passes 0 for an animated move and 1 otherwise.
     */
    void setFeatureGraphOption(Feature feature, int mappingType);

    void showBottomNavFeatureTooltips(List<Integer> drawables, String textColor, String bgColor);

    void hideBottomNavFeatureTooltips();

    void setFeatureFocus(int position);

    void setHomeFeatureCardPosition(int position);
}
