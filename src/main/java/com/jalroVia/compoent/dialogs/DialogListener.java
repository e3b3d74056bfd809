package com.jalroVia.compoent.dialogs;

import com.jalroVia.bean.Params;

/**
 * Buttons of a SimpleDialogFragment, reported to its target fragment or activity.
 */
public interface DialogListener {
    /**
     * SimpleDialogFragment always passes null params and never calls onNeutral.
     */
    void onPositive(int requestCode, Params params);

    void onNegative(int requestCode, Params params);

    void onNeutral(int requestCode, Params params);
}
