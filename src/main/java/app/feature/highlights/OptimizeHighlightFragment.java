/*
 * Card fragment for the OPTIMIZE feature. In onCreate it injects itself through the app
 * subcomponent, then builds an OptimizeHighlightPresenter. The base fragment makes both card
 * halves report the main stat for this feature type.
 */
package app.feature.highlights;

import app.settings.Feature;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;

public class OptimizeHighlightFragment extends FeatureHighlightsFragment {
    public static OptimizeHighlightFragment newInstance() {
        OptimizeHighlightFragment fragment = new OptimizeHighlightFragment();
        fragment.enabled = true;
        return fragment;
    }

    @Override
    public void setupViews() {
        // Dereferences getActivity(), so the fragment must be attached. This runs from onCreate
        // and again on every getPresenter call.
        AppSubcomponent component = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext()).getComponent();
        component.injectOptimizeHighlight(this);
    }

    @Override
    public Feature getFeatureType() {
        return Feature.OPTIMIZE;
    }

    @Override
    public FeatureHighlightPresenter createPresenter() {
        return new OptimizeHighlightPresenter(createUsageHelper(), dataSourceFactory, devicePosture2);
    }
}
