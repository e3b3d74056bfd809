/*
 * Shows a dialog holding the sdl_progress layout with a message and a title, which
 * ProgressDialogBuilder stores as strings in the argument Bundle. It has no buttons. Its only
 * callback is onCancelled, sent when the dialog is cancelled, with the request code resolved in
 * onActivityCreated. The callback goes to the target fragment or, when none is set, to the
 * activity.
 */
package com.jalroVia.compoent.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.obveren.R;

public class ProgressDialogFragment extends BaseDialogFragment {

	protected static final String MESSAGE_KEY = "message";

	protected static final String TITLE_KEY = "title";
	protected int requestCode;

	public static ProgressDialogBuilder newBuilder(Context context,FragmentManager fragmentManager) {
		return new ProgressDialogBuilder(context,fragmentManager);
	}

	@Override
	protected DialogViewBuilder configureDialog(DialogViewBuilder builder) {

		View view = builder.getLayoutInflater().inflate(R.layout.sdl_progress, null, false);
		((TextView)view.findViewById(R.id.sdl_message)).setText(getArguments().getString("message"));
		builder.setView(view);
		// Set unconditionally, null included, unlike the other two dialogs, which skip empty
		// titles.
		builder.setTitle(getArguments().getString(TITLE_KEY));
		return builder;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fails fast when the fragment was created without the builder, since configureDialog
		// reads the Bundle.
		if (getArguments() == null) {
			throw new IllegalArgumentException("use ProgressDialogBuilder to construct this dialog");
		}
		if (getTargetFragment() != null) {
			this.requestCode = getTargetRequestCode();
		} else {
			this.requestCode = getArguments().getInt("request_code", 0);
		}
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		DialogCancelListener listener = getListener();
		if(listener != null) {
			// Null data, as this dialog collects no input.
			listener.onCancelled(requestCode,null);
		}
	}
	/**
	 * A set target fragment is the only candidate; the activity is asked only when there is no
	 * target.
	 */
	protected DialogCancelListener getListener() {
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

	public static class ProgressDialogBuilder extends BaseDialogBuilder {

		@Override
		protected BaseDialogBuilder asBaseBuilder() {
			return getSelf();
		}

		private String title;
		private String message;

		protected ProgressDialogBuilder(Context context,FragmentManager fragmentManager) {
			super(context,fragmentManager, ProgressDialogFragment.class);
		}

		protected ProgressDialogBuilder getSelf() {
			return this;
		}

		public ProgressDialogBuilder setTitle(int titleResourceId) {
			this.title = this.context.getString(titleResourceId);
			return this;
		}

		public ProgressDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public ProgressDialogBuilder setMessage(int messageResId) {
			this.message = this.context.getString(messageResId);
			return this;
		}

		public ProgressDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		@Override
		protected Bundle createArguments() {
			// Only the message and title are stored; both may be null when their setters were
			// never called.
			Bundle args = new Bundle();
			args.putString(MESSAGE_KEY, message);
			args.putString(TITLE_KEY, title);

			return args;
		}
	}
}
