package com.welrovel.zicpix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The signed-in screen: a pager with the inbox (page 0), the camera (page 1, shown first) and the
 * contacts (page 2).
 */
public class MainFragment extends Fragment {

	private CustomPagerAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);

		CustomViewPager pager = (CustomViewPager) view.findViewById(R.id.customviewpager);
		adapter = new CustomPagerAdapter(getChildFragmentManager());
		adapter.addView(new MessageFragment());
		adapter.addView(CameraFragment.newInstance());
		adapter.addView(ContactFragment.newInstance());
		pager.setAdapter(adapter);
		pager.setCurrentItem(1);

		return view;
	}

	/**
	 * Hands the image that the camera page asked for on to it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		adapter.getView(1).onActivityResult(requestCode, resultCode, data);
	}
}
