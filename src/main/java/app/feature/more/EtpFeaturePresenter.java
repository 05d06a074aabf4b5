/*
 * Toolbar presenter for the ETP screen. The back button always shows, and closing is replaced by
 * showing the ETP setup while hasEtpConfig reports the setup incomplete.
 */
package app.feature.more;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;

import app.mvp.base.ToolbarPresenter;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

public class EtpFeaturePresenter extends ToolbarPresenter<EtpFeatureView> {

    public final SettingsStore2 prefs;

    public EtpFeaturePresenter(SettingsStore2 prefs) {
        this.prefs = prefs;
    }

    @Override
    public boolean showsBackButton() {
        return true;
    }

    @Override
    public void closeView() {
        // Returning here keeps the view open, so the user stays on setup until the check passes.
        if (!hasEtpConfig()) {
            withView(EtpFeatureView::showEtpSetup);
            return;
        }

        super.closeView();
    }

    // Only a set API domain without a true client IP counts as incomplete
    public final boolean hasEtpConfig() {
        try {
            // The returned provider is not kept; the call acts as an existence check, and a
            // NotFoundException from it lands in the catch, which reports true.
            MoboConfigInstance.get()
                    .getGlobal()
                    .getAuthProviderByType("ETP");
            String cas = prefs.getStringValue(SettingKey.CAS_APIDOMAIN);
            String trueClientAddr = prefs.getStringValue(SettingKey.ETP_TRUE_CLIENT_IP);

            // With no API domain, the setup counts as complete regardless of the client IP; for
            // example, an empty domain with an empty IP still returns true.
            if (cas == null || cas.length() <= 0) {
                return true;
            }

            return !(trueClientAddr == null || trueClientAddr.length() <= 0);
        } catch (NotFoundException e) {
            return true;
        }
    }
}
