package com.jalroVia.compoent.dialogs;

import java.util.Date;

/**
 * Both calls carry the picker's date; the negative button sends onDateCancel.
 */
public interface DatePickerListener {
    void onDateSet(int requestCode, Date date);

    void onDateCancel(int requestCode, Date date);
}
