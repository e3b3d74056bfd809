package com.jalroVia.compoent.dialogs;

import com.jalroVia.bean.Params;

/**
 * Gets the request code and params of a cancelled dialog.
 */
public interface DialogCancelListener {
    void onCancelled(int requestCode, Params params);
}
