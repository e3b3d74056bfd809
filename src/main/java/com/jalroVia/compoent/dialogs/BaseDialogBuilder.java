package com.jalroVia.compoent.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Builds a dialog fragment of the given class with the subclass's arguments plus "request_code",
 * and shows it.
 */
public abstract class BaseDialogBuilder {
    public static final String ARG_REQUEST_CODE = "request_code";
    protected final Context context;
    protected final FragmentManager fragmentManager;
    protected final Class<? extends BaseDialogFragment> dialogClass;
    private int requestCode;

    public BaseDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> dialogClass) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.dialogClass = dialogClass;
    }

    protected abstract BaseDialogBuilder asBaseBuilder();

    protected abstract Bundle createArguments();

    public BaseDialogBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        // Returns the subclass's own builder, so chained calls keep working after setRequestCode.
        return asBaseBuilder();
    }

    public DialogFragment createDialog() {
        Bundle args = createArguments();
        // Put after createArguments, so it replaces any "request_code" a subclass wrote.
        // createArguments must not return null.
        args.putInt(ARG_REQUEST_CODE, requestCode);
        // The dialog class needs a public no-argument constructor, because the fragment is built
        // and later restored by reflection.
        return (DialogFragment) Fragment.instantiate(context, dialogClass.getName(), args);
    }

    public DialogFragment show() {
        DialogFragment fragment = createDialog();
        // The tag is the simple class name, so two shown dialogs of one class share a tag.
        fragment.show(fragmentManager, dialogClass.getSimpleName());
        return fragment;
    }
}
