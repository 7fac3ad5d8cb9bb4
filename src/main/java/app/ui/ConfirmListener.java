/*
 * Callback pair a confirmation dialog reports to: one method for the confirm button, one for the
 * cancel button.
 */
package app.ui;

public interface ConfirmListener {
    void onConfirm();
    void onCancel();
}
