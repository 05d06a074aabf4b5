/*
 * Card fragment for the ENCRYPT feature. In onCreate it injects itself through the app
 * subcomponent, then builds a ValroVoHighlightPresenter from its cached stats reader, data source
 * registry and posture monitor.
 */
package app.feature.highlights;

import app.settings.Feature;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;

public class EncryptHighlightFragment extends FeatureHighlightsFragment {
    public static EncryptHighlightFragment newInstance() {
        EncryptHighlightFragment fragment = new EncryptHighlightFragment();
        fragment.enabled = true;
        return fragment;
    }

    @Override
    public void setupViews() {
        // Dereferences getActivity(), so the fragment must be attached. This runs from onCreate
        // and again on every getPresenter call.
        AppSubcomponent component = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext()).getComponent();
        component.injectEncryptHighlight(this);
    }

    @Override
    public Feature getFeatureType() {
      return Feature.ENCRYPT;
    }

    @Override
    public FeatureHighlightPresenter createPresenter() {
        return new ValroVoHighlightPresenter(createUsageHelper(), dataSourceFactory, devicePosture2);
    }
}
