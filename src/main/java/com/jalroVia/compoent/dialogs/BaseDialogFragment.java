package com.jalroVia.compoent.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obveren.R;

/**
 * A dialog in the app's own frame (R.layout.sdl_dialog, style SDL_Dialog); subclasses fill the
 * frame in configureDialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the app's SDL_Dialog style instead of the default dialog frame.
        return new Dialog(getActivity(), R.style.SDL_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment places the view returned here into the dialog made by onCreateDialog.
        return configureDialog(new DialogViewBuilder(inflater, container)).create();
    }

    protected abstract DialogViewBuilder configureDialog(DialogViewBuilder builder);
}
