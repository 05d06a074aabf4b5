/*
 * Toolbar activity that hosts a single fragment in its container, using the back layout and a
 * DefaultFeature presenter.
 */
package com.velledex.cacheengine.app.main.base.back;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.mvp.base.ToolbarView;
import app.ui.feature.simple.DefaultFeature;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.velledex.cacheengine.app.main.base.BaseToolbarActivity;

/**
 * This is a Plain Jane activity which acts as a wrapper around whatever fragment is holding the app contents
 */
public abstract class BackActivity extends BaseToolbarActivity<ToolbarView, DefaultFeature> implements ToolbarView {
    @Override
    public DefaultFeature createPresenter() {
        return new DefaultFeature();
    }

    /**
     * Replaces whatever fragment occupies the container, and the tag allows a later lookup. commit
     * applies the change asynchronously, not immediately.
     */
    public void replaceFragment(Fragment fragment, String fragmentTag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.container, fragment, fragmentTag);
        transaction.commit();
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.activity_back;
    }
}
