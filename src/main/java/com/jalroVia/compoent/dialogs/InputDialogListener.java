package com.jalroVia.compoent.dialogs;

/**
 * Buttons of an InputDialogFragment, with the text in the field.
 */
public interface InputDialogListener {
    /**
     * The text is whatever is in the field when the button is pressed.
     */
    void onPositiveButtonClicked(int requestCode, String input);

    void onNegativeButtonClicked(int requestCode, String input);

    void onNeutralButtonClicked(int requestCode, String input);
}
