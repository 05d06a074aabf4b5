/*
 * Holds the captured rules list logic, using ConfigHelperApi as the only store. Adding runs
 * onAddRequested, then the view's add dialog, then confirmAndAddCaptureRule, then
 * validateDomainOrIp (which may ask the user something), then addCaptureRule. Editing runs
 * onItemClicked, then the edit dialog, then updateCaptureRule or removeCaptureRule. Each write
 * reads the current CaptureRulesConfig, changes it, stores it back only when the change reports
 * success, and then asks the view to refresh. getItems rebuilds the whole list from config on
 * every call.
 */
package app.melvavo.captured;

import com.velledex.common.config.CaptureRuleConfig;
import com.velledex.common.config.CaptureRulesConfig;
import com.velledex.common.config.ConfigHelperApi;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.web.net.InetHelper;

import app.settings.Asserts;
import app.block.listedit.ListEditPresenter;
import app.block.listedit.ListEditView;
import app.melvavo.captured.CapturedIpsView.CaptureRuleItem;

import java.util.ArrayList;
import java.util.List;

public class CapturedIpsPresenter extends ListEditPresenter<CaptureRuleItem, CapturedIpsView> {
    /**
     * Forward mode and outside protocol given to every rule created through the add dialog.
     */
    public static final CaptureRuleConfig.ForwardMode DEFAULT_FORWARD_MODE = CaptureRuleConfig.ForwardMode.IP;

    public static final OutsideProtocolConfig.OutsideProtocol DEFAULT_OUTSIDE_PROTOCOL = OutsideProtocolConfig.OutsideProtocol.OPENVPN;

    public final ConfigHelperApi configHelper;

    public CapturedIpsPresenter(ConfigHelperApi configHelper) {
        this.configHelper = configHelper;
    }

    /**
     * The done callback closes the dialog even when addCaptureConfig returns false and nothing is
     * stored. An InvalidInputException or NotFoundException instead sends its message to the error
     * callback, which keeps the dialog open and shows that message.
     */
    private void addCaptureRule(final ListEditView.RequestCallbacks requestCallbacks, final String domainOrIp) {
        try {
            CaptureRuleConfig newItem = new CaptureRuleConfig(domainOrIp, DEFAULT_FORWARD_MODE, DEFAULT_OUTSIDE_PROTOCOL);
            CaptureRulesConfig captureRulesConfig = configHelper.getCaptureRulesConfig();
            boolean didAdd = captureRulesConfig.addCaptureConfig(newItem);
            if (didAdd) {
                LOG.debug("Add: CaptureRulesConfig: {}", captureRulesConfig);
                configHelper.setCaptureRulesConfig(captureRulesConfig);

            }
            requestCallbacks.getDoneCallback().callback(null);
            withView(ListEditView::notifyDataChanged);
        } catch (InvalidInputException | NotFoundException e) {
            requestCallbacks.getErrorCallback().callback(e.getMessage());
        }
    }

    /**
     * Validates the request id first, which may show a confirm dialog. Only after that does
     * addCaptureRule receive the final string.
     */
    private void confirmAndAddCaptureRule(final ListEditView.RequestCallbacks requestCallbacks) {
        validateDomainOrIp(requestCallbacks.getRequestId(), (final String s) -> {
            addCaptureRule(requestCallbacks, s);
        });
    }

