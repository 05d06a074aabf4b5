package app.feature.secure;

import androidx.annotation.NonNull;

import com.velledex.utilities.logging.MoboLogger;

import app.billing.prefs.DaoRegistry;
import app.settings.BucketCounter;
import app.settings.Feature;
import app.stats.report.FeatureStats;
import app.stats.report.SavingsReportBase;
import app.stats.report.SessionStatsLoader;
import app.ui.feature.secondary.BaseFeatureSecondaryPresenter;

import org.slf4j.Logger;

/**
 * The presenter within the MVP design pattern for the Secure feature secondary screen
 * <p>
 */
public class SecurePresenter extends BaseFeatureSecondaryPresenter<SecureView> {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(SecureFeatureFragment.class.getSimpleName());

    public SecurePresenter(@NonNull SavingsReportBase statsReader,
                           @NonNull DaoRegistry dataUsageDataSourceFactory) {
        super(statsReader, dataUsageDataSourceFactory);
    }


    @NonNull
    @Override
    public FeatureStats getAllTimeStats() {
        // Each timeframe tab maps to one of the FeatureStats score constants, which also pick the
        // offset used in buildChart.
        return buildChart(FeatureStats.SCORE_NONE);
    }

    @NonNull
    @Override
    public FeatureStats getLast4WeeksStats() {
        return buildChart(FeatureStats.SCORE_MAX);
    }

    @NonNull
    @Override
    public FeatureStats getLast24HoursStats() {
        FeatureStats stats = buildChart(FeatureStats.SCORE_MIN);
        // The status uses a fixed placeholder SSID rather than a stored name. If no view is
        // attached, withViewResult gives null.
        stats.setGeneralStatus((String) withViewResult(view -> view.getLastDayStatus("[SSID_Name_can_be_long]")));
        // The last-day page clears the sub string so no secondary line shows under the status.
        stats.setGeneralSubString(null);
        return stats;
    }

    @NonNull
    @Override
    public FeatureStats getLast7DaysStats() {
        return buildChart(FeatureStats.SCORE_WARN);
    }

    @Override
    public boolean isEnabled() {
        // The feature counts as enabled only when at least one wifi session is stored; zero
        // sessions disables it.
        BucketCounter sessions = SessionStatsLoader.loadWifiSessions(helper, null, LOG);
        return sessions.getSecuredCount() + sessions.getUnsecuredCount() > 0;
    }

    @Override
    public Feature getFeature() {
        return Feature.ENCRYPT;
    }

    /**
     * Build the chart model depending on the current timeframe
     *
     * @param timeFrameType The timeframe to build the model for.
     * @return The chart model object depending on the timeframe.
     */
    public final FeatureStats buildChart(Integer timeFrameType) {
        // The same value goes both as the timeframe type and as the key for its offset, so both
        // must use the same constants.
        return model.buildStatusForDays(timeFrameType, getTimeFrameOffset(timeFrameType), SavingsReportBase.getUnitNames());
    }
}
