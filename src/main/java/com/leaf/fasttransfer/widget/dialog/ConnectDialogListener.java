package com.leaf.fasttransfer.widget.dialog;

/**
 * Told which button of a confirmation dialog was pressed.
 */
public interface ConnectDialogListener {
    void onConfirm();

    void onCancel();
}
