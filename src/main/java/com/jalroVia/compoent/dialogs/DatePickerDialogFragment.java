package com.jalroVia.compoent.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.obveren.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker; the chosen date goes to the DatePickerListener of the target fragment or, without
 * one, of the activity.
 */
public class DatePickerDialogFragment extends BaseDialogFragment {
    protected static final String TITLE_KEY = "title";
    protected static final String DATE_KEY = "date";
    protected static final String POSITIVE_BUTTON_KEY = "positive_button";
    protected static final String NEGATIVE_BUTTON_KEY = "negative_button";

    protected int requestCode;
    private DatePicker datePicker;

    public static Builder newBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getTargetFragment() != null) {
            // A target fragment's request code wins over the one in the arguments.
            this.requestCode = getTargetRequestCode();
        } else {
            // 0 when the builder set no request code.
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
        // Inflated without a parent; the builder puts it into the sdl_custom frame.
        View view = builder.getLayoutInflater().inflate(R.layout.sdl_datepicker, null);
        datePicker = (DatePicker) view.findViewById(R.id.sdl_datepicker);
        Calendar calendar = Calendar.getInstance();
        // Falls back to now only without a date argument. The builder always writes one, which
        // defaults to when the builder was made.
        calendar.setTimeInMillis(args.getLong(DATE_KEY, System.currentTimeMillis()));
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        builder.setView(view);

        String positiveText = args.getString(POSITIVE_BUTTON_KEY);
        // Without text the button is not set, so DialogViewBuilder keeps it hidden.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerListener listener = getDateListener();
                    if (listener != null) {
                        // requestCode is read at click time, after onActivityCreated has set it.
                        listener.onDateSet(requestCode, getDate());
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
                    DatePickerListener listener = getDateListener();
                    if (listener != null) {
                        // A cancel also reports the date shown in the picker at that moment.
                        listener.onDateCancel(requestCode, getDate());
                    }
                    dismiss();
                }
            });
        }
        return builder;
    }

    private Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() resets the time fields, so the date is local midnight of the chosen day, not the
        // chosen day at the current time.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    protected DatePickerListener getDateListener() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            // With a target fragment that is not a listener, this returns null and the activity is
            // never asked.
            return targetFragment instanceof DatePickerListener ? (DatePickerListener) targetFragment : null;
        }
        return getActivity() instanceof DatePickerListener ? (DatePickerListener) getActivity() : null;
    }

    public static class Builder extends BaseDialogBuilder {
        private String title;
        private Date date = new Date();
        private String positiveText;
        private String negativeText;

        protected Builder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager, DatePickerDialogFragment.class);
        }

        @Override
        protected BaseDialogBuilder asBaseBuilder() {
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDate(Date date) {
            this.date = date;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            this.negativeText = text;
            return this;
        }

        @Override
        protected Bundle createArguments() {
            Bundle args = new Bundle();
            args.putString(TITLE_KEY, title);
            // date must not be null here; setDate(null) makes this line throw.
            args.putLong(DATE_KEY, date.getTime());
            args.putString(POSITIVE_BUTTON_KEY, positiveText);
            args.putString(NEGATIVE_BUTTON_KEY, negativeText);
            return args;
        }
    }
}
