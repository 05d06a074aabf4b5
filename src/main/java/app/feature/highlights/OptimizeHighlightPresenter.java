/*
 * Fills the OPTIMIZE card with its title, tinted icon and main and sub labels. Its stats come from
 * the usage helper's optimize report for the requested day count, built with a copy of the shared
 * unit names. The sub row's visibility follows the feature UI config that getFeatureUIConfig
 * returns.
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

public class OptimizeHighlightPresenter extends FeatureHighlightPresenter {
    public OptimizeHighlightPresenter(SavingsReportBase usageHelper, DaoRegistry dataSourceFactory, PostureMonitor devicePosture) {
        super(usageHelper, dataSourceFactory, devicePosture);
    }


    @Override
    public void onViewCreated() {
        super.onViewCreated();

        withView(view -> view.setFeatureName(FeatureUIConfig.getFeatureTitle(Feature.OPTIMIZE)));
        withView(this::applyHighlightIcon);
        withView(view -> view.setMainLabel(LocalizedTextConfig.get(CustomizableStrings.optimizeMainLabel.name())));
        withView(view -> view.setSubLabel(LocalizedTextConfig.get(CustomizableStrings.optimizeSubLabel.name())));
        // Only the sub units get a placeholder here; the main units come solely from the stats.
        setSubValueUnits("");
    }

    @Override
    public FeatureStats createFeatureData(Integer statsDays) {
        // getStatNames returns a fresh copy of UNIT_NAMES on each refresh.
        return getUsageHelper().buildOptimizeStatus(statsDays, resolveInstallTime(statsDays), getStatNames());
    }

    @Override
    public BaseFeatureUIConfig getFeatureUIConfig() {
        return MoboConfigInstance.get().getGlobal().getFeatureUI().getDataDoublerFeatureUI();
    }

    private void applyHighlightIcon(FeatureHighlightsView view) {
        // The branding hex tint is parsed by the fragment, so a malformed value throws when the
        // view is created.
        view.setIconAndTint(DrawableIds.ic_bottom_bar_optimize_black, getBranding().getFeatureHighlightIconColHex());
    }
}
