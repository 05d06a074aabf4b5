/*
 * Shows the captured domains and IPs list screen and builds its dialogs: add, edit, yes/no confirm
 * and plain message. The presenter from createPresenter calls these methods. Text the user types
 * goes back through a RequestCallbacks passed to the presenter's SimpleCallbackAPI, and that
 * object carries done and error callbacks that close the dialog or show the error inside it. The
 * add, edit and confirm dialogs use the bold title view built by createMessageView. setupViews
 * must inject configHelper before createPresenter runs, or the presenter is built with null.
 */
package app.melvavo.captured;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.CaptureRuleConfig;
import com.velledex.common.config.ConfigHelperApi;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;

import app.block.listedit.ListEditFragment;
import app.block.listedit.ListEditView;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.resources.DimenIds;
import app.ui.theme.BrandingStyler;

import javax.inject.Inject;

public class CapturedIpsListEditFragment extends ListEditFragment<CapturedIpsView.CaptureRuleItem, CapturedIpsView, CapturedIpsPresenter> implements CapturedIpsView {
    public static CapturedIpsListEditFragment newInstance() {
        return new CapturedIpsListEditFragment();
    }

    /**
     * Filled by setupViews through the application subcomponent and handed to the presenter in
     * createPresenter.
     */
    @Inject
    public ConfigHelperApi configHelper;

