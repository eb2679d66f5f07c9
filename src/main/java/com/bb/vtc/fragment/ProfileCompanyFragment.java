/*
 * Hosts the company profile as three tabs (company info, manager info and documents) in a view
 * pager whose tab strip fills the width. BaseTabFragment takes the layout, pager and tab ids and
 * the tab list from the overrides here. Each tab builds its page fragment on demand and hands it
 * this fragment's dialog, embedded dialog, auth and menu handlers. setDefaultTab chooses the page
 * shown first and must be called before the view is created.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bb.corelib.activity.appcompat.BaseNavigationDrawerActivity;
import com.bb.corelib.adapter.BaseOwnBackstackTabAdapter;
import com.bb.corelib.fragment.v4.BaseTabFragment;
import com.bb.corelib.handler.IEmbeddedDialogHandler;
import com.bb.corelib.object.TabFragment;
import com.bb.corelib.util.CollectionUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.NetworkService;

import java.util.ArrayList;
import java.util.List;

public class ProfileCompanyFragment extends BaseTabFragment {
    NetworkService service;
    /**
     * Index into the tab list (0 info, 1 manager, 2 documents); read once in onCreateView, 0
     * unless set.
     */
    int defaultTab;

    /**
     * Exposes the embedded dialog handler that is also passed to each tab's page.
     */
    public IEmbeddedDialogHandler getEmbeddedDialogHandler() {
        return this.embeddedDialogHandler;
    }

    public void setDefaultTab(int index) {
        this.defaultTab = index;
    }

    /**
     * Assumes the host activity is a BaseNavigationDrawerActivity, since any other activity makes
     * the cast throw; the back button is hidden each time this fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((BaseNavigationDrawerActivity) activity).showBackButton(false);
    }

    @Override
    protected int getViewResId() {
        return R.layout.fragment_profile_company;
    }

    @Override
    protected int getPagerResId() {
        return R.id.view_pager;
    }

    @Override
    protected int getTabResId() {
        return R.id.tab_layout;
    }

    /**
     * The adapter uses the child fragment manager, so the tab pages are nested inside this
     * fragment.
     */
    @Override
    protected BaseOwnBackstackTabAdapter getAdapter() {
        return new BaseOwnBackstackTabAdapter(getChildFragmentManager());
    }

    /**
     * The list is built once and cached in tabFragments, so repeated calls return the same
     * TabFragment objects; the order of the adds fixes the tab indexes.
     */
    @Override
    protected List<TabFragment> getTabFragmentList() {
        if (!CollectionUtil.isNullOrEmpty(tabFragments)) return tabFragments;

        // Tab labels come from the view inflated in getTabView, with text from string resources,
        // while getTabName returns null.
        TabFragment tabFragmentInfo = new TabFragment() {
            @Override
            public String getTabName() {
                return null;
            }

            @Override
            public View getTabView() {
                View tab = LayoutInflater.from(context).inflate(R.layout.view_tab_text_only, null);
                TextView tabTextView = tab.findViewById(R.id.txv_name);
                tabTextView.setText(getString(R.string.company_info));
                return tab;
            }

            // A new page fragment is built on each call and wired with this fragment's handlers,
            // so its dialogs, auth and menu actions go through the same parent.
            @Override
            public Fragment getFragment() {
                ProfileCompanyInfoFragment companyInfoFragment = new ProfileCompanyInfoFragment();
                companyInfoFragment.setDialogActivityHandler(ProfileCompanyFragment.this.dialogActivityHandler);
                companyInfoFragment.setEmbeddedDialogHandler(ProfileCompanyFragment.this.embeddedDialogHandler);
                companyInfoFragment.setAuthHandler(ProfileCompanyFragment.this.authHandler);
                companyInfoFragment.setMenuHandler(menuHandler);
                return companyInfoFragment;
            }
        };

        TabFragment tabFragmentSettings = new TabFragment() {
            @Override
            public String getTabName() {
                return null;
            }

            @Override
            public View getTabView() {
                View tab = LayoutInflater.from(context).inflate(R.layout.view_tab_text_only, null);
                TextView tabTextView = tab.findViewById(R.id.txv_name);
                tabTextView.setText(getString(R.string.manager_info));
                return tab;
            }

            @Override
            public Fragment getFragment() {
                ProfileCompanyManagerFragment companyInfoFragment = new ProfileCompanyManagerFragment();
                companyInfoFragment.setDialogActivityHandler(ProfileCompanyFragment.this.dialogActivityHandler);
                companyInfoFragment.setEmbeddedDialogHandler(ProfileCompanyFragment.this.embeddedDialogHandler);
                companyInfoFragment.setAuthHandler(ProfileCompanyFragment.this.authHandler);
                companyInfoFragment.setMenuHandler(menuHandler);
                return companyInfoFragment;
            }
        };

        TabFragment tabFragmentDoc = new TabFragment() {
            @Override
            public String getTabName() {
                return null;
            }

            @Override
            public View getTabView() {
                View tab = LayoutInflater.from(context).inflate(R.layout.view_tab_text_only, null);
                TextView tabTextView = tab.findViewById(R.id.txv_name);
                tabTextView.setText(getString(R.string.documents));
                return tab;
            }

            @Override
            public Fragment getFragment() {
                // No profile is set on the document page, so its displayData falls back to the
                // logged-in user's company.
                ProfileCompanyDocFragment companyDocFragment = new ProfileCompanyDocFragment();
                companyDocFragment.setDialogActivityHandler(ProfileCompanyFragment.this.dialogActivityHandler);
                companyDocFragment.setEmbeddedDialogHandler(ProfileCompanyFragment.this.embeddedDialogHandler);
                companyDocFragment.setAuthHandler(ProfileCompanyFragment.this.authHandler);
                companyDocFragment.setMenuHandler(menuHandler);
                return companyDocFragment;
            }
        };

        tabFragments = new ArrayList<TabFragment>();
        tabFragments.add(tabFragmentInfo);
        tabFragments.add(tabFragmentSettings);
        tabFragments.add(tabFragmentDoc);
        return tabFragments;
    }

    /**
     * The default tab is selected after super.onCreateView. ViewPager.setCurrentItem clamps an
     * index past the last page to the last one. Fixed mode with fill gravity spreads the three
     * tabs evenly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        viewPager.setCurrentItem(defaultTab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        return view;
    }

    /**
     * INVISIBLE hides the right toolbar button but keeps its space in the toolbar layout, unlike
     * GONE.
     */
    @Override
    public void updateToolbar() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            ImageButton rightButton = toolbar.findViewById(R.id.btn_toolbar_right);
            if (rightButton != null) {
                rightButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
