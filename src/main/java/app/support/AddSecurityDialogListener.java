package app.support;

/**
 * Callbacks for the add-security dialog's add button, its decline button and any dismissal.
 */
public interface AddSecurityDialogListener {

    void onConfirm();

    void onDecline();

    void onDismiss();
}
