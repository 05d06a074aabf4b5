/*
 * Highlight presenter that fills the shared highlight view with the encryption feature's title, a
 * tinted secure-Wi-Fi icon and two localized labels. It builds usage stats over a requested number
 * of days and reads its feature UI block from global config. Everything else comes from
 * FeatureHighlightPresenter, which receives all three constructor arguments unchanged. The view
 * setup in onViewCreated runs after the parent's own setup, one withView call per field.
 */
package app.feature.highlights;

import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.billing.prefs.DaoRegistry;
import app.posture.PostureMonitor;
import app.resources.DrawableIds;
import app.settings.Feature;
import app.stats.report.FeatureStats;
import app.stats.report.SavingsReportBase;

public class ValroVoHighlightPresenter extends FeatureHighlightPresenter {

    public ValroVoHighlightPresenter(
            SavingsReportBase sav,
            DaoRegistry dao,
            PostureMonitor posture) {
        super(sav, dao, posture);
    }

    private void setSecureIcon(FeatureHighlightsView view) {
        int drawable = DrawableIds.ic_bottom_bar_secure_wifi_black;
        // The tint arrives as a hex colour string from the branding config and is passed straight
        // to the view along with the drawable id.
        String tinted = getBranding().getFeatureHighlightIconColHex();
        view.setIconAndTint(drawable, tinted);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        withView(view -> view.setFeatureName(FeatureUIConfig.getFeatureTitle(Feature.ENCRYPT)));
        withView(view -> setSecureIcon(view));
        // An empty units string shows the main value with no unit suffix.
        withView(view -> view.setMainValueUnits(""));
        withView(view -> view.setMainLabel(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureMainLabel.name())));
        withView(view -> view.setSubLabel(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureFeatureSubLabel.name())));
    }

    @Override
    public FeatureStats createFeatureData(final Integer statsDays) {
        // The stats span statsDays, starting from the install time resolved for that same range,
        // with unit names taken from SavingsReportBase.
        return getUsageHelper().buildStatusForDays(statsDays, resolveInstallTime(statsDays), SavingsReportBase.getUnitNames());
    }

    @Override
    public FeatureUIConfig.BaseFeatureUIConfig getFeatureUIConfig() {
        return MoboConfigInstance.get().getGlobal()
                .getFeatureUI()
                .getValroVoFeatureUI();
    }

}
