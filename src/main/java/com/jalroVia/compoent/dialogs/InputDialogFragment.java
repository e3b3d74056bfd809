/*
 * Shows a dialog with one text field, whose length limit and shape come from an integer flag, and
 * reports the typed text to a listener when one of up to three buttons is pressed.
 * InputDialogBuilder collects the title, preset text, button labels and flag and stores them in
 * the argument Bundle under the shared keys. The fragment reads them back through its getters in
 * configureDialog. On each click the listener is looked up: the target fragment if one is set,
 * otherwise the hosting activity. Each event carries the request code resolved in
 * onActivityCreated, and cancelling reports through a separate cancel listener found the same way.
 */
package com.jalroVia.compoent.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jalroVia.logging.ViewUtils;
import com.obveren.R;

/**
 * 带输入框的Dialog,可以选择是否带标题和按钮
 * 但是至少必须指定positive button 或者negative button
 * 否则这个dialog上只会有 标题和输入框  无法隐藏 只好由用户去点击system 的back按钮 来结束了  所以必须指定  默认采用positiveButton 如果不想指定 必须使用setDefaultCloseDisabled(true)
 */
public class InputDialogFragment extends BaseDialogFragment {

	/**
	 * Keys shared by the builder's createArguments and the fragment's getters; renaming one side
	 * alone makes the matching getter return null, or 0 for the flag.
	 */
	protected static final String MESSAGE_KEY = "message";
	protected static final String TITLE_KEY = "title";
	protected static final String POSITIVE_BUTTON_KEY = "positive_button";
	protected static final String NEGATIVE_BUTTON_KEY = "negative_button";
	protected static final String NEUTRAL_BUTTON_KEY = "neutral_button";
	protected static final String FLAG_KEY = "FLAG";

	/**
	 * Resolved in onActivityCreated and passed back with every listener call so the receiver can
	 * tell dialogs apart; stays 0 when neither a target nor a stored code exists.
	 */
	protected int requestCode;

	public static InputDialogBuilder newBuilder(Context context,FragmentManager fragmentManager) {
		return new InputDialogBuilder(context,fragmentManager,InputDialogFragment.class);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A target fragment's request code takes precedence; otherwise the code comes from the
		// arguments, defaulting to 0 when the key is absent.
		if (getTargetFragment() != null) {
			this.requestCode = getTargetRequestCode();
		} else {
			Bundle args = getArguments();
			if (args != null) {
				this.requestCode = args.getInt("request_code", 0);
			}
		}
	}

