/*
 * Subclasses supply a row layout and bind. getView inflates a new row only when no convertView is
 * offered and always calls bind, so bind must set every view it relies on. The adapter keeps
 * whatever list it is handed rather than a copy, and setList tells the list view to redraw.
 */
package com.landario.nextbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list handling the app's adapters share: a list of items, one row layout, and bind() to
 * fill a row. A null list shows no rows.
 */
abstract class RowAdapter<T> extends BaseAdapter {
	protected final Context context;
	private final int layout;
	private List<T> list = new ArrayList<T>();

	RowAdapter(Context context, List<T> list, int layout) {
		this.context = context;
		this.layout = layout;
		setList(list);
	}

	final void setList(List<T> list) {
		// Null becomes a new empty list, so getCount and getItem never see null.
		this.list = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	abstract void bind(View row, T item);

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(layout, parent, false);
		bind(row, getItem(position));
		return row;
	}

	/**
	 * The view with that id must be a TextView in the row, or the cast throws.
	 */
	static void setText(View row, int id, CharSequence text) {
		((TextView) row.findViewById(id)).setText(text);
	}
}
