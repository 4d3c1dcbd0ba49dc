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
    private List<Long> mIds = new ArrayList<Long>();
    private long mNextId;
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
        mIds.add(position, mNextId++);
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
        mIds.remove(position);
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
        String name = makeFragmentName(R.id.customviewpager, getItemId(position));
        Fragment f = mFragmentManager.findFragmentByTag(name);
        if (f == null) {
            f = mFragments.get(position);
        }
        return f;
    }


    /**
     * Each fragment keeps the id it was added with, so its tag stays its own when a page before
     * it is removed.
     */
    @Override
    public long getItemId(int position) {
        return mIds.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + position;
    }

    /**
     * Matches the tag FragmentPagerAdapter gives its fragments, so getItem can find ones the
     * FragmentManager already holds.
     */
    private static String makeFragmentName(int viewId, long position) {
        return "android:switcher:" + viewId + ":" + position;
    }
}
