/*
 * Supplies the block feature's statistics for four periods. buildRow builds each one from the
 * model, using a fixed FeatureStats score and the view's install time.
 */
package app.block.feature;

import androidx.annotation.Nullable;

import app.billing.prefs.DaoRegistry;
import app.ui.feature.secondary.BaseFeatureSecondaryPresenter;
import app.ui.feature.secondary.FeatureSecondaryView;
import app.settings.Feature;
import app.stats.report.FeatureStats;
import app.stats.report.SavingsReportBase;

public class BlockPresenter
        extends BaseFeatureSecondaryPresenter<BlockFeatureView> {

    public BlockPresenter(SavingsReportBase model, DaoRegistry dataSourceFactory) {
        super(model, dataSourceFactory);
    }

    @Override
    public FeatureStats getAllTimeStats() {
        return buildRow(FeatureStats.SCORE_NONE);
    }

    @Override
    public FeatureStats getLast4WeeksStats() {
        return buildRow(FeatureStats.SCORE_MAX);
    }

    @Override
    public FeatureStats getLast24HoursStats() {
        final FeatureStats stats = buildRow(FeatureStats.SCORE_MIN);
        final String ssidName = "[SSID_name_can_be_long]";
        // The view formats the last-day text from the fixed string above. Its result replaces the
        // general status, and the sub-string is cleared to null.
        final String lastDay = (String) withViewResult(v -> v.formatLastDay(ssidName));
        stats.setGeneralStatus(lastDay);
        stats.setGeneralSubString(null);
        return stats;
    }

    public final FeatureStats buildRow(Integer score) {
        // When withViewResult yields null, the current time is used instead, so the model is
        // always given a timestamp.
        @Nullable final Long installTime = (Long) withViewResult(FeatureSecondaryView::getInstallTime);
        return model.getStatusForDays(
                score,
                null == installTime ? System.currentTimeMillis() : installTime
        );
    }

    @Override
    public FeatureStats getLast7DaysStats() {
        return buildRow(FeatureStats.SCORE_WARN);
    }

    @Override
    public Feature getFeature() {
        return Feature.BLOCK;
    }

    @Override
    public boolean isEnabled() {
        // The feature counts as enabled only when the model reports a positive count of scanned
        // requests for the argument 200.
        return getModel().countRequestsScanned(200) > 0L;
    }
}
