package com.bb.corelib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pager adapter of tab pages, each with its title. It also keeps the page instances the pager
 * has created, so the host can reach the current page (for example to pass it a back press).
 */
public class BaseOwnBackstackTabAdapter extends BaseSharedBackstackTabAdapter {
    protected SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public BaseOwnBackstackTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restore the fragment manager may hand back an existing instance instead of
        // getItem's, so the instance is taken from here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The page instance at this position, or null when the pager has not created it.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
