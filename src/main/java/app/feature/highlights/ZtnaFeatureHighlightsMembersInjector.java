/*
 * Fills ZtnaFeatureHighlightsFragment's two injected status fields, one static setter per field.
 * Each annotation records the qualified name of the field it writes, and each value is stored
 * without checks.
 */
package app.feature.highlights;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.billing2.OutsideProtocolStatusApi;
import app.status.StatusApi;

@QualifierMetadata
@DaggerGenerated
public final class ZtnaFeatureHighlightsMembersInjector {
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.highlight.ZtnaFeatureHighlightsFragment.uiStatus")
  public static void injectUiStatus(ZtnaFeatureHighlightsFragment instance, StatusApi uiStatus) {
    // createPresenter later passes this field on to the presenter.
    instance.uiStatus = uiStatus;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.home.highlight.ZtnaFeatureHighlightsFragment.ztnaStatusApi")
  public static void injectZtnaStatusApi(ZtnaFeatureHighlightsFragment instance,
      OutsideProtocolStatusApi ztnaStatusApi) {
    instance.ztnaStatusApi = ztnaStatusApi;
  }
}
