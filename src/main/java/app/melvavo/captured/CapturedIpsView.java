/*
 * Declares the captured rules list view, whose item type pairs each CaptureRuleConfig with its
 * display label.
 */
package app.melvavo.captured;

import com.velledex.common.config.CaptureRuleConfig;

import app.block.listedit.ListEditView;

public interface CapturedIpsView extends ListEditView {
    class CaptureRuleItem extends RuleEntry<CaptureRuleConfig> {
        public CaptureRuleItem(final CaptureRuleConfig captureRuleConfig, final String label) {
            super(captureRuleConfig, label);
        }
    }
}
