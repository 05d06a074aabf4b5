/*
 * Declares what a list-editor presenter may ask of its screen, and adds two small holders.
 * RequestCallbacks goes from the view to the presenter through saveCallback and carries a request
 * id with done and error callbacks. RuleEntry pairs a value with the label that the list rows
 * display.
 */
package app.block.listedit;

import com.velledex.common.config.CaptureRuleConfig;
import com.velledex.utilities.SimpleCallbackAPI;

import app.mvp.base.BaseView;

/**
 * View contract for list editors, covering the message, confirm, add and edit dialogs, and
 * styling hooks.
 */
public interface ListEditView extends BaseView {

    void showMessageDialog(String title, String message);

    void showConfirmDialog(
            String title, String message, String acceptButtonLabel, String declineButtonLabel,
            SimpleCallbackAPI<Boolean> answerCallback
    );

    void showAddDialog(
            String title, String message, String clearButtonLabel, String saveButtonLabel, String cancelButtonLabel,
            SimpleCallbackAPI<RequestCallbacks> saveCallback
    );

    /**
     * Save and delete come back through separate callbacks: saveCallback receives RequestCallbacks,
     * deleteCallback receives the edited text.
     */
    void showEditDialog(
            int index, RuleEntry<CaptureRuleConfig> rule,
            String title,
            String message, String cancelButtonLabel, String saveButtonLabel, String deleteButtonLabel,
            SimpleCallbackAPI<RequestCallbacks> saveCallback,
            SimpleCallbackAPI<String> deleteCallback
    );

    /**
     * All fields are final and set only in the constructor; the getters return the same references
     * as the public fields.
     */
    class RequestCallbacks {
        public final String requestId;
        public final SimpleCallbackAPI<Void> doneCallback;
        public final SimpleCallbackAPI<String> errorCallback;

        public RequestCallbacks(
                String requestId,
                SimpleCallbackAPI<Void> doneCallback,
                SimpleCallbackAPI<String> errorCallback
        ) {
            this.requestId = requestId;
            this.doneCallback = doneCallback;
            this.errorCallback = errorCallback;
        }

        public SimpleCallbackAPI<String> getErrorCallback() {
            return errorCallback;
        }

        public SimpleCallbackAPI<Void> getDoneCallback() {
            return doneCallback;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    /**
     * The label becomes the row text in ListEditFragment. RuleEntry<CaptureRuleConfig> is the form
     * that showEditDialog receives for the rule being edited.
     */
    class RuleEntry<T> {
        public final T value;
        public final String label;

        public RuleEntry(T value, String label) {
            this.value = value;
            this.label = label;
        }

        public T getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }
    }

    void setTitleColor(String color);

    void setAddImageTint(String hex);

    /**
     * Presenters call this after their items change, so the list reads the count and items again.
     */
    void notifyDataChanged();
}