    /**
     * The EditText is prefilled with the entry's label. Cancel only dismisses. Delete passes the
     * current text to deleteCallback, and the builder's default behaviour then closes the dialog.
     * Save is rebound after show() so the dialog stays open until the presenter reports success.
     */
    @Override
    public void showEditDialog(final int index, final RuleEntry<CaptureRuleConfig> ruleConfig, final String title, final String description,
                               final String cancelButtonLabel, final String saveButtonLabel, final String deleteButtonLabel,
                               final SimpleCallbackAPI<RequestCallbacks> requestCallbacksSimpleCallbackAPI,
                               final SimpleCallbackAPI<String> deleteCallback) {
        final BrandingConfig brandingConfig = MoboConfigInstance.get().getGlobal().getBrandingConfig();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final TextView titleView = createMessageView();
        titleView.setText(title);
        builder.setCustomTitle(titleView);
        builder.setMessage(Html.fromHtml(description));

        final EditText editText = new EditText(getActivity());
        LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        editText.setLayoutParams(editTextLayoutParams);
        editText.setText(ruleConfig.getLabel());
        builder.setView(editText);

        builder.setNeutralButton(cancelButtonLabel, (dialog, which) -> dialog.dismiss());
        // A listener must be registered here for the builder to create the Save button, which is
        // fetched and rebound below.
        builder.setPositiveButton(saveButtonLabel, (dialog, which) -> {
            //leave empty because we will last build it and override the callback
        });
        builder.setNegativeButton(deleteButtonLabel, (dialog, which) -> deleteCallback.callback(editText.getText().toString()));

        // show() must come before getButton(), because AlertDialog buttons do not exist until the
        // dialog is shown, and getButton would return null.
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Replacing the button's own click listener skips the automatic dismiss. The dialog then
        // closes only through the done callback, and a failed request leaves it open with the
        // typed text intact.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            final RequestCallbacks requestCallback = new RequestCallbacks(editText.getText().toString(),
                    response -> dialog.dismiss(),
                    error -> {
                        // The error is rebuilt from the original description each time, so
                        // repeated failures replace the earlier error rather than stacking. For
                        // example, the error "Invalid input" with main colour "#336699" gives
                        // description + "<br><br><font color='#336699'>Invalid input</font>".
                        final String errorText = description + "<br><br><font color='" + brandingConfig.getMainColorHex() + "'>" + error + "</font>";
                        final Spanned spannedResponse = Html.fromHtml(errorText);
                        dialog.setMessage(spannedResponse);
                    });
            requestCallbacksSimpleCallbackAPI.callback(requestCallback);
        });
        BrandingStyler.applyDialogBranding(dialog, brandingConfig, true, true, true);
    }

    /*
     * Build and show an alert dialog with an EditText field
     * and clear, save and cancel buttons.
     */
    @Override
    public void showAddDialog(final String title, final String message,
                              final String clearButtonLabel, final String saveButtonLabel,
                              final String cancelButtonLabel,
                              final SimpleCallbackAPI<ListEditView.RequestCallbacks> requestCallbackSimpleCallbackAPI) {
        final BrandingConfig brandingConfig = MoboConfigInstance.get().getGlobal().getBrandingConfig();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final TextView titleTextView = createMessageView();
        titleTextView.setText(title);
        builder.setCustomTitle(titleTextView);
        builder.setMessage(Html.fromHtml(message));

        final EditText editText = new EditText(getActivity());
        // The URI keyboard variation suits hostnames and addresses typed into the field.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(editTextLayoutParams);
        builder.setView(editText);

        // clear and save get their own listeners after show() so the dialog stays open
        builder.setNeutralButton(clearButtonLabel, (dialog, which) -> { });
        builder.setPositiveButton(saveButtonLabel, (dialog, which) -> { });
        builder.setNegativeButton(cancelButtonLabel, (dialog, which) -> dialog.dismiss());

        final AlertDialog dialog = builder.create();
        dialog.show();

        // With its listener replaced after show(), Clear empties the field and leaves the dialog
        // open for a new entry.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> editText.setText(""));

        // This works the same way as Save in showEditDialog: the presenter gets the typed text and
        // decides between closing the dialog and showing an error.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            final RequestCallbacks requestCallback = new RequestCallbacks(editText.getText().toString(),
                    response -> dialog.dismiss(),
                    error -> {
                        // The error is appended to the original message in the brand main colour,
                        // so a second failure replaces the first rather than adding to it.
                        final String errorText = message + "<br><br><font color='" + brandingConfig.getMainColorHex() + "'>" + error + "</font>";
                        final Spanned spannedResponse = Html.fromHtml(errorText);
                        dialog.setMessage(spannedResponse);
                    });
            requestCallbackSimpleCallbackAPI.callback(requestCallback);
        });
        BrandingStyler.applyDialogBranding(dialog, brandingConfig, true, true, true);
    }

    /**
     * Uses the standard title instead of createMessageView and adds no buttons, so the user closes
     * it with the default cancel gestures. The message is plain text, not HTML.
     */
    @Override
    public void showMessageDialog(final String title, final String message) {
        final BrandingConfig brandingConfig = MoboConfigInstance.get().getGlobal().getBrandingConfig();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        final Dialog dialog = builder.create();
        BrandingStyler.applyDialogBranding(dialog, brandingConfig, true, true, true);
        dialog.show();
    }

    /**
     * Accept reports true and decline reports false. Cancelling with back or an outside touch
     * calls neither, so the callback is not invoked at all in that case.
     */
    @Override
    public void showConfirmDialog(
            final String title, final String message,
            final String accept, final String decline, final SimpleCallbackAPI<Boolean> simpleCallbackAPI) {
        final BrandingConfig brandingConfig = MoboConfigInstance.get().getGlobal().getBrandingConfig();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final TextView titleView = createMessageView();
        titleView.setText(title);
        builder.setCustomTitle(titleView);
        builder.setMessage(Html.fromHtml(message));

        builder.setPositiveButton(accept, (dialog, which) -> simpleCallbackAPI.callback(true));
        builder.setNegativeButton(decline, (dialog, which) -> simpleCallbackAPI.callback(false));

        final Dialog dialog = builder.create();
        dialog.show();
        BrandingStyler.applyDialogBranding(dialog, brandingConfig, true, true, true);
    }

    /**
     * Gets the application component through the context holder and injects this fragment's
     * fields, which sets configHelper.
     */
    @Override
    public void setupViews() {
        AppSubcomponent appSubcomponent = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext()).getComponent();
        appSubcomponent.inject(this);
    }

    @Override
    public CapturedIpsPresenter createPresenter() {
        return new CapturedIpsPresenter(configHelper);
    }

    /**
     * The view gets 12ssp of margin and padding on the left, top and right and none at the bottom.
     * Text is bold at the 14ssp size in pixels, in the brand foreground colour. Color.parseColor
     * throws IllegalArgumentException if that hex string cannot be parsed.
     */
    public final TextView createMessageView() {
        BrandingConfig brandingConfig = MoboConfigInstance.get().getGlobal().getBrandingConfig();
        final TextView headerMessage = new TextView(getActivity());
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int marginSize = getResources().getDimensionPixelSize(DimenIds._12ssp);
        layoutParams.setMargins(marginSize, marginSize, marginSize, 0);
        headerMessage.setLayoutParams(layoutParams);
        headerMessage.setTypeface(null, Typeface.BOLD);
        headerMessage.setTextColor(Color.parseColor(brandingConfig.getForegroundColorHex()));
        headerMessage.setPadding(marginSize, marginSize, marginSize, 0);
        headerMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenIds._14ssp));
        return headerMessage;
    }
}
