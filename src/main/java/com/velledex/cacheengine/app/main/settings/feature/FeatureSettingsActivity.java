/*
 * Opens the settings page for a single feature. The feature's id arrives as an intent extra, with
 * saved instance state as a fallback, and it decides both the screen title and the fragment shown.
 * The fragment comes from the HotKeyStyles map, and a feature without one finishes the activity.
 * onSaveInstanceState writes the same key back so that recreation finds the feature.
 */
package com.velledex.cacheengine.app.main.settings.feature;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velledex.cacheengine.app.main.base.BaseToolbarActivity;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.LocalizedTextConfig;

import app.inject.MelvinorContextHolder;
import app.inject.HotKeyStyles;
import app.mvp.base.ToolbarView;
import app.settings.security.EnabledByDefaultFeature;
import app.settings.Feature;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.settings.StringUtils;

public class FeatureSettingsActivity extends BaseToolbarActivity<ToolbarView, EnabledByDefaultFeature> implements ToolbarView {
    public Feature feature;

    @Override
    public EnabledByDefaultFeature createPresenter() {
        return new EnabledByDefaultFeature();
    }


    public final void showFragment(Fragment fragment) {
        FragmentManager manager = getFragmentManager();
        manager.beginTransaction().replace(ViewIds.container, fragment).commit();
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.activity_title_and_fragment;
    }

    @Override
    public void injectDependencies() {
        MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).inject(this);
    }

    @Override
    public boolean showToolbarMenu() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String id = null;
        if (intent != null) {
            // The intent extra wins; the saved bundle is read only when the extra is null or
            // empty.
            id = intent.getStringExtra("extraFeatureId");
        }
        if (StringUtils.isEmpty(id) && savedInstanceState != null) {
            id = savedInstanceState.getString("extraFeatureId");
        }
        // valueOf needs a string that names a Feature; when neither source holds an id, it
        // receives null.
        feature = Feature.valueOf(id);
        setTitle(String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.featureSettingsPlaceholder.name()), FeatureUIConfig.getFeatureDisplayName(getFeature())));
        // Runs on every onCreate, recreation included, and replace swaps out whatever fragment the
        // container already holds.
        showFragment(getFeatureFragment());


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (feature!= null) {
            outState.putString("extraFeatureId", feature.name());
        }
    }

    public Fragment getFeatureFragment() {
        Fragment fragment = null;
        HotKeyStyles.HotKeyStyle style = HotKeyStyles.hotKeyStyles.get(feature);
        if (style != null) {
            fragment = style.getNativeFragment();
        }
        if (fragment == null) {
            // An empty Fragment is still returned, so showFragment has something to place in the
            // container while the activity finishes.
            finishThisActivity(0);
            fragment = new Fragment();
        }
        return fragment;
    }


    public Feature getFeature() {
        return feature;
    }

    /**
     * Writes the key that onCreate reads, using feature.name() so that valueOf can map it back.
     */
    public static Intent createIntent(final Context context, final Feature feature) {
        Intent customIntent = new Intent(context, FeatureSettingsActivity.class);
        customIntent.putExtra("extraFeatureId", feature.name());
        return customIntent;
    }
}
