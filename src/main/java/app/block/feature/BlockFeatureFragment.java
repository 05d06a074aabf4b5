/*
 * Shows the block feature's secondary screen: after its view is created it posts localized main,
 * sub and graph-option labels, and it supplies icons, four graph tabs and a presenter. setupViews
 * injects the seven public fields from the application's AppSubcomponent. createPresenter then
 * builds a SavingsReportBase from five of those fields through UIHelper.createStatsReader and
 * hands it, together with the DaoRegistry, to a BlockPresenter. The presenter calls back into
 * formatLastDay through the BlockFeatureView contract to phrase the last-day status.
 */
package app.block.feature;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velledex.cacheengine.UIHelper;
import com.velledex.common.config.LocalizedTextConfig;

import app.api.CacheManager;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.inject.FeatureManager;
import app.main.feature.block.graph.BlockGraphFragment;
import app.ui.feature.secondary.FeatureSecondaryFragment;
import e.g.o.app.cache.feature.secondary.graph.BaseGraphCardFragment;
import app.cache.file.AbstractConnectionManager;
import com.vendor.res.R;
import app.settings.SettingsStore2;
import app.stats.report.SavingsReportBase;

import javax.inject.Inject;

public class BlockFeatureFragment
        extends FeatureSecondaryFragment<BlockFeatureView, BlockPresenter>
        implements BlockFeatureView {

    public static BlockFeatureFragment newInstance() {
        return new BlockFeatureFragment();
    }

    @Inject
    public FeatureManager featureManager;

    @Inject
    public SettingsStore2 moboSharedPrefs;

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

    /**
     * The four tabs are created once, when the fragment is constructed, with indexes 0 to 3.
     * createFragment hands back these same instances instead of making new ones.
     */
    public final BlockGraphFragment firstTab = BlockGraphFragment.newInstance(0);
    public final BlockGraphFragment secondTab = BlockGraphFragment.newInstance(1);
    public final BlockGraphFragment thirdTab = BlockGraphFragment.newInstance(2);
    public final BlockGraphFragment fourthTab = BlockGraphFragment.newInstance(3);

    @Override
    public int getMainSecondIconResource() {
        return -1;
    }

    @Override
    public int getSubIconResource() {
        return R.drawable.ic_items_blocked_black;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        // Each label is looked up in LocalizedTextConfig by the name() of a CustomizableStrings
        // constant, so renaming a constant changes its lookup key.
        super.onViewCreated(view, savedInstanceState);
        postMainLabel(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.blockMainLabel.name()));
        postSubLabel(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.blockSubLabel.name()));
        postGraphOption1Text(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.blockGraphOptionScanned.name()));
        postGraphOption2Text(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.blockGraphOptionBlocked.name()));
    }

    /**
     * Resolves the component from the application context and casts it to AppSubcomponent; a
     * component of any other type fails with ClassCastException, and getActivity() must be
     * non-null here. createPresenter passes the injected fields on, so this injection must already
     * have run when the presenter is created.
     */
    @Override
    public void setupViews() {
        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext())
                .getComponent())
                .injectBlockFeature(this);
    }

    @Override
    public int getMainIconResource() {
        return R.drawable.ic_items_scanned;
    }

    @Override
    public BlockPresenter createPresenter() {
        // Builds the report model from the current context and five injected dependencies; the
        // same DaoRegistry is also given to the presenter.
        final SavingsReportBase reportBase =
                UIHelper.createStatsReader(
                        getContext(),
                        moboSharedPrefs,
                        dataUsageDataSourceFactory,
                        this.domainBlacklistDataSource,
                        objectStoreManager,
                        cacheUsage
                );
        return new BlockPresenter(reportBase, dataUsageDataSourceFactory);
    }

    @Override
    public BaseGraphCardFragment createFragment(int position) {
        // Positions 0, 1 and 2 pick their own tabs; every other value, including 3, negatives and
        // anything larger, falls through to fourthTab.
        switch (position) {
            case 0:
                return firstTab;
            case 1:
                return secondTab;
            case 2:
                return thirdTab;
            default:
                return fourthTab;
        }
    }

    @Override
    public String formatLastDay(String topParameter) {
        // String.format substitutes topParameter into the localized template; a template whose
        // format specifiers need other argument types throws IllegalFormatException.
        return String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.blockGeneralStatusLastDay.name()),
                topParameter);
    }
}
