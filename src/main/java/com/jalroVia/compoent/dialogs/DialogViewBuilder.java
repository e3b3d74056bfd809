package com.jalroVia.compoent.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obveren.R;

/**
 * Fills R.layout.sdl_dialog: title, message, a custom view or a list, and up to three buttons.
 * Parts that are not set stay hidden.
 */
public class DialogViewBuilder {
    private final LayoutInflater inflater;
    private final ViewGroup container;
    private CharSequence title;
    private CharSequence message;
    private View view;
    private ListAdapter listAdapter;
    private int listCheckedItem;
    private AdapterView.OnItemClickListener onItemClickListener;
    private CharSequence positiveText;
    private View.OnClickListener positiveListener;
    private CharSequence negativeText;
    private View.OnClickListener negativeListener;
    private CharSequence neutralText;
    private View.OnClickListener neutralListener;

    public DialogViewBuilder(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        this.container = container;
    }

    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    public DialogViewBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public DialogViewBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogViewBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public DialogViewBuilder setItems(ListAdapter adapter, int checkedItem, AdapterView.OnItemClickListener listener) {
        this.listAdapter = adapter;
        this.listCheckedItem = checkedItem;
        this.onItemClickListener = listener;
        return this;
    }

    public DialogViewBuilder setPositiveButton(CharSequence text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public DialogViewBuilder setNegativeButton(CharSequence text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public DialogViewBuilder setNeutralButton(CharSequence text, View.OnClickListener listener) {
        this.neutralText = text;
        this.neutralListener = listener;
        return this;
    }

    public View create() {
        // Inflated against the container for its layout params but not attached; DialogFragment
        // attaches it.
        View root = inflater.inflate(R.layout.sdl_dialog, container, false);
        TextView titleView = (TextView) root.findViewById(R.id.sdl_title);
        // An empty title stays hidden, like a null one.
        if (title != null && title.length() > 0) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        // Any non-null message, even an empty one, shows the scroll view that holds it.
        if (message != null) {
            ((TextView) root.findViewById(R.id.sdl_message)).setText(message);
            root.findViewById(R.id.sdl_scrollview).setVisibility(View.VISIBLE);
        }
        // A custom view and a list may both be set; both are then shown.
        if (view != null) {
            FrameLayout custom = (FrameLayout) root.findViewById(R.id.sdl_custom);
            custom.addView(view);
            custom.setVisibility(View.VISIBLE);
        }
        if (listAdapter != null) {
            ListView list = (ListView) root.findViewById(R.id.sdl_list);
            list.setAdapter(listAdapter);
            // Has an effect only if the list's choice mode in the layout allows checked items.
            list.setItemChecked(listCheckedItem, true);
            list.setOnItemClickListener(onItemClickListener);
            list.setVisibility(View.VISIBLE);
        }
        // The buttons are set up in the order negative, neutral, positive.
        boolean buttons = addButton(root, R.id.sdl_button_negative, negativeText, negativeListener);
        // |= rather than ||, so every addButton call runs even after one has returned true.
        // Short-circuiting would skip setting up the later buttons.
        buttons |= addButton(root, R.id.sdl_button_neutral, neutralText, neutralListener);
        buttons |= addButton(root, R.id.sdl_button_positive, positiveText, positiveListener);
        // The button bar stays hidden when no button has text.
        if (buttons) {
            root.findViewById(R.id.sdl_buttons_default).setVisibility(View.VISIBLE);
        }
        return root;
    }

    private boolean addButton(View root, int id, CharSequence text, View.OnClickListener listener) {
        // Only null hides a button; an empty string shows a button with no label.
        if (text == null) {
            return false;
        }
        Button button = (Button) root.findViewById(id);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        return true;
    }
}
