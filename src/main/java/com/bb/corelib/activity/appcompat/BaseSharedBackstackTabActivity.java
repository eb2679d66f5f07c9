package com.bb.corelib.activity.appcompat;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bb.corelib.R;
import com.bb.corelib.adapter.BaseSharedBackstackTabAdapter;
import com.bb.corelib.object.TabFragment;

import java.util.List;

public abstract class BaseSharedBackstackTabActivity extends BaseActivity {
    protected Toolbar toolbar;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    protected BaseSharedBackstackTabAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This goes through BaseActivity.setContentView, which wraps the layout in getFullView and
        // installs the toolbar. Subclasses still supply getToolbarResId and getContainerResId.
        setContentView(R.layout.activity_base_tab_shared_backstack);

        // add toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This needs a view with id toolbar in the layout. Otherwise there is no support action
        // bar here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // viewpager
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        // tabs
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Must follow setupWithViewPager, which creates one tab per adapter page for getTabAt.
        setupTabs(tabLayout);
    }

    /**
     * View pager is place where all fragment of tab attach
     *
     * @param viewPager
     */
    protected void setupViewPager(ViewPager viewPager) {
        adapter = new BaseSharedBackstackTabAdapter(getSupportFragmentManager());
        List<TabFragment> fragmentList = getTabFragmentList();
        // getTabFragmentList is called again in setupTabs and must return the same entries in the
        // same order. This loop needs a non-null list.
        for (TabFragment fragment : fragmentList) {
            adapter.addFragment(fragment.getFragment(), fragment.getTabName());
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Tab is on tablayout
     *
     * @param tabLayout
     */
    protected void setupTabs(TabLayout tabLayout) {
        // use custom view
        List<TabFragment> fragmentList = getTabFragmentList();
        if (fragmentList == null || fragmentList.size() == 0) {
            return;
        }
        for (int i = 0; i < fragmentList.size(); ++i) {
            TabFragment fragment = fragmentList.get(i);
            View customView = fragment.getTabView();
            // Tab i belongs to page i of the adapter filled in setupViewPager.
            tabLayout.getTabAt(i).setCustomView(customView);
        }
    }

    @Override
    public void showBackButton(boolean visibility) {
        // TODO: Find way to handle back button
    }

    /**
     * Get all fragment of all tab
     *
     * @return All fragment want to add on view pager
     */
    protected abstract List<TabFragment> getTabFragmentList();
}
