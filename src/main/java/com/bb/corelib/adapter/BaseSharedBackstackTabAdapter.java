/*
 * Keeps each tab page and its title in two parallel lists that addFragment fills together. The
 * pager reads page, count and title from them by the same index. Pages added after the pager has
 * the adapter need notifyDataSetChanged.
 */
package com.bb.corelib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of tab pages, each with its title, for tabs that share the activity's back stack.
 */
public class BaseSharedBackstackTabAdapter extends FragmentPagerAdapter {
    protected List<Fragment> fragmentList = new ArrayList<>();
    protected List<String> titleList = new ArrayList<>();

    public BaseSharedBackstackTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Both lists grow together, so title i always names page i.
     */
    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance itself; a position outside 0 to size-1 throws
        // IndexOutOfBoundsException.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
