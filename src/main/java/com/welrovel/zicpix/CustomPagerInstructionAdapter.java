package com.welrovel.zicpix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter whose pages come from an editable, ordered list of fragments.
 */
public class CustomPagerInstructionAdapter extends FragmentPagerAdapter {

    // We use a list to keep the fragment/page order
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private FragmentManager mFragmentManager;
    private FragmentTransaction ft;

    public CustomPagerInstructionAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        mFragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    public int addView(Fragment v) {
        return addView(v, mFragments.size());
    }

    /**
     * Position must be in 0..size, or the list throws; fragments at or after it shift up by one.
     */
    public int addView(Fragment v, int position) {
        mFragments.add(position, v);
        return position;
    }

    public int removeView(ViewPager pager, Fragment v) {
        // The fragment must be in the list; otherwise indexOf gives -1 and the removal throws.
        return removeView(pager, mFragments.indexOf(v));
    }


    public int removeView(ViewPager pager, int position) {
        // ViewPager first
        pager.setAdapter(null);
        // Then update the data ...
        mFragments.remove(position);
        // then update the view pager
        pager.setAdapter(this);

        return position;
    }


    public Fragment getView(int position) {
        return mFragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {

        // Reuse the fragment the FragmentManager already holds for this page, if any
        String name = makeFragmentName(R.id.customviewpager, position);
        Fragment f = mFragmentManager.findFragmentByTag(name);
        if (f == null) {
            f = mFragments.get(position);
        }
        return f;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + position;
    }

    /**
     * Matches the tag FragmentPagerAdapter gives its fragments, so getItem can find ones the
     * FragmentManager already holds.
     */
    private static String makeFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }
}
