/*
 * Plain Prompt that holds its texts and up to two callbacks and runs the matching callback, with
 * null, when OK or Cancel is chosen; a missing callback makes that action do nothing.
 */
package app.status;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.utilities.SimpleCallbackAPI;

public class PromptDialog implements Prompt {
    public String title;
    public String okText;
    public String cancelText;
    public String message;
    public SimpleCallbackAPI<Void> okCallback;
    public SimpleCallbackAPI<Void> cancelCallback;

    /**
     * One-button form: the OK label comes from the localized promptButtonOK string, while cancel
     * text and callback stay null, so getCancelText returns null and onCancel does nothing.
     */
    public PromptDialog(String title, String message, SimpleCallbackAPI<Void> okCallback) {
        this.title = title;
        this.message = message;
        this.okText = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name());
        this.okCallback = okCallback;
    }

    /**
     * Two-button form where the caller supplies both labels and both callbacks; either callback
     * may be null.
     */
    public PromptDialog(String title, String message, String okText, String cancelText, SimpleCallbackAPI<Void> okCallback, SimpleCallbackAPI<Void> cancelCallback) {
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
        this.okCallback = okCallback;
        this.cancelCallback = cancelCallback;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public void onOk() {
        if (this.okCallback != null) {
            this.okCallback.callback(null);
        }

    }

    @Override
    public void onCancel() {
        if (this.cancelCallback != null) {
            this.cancelCallback.callback(null);
        }

    }

    @Override
    public String getCancelText() {
        return this.cancelText;
    }

    @Override
    public String getOkText() {
        return this.okText;
    }

    @Override
    public String getTitle() {
        return this.title;
    }
}
