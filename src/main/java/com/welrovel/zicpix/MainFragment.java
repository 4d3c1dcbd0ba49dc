package com.welrovel.zicpix;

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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);

		CustomViewPager pager = (CustomViewPager) view.findViewById(R.id.customviewpager);
		CustomPagerAdapter adapter = new CustomPagerAdapter(getChildFragmentManager());
		adapter.addView(new MessageFragment());
		adapter.addView(CameraFragment.newInstance());
		adapter.addView(ContactFragment.newInstance());
		pager.setAdapter(adapter);
		pager.setCurrentItem(1);

		return view;
	}
}