	@Override
	protected  DialogViewBuilder configureDialog(DialogViewBuilder builder) { 

		String title = getTitle();

		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		// 输入框样式: 0 数字, 1~3 不同长度的文本
		final int flag = getFlag();
		View msg = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_part_person_input, null);
		final EditText editText = (EditText) msg.findViewById(R.id.edit);
		// Any flag outside 0 to 3 leaves the layout's own settings; without a setFlag call the
		// flag is 0, giving a numeric field capped at 20 characters.
		if (flag == 0) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else if (flag == 1) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(80) });
			// setHeight takes pixels, so this is 120 px on every screen, whereas flag 2 converts
			// 160 dp to pixels first.
			editText.setHeight(120);
			editText.setGravity(Gravity.LEFT | Gravity.TOP);
		} else if (flag == 2) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			editText.setHeight(ViewUtils.dpToPxFloatFirst(160.0F, getActivity()));
			editText.setLines(2);
			editText.setGravity(Gravity.LEFT | Gravity.TOP);
		} else if (flag == 3) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
			editText.setGravity(Gravity.LEFT | Gravity.TOP);
		}

		CharSequence message = getMessage();
		if (message != null) {
			editText.setText(message);
			try {
				// Puts the cursor after the preset text; the catch covers text longer than the
				// length filter, e.g. with flag 0 a 30-character message is cut to 20 by setText,
				// and setSelection(30) would throw.
				editText.setSelection(message.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		builder.setView(msg);

		String okButtonText = getPositiveButtonText();
		if (!TextUtils.isEmpty(okButtonText)) {
			// A button appears only when its label is non-empty; createArguments supplies a
			// positive label when neither positive nor negative was given, unless default close is
			// disabled.
			builder.setPositiveButton(okButtonText, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputDialogListener listener = getEventListener();
					// Without a listener the click still dismisses and the typed text is dropped;
					// the keyboard is hidden only when a listener is found.
					if (listener != null) {
						ViewUtils.hideKeyboard(v, getActivity());
						listener.onPositiveButtonClicked(requestCode,editText.getText().toString());
					}
					dismiss();
				}
			});
		}

		String cancelButtonText = getNegativeButtonText();
		if (!TextUtils.isEmpty(cancelButtonText)) {
			// Same flow as the positive button, and the current text is still passed to
			// onNegativeButtonClicked.
			builder.setNegativeButton(cancelButtonText, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputDialogListener listener = getEventListener();
					if (listener != null) {
						ViewUtils.hideKeyboard(v, getActivity());

						listener.onNegativeButtonClicked(requestCode,editText.getText().toString());
					}
					dismiss();
				}
			});
		}

		String neutralButtonText = getNeutralButtonText();
		if (!TextUtils.isEmpty(neutralButtonText)) {
			// Same flow again, reporting to onNeutralButtonClicked.
			builder.setNeutralButton(neutralButtonText, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputDialogListener listener = getEventListener();
					if (listener != null) {
						ViewUtils.hideKeyboard(v, getActivity());
						listener.onNeutralButtonClicked(requestCode,editText.getText().toString());
					}
					dismiss();
				}
			});
		}

		return builder;
	}

	/**
	 * Each getter reads the Bundle the builder created; a missing key yields null, or 0 for the
	 * flag.
	 */
	protected CharSequence getMessage() {
		return getArguments().getCharSequence(MESSAGE_KEY);
	}

	protected String getTitle() {
		return getArguments().getString(TITLE_KEY);
	}

	protected String getPositiveButtonText() {
		return getArguments().getString(POSITIVE_BUTTON_KEY);
	}

	protected String getNegativeButtonText() {
		return getArguments().getString(NEGATIVE_BUTTON_KEY);
	}

	protected String getNeutralButtonText() {
		return getArguments().getString(NEUTRAL_BUTTON_KEY);
	}

	protected int getFlag() {
		return getArguments().getInt(FLAG_KEY);
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// Runs when the dialog is cancelled, e.g. by the back key, not after the button handlers,
		// which call dismiss; it reports with null data.
		super.onCancel(dialog);
		DialogCancelListener listener = getCancelListener();
		if(listener != null) {
			listener.onCancelled(requestCode,null);
		}
	}

	/**
	 * Looked up on each call rather than cached, so it follows the current activity after
	 * recreation; when a target fragment is set the activity is never asked, even if the target
	 * does not implement the interface.
	 */
	protected InputDialogListener getEventListener() {
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null) {
			if (targetFragment instanceof InputDialogListener) {
				return (InputDialogListener) targetFragment;
			}
		} else {
			if (getActivity() instanceof InputDialogListener) {
				return (InputDialogListener) getActivity();
			}
		}

		return null;
	}

	/**
	 * Same lookup order as getEventListener, for DialogCancelListener.
	 */
	protected DialogCancelListener getCancelListener() {
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null) {
			if (targetFragment instanceof DialogCancelListener) {
				return (DialogCancelListener) targetFragment;
			}
		} else {
			if (getActivity() instanceof DialogCancelListener) {
				return (DialogCancelListener) getActivity();
			}
		}

		return null;
	}

	public static class InputDialogBuilder extends BaseDialogBuilder {

		@Override
		protected BaseDialogBuilder asBaseBuilder() {
			return getSelf();
		}

		/**
		 * Builder state, written into the Bundle only when createArguments runs.
		 */
		private CharSequence message;
		private String title;
		private String positiveButton;
		private String negativeButton;
		private String neutralButton;
		/**
		 * Passed through unchecked; 0 unless setFlag is called.
		 */
		private int flag;
		private boolean defaultCloseEnabled = true;

		protected InputDialogBuilder(Context context,FragmentManager fragmentManager,Class cls) {
			super(context,fragmentManager, cls);
		}

		protected InputDialogBuilder getSelf() {
			return this;
		}

		public InputDialogBuilder setTitle(int titleResourceId) {
			this.title = context.getString(titleResourceId);
			return this;
		}

		public InputDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}
		public InputDialogBuilder setMessage(int messageResId) {
			this.message = context.getText(messageResId);
			return this;
		}

		public InputDialogBuilder setMessage(int messageResId, Object... formatArgs) {

			// Turns the styled resource text into HTML, fills in formatArgs with String.format,
			// then parses it back so the styling survives; markup characters inside an argument
			// are parsed as HTML too.
			this.message = Html.fromHtml(String.format(Html.toHtml(new SpannedString(context.getText(messageResId))), formatArgs));
			return this;
		}

		public InputDialogBuilder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public InputDialogBuilder setPositiveButton(int okButtonResId) {
			this.positiveButton = context.getString(okButtonResId);
			return this;
		}

		public InputDialogBuilder setPositiveButton(String okButtonText) {
			this.positiveButton = okButtonText;
			return this;
		}

		public InputDialogBuilder setNegativeButton(int cancelButtonResId) {
			this.negativeButton = context.getString(cancelButtonResId);
			return this;
		}

		public InputDialogBuilder setNegativeButton(String cancelButtonText) {
			this.negativeButton = cancelButtonText;
			return this;
		}

		public InputDialogBuilder setNeutralButton(int neutralButtonResId) {
			this.neutralButton = context.getString(neutralButtonResId);
			return this;
		}

		public InputDialogBuilder setNeutralButton(String neutralButtonText) {
			this.neutralButton = neutralButtonText;
			return this;
		}

		public InputDialogBuilder setFlag(int flag) {
			this.flag = flag;
			return this;
		}

		public InputDialogBuilder setDefaultCloseDisabled(boolean defaultCloseDisabled) {
			// Stored inverted; defaultCloseEnabled starts true.
			this.defaultCloseEnabled = !defaultCloseDisabled;
			return this;
		}

		@Override
		protected Bundle createArguments() {

			// Only when both positive and negative labels are null does the close label become the
			// positive button; a neutral label alone does not count. The assignment stays in the
			// builder, so a later createArguments reuses it. Empty labels count as set here but
			// show no button in configureDialog.
			if (defaultCloseEnabled  && (this.positiveButton == null && this.negativeButton == null)) {
				this.positiveButton = context.getString(R.string.dialog_close);
			}

			Bundle args = new Bundle();
			args.putCharSequence(MESSAGE_KEY, message);
			args.putString(TITLE_KEY, title);
			args.putString(POSITIVE_BUTTON_KEY, positiveButton);
			args.putString(NEGATIVE_BUTTON_KEY, negativeButton);
			args.putString(NEUTRAL_BUTTON_KEY, neutralButton);
			args.putInt(FLAG_KEY, flag);
			return args;
		}
	}
}
