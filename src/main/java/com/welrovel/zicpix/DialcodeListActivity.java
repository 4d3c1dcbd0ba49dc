package com.welrovel.zicpix;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the CountryCodes entries ("dialcode,ISO"); a pick puts its dial code into the mobile
 * sign-up form and closes the list.
 */
public class DialcodeListActivity extends ListActivity {

	private String[] codes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		codes = getResources().getStringArray(R.array.CountryCodes);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, codes));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		RegisterMobileFragment.setDialcode(codes[position].split(",")[0]);
		finish();
	}
}
