/*
 * Fills the BOND card with its title, tinted icon, and labels for boosted sessions and performance
 * increase. Its stats come from the usage helper's bond report, which receives the shared unit
 * names and a fixed true flag. The sub row's visibility follows the feature UI config that
 * getFeatureUIConfig returns.
 */
package app.feature.highlights;

import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.FeatureUIConfig.BaseFeatureUIConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.LocalizedTextConfig.CustomizableStrings;
import com.velledex.common.config.MoboConfigInstance;

import app.stats.report.FeatureStats;
import app.stats.report.SavingsReportBase;
import app.settings.Feature;
import app.resources.DrawableIds;
import app.billing.prefs.DaoRegistry;
import app.posture.PostureMonitor;

public class BondHighlightPresenter extends FeatureHighlightPresenter {
    public BondHighlightPresenter(SavingsReportBase usageHelper, DaoRegistry dataSourceFactory, PostureMonitor devicePosture) {
        super(usageHelper, dataSourceFactory, devicePosture);
    }


    @Override
    public void onViewCreated() {
        super.onViewCreated();

        withView(view -> view.setFeatureName(FeatureUIConfig.getFeatureTitle(Feature.BOND)));
        withView(this::applyHighlightIcon);
        withView(view -> view.setMainLabel(LocalizedTextConfig.get(CustomizableStrings.bondSessionsBoostedShort.name())));
        withView(view -> view.setSubLabel(LocalizedTextConfig.get(CustomizableStrings.bondPerformanceIncrease.name())));
        setMainValueUnits("");
        // Percent placeholder for the sub value; refreshValues replaces it with the units carried
        // by the stats.
        setSubValueUnits("%");
    }

    @Override
    public FeatureStats createFeatureData(Integer statsDays) {
        // statsDays serves both as the report window and as the day offset for the install-time
        // fallback in resolveInstallTime.
        return getUsageHelper().buildBondStatus(statsDays, resolveInstallTime(statsDays), SavingsReportBase.getUnitNames(), true);
    }

    @Override
    public BaseFeatureUIConfig getFeatureUIConfig() {
        return MoboConfigInstance.get().getGlobal().getFeatureUI().getLanriLixFeatureUI();
    }

    private void applyHighlightIcon(FeatureHighlightsView view) {
        // The icon tint comes from branding and is parsed by the fragment, so a malformed hex
        // string throws there.
        view.setIconAndTint(DrawableIds.ic_bottom_bar_wifi_boost_black, getBranding().getFeatureHighlightIconColHex());
    }
}
