/*
 * Supplies the optimize feature's stats for each time period. Each period maps to one FeatureStats
 * score constant. createSection passes that constant and the time-frame offset derived from it to
 * the model's buildOptimizeStatus, together with the shared unit names. The last-24-hours stats
 * also replace the general status with text formatted by the attached view. isEnabled reports the
 * feature as enabled only when data was received in the recent month.
 */
package app.optimize.feature;

import app.stats.report.SavingsReportBase;
import app.stats.report.FeatureStats;
import app.settings.Feature;
import app.settings.WifiSecurityHelper;
import app.ui.feature.secondary.BaseFeatureSecondaryPresenter;
import app.billing.prefs.DaoRegistry;

public class OptimizeFeaturePresenter extends BaseFeatureSecondaryPresenter<OptimizeFeatureView> {

    public OptimizeFeaturePresenter(SavingsReportBase model, DaoRegistry dataUsageDataSourceFactory) {
        super(model, dataUsageDataSourceFactory);
    }

    @Override
    public FeatureStats getAllTimeStats() {
        return createSection(FeatureStats.SCORE_NONE);
    }

    @Override
    public FeatureStats getLast4WeeksStats() {
        return createSection(FeatureStats.SCORE_MAX);
    }

    @Override
    public FeatureStats getLast24HoursStats() {
        FeatureStats stats = createSection(FeatureStats.SCORE_MIN);
        // withViewResult returns Object, so the cast assumes the view returns a String; the view
        // fills a fixed literal into its localized template.
        String savings = (String) withViewResult(v -> v.formatLastDayStatus("[Cellular_NTK]"));
        stats.setGeneralStatus(savings);
        // The sub-string is cleared so that only the formatted status is shown for this period.
        stats.setGeneralSubString(null);
        return stats;
    }

    /**
     * The same score is used twice: it is passed on to the model as it is, and it is also used to
     * look up the period offset.
     */
    public final FeatureStats createSection(Integer score) {
        return model.buildOptimizeStatus(score, getTimeFrameOffset(score), SavingsReportBase.getUnitNames());
    }

    @Override
    public Feature getFeature() {
        return Feature.OPTIMIZE;
    }

    @Override
    public boolean isEnabled() {
        // Returns false right away when no view is attached, before the model is read.
        if (!isViewAttached())
            return false;

        String[] unitDesignators = SavingsReportBase.getUnitNames();
        // The model's formatted month total is parsed back into a number with the same unit names,
        // so a total such as 0 counts as not enabled.
        long receivedDataRecent = WifiSecurityHelper.parseSize(model.formatMonthReceived(unitDesignators), unitDesignators);
        return receivedDataRecent > 0;
    }

    @Override
    public FeatureStats getLast7DaysStats() {
        return createSection(FeatureStats.SCORE_WARN);
    }
}
