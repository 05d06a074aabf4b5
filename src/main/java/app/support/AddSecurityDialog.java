/*
 * Builds and shows a branded dialog that asks the user to add security. It inflates a custom title
 * and body and fills them from the caller's HTML strings. It styles the add button from global
 * branding config and can show an underlined terms link that opens in a web view. Button clicks
 * and dismissal all go to one AddSecurityDialogListener, and the click handlers never close the
 * dialog themselves.
 */
package app.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.velledex.cacheengine.app.main.web.WebViewActivity;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.foreground.UiHelper;
import app.resources.ColorResources;
import app.resources.LayoutRes;
import app.resources.StyleRes;
import app.resources.ViewIds;
import app.ui.theme.BrandingStyler;
import app.vpn.control.VpnBase;

public class AddSecurityDialog {

    /**
     * uiHelper is only passed to UiHelper.formatHtml for the title, description and add button
     * text. The decline text is wrapped in underline tags instead. listener must be non-null,
     * because every handler calls it without a check.
     */
    public static Dialog createAddSecurityDialog(Context context, String titleText, String descriptionText, int titleIconRes, String addButtonText, int addButtonBackgroundColor, int addButtonForegroundColor, String declineButtonText, boolean outlineAddButton, VpnBase uiHelper, boolean requiresTermsAndPolicyConfirmation, final AddSecurityDialogListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with a null parent, so the root layout params are dropped; the builder attaches
        // both views later.
        View titleView = inflater.inflate(LayoutRes.add_security_dialog_title, null);
        TextView title = (TextView) titleView.findViewById(ViewIds.add_security_dialog_title_text);
        ImageView titleIcon = (ImageView) titleView.findViewById(ViewIds.add_security_dialog_title_icon);

        View view = inflater.inflate(LayoutRes.add_security_dialog, null);
        Button addSecurityButton = view.findViewById(ViewIds.add_security_dialog_add_button);
        TextView description = view.findViewById(ViewIds.add_security_dialog_description);
        TextView declineButton = view.findViewById(ViewIds.add_security_dialog_decline_button);

        title.setText(UiHelper.formatHtml(titleText, uiHelper));
        titleIcon.setImageResource(titleIconRes);
        description.setText(UiHelper.formatHtml(descriptionText, uiHelper));
        // LinkMovementMethod makes links inside the formatted description respond to taps.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        addSecurityButton.setText(UiHelper.formatHtml(addButtonText, uiHelper));
        final GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();
        BrandingStyler.styleButton(globalConfig, addSecurityButton, addButtonBackgroundColor, addButtonForegroundColor, outlineAddButton);

        TextView termsAndConditionsTextView = view.findViewById(ViewIds.add_security_dialog_terms_and_conditions);
        // When false, the terms view is GONE, so it takes no space in the layout.
        if (requiresTermsAndPolicyConfirmation) {
            final GlobalConfig moboConfig = MoboConfigInstance.get().getGlobal();
            termsAndConditionsTextView.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.licenseTermsConditionsPolicy.name()));

            CharSequence text = termsAndConditionsTextView.getText();
            SpannableString spannableString = new SpannableString(text);
            // Underlines the whole text, from 0 to its length, because the localized string
            // carries no link markup of its own.
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            // Color.parseColor throws IllegalArgumentException if the configured hex string is not
            // a valid colour.
            termsAndConditionsTextView.setTextColor(Color.parseColor(moboConfig.getBrandingConfig().getHyperlinkTextColorHex()));
            termsAndConditionsTextView.setText(spannableString, TextView.BufferType.SPANNABLE);

            termsAndConditionsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // WebViewActivity.start needs an Activity, so with any other context the tap
                    // does nothing.
                    if (v.getContext() instanceof Activity) {
                        WebViewActivity.start((Activity) v.getContext(), moboConfig.getExternalLinks().getTermsAndConditions(), "");
                    }
                }
            });
            termsAndConditionsTextView.setVisibility(View.VISIBLE);
        } else {
            termsAndConditionsTextView.setVisibility(View.GONE);
        }

        declineButton.setText(Html.fromHtml("<u>" + declineButtonText + "</u>"));
        // This color is overwritten below, so the gray color is the one that shows.
        declineButton.setTextColor(addButtonBackgroundColor);
        declineButton.setPadding(0, 0, 0, 20); // Add bottom padding of 20 pixels

        View checkboxParent = view.findViewById(ViewIds.add_security_dialog_checkbox_parent);
        // The checkbox row and the unsecured-network warnings in this layout are always hidden
        // here.
        checkboxParent.setVisibility(View.GONE);
        TextView warnsForUnsecured = view.findViewById(ViewIds.add_security_dialog_warnings_for_unsecured);
        warnsForUnsecured.setVisibility(View.GONE);

        addSecurityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after this call; closing it is left to the listener.
                listener.onConfirm();
            }
        });
        declineButton.setTextColor(ContextCompat.getColor(context, ColorResources.gray_margin_color));
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDecline();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, StyleRes.myDialog));
        builder.setView(view);
        builder.setCustomTitle(titleView);
        // Cancelable, so the back button closes it. Cancelling also dismisses, which reaches
        // onDismiss.
        builder.setCancelable(true);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, whatever the cause, including after onConfirm or
                // onDecline if the listener then closes the dialog.
                listener.onDismiss();
            }
        });
        // show() creates and displays the dialog in one step, so the caller receives it already
        // visible.
        return builder.show();
    }
}
