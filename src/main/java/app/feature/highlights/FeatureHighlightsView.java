/*
 * Contract the highlight presenters use to drive a card: text, colour and visibility setters for
 * the feature name, main row, sub row, time label and icon, plus click and focus callbacks and the
 * install time.
 */
package app.feature.highlights;

import app.mvp.base.BaseView;

public interface FeatureHighlightsView extends BaseView {
    void setFeatureName(String score);
    void setFeatureNameColor(int color);

    void setMainValue(String value);
    void setMainValueUnits(String value);
    void setMainLabel(String value);
    void setMainTextColor(int color);

    void setSubValue(String value);
    void setSubValueUnits(String value);
    void setSubLabel(String value);
    void setSubTextColor(int color);
    void setSubVisible(boolean visible);

    void setLastTimeLabel(String value);
    void setIconAndTint(int drawableRes, String colorHex);

    void notifyFeatureClicked(boolean mainValue);
    void notifyFeatureFocus(boolean mainValue);

    long getInstallTime();
}
