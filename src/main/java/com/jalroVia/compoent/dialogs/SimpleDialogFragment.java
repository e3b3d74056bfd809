package com.jalroVia.compoent.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

/**
 * Title, message and up to two buttons; the buttons go to the DialogListener of the target
 * fragment or, without one, of the activity.
 */
public class SimpleDialogFragment extends BaseDialogFragment {
    protected static final String TITLE_KEY = "title";
    protected static final String MESSAGE_KEY = "message";
    protected static final String POSITIVE_BUTTON_KEY = "positive_button";
    protected static final String NEGATIVE_BUTTON_KEY = "negative_button";

    protected int requestCode;

    public static SimpleDialogBuilder create(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A target fragment's request code wins over the one in the arguments; the fallback is 0.
        if (getTargetFragment() != null) {
            this.requestCode = getTargetRequestCode();
        } else {
            this.requestCode = getArguments().getInt(BaseDialogBuilder.ARG_REQUEST_CODE, 0);
        }
    }

    @Override
    protected DialogViewBuilder configureDialog(DialogViewBuilder builder) {
        Bundle args = getArguments();
        // A null or empty title keeps the title hidden.
        if (!TextUtils.isEmpty(args.getString(TITLE_KEY))) {
            builder.setTitle(args.getString(TITLE_KEY));
        }
        // Read as a CharSequence so styled text survives the Bundle. A null message leaves the
        // message area hidden.
        builder.setMessage(args.getCharSequence(MESSAGE_KEY));
        String positiveText = args.getString(POSITIVE_BUTTON_KEY);
        // Without text the button is not set, so it stays hidden.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogListener listener = getDialogListener();
                    if (listener != null) {
                        // params is always null.
                        listener.onPositive(requestCode, null);
                    }
                    dismiss();
                }
            });
        }
        String negativeText = args.getString(NEGATIVE_BUTTON_KEY);
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onNegative(requestCode, null);
                    }
                    dismiss();
                }
            });
        }
        return builder;
    }

    protected DialogListener getDialogListener() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            // With a target fragment that is not a listener, this returns null and the activity is
            // never asked.
            return targetFragment instanceof DialogListener ? (DialogListener) targetFragment : null;
        }
        return getActivity() instanceof DialogListener ? (DialogListener) getActivity() : null;
    }

    public static class SimpleDialogBuilder extends BaseDialogBuilder {
        private String title;
        private CharSequence message;
        private String positiveText;
        private String negativeText;

        protected SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager, SimpleDialogFragment.class);
        }

        @Override
        protected BaseDialogBuilder asBaseBuilder() {
            return this;
        }

        public SimpleDialogBuilder setTitle(int titleResId) {
            // Resolved right away with the builder's context, so later configuration changes do
            // not re-resolve the resource.
            this.title = context.getString(titleResId);
            return this;
        }

        public SimpleDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SimpleDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public SimpleDialogBuilder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public SimpleDialogBuilder setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        @Override
        protected Bundle createArguments() {
            Bundle args = new Bundle();
            args.putString(TITLE_KEY, title);
            args.putCharSequence(MESSAGE_KEY, message);
            args.putString(POSITIVE_BUTTON_KEY, positiveText);
            args.putString(NEGATIVE_BUTTON_KEY, negativeText);
            return args;
        }
    }
}
