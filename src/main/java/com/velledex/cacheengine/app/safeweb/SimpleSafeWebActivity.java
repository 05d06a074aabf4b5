/*
 * Shows the Safe Web screen: an on/off toggle that drives featureManager's blocking flag, a count
 * of blocked malicious sites, and a count of requests scanned over the last 30 days. onCreate
 * reads the feature UI config, injects dependencies, binds views and sizes the embedded settings
 * fragment. onResume refreshes the toggle and both counts each time the screen comes back. Turning
 * the toggle on takes effect at once through buttonOnListener, while turning it off goes through
 * showOffAlert first.
 */
package com.velledex.cacheengine.app.safeweb;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.app.SimpleBaseActivity;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.stats.report.SavingsReportBase;

import java.text.DecimalFormat;

/**
 * Safe Web activity.
 */
public abstract class SimpleSafeWebActivity extends SimpleBaseActivity {
    /**
     * Window, in days, passed to countRequestsScanned for the scanned-requests figure.
     */
    private static final int STATISTIC_DAYS = 30;

    private TextView itemsBlocked;
    private FeatureUIConfig.SafeWebFeatureUIConfig featureUIConfig;
    private GlobalConfig config;

    @Override
    public FeatureUIConfig.BaseFeatureUIConfig getFeatureUIConfig() {
        return featureUIConfig;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The config is read before super.onCreate so that featureUIConfig is already set if the
        // base class calls getFeatureUIConfig or getBaseTitle during its own setup.
        config = MoboConfigInstance.get().getGlobal();
        featureUIConfig = config.getFeatureUI().getSafeWebFeatureUI();

        super.onCreate(savedInstanceState);

        // Inject the manager instances that are passed to UIHelper.
        AppSubcomponent sc = (AppSubcomponent)MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent();
        sc.injectSimpleSafeWebActivity(this);

        itemsBlocked = (TextView) findViewById(ViewIds.simple_safe_web_activity_textview_big);
        ((TextView) findViewById(ViewIds.items_blocked_text)).setText(featureUIConfig.getItemsBlockedSuffix());
        firstIcon.setImageResource(DrawableIds.safe_web_files);

        // The toggle is asymmetric: switching off goes through showOffAlert, while switching on
        // calls buttonOnListener directly with a positive click and shows no dialog.
        onOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonOn) {  // Turn button off
                    showOffAlert();
                } else {  // Turn button on
                    buttonOnListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        // Set height of safe Web settings.
        Fragment preferenceFragment = getFragmentManager().findFragmentById(ViewIds.simple_safe_web_preference_fragment_id);
        // The fragment may be missing from the layout, and then its height is left as it is.
        // Otherwise 70 dp is converted to pixels for the current screen, for example 140 px at a
        // density of 2.0.
        if (preferenceFragment != null) {
            ViewGroup.LayoutParams params = preferenceFragment.getView().getLayoutParams();
            params.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 70F, getResources().getDisplayMetrics());
            preferenceFragment.getView().setLayoutParams(params);
        }
    }


    @Override
    public int getContentView() {
        return LayoutRes.simple_safe_web_activity;
    }


    @Override
    public String getBaseTitle() {
        return featureUIConfig.getFeatureTitle();
    }

    /**
     * Pushes the toggle state to featureManager; buttonOnListener calls this right after setting
     * the button on.
     */
    @Override
    public void onButtonStateChanged(boolean enabled) {
        featureManager.setBlockEnabled(enabled);
    }

    /** Set the toggle button from the current Safe Web state. */
    private void updateWebLevelEnabled() {
        // Reads the live blocking state rather than the last button state, so the toggle matches
        // featureManager whenever the screen resumes.
        if (featureManager.isBlockActive()) {
            setOnOffButtonOn();
        } else {
            setOnOffButtonOff();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateWebLevelEnabled();
        itemsBlocked.setText(UIHelper.getMaliciousSitesBlocked());

        // Groups thousands with no decimals, so 1234567 scanned requests shows as 1,234,567.
        DecimalFormat deformat = new DecimalFormat("#,###");

        // A new stats reader is built on each resume from the base class's data sources, so the
        // figure reflects the stored data at that moment.
        SavingsReportBase stats = UIHelper.createStatsReader(getApplicationContext(), super.moboSharedPrefs,
                super.dataUsageDataSourceFactory, super.domainBlacklistDataSourceFactory,
                objectStoreManager, cacheUsage);


        firstIconTextLarge.setText(deformat.format(
                stats.countRequestsScanned(STATISTIC_DAYS)));
        firstIconTextSmall.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.itemsScannedSuffix.name()));
    }

    public DialogInterface.OnClickListener buttonOnListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            // Only the positive button acts; any other button leaves both the toggle and
            // featureManager unchanged.
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                setOnOffButtonOn();
                onButtonStateChanged(buttonOn);
            }
        }
    };

}
