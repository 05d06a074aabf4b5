/*
 * Shows a settings list whose rows come entirely from FeatureSettingsPresenter. The nested adapter
 * asks the presenter for the row count, view types and items, and hands each row holder to it for
 * binding. The activity passes its injected services into the presenter and acts as the
 * presenter's view, offering refresh and three alert dialogs whose answers go back through
 * callbacks. Each onResume re-runs refresh, so the list re-reads the presenter whenever the screen
 * returns to the front.
 */
package com.velledex.cacheengine.app.main.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.velledex.cacheengine.app.main.base.BaseToolbarActivity;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.inject.FeatureManager;
import app.ui.theme.BrandingStyler;
import app.feature.callbacks.Callback2;
import app.feature.callbacks.BooleanCallback;
import app.settings.features.FeatureRowHolder;
import app.settings.features.FeatureSettingsPresenter;
import app.settings.features.FeatureSettingsView;
import app.settings.features.GlobalFeatureRow;
import app.vpn.control.VpnBase;
import app.settings.Feature;
import app.settings.SettingsStore2;
import app.net.connection.ConnectionManager;
import platform.compat.ApiLevels;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.account.lookup.VpnController;
import app.status.StatusApi;

import javax.inject.Inject;

public class SettingsActivity extends BaseToolbarActivity<FeatureSettingsView, FeatureSettingsPresenter> implements FeatureSettingsView {
    @Inject public SettingsStore2 moboSharedPrefs;
    @Inject public ConnectionManager pathManager;
    @Inject public FeatureManager featureManager;
    @Inject public VpnBase uiHelper;
    @Inject public StatusApi uiStatus;
    @Inject public VpnController authManager;
    /**
     * Looked up in bindViews, and it must be set before refresh attaches the adapter to it.
     */
    public ListView listView;

    /**
     * Keeps no list of its own: the ArrayAdapter's storage stays empty, and every count, item and
     * view type is read from the presenter on each call, so notifyDataSetChanged is enough to show
     * new presenter state.
     */
    public static class ItemAdapter extends ArrayAdapter<Feature> {

        public final FeatureSettingsPresenter presenter;

        public ItemAdapter(Context context, FeatureSettingsPresenter presenter) {
            super(context, LayoutRes.item_setting_main);
            this.presenter = presenter;
        }

        @Override
        public Feature getItem(int position) {
            // The raw list position is passed through, header row included, so the presenter
            // decides how positions map to features.
            return presenter.getFeatureAt(position);
        }

        @Override
        public int getCount() {
            // one extra row for the global header
            return presenter.getFeatureCount() + (presenter.isHeaderShown()?1:0);
        }

        @Override
        public int getItemViewType(int position) {
            return presenter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The header view is inflated fresh on every call and never tagged, so it is not
            // reused through convertView here.
            if (position == 0 && presenter.isHeaderShown()) {
                // show the header row
                View row = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_setting_global, parent, false);
                GlobalFeatureRow v = new GlobalFeatureRow(row);
                presenter.bindGlobalRow(v);
                return row;
            } else {

            FeatureRowHolder holder;
            // The tag cast below assumes a recycled view was built by this branch. ListView
            // recycles views per item view type, so this holds as long as getItemViewType keeps
            // the header's type apart from the feature rows' type.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_setting_main, parent, false);
                holder = new FeatureRowHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FeatureRowHolder) convertView.getTag();
            }
            final Feature feature = getItem(position);
            // When the presenter has no feature at this position, the row is returned without
            // binding.
            if (feature != null) {
                presenter.bindFeatureRow(feature, holder);
            }
            return convertView;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Shows one type for feature rows and one for the header; when there are no features
            // and no header this still returns 1, the least a list view accepts.
            return Math.max(1, (presenter.getFeatureCount() > 0 ? 1 : 0) + (presenter.isHeaderShown() ? 1 : 0));
        }
    }

    /**
     * Created on the first refresh and kept for the rest of the activity's life.
     */
    public ItemAdapter adapter;

    @Override
    public FeatureSettingsPresenter createPresenter() {
        // Relies on injectDependencies having filled the @Inject fields before the presenter is
        // created.
        return new FeatureSettingsPresenter(moboSharedPrefs, pathManager, featureManager, uiHelper, uiStatus, authManager);
    }


    @Override
    public void bindViews() {
        super.bindViews();
        listView = (ListView) findViewById(ViewIds.list_view);
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.activity_settings_main;
    }

    @Override
    public void injectDependencies() {
        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).injectSettings(this);
    }

    @Override
    public boolean showToolbarMenu() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title text comes from the configurable "configure" string rather than from a
        // resource.
        setTitle(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.configure.name()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding or refreshing here means changes made on other screens show up when the user
        // comes back.
        refresh();
    }

    @Override
    public void refresh() {
        // The first call builds the adapter and attaches it to listView. Later calls only tell the
        // list to query the presenter again.
        if (adapter == null) {
            adapter = new ItemAdapter(this, getPresenter());
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addToggleRow(String name, final BooleanCallback callback) {
        // Builds a confirmation whose message fills the turnOffConfirmation template with name. OK
        // reports true and Cancel reports false, and each button then closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.turnOffConfirmation.name()), name));
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setPositiveButton(
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onResult(true);
                        dialogInterface.dismiss();
                    }
                });

        builder.setNegativeButton(
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onResult(false);
                        dialogInterface.dismiss();
                    }
                });

        // With cancel turned off, back presses and outside taps cannot close the dialog, so only
        // the two buttons can close it and each one calls the callback with its answer.
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        dialog.show();
        // Branding is applied after show(), once the dialog's views exist.
        BrandingStyler.applyDialogBranding(dialog, MoboConfigInstance.get().getGlobal().getBrandingConfig(), true, true, true);
    }

    @Override
    public void showConfirmDialog(final Callback2 callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The template gets the Lollipop version name as its first argument and the device's
        // current version name as its second.
        final String label = String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.bondUnsupportedMessage.name()),
                                                ApiLevels.versionName(Build.VERSION_CODES.LOLLIPOP),
                                                ApiLevels.versionName(Build.VERSION.SDK_INT));
        builder.setTitle(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.bondUnsupportedTitle.name()));
        // Cancel is off and OK is the only button, so onDone runs whenever the user closes this
        // dialog.
        builder.setCancelable(false);
        builder.setMessage(label);

        builder.setPositiveButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onDone();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
        BrandingStyler.applyDialogBranding(dialog, MoboConfigInstance.get().getGlobal().getBrandingConfig(), false, false, true);
    }

    @Override
    public void showRestrictedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Both the title and the text go through uiHelper.resolveHost before they are displayed.
        builder.setTitle(uiHelper.resolveHost(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.clientDisabledByAdminTitle.name())));
        builder.setMessage(uiHelper.resolveHost(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.clientDisabledByAdminText.name())));
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        // OK only dismisses. This dialog keeps the default cancelable setting, so back also closes
        // it, and no callback is involved.
        builder.setPositiveButton(
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
        BrandingStyler.applyDialogBranding(dialog, MoboConfigInstance.get().getGlobal().getBrandingConfig(), true, true, true);
    }

}
