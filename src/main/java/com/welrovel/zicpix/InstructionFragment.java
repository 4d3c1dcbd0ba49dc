/*
 * Builds the first-run instruction screen. Each string in the instructions array becomes one Page
 * fragment in a swipeable pager. The Start button stores is_read as "true" in MyPref, then
 * finishes the hosting activity and launches it again with the same intent, so the new instance
 * starts with the flag already stored.
 */
package com.welrovel.zicpix;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * First-run instructions: a few pages to swipe, and a Start button that marks them read and
 * starts the app again at the main screen.
 */
public class InstructionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_instruction, container, false);

		// The pages live inside this fragment, so they are managed by its child fragment manager
		// rather than the activity's.
		CustomPagerInstructionAdapter adapter = new CustomPagerInstructionAdapter(getChildFragmentManager());
		String[] pages = getResources().getStringArray(R.array.instructions);
		for (int i = 0; i < pages.length; i++) {
			adapter.addView(Page.newInstance(pages[i]));
		}
		((ViewPager) view.findViewById(R.id.instructionpager)).setAdapter(adapter);

		view.findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the flag is on disk before the activity is
				// started again and reads it.
				getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
						.putString("is_read", "true").commit();
				// finish only marks the activity for closing, so getActivity still works for the
				// startActivity call on the next line.
				getActivity().finish();
				startActivity(getActivity().getIntent());
			}
		});
		return view;
	}

	/**
	 * One page of instructions: a line of text.
	 */
	public static class Page extends Fragment {

		/**
		 * The text goes into the arguments Bundle so that a Page rebuilt by the fragment manager,
		 * through its no-argument constructor, still finds it.
		 */
		static Page newInstance(String text) {
			Page page = new Page();
			Bundle args = new Bundle();
			args.putString("text", text);
			page.setArguments(args);
			return page;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView text = (TextView) inflater.inflate(R.layout.instruction_page, container, false);
			text.setText(getArguments().getString("text"));
			return text;
		}
	}
}
