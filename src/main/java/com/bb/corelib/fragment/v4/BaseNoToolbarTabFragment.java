/*
 * Builds a tab screen with no toolbar on top of BaseBackFragment. onCreateView inflates a fixed
 * layout, fills a ViewPager adapter from the subclass's tab list and links the TabLayout to the
 * pager. It then gives each tab the custom view from the same list. Unlike the own-backstack
 * variant, it does not forward back presses to the pages.
 */
package com.bb.corelib.fragment.v4;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.corelib.R;
import com.bb.corelib.adapter.BaseOwnBackstackTabAdapter;
import com.bb.corelib.object.TabFragment;

import java.util.List;

public abstract class BaseNoToolbarTabFragment extends BaseBackFragment {

    // =========================
    // Variable
    // =========================

    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected BaseOwnBackstackTabAdapter adapter;

    // =========================
    // Lifecycle Methods
    // =========================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_base_tab_own_backstack_no_toolbar, container, false);

        viewPager = view.findViewById(R.id.viewpager);
        // Runs before setupWithViewPager so the pager already has its adapter when the tabs are
        // linked.
        setupViewPager(viewPager);

        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        setupTabs(tabLayout);

        return view;
    }

    // =========================
    // Protected Methods
    // =========================
    protected void setupViewPager(ViewPager viewPager) {
        // Pages are added through the child fragment manager, so they belong to this fragment.
        adapter = new BaseOwnBackstackTabAdapter(getChildFragmentManager());
        // getTabFragmentList is called here and again in setupTabs; both calls must return entries
        // in the same order so tab i matches page i.
        List<TabFragment> tabFragments = getTabFragmentList();
        for (TabFragment tabFragment : tabFragments) {
            adapter.addFragment(tabFragment.getFragment(), tabFragment.getTabName());
        }
        viewPager.setAdapter(adapter);
    }

    protected void setupTabs(TabLayout tabLayout) {
        List<TabFragment> tabFragments = getTabFragmentList();
        // A null or empty list leaves the default tabs untouched.
        if (tabFragments == null || tabFragments.size() == 0) {
            return;
        }

        for (int i = 0; i < tabFragments.size(); i++) {
            TabFragment fragment = tabFragments.get(i);
            View tabView = fragment.getTabView();
            // Assumes a tab exists at every index of the list, one per page added above.
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
    }

    // =========================
    // Abstract Methods
    // =========================
    protected abstract List<TabFragment> getTabFragmentList();
}
