/*
 * Base fragment for a feature highlight card, and also the view its presenter drives. Subclasses
 * inject fields in setupViews (called from onCreate), name their Feature and create the presenter.
 * findViews binds the card widgets, and onViewCreated tells the presenter the view exists, then
 * wires the top and bottom halves to ClickHalfListener. A tap on a half goes back through the
 * presenter to the registered FeatureClickListener as a click or a focus request. The setters copy
 * text, colours and visibility onto the bound widgets, and getInstallTime supplies the package
 * install time used by the presenter's date fallback.
 */
package app.feature.highlights;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velledex.cacheengine.UIHelper;

import app.settings.Feature;
import app.settings.SettingsStore2;
import app.mvp.base.BaseFragment;
import app.ui.feature.listener.FeatureClickListener;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.api.CacheManager;
import app.resources.ViewIds;
import app.resources.LayoutRes;
import app.stats.report.SavingsReportBase;
import app.posture.PostureMonitor;

import javax.inject.Inject;

abstract public class FeatureHighlightsFragment extends BaseFragment<FeatureHighlightsView, FeatureHighlightPresenter> implements FeatureHighlightsView {
    /**
     * The injected fields below are filled by setupViews. createUsageHelper and createPresenter
     * read them, so both must run after injection.
     */
    @Inject
    public SettingsStore2 moboSharedPrefs;

    @Inject
    public DaoRegistry dataSourceFactory;

    @Inject
    public StoreManager objectStoreManager;

    @Inject
    public CacheManager cacheUsage;

    @Inject
    public SettingsDaoProvider domainBlacklist;

    @Inject
    public PostureMonitor devicePosture2;

    /**
     * Cached stats reader: created by the first createUsageHelper call and reused afterwards.
     */
    public SavingsReportBase usageHelper;

    /**
     * The widget fields stay null until findViews runs, and every setter below assumes it has.
     */
    public View cardInnerView;
    public TextView featureNameView;
    public TextView mainValueView;
    public TextView mainValueUnitsView;
    public TextView mainLabelView;
    public TextView subValueView;
    public TextView subValueUnitsView;
    public TextView subLabelView;
    public ImageView featureIconView;
    public TextView lastTimeLabel;

    public View topClickArea;
    public View bottomClickArea;

    /**
     * Must be registered before an enabled card is tapped, since notifyFeatureClicked dereferences
     * it; isListenerMissing reports when it is not.
     */
    public FeatureClickListener featureListener;

