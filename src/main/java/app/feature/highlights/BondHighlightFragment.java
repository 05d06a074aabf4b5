/*
 * Card fragment for the BOND feature. In onCreate it injects itself through the app subcomponent,
 * then builds a BondHighlightPresenter from its cached stats reader, data source registry and
 * posture monitor.
 */
package app.feature.highlights;

import app.settings.Feature;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;

public class BondHighlightFragment extends FeatureHighlightsFragment {
    public static BondHighlightFragment newInstance() {
        BondHighlightFragment fragment = new BondHighlightFragment();
        fragment.enabled = true;
        return fragment;
    }

    @Override
    public void setupViews() {
        // Dereferences getActivity(), so the fragment must be attached. This runs from onCreate
        // and again on every getPresenter call.
        AppSubcomponent component = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext()).getComponent();
        component.injectBondHighlight(this);
    }

    @Override
    public Feature getFeatureType() {
        return Feature.BOND;
    }

    @Override
    public FeatureHighlightPresenter createPresenter() {
        return new BondHighlightPresenter(createUsageHelper(), dataSourceFactory, devicePosture2);
    }
}
