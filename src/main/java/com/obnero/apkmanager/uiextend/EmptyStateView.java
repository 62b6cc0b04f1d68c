/*
 * Shows a message view in a ListView's place when the list has no rows. The view is inflated
 * hidden in the constructor. It is added to the list's parent only on the first attach() or
 * showEmpty(), so the list must already be in a layout by then.
 */
package com.obnero.apkmanager.uiextend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.apkmanager.R;

/**
 * The message a list shows in its place when it has nothing to show.
 */
public class EmptyStateView {
	private final ListView listView;
	private final View view;
	private final TextView messageView;

	public EmptyStateView(Context context, ListView listView) {
		this.listView = listView;
		this.view = View.inflate(context, R.layout.newpower_view_empty, null);
		this.messageView = (TextView) view.findViewById(R.id.textViewMessage);
		// Hidden from the start, so nothing shows until showEmpty() or the ListView makes it
		// visible.
		view.setVisibility(View.GONE);
	}

	/** Puts the message beside the list, as the list's empty view. */
	public void attach() {
		// The parent check means repeated calls add the view only once. listView.getParent() must
		// be a ViewGroup.
		if (view.getParent() == null) {
			((ViewGroup) listView.getParent()).addView(view,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// From here on, ListView itself shows this view when its adapter is empty and hides it
			// otherwise.
			listView.setEmptyView(view);
		}
	}

	public void showEmpty() {
		attach();
		view.setVisibility(View.VISIBLE);
	}

	public void hideEmpty() {
		// Only hides the view. It stays attached, and ListView may show it again when the adapter
		// becomes empty.
		view.setVisibility(View.GONE);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
