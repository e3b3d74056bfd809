/*
 * Shows a titled list of strings in sdl_list_checkbox_item rows and reports the picked item, its
 * position and a request code to a listener, then dismisses. ListCheckboxDialogBuilder stores the
 * title, button labels and items in the argument Bundle. createFragment hands the builder's item
 * listener to the new fragment directly, outside the Bundle. Item clicks prefer that listener,
 * while cancellation and the positive button use the target fragment or activity found by
 * getItemListener.
 */
package com.jalroVia.compoent.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.obveren.R;

public class ListCheckboxDialogFragment extends BaseDialogFragment {

	/**
	 * Key under which createArguments stores the items and getItems reads them back.
	 */
	private static String ITEMS_KEY = "items";

	protected int requestCode;

	public static ListCheckboxDialogBuilder newBuilder(Context context,FragmentManager fragmentManager) {
		return new ListCheckboxDialogBuilder(context,fragmentManager);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fails fast when the fragment was created without the builder, since every getter below
		// reads the Bundle.
		if (getArguments() == null) {
			throw new IllegalArgumentException("use SimpleListDialogBuilder to construct this dialog");
		}
		// A target fragment's request code wins; otherwise the stored code, or 0.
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
	public void onCancel(DialogInterface dialog) {
		// Cancel uses only the target or activity listener, never the builder's one.
		super.onCancel(dialog);
		ListItemListener listener = getItemListener();
		if(listener != null) {
			listener.onCancelled(requestCode);
		}
	}

	@Override
	protected DialogViewBuilder configureDialog(DialogViewBuilder builder) {
		String title = getTitle();
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		
		String okButtonText = getPositiveButtonText();
		if (!TextUtils.isEmpty(okButtonText)) {
			// Reports onCancelled to the looked-up listener, then dismisses; dismiss does not run
			// onCancel, so the callback arrives once.
			builder.setPositiveButton(okButtonText, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ListItemListener listener = getItemListener();
					if (listener != null) {
						listener.onCancelled(requestCode);
					}
					dismiss();
				}
			});
		}

		String cancelButtonText = getNegativeButtonText();
		if (!TextUtils.isEmpty(cancelButtonText)) {
			// The negative button cancels the dialog, so onCancel reports onCancelled.
			builder.setNegativeButton(cancelButtonText, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().cancel();
				}
			});
		}
		
		String[] items = getItems();
		// With a null or empty array no list is set, leaving only the title and buttons.
		if (items != null && items.length > 0) {
			builder.setItems(new ArrayAdapter<String>(getActivity(), R.layout.sdl_list_checkbox_item, R.id.sdl_text, items), 0,new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					getItemListener();
					ListItemListener listener;
					// The builder's listener wins over the target and activity for item clicks. It
					// belongs to this dialog only; without one (or once the dialog is recreated) the
					// lookup applies.
					if(sharedItemListener == null){
						listener = getItemListener();
					}else{
						listener = sharedItemListener;
					}
					// If no listener is found the click neither reports nor dismisses, so the
					// dialog stays open.
					if (listener != null){
						// Items are read again from the arguments, so position indexes the same
						// array the adapter shows.
						listener.onListItemSelected(getItems()[position],position,requestCode);
						dismiss();
					}
				}
			});
		}
		return builder;
	}

	/**
	 * Assigned directly by createFragment right after the fragment is built.
	 */
	private ListItemListener sharedItemListener;
	/**
	 * A set target fragment is the only candidate; the activity is asked only when there is no
	 * target.
	 */
	private ListItemListener getItemListener() {
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null) { //if there is a target fragment set, we expect the click events to be passed to it
			if (targetFragment instanceof ListItemListener) {
				return (ListItemListener)targetFragment;
			}
		} else {
			if (getActivity() instanceof ListItemListener) {
				return (ListItemListener)getActivity();
			}
		}

		return null;
	}

	private String getTitle() {
		return getArguments().getString("title");
	}

	private String[] getItems() {
		return getArguments().getStringArray(ITEMS_KEY);
	}

	private String getPositiveButtonText() {
		return getArguments().getString("positive_button");
	}

	private String getNegativeButtonText() {
		return getArguments().getString("negative_button");
	}

	public static class ListCheckboxDialogBuilder extends BaseDialogBuilder {

		@Override
		protected BaseDialogBuilder asBaseBuilder() {
			return getSelf();
		}

		@Override
		public DialogFragment createDialog() {
			return createFragment();
		}

		private String title;
		private String negativeButton;
		private String positiveButton;
		private String[] items;
		private ListItemListener itemListener;

		public ListCheckboxDialogBuilder(Context context,FragmentManager fragmentManager) {
			super(context,fragmentManager, ListCheckboxDialogFragment.class);
		}

		protected ListCheckboxDialogBuilder getSelf() {
			return this;
		}


		private Resources getResources() {
			return this.context.getResources();
		}

		public ListCheckboxDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public ListCheckboxDialogBuilder setPositiveButton(int okButtonResId) {
			this.positiveButton = context.getString(okButtonResId);
			return this;
		}

		public ListCheckboxDialogBuilder setPositiveButton(String okButtonText) {
			this.positiveButton = okButtonText;
			return this;
		}

		public ListCheckboxDialogBuilder setTitle(int titleResId) {
			this.title = getResources().getString(titleResId);
			return this;
		}

		public ListCheckboxDialogBuilder setItems(String[] items) {
			this.items = items;
			return this;
		}

		public ListCheckboxDialogBuilder setItems(int listItemsResId) {
			this.items = getResources().getStringArray(listItemsResId);
			return this;
		}

		public ListCheckboxDialogBuilder setNegativeButton(String cancelButtonText) {
			this.negativeButton = cancelButtonText;
			return this;
		}

		public ListCheckboxDialogBuilder setNegativeButton(int cancelButtonResId) {
			this.negativeButton = getResources().getString(cancelButtonResId);
			return this;
		}


		/** Creates the dialog, returned as {@link ListCheckboxDialogFragment} **/
		public ListCheckboxDialogFragment createFragment() {
			ListCheckboxDialogFragment fragment = (ListCheckboxDialogFragment) super.createDialog();
			// The cast relies on the fragment class given to the constructor.
			fragment.sharedItemListener = itemListener;
			return fragment;
		}

		@Override
		protected Bundle createArguments() {
			// Items may be null, which makes configureDialog skip the list.
			Bundle args = new Bundle();

			args.putString("title", title);

			args.putString("negative_button", negativeButton);
			args.putString("positive_button", positiveButton);
			args.putStringArray(ITEMS_KEY, items);

			return args;
		}
		/**
		 * Sets the item listener of the dialogs this builder creates from now on; dialogs already
		 * open keep theirs.
		 */
		public ListCheckboxDialogBuilder setItemListener(ListItemListener listener){
			itemListener = listener;
			return this;
		}
	}
}
