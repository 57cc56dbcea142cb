/*
 * Backs an AdapterView with a list and context supplied by the caller, and leaves row views to
 * subclasses; the count and item lookups read the list on every call rather than copying it.
 */
package com.telvitec.jinuary.common.app;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a list the screen owns; subclasses build the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> list;
	protected Context context;

	public BaseListAdapter(List<T> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before its data does.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an id does not stay with an item when the list
		// changes.
		return position;
	}
}
