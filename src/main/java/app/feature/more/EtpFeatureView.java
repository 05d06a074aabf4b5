/*
 * Toolbar view that can additionally be asked to show the ETP setup screen.
 */
package app.feature.more;

import app.mvp.base.ToolbarView;

public interface EtpFeatureView extends ToolbarView {
    void showEtpSetup();
}
