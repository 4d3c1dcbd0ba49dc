package com.welrovel.zicpix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a mutable list of fragments held in insertion order.
 */
public class CustomPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments = new ArrayList<Fragment>();  
	private List<Long> mIds = new ArrayList<Long>();
	private long mNextId;
    private android.support.v4.app.FragmentManager mFragmentManager;  
    private android.support.v4.app.FragmentTransaction ft;
	
    public CustomPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm; 
    }
    @Override
    public int getCount() {  
        return mFragments.size();  
    }
    
    public int addView(Fragment v) {  
        return addView(v, mFragments.size());  
    }
    
    /**
     * position must be in 0..size. Fragments at or after it shift one place right.
     */
    public int addView(Fragment v, int position) {  
        mFragments.add(position, v);  
        mIds.add(position, mNextId++);
        return position;  
    }
    
    /**
     * v must be in the list. indexOf returns -1 otherwise, and remove(-1) throws.
     */
    public int removeView(ViewPager pager, Fragment v) {  
        return removeView(pager, mFragments.indexOf(v));  
    }
    
    public int removeView(ViewPager pager, int position) {  
        // Detach the adapter while removing the fragment, then attach it again
        // so the pager rebuilds its pages.
        pager.setAdapter(null);  
        mFragments.remove(position);  
        mIds.remove(position);
        pager.setAdapter(this);  

        return position;  
    } 
    
    public Fragment getView(int position) {  
        return mFragments.get(position);  
    }  
    
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter tags the fragments it adds this way. For example, view id 7 and
        // item id 2 give "android:switcher:7:2". Reusing the manager's fragment after recreation
        // avoids a second instance.
        String name = makeFragmentName(R.id.customviewpager, getItemId(position)); 
        Fragment f = mFragmentManager.findFragmentByTag(name); 
        
        if (f == null)  
            f = mFragments.get(position);  
 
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
        // Position 0 gives "Page 0".
        return "Page " + position;
    }
    
    private static String makeFragmentName(int viewId, long index) {  
        return "android:switcher:" + viewId + ":" + index;  
    } 

	
}
