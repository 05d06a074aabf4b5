/*
 * Drives the ZTNA secondary screen, which has no graph pages and shows one captured IP list plus
 * text status lines instead. setupViews injects the eight fields, after which createPresenter
 * builds the stats reader and a ZtnaPresenter from them along with the ZTNA and UI status sources.
 * createFragments returns the single list fragment as the only page and registers this fragment as
 * its header provider, and onViewCreated shows the status list area and posts the localized
 * labels.
 */
package app.feature.ztna;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velledex.cacheengine.UIHelper;
import com.velledex.common.config.LocalizedTextConfig;

import app.api.CacheManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.billing2.OutsideProtocolStatusApi;
import app.block.listedit.ListEditFragment;
import app.inject.AppSubcomponent;
import app.inject.FeatureManager;
import app.inject.MelvinorContextHolder;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.settings.SettingsStore2;
import app.stats.report.SavingsReportBase;
import app.status.StatusApi;
import app.store.api.StoreManager;
import app.ui.feature.secondary.FeatureSecondaryFragment;
import e.g.o.app.cache.feature.secondary.graph.BaseGraphCardFragment;
import app.melvavo.captured.CapturedIpsListEditFragment;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Fragment for the ZTNA feature secondary screen. It shows the summary text, the status
 * lines and a single list page instead of graphs.
 */
public class ZtnaFeatureFragment
        extends FeatureSecondaryFragment<ZtnaView, ZtnaPresenter>
        implements ZtnaView, ListEditFragment.HeaderViewProvider {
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
    public OutsideProtocolStatusApi ztnaStatus;
    @Inject
    public StatusApi uiStatus;

    /**
     * Created with the host fragment and returned by every createFragments call, so the same list
     * instance is reused rather than rebuilt.
     */
    public final CapturedIpsListEditFragment ztnaListFragment = CapturedIpsListEditFragment.newInstance();


    /**
     * Returns a new instance of the ZTNA fragment
     *
     * @return ZTNA fragment object
     */
    public static ZtnaFeatureFragment newInstance() {
        return new ZtnaFeatureFragment();
    }



    @Override
    public void setupViews() {
        // createPresenter reads injected fields and must come after this.
        ((AppSubcomponent) MelvinorContextHolder.INSTANCE
                .requireContext(getActivity().getApplicationContext())
                .getComponent())
                .inject(this);
    }

    /**
     * Does nothing on this screen.
     */
    @Override
    public void applyPendingAction() {
    }


    @Override
    public int getMainIconResource() {
        return DrawableIds.ic_ztna_primary_black;
    }

    @NonNull
    @Override
    public List<Fragment> createFragments() {
        // The header provider is set before the list is returned, so the list can ask this
        // fragment for its header from the start.
        ztnaListFragment.setHeaderViewProvider(this);
        return Collections.singletonList(ztnaListFragment);
    }

    @NonNull
    @Override
    public ZtnaPresenter createPresenter() {
        // The same DaoRegistry goes both into the stats reader and straight to the presenter;
        // ztnaStatus and uiStatus become the presenter's status sources.
        SavingsReportBase reporter = UIHelper.createStatsReader(getContext(), moboSharedPrefs, dataUsageDataSourceFactory, domainBlacklistDataSource, objectStoreManager, cacheUsage);
        return new ZtnaPresenter(reporter, dataUsageDataSourceFactory, ztnaStatus, uiStatus);
    }

    /**
     * This screen has no second main icon, which -1 stands for.
     */
    @Override
    public int getMainSecondIconResource() {
        return -1;
    }


    /**
     * No graph pages for ZTNA
     *
     * @param currentPage the current page to be displayed
     * @return always null
     */
    @Override
    public BaseGraphCardFragment createFragment(int currentPage) {
        // Null for every page index; the only page comes from createFragments.
        return null;
    }

    @Override
    public int getSubIconResource() {
        return DrawableIds.ic_ztna_secondary_black;
    }

    @NonNull
    @Override
    public View getHeaderView() {
        // Returns the inherited swipeRefresh view as the list header.
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so the view tree exists; the status list scroll view is
        // then made visible before the labels are posted.
        view.findViewById(ViewIds.vStatusListScrollView).setVisibility(View.VISIBLE);
        postMainLabel(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaFeatureScreenMainLabel.name()));
        postSubLabel(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaFeatureScreenSubMainLabel.name()));
    }

}