    /**
     * When false, clicks and focus requests are dropped silently.
     */
    public boolean enabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here so the injected fields are available when createPresenter reads
        // them.
        setupViews();
    }

    @Override
    public void setIconAndTint(int resId, String colorHex) {
        featureIconView.setImageResource(resId);
        // SRC_ATOP paints the colour only where the drawable has pixels, which tints the icon
        // while keeping its shape.
        featureIconView.setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void invalidateOptionsMenuIfAlive() {
        // Guards the getActivity() call below.
        if (!isAlive()) {
            return;
        }

        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void setFeatureName(String text) {
        featureNameView.setText(text);
    }

    @Override
    public void setFeatureNameColor(int color) {
        featureNameView.setTextColor(color);
    }

    @Override
    public void setMainValue(String text) {
        mainValueView.setText(text);
    }

    @Override
    public void setMainValueUnits(String text) {
        mainValueUnitsView.setText(text);
    }

    @Override
    public void setMainLabel(String text) {
        mainLabelView.setText(text);
    }

    @Override
    public void setMainTextColor(int color) {
        // One colour is applied to all three views of the main row.
        mainValueView.setTextColor(color);
        mainValueUnitsView.setTextColor(color);
        mainLabelView.setTextColor(color);
    }

    @Override
    public void setSubValue(String text) {
        subValueView.setText(text);
    }

    @Override
    public void setSubValueUnits(String text) {
        subValueUnitsView.setText(text);
    }

    @Override
    public void setSubLabel(String text) {
        subLabelView.setText(text);
    }

    @Override
    public void setSubTextColor(int color) {
        subValueView.setTextColor(color);
        subValueUnitsView.setTextColor(color);
        subLabelView.setTextColor(color);
    }

    @Override
    public void setSubVisible(boolean visible) {
        // GONE removes the sub row from the layout rather than leaving blank space.
        int visibility = visible ? View.VISIBLE : View.GONE;
        subValueView.setVisibility(visibility);
        subValueUnitsView.setVisibility(visibility);
        subLabelView.setVisibility(visibility);
    }

    @Override
    public void setLastTimeLabel(String text) {
        lastTimeLabel.setText(text);
    }

    @Override
    public long getInstallTime() {
        try {
            // Flag 0 requests no extra package data; only firstInstallTime is read.
            PackageInfo pkgInfo = getContext().getPackageManager().
                    getPackageInfo(getContext().getPackageName(), 0);
            return pkgInfo.firstInstallTime;
        } catch (Exception e) {
            // Any failure, including a null context, falls back to the current time, which puts
            // the presenter's report start at now.
            return System.currentTimeMillis();
        }
    }

    @Override
    public void setBackgroundColor(String colorHex) {
        cardInnerView.setBackgroundColor(Color.parseColor(colorHex));
    }

    @Override
    public abstract void setupViews();

    @Override
    public void findViews(View fragmentView) {
        super.findViews(fragmentView);
        // Every id must exist in fragment_feature_highlights; a missing one leaves its field null
        // and the matching setter throws.
        cardInnerView = fragmentView.findViewById(ViewIds.cardInnerView);
        featureNameView = fragmentView.findViewById(ViewIds.txt_feature_name);
        mainValueView = fragmentView.findViewById(ViewIds.txt_main_value);
        mainValueUnitsView = fragmentView.findViewById(ViewIds.txt_main_value_units);
        mainLabelView = fragmentView.findViewById(ViewIds.txt_main_label);
        subValueView = fragmentView.findViewById(ViewIds.txt_sub_value);
        subLabelView = fragmentView.findViewById(ViewIds.txt_sub_label);
        subValueUnitsView = fragmentView.findViewById(ViewIds.txt_sub_value_units);
        featureIconView = fragmentView.findViewById(ViewIds.img_feature_icon);
        lastTimeLabel = fragmentView.findViewById(ViewIds.lbl_in_last_time);

        topClickArea = fragmentView.findViewById(ViewIds.vClickTopHalf);
        bottomClickArea = fragmentView.findViewById(ViewIds.vClickBottomHalf);
    }

    public abstract Feature getFeatureType();

    @Override
    public void notifyFeatureClicked(boolean mainValue) {
        if (!enabled) {
            return;
        }
        // Passes the feature type along, so one listener can serve every card.
        featureListener.onFeatureClicked(getFeatureType(), mainValue);
    }

    @Override
    public void notifyFeatureFocus(boolean mainValue) {
        if (!enabled) {
            return;
        }
        featureListener.onFeatureRequestFocus(getFeatureType(), mainValue);
    }

    @Override
    public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);

        // getPresenter runs setupViews again before returning the presenter.
        getPresenter().onViewCreated();

        // For OPTIMIZE, both halves report the main stat. For the other features, the top half
        // reports main and the bottom half reports sub.
        if (Feature.OPTIMIZE == getFeatureType()) {
            this.topClickArea.setOnClickListener(new ClickHalfListener(true));
            this.bottomClickArea.setOnClickListener(new ClickHalfListener(true));
        } else {
            this.topClickArea.setOnClickListener(new ClickHalfListener(true));
            this.bottomClickArea.setOnClickListener(new ClickHalfListener(false));
        }
    }

    @Override
    public String getColorForView(View v, String defaultOverlayColor,
                                  String mainLabelOverlayColor, String lastTimeLabelOverlayColor) {
        int id = v.getId();
        // Example: the main value TextView gets mainLabelOverlayColor. Any view not listed here
        // gets defaultOverlayColor after the base method runs.
        if (id == ViewIds.txt_main_value_units || id == ViewIds.txt_main_value || id == ViewIds.txt_main_label) {
            return mainLabelOverlayColor;
        } else if (id == ViewIds.lbl_in_last_time) {
            return lastTimeLabelOverlayColor;
        }
        super.getColorForView(v, defaultOverlayColor, mainLabelOverlayColor, lastTimeLabelOverlayColor);
        return defaultOverlayColor;
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.fragment_feature_highlights;
    }

    public SavingsReportBase createUsageHelper() {
        // Lazy and per instance, so repeated createPresenter calls share one reader.
        if (usageHelper == null) {
            usageHelper = UIHelper.createStatsReader(getContext(), moboSharedPrefs, dataSourceFactory,
                    domainBlacklist, objectStoreManager, cacheUsage);
        }

        return usageHelper;
    }

    @Override
    public FeatureHighlightPresenter getPresenter() {
        // Injection runs on every call, so the injected fields are reassigned each time the
        // presenter is fetched.
        setupViews();
        return super.getPresenter();
    }

    public void registerFeatureListener(FeatureClickListener featureListener) {
        setFeatureListener(featureListener);
    }

    public void setFeatureListener(FeatureClickListener featureListener) {
        this.featureListener = featureListener;
    }

    public boolean isListenerMissing() {
        return this.featureListener == null;
    }

    /**
     * isPrimary true targets the main stat and false targets the sub stat.
     */
    public class ClickHalfListener implements View.OnClickListener {
        public final boolean isPrimary;

        public ClickHalfListener(boolean mainValue) {
            super();
            this.isPrimary = mainValue;
        }

        @Override
        public void onClick(View view) {
            Rect bounds = new Rect(0, 0, 0, 0);
            view.getGlobalVisibleRect(bounds);
            // Example: a half 300 px wide with only 120 px visible sends a focus request, while a
            // fully visible half sends a click.
            if (view.getWidth() == bounds.width()) {
                // tapping on fullwidth is force a click action
                getPresenter().dispatchFeatureClick(isPrimary);
            } else {
                // tapping on partial width is force a focus action
                getPresenter().dispatchFeatureFocus(isPrimary);
            }

        }
    }
}
