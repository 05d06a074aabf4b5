/*
 * Tracks which bottom-navigation tab is selected and pushes each change to a BottomNavView through
 * withView. Tab 0 is home, and tab n above 0 is the feature at zero-based position n-1 of the
 * feature UI config; selectFeature and getFeatureAtPosition convert between the two schemes.
 * Within this class currentPosition changes only through setCurrentPosition, which refreshes the
 * tab, the page and the toolbar in turn. In home-only mode the bottom bar is hidden, and deep
 * links scroll a home card instead of switching tabs.
 */
package app.cache.main.inject;

import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Constants;
import com.velledex.utilities.exceptions.NotFoundException;

import app.settings.Asserts;
import app.settings.Feature;
import app.settings.MapUtils;
import app.settings.StringUtils;
import app.inject.HotKeyStyles.HotKeyStyle;
import app.inject.HotKeyStyles;
import app.mvp.base.ToolbarPresenter;
import app.status.StatusApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BottomNavPresenter extends ToolbarPresenter<BottomNavView> {

    /**
     * Selected tab, where 0 is home and n is the feature at config position n-1; for example,
     * config position 2 is tab 3.
     */
    public int currentPosition = 0;

    /**
     * Asked by showsSettingsItem whether the current tab's feature is enabled.
     */
    public final StatusApi uiStatus;

    public BottomNavPresenter(StatusApi uiStatus) {
        this.uiStatus = uiStatus;
    }

    // UI Utils
    private void updateBottomBarTab(BottomNavView view) {
        // Passes false so this jump is not smooth, unlike navigateToFeature, which passes true.
        view.setBottomBarTabPosition(currentPosition, false);
    }

    private void showFeatureTooltips(List<Integer> resIds, BottomNavView view) {
        view.showBottomNavFeatureTooltips(resIds, getBranding().getForegroundColorHex(), getBranding().getBackgroundColorHex());
    }

    /**
     * Deep links, navigation and bottom bar visibility all branch on this flag from the feature UI
     * config.
     */
    public final boolean isHomeOnlyMode() {
        return getGlobalConfig().getFeatureUI().isShowAsHomeOnly();
    }

    /////////////
    // Public
    // //////////

    // // Event handling overrides
    @Override
    public String getLineDividerColor() {
        // Home takes its divider and toolbar colors from the home branding entries; feature tabs
        // fall back to the base presenter.
        if(currentPosition == 0) {
            return getBranding().getHomeLogoBackgroundColorHex();
        }
        return super.getLineDividerColor();
    }

    @Override
    public String getToolbarBackgroundColor() {
        if(currentPosition == 0) {
            return getBranding().getHomeTitleBackgroundColorHex();
        }
        return super.getToolbarBackgroundColor();
    }

    public boolean selectBondFeature() {
        return selectFeature(Feature.BOND);
    }

    public boolean selectHomeFeature() {
        return selectFeature(Feature.HOME);
    }

    public boolean tryOpenFeature(Feature feature) {
        // Opens the argument's website only when the current tab's config does not hide the app
        // bar info item; false means nothing was opened.
        if(showsInfoItem()) {
            openFeatureWebsite(feature);
            return true;
        }
        return false;
    }

    public boolean showTooltips() {
        buildTooltipFeatureList();
        return true;
    }

    public boolean hideFeatureTooltips() {
        hideTooltips();
        return true;
    }

    public boolean openFeaturePage() {
        goToMore();
        return true;
    }

    public boolean selectOptimizeFeature() {
        return selectFeature(Feature.OPTIMIZE);
    }

    public boolean selectBlockFeature() {
        return selectFeature(Feature.BLOCK);
    }

    @Override
    public void closeView() {
        // Back from a feature tab returns to home first, and only on home is the close passed to
        // the base presenter.
        if (currentPosition != 0) {
            setCurrentPosition(0);
        } else {
            super.closeView();
        }
    }

    public boolean tryNavigateFeature(Feature feature) {
        // The check uses the current tab's feature through uiStatus, not the feature passed in.
        if(showsSettingsItem()) {
            openFeatureSettings(feature);
            return true;
        }
        return false;
    }

    public boolean selectEncryptFeature() {
        return selectFeature(Feature.ENCRYPT);
    }

    public boolean selectZtnaFeature() {
        return selectFeature(Feature.ZTNA);
    }

    public void handleDeepLink(String path) {
        if(StringUtils.isEmpty(path)) {
            return;
        }

        // The home path resets to tab 0 before any lookup, so home never reaches the config
        // position code below.
        if (Constants.FEATURE_DEEP_LINK_MAP.get(Feature.HOME).equals(path)) {
            setCurrentPosition(0);
            return;
        }

        FeatureUIConfig config = getGlobalConfig().getFeatureUI();
        Feature feature = MapUtils.findKeyByValue(Constants.FEATURE_DEEP_LINK_MAP, path);
        // An unknown path throws instead of being ignored.
        if(feature == null) {
            throw new IllegalStateException("Invalid deep link path: " + path + "\nShould be block|secure|optimize|block");
        }

        if(isHomeOnlyMode()) {
            // Home-only mode has no tabs, so the home card list is scrolled to the feature's
            // zero-based config position instead.
            int position = config.getFeaturePosition(feature);
            withView(
                v -> {
                    v.setHomeFeatureCardPosition(position);
                }
            );
        } else {
            navigateToFeature(feature, true);
        }
    }

    ////// Navigation/UI Utils

    @Override
    public boolean showsBackButton() {
        // Home shows no back button; every feature tab does.
        return currentPosition != 0;
    }

    public boolean moveFocusToPrevious() {
        withView(BottomNavView::focusPreviousFeature);
        return true;
    }

    public boolean moveFocusToNext() {
        withView(BottomNavView::focusNextFeature);
        return true;
    }

    public void navigateToFeature(Feature feature, boolean animate) {
        // No tabs exist in home-only mode, so nothing moves.
        if(isHomeOnlyMode()) return;

        int position = MoboConfigInstance.get().getGlobal().getFeatureUI().getFeaturePosition(feature);
        // Adding 1 turns the config position into a tab index, so this finds the same feature:
        // config position 2 gives tab 3, which maps back to config position 2.
        Feature next = getFeatureAtPosition(position+1);

        // Mapping type is 0 when animating and 1 otherwise; this method leaves currentPosition
        // unchanged and only moves the view's tab.
        withView(v -> v.setFeatureGraphOption(next , animate ? 0 : 1));
        withView(v -> v.setBottomBarTabPosition(position + 1, true));
    }



    @Override
    public boolean showsInfoItem() {
        // Throws IllegalStateException through getCurrentFeatureConfig when the current tab has no
        // config.
        return !getCurrentFeatureConfig().isHideAppBarInfo();
    }

    public boolean selectFeature(Feature feature) {
        if(feature != null) {
            if(feature == Feature.HOME) {
                setCurrentPosition(0);
                return true;
            }
            int pos = getGlobalConfig().getFeatureUI().getFeaturePosition(feature);
            // A position of -1 means the feature is not in the config, so the tab stays and false
            // is returned; otherwise config position 0 becomes tab 1.
            if (pos != -1) {
                setCurrentPosition(pos + 1);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean showsSettingsItem() {
        Feature feature = currentFeature();
        return uiStatus.isFeatureEnabled(feature);
    }

    public void openDevOptions() {
        withView(BottomNavView::goToDevOptions);
    }

    public void setCurrentPosition(int position) {
        // Set before the view calls because the tab update, the page display and the
        // position-based color getters all read this field.
        currentPosition = position;
        withView(p -> updateBottomBarTab(p));
        showCurrentFeaturePage(currentPosition);
        applyToolbarConfig();
    }

    /**
     * The management console disabled the client: back to home with the bottom bar hidden, so no
     * feature page can be opened behind the disable message.
     */
    public void onClientDisabled() {
        setCurrentPosition(0);
        withView(v -> v.setBottomBarVisible(false));
    }

    public final void showCurrentFeaturePage(int position) {
        // Tab 0 is mapped to HOME directly because getFeatureAtPosition(0) would ask the config
        // for position -1.
        Feature feature = (position == 0) ? Feature.HOME : getFeatureAtPosition(position);
        withView(v -> v.setCurrentFeaturePage(position, feature));
    }

    public void focusFeature(Feature feature, boolean animate) {
        int position = MoboConfigInstance.get().getGlobal().getFeatureUI().getFeaturePosition(feature);
        // Passes the zero-based config position, not a tab index.
        withView(v -> v.setFeatureFocus(position));
    }

    public void buildTooltipFeatureList() {
        FeatureUIConfig config = getGlobalConfig().getFeatureUI();
        List<Feature> features = config.getDisplayOrderAsUIFeatureList();
        List<Integer> resIds = new ArrayList<>();

        // The home icon goes first, then one icon per feature in the same display-order list that
        // addPostureListener passes to setupFeatures.
        HotKeyStyle homeStyle = HotKeyStyles.hotKeyStyles.get(Feature.HOME);
        resIds.add(homeStyle.getHotKeyResId());

        for(Feature feature : features) {
            HotKeyStyle style = HotKeyStyles.hotKeyStyles.get(feature);
            // A feature without a hot key style stops the build: the assert is raised, and if it
            // returns, no tooltips are shown at all.
            if(style == null) {
                Asserts.assertWithMessage(false, "Invalid feature=" + feature);
                return;
            }
            resIds.add(style.getHotKeyResId());
        }

        withView(v -> showFeatureTooltips(resIds, v));
    }

    public final Feature currentFeature() {
        Feature feature = currentPosition == 0 ? Feature.HOME : getFeatureAtPosition(currentPosition);
        return feature;
    }

    /////////////
    // Life-cycle
    // //////////
    @Override
    public void addPostureListener() {
        super.addPostureListener();

        final GlobalConfig config = getGlobalConfig();
        final BrandingConfig brandingConfig = config.getBrandingConfig();

        // Home-only mode hides the bar; otherwise the tabs are built from display order, branding
        // colors and the localized home label.
        if(isHomeOnlyMode()) {
            withView(v -> v.setBottomBarVisible(false));
        } else {
            withView(v -> v.setBottomBarVisible(true));
            withView(v -> v.setupFeatures(config.getFeatureUI().getDisplayOrderAsUIFeatureList(),
                    brandingConfig.getTabBarBackgroundColorHex(),
                    brandingConfig.getTabBarActiveColorHex(),
                    brandingConfig.getTabBarInactiveColorHex(),
                    LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.home.name())
                ));
        }
        // Runs in both modes so the view shows the page for the position kept in the field.
        showCurrentFeaturePage(currentPosition);
    }

    public final FeatureUIConfig.BaseFeatureUIConfig getCurrentFeatureConfig() {
        FeatureUIConfig config = getGlobalConfig().getFeatureUI();
        Feature feature = currentFeature();
        FeatureUIConfig.BaseFeatureUIConfig featureConfig = null;
        try {
            featureConfig = config.getConfig(feature);
        } catch (NotFoundException ex) {
            // A tab without config means currentPosition is out of range, so the lookup failure is
            // rethrown with that index.
            throw new IllegalStateException("Invalid currentPosition=" + currentPosition);
        }
        return featureConfig;
    }

    public void onAttachedView() {
    }

    public Feature getFeatureAtPosition(int position) {
        FeatureUIConfig config = getGlobalConfig().getFeatureUI();
        // Converts a tab index to a config index: tab 1 is config position 0.
        return config.getFeatureAtPosition(position-1);
    }

    public void hideTooltips() {
        withView(BottomNavView::hideBottomNavFeatureTooltips);
    }
}
