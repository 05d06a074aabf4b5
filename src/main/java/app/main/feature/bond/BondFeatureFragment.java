/*
 * Hosts the Bond secondary feature screen: it fills its labels and icons, injects its dependencies
 * and serves one of four fixed graph fragments per page. setupViews performs the injection, and
 * createPresenter reads those injected fields to build the stats reader behind the BondPresenter.
 * Injection must therefore come first. The tab fragments are created along with the host and
 * reused for every page request.
 */
package app.main.feature.bond;

import android.os.Bundle;
import android.view.View;

import com.velledex.cacheengine.UIHelper;
import com.velledex.common.config.LocalizedTextConfig;

import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.inject.FeatureManager;
import app.api.CacheManager;
import app.settings.SettingsStore2;
import app.stats.report.SavingsReportBase;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;
import app.bond.graph.BondGraphFragment;
import app.ui.feature.secondary.FeatureSecondaryFragment;
import app.ui.feature.secondary.FeatureSecondaryView;
import e.g.o.app.cache.feature.secondary.graph.BaseGraphCardFragment;
import app.cache.file.AbstractConnectionManager;
import app.resources.DrawableIds;

import javax.inject.Inject;

/**
 * Secondary feature screen with four graph tabs plus a BondPresenter built from the
 * injected stats sources.
 */
public class BondFeatureFragment extends FeatureSecondaryFragment<FeatureSecondaryView, BondPresenter> implements FeatureSecondaryView {
    // injected dependencies
    @Inject public FeatureManager featureManager;
    @Inject public SettingsStore2 moboSharedPrefs;
    @Inject public DaoRegistry dataUsageDataSourceFactory;
    @Inject public StoreManager objectStoreManager;
    @Inject public CacheManager cacheUsage;
    @Inject public SettingsDaoProvider domainBlacklistDataSource;
    @Inject public AbstractConnectionManager connectionDetailsManager;

    /**
     * Created eagerly when the host is constructed, with time frames 0 through 3; createFragment
     * returns these same instances on every call.
     */
    public final BondGraphFragment firstTab = BondGraphFragment.newInstance(0);
    public final BondGraphFragment secondTab = BondGraphFragment.newInstance(1);
    public final BondGraphFragment thirdTab = BondGraphFragment.newInstance(2);
    public final BondGraphFragment fourthTab = BondGraphFragment.newInstance(3);

    public static BondFeatureFragment newInstance() {
        BondFeatureFragment fragment = new BondFeatureFragment();
        return fragment;
    }

    @Override
    public int getSubIconResource() {
        return DrawableIds.ic_bond_sub_icon;
    }

    @Override
    public int getMainIconResource() {
        return DrawableIds.ic_wifi_accelerated_black;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each label is looked up by the name of its CustomizableStrings constant and posted after
        // the superclass has set up the view.
        postMainLabel(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.bondMainLabel.name()));
        postMainSecondLabel(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.bondMain2ndLabel.name()));
        postSubLabel(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.bondSubLabel.name()));
        postGraphOption1Text(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.bondGraphOptionSessions.name()));
        postGraphOption2Text(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.bondGraphOptionData.name()));
    }

    @Override
    public void setupViews() {
        ((AppSubcomponent)MelvinorContextHolder.INSTANCE.requireContext(this.getActivity()
            .getApplicationContext()).getComponent()).injectBondFeature(this);
    }

    @Override
    public int getMainSecondIconResource() {
        return DrawableIds.ic_wifi_deadzone_black;
    }

    @Override
    public BondPresenter createPresenter() {
        // Reads five injected fields, so this must run only after setupViews has injected them.
        SavingsReportBase statsReader = UIHelper.createStatsReader(getContext(), moboSharedPrefs, dataUsageDataSourceFactory, domainBlacklistDataSource, objectStoreManager, cacheUsage);
        // The DAO registry goes to the presenter directly as well as into the stats reader.
        return new BondPresenter(statsReader, dataUsageDataSourceFactory);
    }

    @Override
    public BaseGraphCardFragment createFragment(int page) {
        // Pages 0 to 2 map to their own tabs; every other value, such as 3, 7 or -1, returns the
        // fourth tab.
        switch (page) {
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
}
