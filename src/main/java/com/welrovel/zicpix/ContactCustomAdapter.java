/*
 * Shows each ContactRowItem in the platform's one-line list row, with the row's name as its text.
 */
package com.welrovel.zicpix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists contacts by name.
 */
public class ContactCustomAdapter extends ArrayAdapter<ContactRowItem> {

	public ContactCustomAdapter(Context context, List<ContactRowItem> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The super call reuses convertView or inflates simple_list_item_1, whose root is a
		// TextView, so the cast holds.
		TextView view = (TextView) super.getView(position, convertView, parent);
		// ArrayAdapter would fill the row with the item's toString, so the name is set over it.
		view.setText(getItem(position).getName());
		return view;
	}
}
