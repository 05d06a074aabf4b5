/*
 * Fills the BLOCK card. After the base setup picks the time label, it sets the title, the tinted
 * icon and both labels. Its stats come from the usage helper's generic status report for the
 * requested day count, and the sub row's visibility follows the safe-web UI config.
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

public class BlockHighlightPresenter extends FeatureHighlightPresenter {
    public BlockHighlightPresenter(SavingsReportBase usageHelper, DaoRegistry dataSourceFactory, PostureMonitor devicePosture) {
        super(usageHelper, dataSourceFactory, devicePosture);
    }


    @Override
    public void onViewCreated() {
        super.onViewCreated();

        withView(view -> view.setFeatureName(FeatureUIConfig.getFeatureTitle(Feature.BLOCK)));
        withView(this::applyHighlightIcon);
        withView(view -> view.setMainLabel(LocalizedTextConfig.get(CustomizableStrings.blockMainLabel.name())));
        withView(view -> view.setSubLabel(LocalizedTextConfig.get(CustomizableStrings.blockSubLabel.name())));
        // Placeholder units only: refreshValues overwrites all four value fields from the stats
        // before bindValues first runs.
        setMainValueUnits("");
        setSubValueUnits("");
    }

    @Override
    public FeatureStats createFeatureData(Integer statsDays) {
        // The install time bounds the start of the report, so a fresh install gives a shorter
        // window than statsDays asks for.
        return getUsageHelper().getStatusForDays(statsDays, resolveInstallTime(statsDays));

    }

    @Override
    public BaseFeatureUIConfig getFeatureUIConfig() {
        return MoboConfigInstance.get().getGlobal().getFeatureUI().getSafeWebFeatureUI();
    }

    private void applyHighlightIcon(FeatureHighlightsView view) {
        // Branding supplies the tint as a hex string, which the fragment parses with
        // Color.parseColor.
        view.setIconAndTint(DrawableIds.ic_bottom_bar_block_black, getBranding().getFeatureHighlightIconColHex());
    }
}
