package com.jalroVia.compoent.dialogs;

public interface ListItemListener {
    /**
     * Unlike the other listeners, requestCode comes last here.
     */
    void onListItemSelected(String value, int position, int requestCode);

    void onCancelled(int requestCode);
}