    private void showAddDialog(final CapturedIpsView view) {
        view.showAddDialog(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaCapturedDomainsIpsAddDialogTitle.name()),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaCapturedDomainsIpsAddEditDialogMessage.name()),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonClear.name()),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonSave.name()),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()),
                this::confirmAndAddCaptureRule);
    }

    /**
     * Asks the config to change the item's rule using the request id, and saves only if it reports
     * a change. Success and failure are handled as in addCaptureRule.
     */
    private void updateCaptureRule(final CaptureRuleItem item, final ListEditView.RequestCallbacks requestCallbacks) {
        try {
            CaptureRulesConfig captureRulesConfig = configHelper.getCaptureRulesConfig();
            boolean didUpdate = captureRulesConfig.updateCaptureRules(item.getValue(), requestCallbacks.getRequestId());
            if (didUpdate) {
                LOG.debug("Update: CaptureRulesConfig: {}", captureRulesConfig);
                configHelper.setCaptureRulesConfig(captureRulesConfig);
            }
            requestCallbacks.getDoneCallback().callback(null);
            withView(ListEditView::notifyDataChanged);
        } catch (NotFoundException | InvalidInputException e) {
            requestCallbacks.getErrorCallback().callback(e.getMessage());
        }
    }

    /**
     * On failure, shows a message dialog titled with the localized error string. The exception
     * text appears only in debug builds and is empty otherwise. The list is refreshed in either
     * case.
     */
    private void removeCaptureRule(final CaptureRuleItem captureRuleItem, final String s) {
        try {
            CaptureRulesConfig captureRulesConfig = configHelper.getCaptureRulesConfig();
            boolean didRemove = captureRulesConfig.removeCaptureConfig(captureRuleItem.getValue());
            if (didRemove)
                configHelper.setCaptureRulesConfig(captureRulesConfig);
        } catch (InvalidInputException | NotFoundException e) {
            withView(view -> view.showMessageDialog(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaCapturedDomainsIpsErrorEmpty.name()), Asserts.isDebug() ? e.getMessage() : ""));
        }
        withView(ListEditView::notifyDataChanged);
    }

    /**
     * Ties the edit dialog's Save and Delete callbacks to this specific item, so update and remove
     * act on the entry that was clicked.
     */
    private void showEditDialog(final int index, final CaptureRuleItem ruleItem, final CapturedIpsView view) {
        view.showEditDialog(index, ruleItem,
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaCapturedDomainsIpsEditDialogTitle.name()),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaCapturedDomainsIpsAddEditDialogMessage.name()),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonSave.name()),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonDelete.name()),
                v -> updateCaptureRule(ruleItem, v),
                v -> removeCaptureRule(ruleItem, v));
    }

    @Override
    public void onItemClicked(final int index, final CaptureRuleItem item) {
        withView(view -> showEditDialog(index, item, view));
    }

    @Override
    public int getItemCount() {
        // Builds the full item list just to count it, so the count agrees with getItemAt, which
        // also skips rules without a domain.
        return getItems().size();
    }

    @Override
    public String getTitle() {
        return LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaCapturedDomainsIpsTitle.name());
    }

    @Override
    public void onAddRequested() {
        withView(this::showAddDialog);
    }

    /**
     * A valid hostname that equals InetHelper.toBaseDomain of itself triggers a confirm prompt
     * before the callback runs. Any other input goes to the callback unchanged with no prompt. For
     * "example.com", OK yields ".example.com" and No yields "example.com". If the prompt is
     * cancelled, the callback is never called.
     */
    public final void validateDomainOrIp(final String s, final SimpleCallbackAPI<String> simpleCallbackAPI) {
        if (InetHelper.isValidHostname(s) && s.equals(InetHelper.toBaseDomain(s))) {
            withView(view -> view.showConfirmDialog(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaCapturedDomainsIpsAddingDomainDialogTitle.name()),
                    String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaCapturedDomainsIpsAddingDomainDialogMessage.name()), s),
                    LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()),
                    LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonNo.name()),
                    addAllSubdomains -> {
                        String url;
                        if (addAllSubdomains) {
                            // A leading dot is added only when the user accepts the prompt to
                            // include all subdomains.
                            url = "." + s;
                        } else {
                            url = s;
                        }
                        simpleCallbackAPI.callback(url);
                    }));
        } else {
            simpleCallbackAPI.callback(s);
        }
    }

    @Override
    public CaptureRuleItem getItemAt(final int index) {
        // The list is rebuilt, so index refers to positions after skipped rules. An index out of
        // range throws IndexOutOfBoundsException from List.get.
        return getItems().get(index);
    }

    /**
     * If the rules config cannot be found, this reports through Asserts and falls back to an empty
     * list, provided the assert returns. A rule whose getDomainOrIp throws NotFoundException is
     * reported the same way and left out, which moves the positions of later rules down by one.
     */
    public List<CaptureRuleItem> getItems() {
        List<CaptureRuleConfig> ruleConfigs;
        try {
            ruleConfigs = configHelper.getCaptureRulesConfig().getCaptureRules();
        } catch (NotFoundException e) {
            Asserts.assertWithMessage(false, e.getMessage());
            ruleConfigs = new ArrayList<>();
        }

        List<CaptureRuleItem> captureRuleItems = new ArrayList<>();
        for (int i = 0; i < ruleConfigs.size(); i++) {
            CaptureRuleConfig ruleConfig = ruleConfigs.get(i);
            try {
                String domainIp = ruleConfig.getDomainOrIp();
                captureRuleItems.add(new CaptureRuleItem(ruleConfig, domainIp));
            } catch (NotFoundException e) {
                Asserts.assertWithMessage(false, e.getMessage());
            }
        }
        return captureRuleItems;
    }

}
