/*
 * Highlights screen for the ZTNA feature. newInstance marks the fragment enabled, setupViews
 * injects the two status APIs from the app component, and createPresenter hands them, with the
 * parent's usage helper and data source factory, to a ZtnaHighlightPresenter.
 */
package app.feature.highlights;

import app.billing2.OutsideProtocolStatusApi;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.settings.Feature;
import app.status.StatusApi;

import javax.inject.Inject;

public class ZtnaFeatureHighlightsFragment extends FeatureHighlightsFragment implements FeatureHighlightsView {

  @Inject public OutsideProtocolStatusApi ztnaStatusApi;
  @Inject public StatusApi uiStatus;

  public static ZtnaFeatureHighlightsFragment newInstance() {
    ZtnaFeatureHighlightsFragment fragment = new ZtnaFeatureHighlightsFragment();
    fragment.enabled = true;
    return fragment;
  }

  @Override
  public void setupViews() {
    ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext()).getComponent()).injectZtnaFeatureHighlights(this);
  }

  @Override
  public Feature getFeatureType() {
    return Feature.ZTNA;
  }

  @Override
  public FeatureHighlightPresenter createPresenter() {
    // This reads both injected fields, so setupViews must already have run, or they are passed on
    // as null.
    return new ZtnaHighlightPresenter(
            createUsageHelper(),
            dataSourceFactory,
            ztnaStatusApi,
            uiStatus);
  }

}
