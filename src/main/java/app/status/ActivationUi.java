/*
 * Screen operations the activation flow calls: progress, error and prompt display.
 */
package app.status;

public interface ActivationUi {
    void hideProgress();

    void showError(String title, String message);

    void showPrompt(Prompt prompt);

    void showProgress();
}
