/*
 * Defines a tab screen whose layout, pager, tab strip, adapter and tab list all come from the
 * subclass. onCreateView only inflates the view and links the TabLayout to the pager. The adapter
 * is filled and set in onActivityCreated, after which each tab gets its custom view. Subclasses
 * overriding these hooks must keep that order, because setupTabs expects a tab for every list
 * entry once the adapter is set.
 */
package com.bb.corelib.fragment.v4;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.corelib.adapter.BaseOwnBackstackTabAdapter;
import com.bb.corelib.object.TabFragment;

import java.util.List;

public abstract class BaseTabFragment
        extends BaseBackFragment {

    // =========================
    // Variable
    // =========================

    protected TabLayout tabLayout;
    protected Toolbar toolbar;
    protected ViewPager viewPager;

    protected List<TabFragment> tabFragments;
    /**
     * Holds the adapter from getAdapter after onActivityCreated; it is null until then.
     */
    protected BaseOwnBackstackTabAdapter adapter;

    // =========================
    // Lifecycle Methods
    // =========================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(getViewResId(), container, false);

        viewPager = view.findViewById(getPagerResId());

        tabLayout = view.findViewById(getTabResId());
        // Linked before any adapter is set; the pages arrive later in onActivityCreated.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // viewPager and tabLayout are already found in onCreateView by this point.
        setupViewPager(viewPager);
        setupTabs(tabLayout);
    }

    // =========================
    // Protected Methods
    // =========================
    protected void setupViewPager(ViewPager viewPager) {
        // Pages are appended to whatever getAdapter returns, so an adapter that already holds
        // pages keeps them ahead of these.
        adapter = getAdapter();
        List<TabFragment> tabFragments = getTabFragmentList();
        for (TabFragment tabFragment : tabFragments) {
            adapter.addFragment(tabFragment.getFragment(), tabFragment.getTabName());
        }
        viewPager.setAdapter(adapter);
    } // perform in onActivityCreated

    protected void setupTabs(TabLayout tabLayout) {
        List<TabFragment> tabFragments = getTabFragmentList();
        // With a null or empty list, the tabs keep their default look.
        if (tabFragments == null || tabFragments.size() == 0) {
            return;
        }

        for (int i = 0; i < tabFragments.size(); i++) {
            TabFragment fragment = tabFragments.get(i);
            View tabView = fragment.getTabView();
            // Tab i must exist; each list entry maps to the page added at the same index.
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
    } // perform in onActivityCreated.

    // =========================
    // Abstract Methods
    // =========================
    protected abstract int getViewResId();

    protected abstract int getPagerResId();

    protected abstract int getTabResId();

    protected abstract BaseOwnBackstackTabAdapter getAdapter();

    protected abstract List<TabFragment> getTabFragmentList();
}
