/*
 * Supplies the statistics for the Bond screen. Each period getter calls buildGraphData with a
 * FeatureStats constant, and buildGraphData delegates to the model's buildBondStatus with that
 * value and its offset. isEnabled instead reads wifi session counts through the helper.
 */
package app.main.feature.bond;

import app.ui.feature.secondary.FeatureSecondaryView;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.BucketCounter;
import app.settings.Feature;
import app.stats.report.FeatureStats;
import app.stats.report.SavingsReportBase;
import app.stats.report.SessionStatsLoader;
import app.billing.prefs.DaoRegistry;
import app.ui.feature.secondary.BaseFeatureSecondaryPresenter;
import app.feature.secure.SecureFeatureFragment;

import org.slf4j.Logger;

public class BondPresenter extends BaseFeatureSecondaryPresenter<FeatureSecondaryView> {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(SecureFeatureFragment.class.getSimpleName());

    public BondPresenter(SavingsReportBase helper, DaoRegistry request) {
        super(helper, request);
    }

    public final FeatureStats buildGraphData(Integer timeFrame) {
        // The same value serves as the time frame and as the key for its offset; the last argument
        // is always false here.
        return this.model.buildBondStatus(timeFrame, getTimeFrameOffset(timeFrame), SavingsReportBase.getUnitNames(), false);
    }

    @Override
    public FeatureStats getAllTimeStats() {
        return buildGraphData(FeatureStats.SCORE_NONE);
    }

    @Override
    public FeatureStats getLast4WeeksStats() {
        return buildGraphData(FeatureStats.SCORE_MAX);
    }

    @Override
    public FeatureStats getLast24HoursStats() {
        return buildGraphData(FeatureStats.SCORE_MIN);
    }

    @Override
    public FeatureStats getLast7DaysStats() {
        return buildGraphData(FeatureStats.SCORE_WARN);
    }

    @Override
    public Feature getFeature() {
        return Feature.BOND;
    }

    @Override
    public boolean isEnabled() {
        BucketCounter sessions = SessionStatsLoader.loadWifiSessions(helper, null, LOG);
        // Enabled when secured plus unsecured sessions exceed zero; for example, 0 secured and 2
        // unsecured gives 2, so the method returns true.
        long count = sessions.getSecuredCount() + sessions.getUnsecuredCount();
        return count > 0L;
    }

    @Override
    public boolean hasPreviousStats() {
        // Always true, whatever the session counts are.
        return true;
    }
}
