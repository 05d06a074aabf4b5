/*
 * Contract the feature detail presenter uses to drive its screen: texts, units, icons and colours
 * for the main, second and sub values, the status text and list, the no-data state, the graph
 * toggle and the pager page, plus reading the install time and icon resources.
 */
package app.ui.feature.secondary;

import app.mvp.base.BaseView;
import app.ui.theme.ColoredTextRange;

import java.util.List;

public interface FeatureSecondaryView extends BaseView {

    void onRefresh();
    void setColorScheme(String primary, String secondary);

    void setNoDataVisible(boolean visible);
    void setNoDataText(String string);
    void setSecondaryLayoutVisible(boolean visible);

    void setLastTime(String time);
    void setLastTimeColor(String color);

    void setMainValue(String value);
    void setMainValueUnits(String units);
    void setMainLabelColor(String color);
    void setMainIcon(int resource, String color);
    void setMainIconResource(int resource);

    void setMainSecondValue(String value);
    void setMainSecondUnits(String units);
    void setMainSecondIcon(int resource, String color);
    void setMainSecondIconResource(int resource);

    void setSubValue(String value);
    void setSubValueUnits(String units);
    void setSubIcon(int resource, String color);
    void setSubIconResource(int resource);
    void setSubLabelColor(String color);

    void setGeneralStatus(String status);
    void setColoredStatus(String string, List<ColoredTextRange> colors);

    void refreshFragments();
    void setGraphToggleStyle(int selectedOption, String primaryBackground, String primaryContent, String secondaryBackground, String secondaryContent);
    /**
     * Unlike setGraphToggleStyle, FeatureSecondaryFragment's version only restyles the toggle and
     * shows no selection when enabled is false.
     */
    void setGraphToggleIndicator(boolean enabled, int selectedOption, String primaryBackground, String primaryContent, String secondaryBackground, String secondaryContent);

    void setCurrentPage(int position);
    void notifyPagerChanged();

    long getInstallTime();
    /**
     * In FeatureSecondaryFragment, 0 replays the day frame and 1 the week frame on the next
     * resume; null means none.
     */
    void setPendingAction(Integer action);
    void showNoDataOnPages(boolean show);
    int getMainIconResource();
    void setStatuses(List<String> statuses);
    int getSubIconResource();
    int getMainSecondIconResource();
}
