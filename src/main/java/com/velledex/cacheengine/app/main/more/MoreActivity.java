/*
 * Hosts the MoreFragment under a toolbar whose title comes from the localized text config. It uses
 * a plain DefaultFeaturePresenter and injects through the app subcomponent's injectMore.
 */
package com.velledex.cacheengine.app.main.more;

import android.os.Bundle;

import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.mvp.base.ToolbarView;
import app.feature.more.DefaultFeaturePresenter;
import app.feature.more.MoreFragment;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.velledex.cacheengine.app.main.base.BaseToolbarActivity;
import com.velledex.common.config.LocalizedTextConfig;

public class MoreActivity extends BaseToolbarActivity<ToolbarView, DefaultFeaturePresenter> {

    @Override
    public DefaultFeaturePresenter createPresenter() {
        return new DefaultFeaturePresenter();
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.activity_title_and_fragment;
    }
    @Override
    public void injectDependencies() {
        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).injectMore(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is looked up by the enum constant's name, so renaming the more constant
        // changes the key that is read.
        setTitle(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.more.name()));
        getFragmentManager().beginTransaction().replace(ViewIds.container, new MoreFragment()).commit();
    }
}
