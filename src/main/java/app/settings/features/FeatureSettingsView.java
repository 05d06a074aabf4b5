/*
 * Methods the presenter calls on the screen: add a confirmation toggle row, show the confirm or
 * restricted dialog, and rebind the list.
 */
package app.settings.features;

import app.feature.callbacks.BooleanCallback;
import app.feature.callbacks.Callback2;
import app.mvp.base.Finishable;
import app.mvp.base.ToolbarView;

public interface FeatureSettingsView extends Finishable, ToolbarView {
    void addToggleRow(String displayName, BooleanCallback callback);
    void showConfirmDialog(Callback2 callback2);
    void refresh();
    void showRestrictedDialog();
}
