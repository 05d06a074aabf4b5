/*
 * Fills the ZTNA card with its title, tinted icon and labels. Its stats come from session state
 * read through the two status APIs, not from usage history, so the day count and install time play
 * no part. It uses the two-argument base constructor, so no posture monitor is set.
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
import app.billing2.OutsideProtocolStatusApi;
import app.billing.prefs.DaoRegistry;
import app.status.StatusApi;

public class ZtnaHighlightPresenter extends FeatureHighlightPresenter {
    /**
     * Both APIs are read in createFeatureData, which runs on the background refresh thread.
     */
    public final OutsideProtocolStatusApi protocolStatusApi;
    public final StatusApi statusApi;

    public ZtnaHighlightPresenter(SavingsReportBase usageHelper,
                                  DaoRegistry dataSourceFactory,
                                  OutsideProtocolStatusApi protocolStatusApi,
                                  StatusApi statusApi
    ) {
        super(usageHelper, dataSourceFactory);
        this.protocolStatusApi = protocolStatusApi;
        this.statusApi = statusApi;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        withView(view -> view.setFeatureName(FeatureUIConfig.getFeatureTitle(Feature.ZTNA)));
        withView(this::applyHighlightIcon);
        withView(view -> view.setMainLabel(LocalizedTextConfig.get(CustomizableStrings.ztnaHomeCardMainLabel.name())));
        withView(view -> view.setSubLabel(LocalizedTextConfig.get(CustomizableStrings.ztnaHomeCardSubLabel.name())));
        // The main label text serves as the units until the first bindValues replaces them with
        // the units from the stats.
        withView(view -> view.setMainValueUnits(LocalizedTextConfig.get(CustomizableStrings.ztnaHomeCardMainLabel.name())));
    }

    @Override
    public FeatureStats createFeatureData(Integer statsDays) {
        // statsDays is ignored, so the card shows the same values for every time frame.
        return SavingsReportBase.buildZtnaStatusFromSession(this.protocolStatusApi, this.statusApi, getStatNames());
    }

    @Override
    public BaseFeatureUIConfig getFeatureUIConfig() {
        // The sub row's visibility follows the hide flag of the safe-web UI config.
        return MoboConfigInstance.get().getGlobal().getFeatureUI().getSafeWebFeatureUI();
    }

    private void applyHighlightIcon(FeatureHighlightsView view) {
        view.setIconAndTint(DrawableIds.ic_bottom_bar_ztna_black, getBranding().getFeatureHighlightIconColHex());
    }
}
