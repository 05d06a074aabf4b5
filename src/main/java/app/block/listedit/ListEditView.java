package app.block.listedit;

import com.velledex.common.config.CaptureRuleConfig;
import com.velledex.utilities.SimpleCallbackAPI;

import app.mvp.base.BaseView;

/**
 * View contract for list editors, covering rule removal, domain and capture rule requests, and
 * styling hooks.
 */
public interface ListEditView extends BaseView {

    void removeRule(String key, String value);

    void fetchDomainStatus(
            String host, String path, String query, String fragment,
            SimpleCallbackAPI<Boolean> doneCallback
    );

    void addDomainRule(
            String requestId, String host, String path, String query, String fragment,
            SimpleCallbackAPI<RequestCallbacks> done
    );

    /**
     * Success and failure come back through separate callbacks: done receives RequestCallbacks,
     * err receives a message string.
     */
    void addCaptureRule(
            int matcherIndex, RuleEntry<CaptureRuleConfig> rule,
            String configUrl,
            String host, String path, String query, String fragment,
            SimpleCallbackAPI<RequestCallbacks> done,
            SimpleCallbackAPI<String> err
    );

    /**
     * Pairs a request id with its own done and error callbacks so a reply can be routed to the
     * right caller.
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
     * An immutable value with the text shown for it in the list row.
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

    void notifyDataChanged();
}
