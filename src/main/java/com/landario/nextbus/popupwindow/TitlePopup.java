/*
 * A focusable drop-down list whose rows are the titles of the added ActionItems. addAction fills
 * actions and adapter together, so a row's position indexes the matching ActionItem. A tap first
 * dismisses the popup and then passes that item and its position to the listener, if one is set.
 */
package com.landario.nextbus.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of action titles, shown under a view.
 */
public class TitlePopup extends PopupWindow {
	private final List<ActionItem> actions = new ArrayList<ActionItem>();
	private final ArrayAdapter<CharSequence> adapter;
	private OnItemOnClickListener listener;

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	public TitlePopup(Context context, int width, int height) {
		super(context);
		setWidth(width);
		setHeight(height);
		// Focusable together with outside touchable and a background drawable lets a touch outside
		// the popup dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1);
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (listener != null) {
					listener.onItemClick(actions.get(position), position);
				}
			}
		});
		setContentView(list);
	}

	public void addAction(ActionItem action) {
		actions.add(action);
		adapter.add(action.mTitle);
	}

	/**
	 * The click handler reads this at tap time, so it can be set or replaced at any point; while
	 * it is null, a tap only dismisses the popup.
	 */
	public void setItemOnClickListener(OnItemOnClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
