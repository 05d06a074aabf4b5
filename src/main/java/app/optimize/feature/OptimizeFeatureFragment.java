/*
 * Shows the optimize feature's secondary screen and pairs it with OptimizeFeaturePresenter through
 * FeatureSecondaryFragment. It creates four graph pages up front, one per time frame 0 to 3, and
 * returns them by position. setupViews injects the dependencies. createPresenter then uses those
 * dependencies to build the stats reader the presenter works from, so the presenter can only be
 * created after setupViews has run. onViewCreated posts the localized labels and graph-option
 * texts, and formatLastDayStatus fills the presenter's last-day template.
 */
package app.optimize.feature;

import android.os.Bundle;
import android.view.View;

import com.velledex.cacheengine.UIHelper;
import com.velledex.common.config.LocalizedTextConfig;

import app.ui.feature.secondary.FeatureSecondaryFragment;
import e.g.o.app.cache.feature.secondary.graph.BaseGraphCardFragment;
import app.optimize.graph.OptimizeGraphFragment;
import app.inject.AppSubcomponent;
import app.inject.FeatureManager;
import app.inject.MelvinorContextHolder;
import app.stats.report.SavingsReportBase;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.cache.file.AbstractConnectionManager;
import app.resources.DrawableIds;
import app.api.CacheManager;

import javax.inject.Inject;

public class OptimizeFeatureFragment extends FeatureSecondaryFragment<OptimizeFeatureView, OptimizeFeaturePresenter> implements OptimizeFeatureView {
    @Inject
    public app.settings.SettingsStore2 moboSharedPrefs;
    @Inject
    public DaoRegistry dataUsageDataSourceFactory;
    @Inject
    public StoreManager objectStoreManager;
    @Inject
    public CacheManager cacheUsage;
    @Inject
    public SettingsDaoProvider domainBlacklistDataSource;
    @Inject
    public AbstractConnectionManager connectionDetailsManager;
    @Inject
    public FeatureManager featureManager;

    /**
     * The pages are built when the fragment is constructed and are never rebuilt, so
     * createFragment always returns the same instance for a given position.
     */
    public final OptimizeGraphFragment graphPage0 = OptimizeGraphFragment.newInstance(0);
    public final OptimizeGraphFragment graphPage1 = OptimizeGraphFragment.newInstance(1);
    public final OptimizeGraphFragment graphPage2 = OptimizeGraphFragment.newInstance(2);
    public final OptimizeGraphFragment graphPage3 = OptimizeGraphFragment.newInstance(3);

    public static OptimizeFeatureFragment newInstance() {
        return new OptimizeFeatureFragment();
    }

    @Override
    public int getMainIconResource() {
        return DrawableIds.ic_optimize_black;
    }

    @Override
    public OptimizeFeaturePresenter createPresenter() {
        // Every argument here is an injected field, so calling this before setupViews would pass
        // nulls into the stats reader.
        SavingsReportBase reportBase = UIHelper.createStatsReader(getContext(), moboSharedPrefs, dataUsageDataSourceFactory, domainBlacklistDataSource, objectStoreManager, cacheUsage);
        return new OptimizeFeaturePresenter(reportBase, dataUsageDataSourceFactory);
    }

    /**
     * Injection uses the activity's application context and runs here instead of in
     * onActivityCreated, which is where the graph pages inject themselves.
     */
    @Override
    public void setupViews() {
        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext()).getComponent()).injectOptimizeFeature(this);
    }

    @Override
    public int getMainSecondIconResource() {
        // This returns -1 instead of a drawable id; the base class decides how that value is
        // handled.
        return -1;
    }

    @Override
    public int getSubIconResource() {
        return DrawableIds.ic_videos_optimized_black;
    }

    /**
     * Positions 0 to 2 map to their own pages; any other value, such as 3, 7 or -1, falls through
     * to the page with time frame 3.
     */
    @Override
    public BaseGraphCardFragment createFragment(int position) {
        switch (position) {
            case 0:
                return graphPage0;
            case 1:
                return graphPage1;
            case 2:
                return graphPage2;
            default:
                return graphPage3;
        }
    }

    /**
     * The localized template receives the size text through String.format; a malformed template
     * throws IllegalFormatException, and a template without a placeholder ignores the argument.
     */
    @Override
    public String formatLastDayStatus(String gb) {
        return String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.optimizeGeneralStatusLastDay.name()), gb);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base view setup runs before the labels are posted.
        super.onViewCreated(view, savedInstanceState);

        postMainLabel(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.optimizeMainLabel.name()));
        postSubLabel(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.optimizeSubLabel.name()));
        // The texts for option 1 (savings) and option 2 (usage) are posted in that order, matching
        // the two graph options.
        postGraphOption1Text(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.optimizeGraphOptionSavings.name()));
        postGraphOption2Text(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.optimizeGraphOptionUsage.name()));
    }
}
