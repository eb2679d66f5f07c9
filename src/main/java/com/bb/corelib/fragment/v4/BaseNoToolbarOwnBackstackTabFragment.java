/*
 * Builds a tab screen with no toolbar. onCreateView inflates a fixed layout and fills a ViewPager
 * adapter from the subclass's tab list. It then links the TabLayout to the pager and swaps each
 * tab's view for the custom view from the same list. Back presses go to the fragment the adapter
 * has registered for the visible page.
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
import com.bb.corelib.handler.IOnBackPressListener;
import com.bb.corelib.object.TabFragment;

import java.util.List;

public abstract class BaseNoToolbarOwnBackstackTabFragment
        extends BaseFragment
        implements IOnBackPressListener {

    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    /**
     * Created in setupViewPager during onCreateView; onBackPressed reads it, so a back press
     * before the view exists has no adapter to query.
     */
    protected BaseOwnBackstackTabAdapter adapter;

    // =========================
    // Lifecycle Methods
    // =========================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_base_tab_own_backstack_no_toolbar, container, false);

        viewPager = view.findViewById(R.id.viewpager);
        // The pager gets its adapter before the tab layout is linked to it, so the tabs can be
        // built from pages that already exist.
        setupViewPager(viewPager);

        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Runs last because it fills tabs that setupWithViewPager has just created.
        setupTabs(tabLayout);
        return view;
    }

    // =========================
    // Protected Methods
    // =========================
    protected void setupViewPager(ViewPager viewPager) {
        // The child fragment manager keeps the page fragments nested inside this fragment.
        adapter = new BaseOwnBackstackTabAdapter(getChildFragmentManager());
        // The list is fetched here and again in setupTabs, so both calls must give the same tabs
        // in the same order: page i and tab i come from entry i.
        List<TabFragment> tabFragments = getTabFragmentList();
        for (TabFragment tabFragment : tabFragments) {
            adapter.addFragment(tabFragment.getFragment(), tabFragment.getTabName());
        }
        viewPager.setAdapter(adapter);
    }

    protected void setupTabs(TabLayout tabLayout) {
        List<TabFragment> tabFragments = getTabFragmentList();
        if (tabFragments == null || tabFragments.size() == 0) {
            return;
        }

        for (int i = 0; i < tabFragments.size(); i++) {
            TabFragment fragment = tabFragments.get(i);
            View tabView = fragment.getTabView();
            // getTabAt(i) must find a tab for each entry. For example, three entries give pages 0
            // to 2, and tabs 0, 1 and 2 each get their own custom view.
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
    }

    // =========================
    // Abstract Methods
    // =========================
    protected abstract List<TabFragment> getTabFragmentList();

    // =========================
    // Interface Methods
    // =========================

    @Override
    public boolean onBackPressed() {
        // The registered fragment must implement IOnBackPressListener or the cast throws; a null
        // result returns false so the caller handles the press.
        IOnBackPressListener currentFragment = (IOnBackPressListener) adapter.getRegisteredFragment(viewPager.getCurrentItem());
        return currentFragment != null ? currentFragment.onBackPressed() : false;
    }
}
