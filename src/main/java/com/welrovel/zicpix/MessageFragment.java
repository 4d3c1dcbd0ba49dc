/*
 * Inbox page. On each resume it first lists the messages already stored in the local DB, then
 * posts the user's uid and token to the messageList endpoint. Each message in a done answer is
 * inserted into the DB and the list is rebuilt. The messages field keeps the rows in the same
 * order as the adapter, so a tapped position maps to its MessageHolder and opens the video viewer
 * for type "v", or the picture viewer otherwise.
 */
package com.welrovel.zicpix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inbox page of the pager. It fetches new messages from the server into the local DB, lists the
 * stored ones, and opens a picture or a video by its mid.
 */
public class MessageFragment extends ListFragment {

	private AQuery aq;
	private SharedPreferences mPrefs;
	private List<MessageHolder> messages;
	/**
	 * The DB helper is opened in onCreate and closed in onDestroy, so it is usable across every
	 * resume in between.
	 */
	DBHelper db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(getActivity().getApplicationContext());
		mPrefs = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		db = new DBHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		view.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showSettingsFragment();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored list is shown at once, and the server fetch below refreshes it when its
		// answer arrives.
		makeMessage();
		messageList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		db.close();
	}

	/**
	 * Reloads every stored message and replaces the adapter. Type "v" is labelled Video and any
	 * other type Picture, with the sender's name shown above the label.
	 */
	private void makeMessage() {
		messages = db.messageGetAll();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (MessageHolder mh : messages) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("sender", mh.sender);
			row.put("type", mh.type.equals("v") ? "Video" : "Picture");
			rows.add(row);
		}
		setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[] { "sender", "type" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/**
	 * An absent uid or token is sent as an empty string, since getString falls back to "".
	 */
	private void messageList() {
		Map<String, Object> params = new HashMap<String, Object>();
		String url = ZicpixApplication.getUrl() + "messageList";
		params.put("key", ZicpixApplication.getKey());
		params.put("uid", mPrefs.getString("uid", ""));
		params.put("token", mPrefs.getString("token", ""));

		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// The answer can arrive after the fragment has left its activity, and getActivity
				// is then null, so the answer is dropped.
				if (json == null || getActivity() == null) {
					Log.d("messageList", "Error:" + status.getCode());
					return;
				}
				try {
					// Only a true done field leads to inserts; a false one leaves the DB and the
					// list as they are.
					if ((Boolean) json.get("done")) {
						JSONArray list = json.getJSONArray("messages");
						for (int i = 0; i < list.length(); i++) {
							JSONObject m = list.getJSONObject(i);
							// Each message is stored with a read count of 0, along with the
							// maximum view count the server gives.
							db.messageInsert(m.getInt("mid"), m.getString("sender"), m.getInt("count_max"), 0,
									m.getString("received"), m.getString("fb_id"), m.getString("type"));
						}
						// menu_left is static on CameraFragment and stays null until that page has
						// made its view, so the check avoids touching a missing button.
						if (list.length() > 0 && CameraFragment.menu_left != null) {
							CameraFragment.menu_left.setVisibility(View.VISIBLE);
						}
						// Rebuilding from the DB makes the newly inserted rows appear in the list.
						makeMessage();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		// The position indexes messages as loaded by the last makeMessage, which matches the
		// adapter's rows.
		MessageHolder mh = messages.get(position);
		Class<?> viewer = mh.type.equals("v") ? MessageVideoActivity.class : MessagePictureActivity.class;
		Intent intent = new Intent(getActivity(), viewer);
		intent.putExtra("mid", mh.mid);
		startActivity(intent);
	}
}
