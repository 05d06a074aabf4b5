/*
 * Dialog contract: title, message, button labels and handlers for OK and Cancel.
 */
package app.status;

public interface Prompt {
    String getCancelText();

    String getMessage();

    String getOkText();

    String getTitle();

    void onCancel();

    void onOk();
}
