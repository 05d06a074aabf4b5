/*
 * Card fragment for the BLOCK feature. In onCreate it injects itself through the app subcomponent,
 * then builds a BlockHighlightPresenter from its cached stats reader, data source registry and
 * posture monitor.
 */
package app.feature.highlights;

import app.settings.Feature;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;

public class BlockHighlightFragment extends FeatureHighlightsFragment {
    public static BlockHighlightFragment newInstance() {
        BlockHighlightFragment fragment = new BlockHighlightFragment();
        fragment.enabled = true;
        return fragment;
    }

    @Override
    public void setupViews() {
        // Dereferences getActivity(), so the fragment must be attached. This runs from onCreate
        // and again on every getPresenter call, so injection repeats each time.
        AppSubcomponent component = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext()).getComponent();
        component.injectBlockHighlight(this);
    }

    @Override
    public Feature getFeatureType() {
        return Feature.BLOCK;
    }

    @Override
    public FeatureHighlightPresenter createPresenter() {
        return new BlockHighlightPresenter(createUsageHelper(), dataSourceFactory, devicePosture2);
    }
}
