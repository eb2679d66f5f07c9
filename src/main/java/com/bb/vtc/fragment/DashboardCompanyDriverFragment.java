/*
 * Tabbed dashboard for a user who is both a driver and a company. BaseTabFragment takes its
 * layout, pager and tab ids and its adapter from these overrides. getTabFragmentList supplies two
 * tabs, Driver then Company, each with a text-only tab view and a dashboard fragment that receives
 * this fragment's dialog handlers. The list is built once and cached in tabFragments, so later
 * calls return the same tab objects.
 */
package com.bb.vtc.fragment;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bb.corelib.adapter.BaseOwnBackstackTabAdapter;
import com.bb.corelib.fragment.v4.BaseTabFragment;
import com.bb.corelib.object.TabFragment;
import com.bb.corelib.util.CollectionUtil;
import com.bb.vtc.R;

import java.util.ArrayList;
import java.util.List;

public class DashboardCompanyDriverFragment extends BaseTabFragment {

    @Override
    protected int getViewResId() {
        return R.layout.fragment_dashboard_company_driver;
    }

    @Override
    protected int getPagerResId() {
        return R.id.vp_dashboard;
    }

    @Override
    protected int getTabResId() {
        return R.id.tab_layout;
    }

    @Override
    protected BaseOwnBackstackTabAdapter getAdapter() {
        // The child fragment manager nests the tab dashboards under this fragment rather than
        // under the activity.
        return new BaseOwnBackstackTabAdapter(getChildFragmentManager());
    }

    @Override
    protected List<TabFragment> getTabFragmentList() {
        // Building the list only once keeps repeated calls from creating new tab objects and new
        // fragments.
        if (!CollectionUtil.isNullOrEmpty(tabFragments)) {
            return tabFragments;
        }
        TabFragment tabDriver = new TabFragment() {
            @Override
            public String getTabName() {
                // No name is returned; the tab's label text is set in the view built by getTabView
                // instead.
                return null;
            }

            @Override
            public View getTabView() {
                // With a null parent, the root layout parameters of the inflated view are ignored,
                // and the tab container lays it out.
                View view = LayoutInflater.from(context).inflate(R.layout.view_tab_text_only, null);

                TextView txvName = view.findViewById(R.id.txv_name);
                txvName.setText(getString(R.string.driver));

                return view;
            }

            @Override
            public Fragment getFragment() {
                DashboardDriverFragment dashboardDriverFragment = new DashboardDriverFragment();
                // Passing on the same handlers lets the nested dashboard open its screens through
                // the same dialog handling as this fragment.
                dashboardDriverFragment.setDialogActivityHandler(dialogActivityHandler);
                dashboardDriverFragment.setEmbeddedDialogHandler(embeddedDialogHandler);
                return dashboardDriverFragment;
            }
        };
        TabFragment tabCompany = new TabFragment() {
            @Override
            public String getTabName() {
                return null;
            }

            @Override
            public View getTabView() {
                View view = LayoutInflater.from(context).inflate(R.layout.view_tab_text_only, null);

                TextView txvName = view.findViewById(R.id.txv_name);
                txvName.setText(getString(R.string.company));

                return view;
            }

            @Override
            public Fragment getFragment() {
                DashboardCompanyFragment dashboardCompanyFragment = new DashboardCompanyFragment();
                // The company dashboard gets the same two handlers as the driver tab.
                dashboardCompanyFragment.setDialogActivityHandler(dialogActivityHandler);
                dashboardCompanyFragment.setEmbeddedDialogHandler(embeddedDialogHandler);
                return dashboardCompanyFragment;
            }
        };
        // Insertion order sets the tab order: the driver tab comes first, at index 0, and the
        // company tab second, at index 1.
        tabFragments = new ArrayList<>();
        tabFragments.add(tabDriver);
        tabFragments.add(tabCompany);
        return tabFragments;
    }

    /**
     * This screen leaves the toolbar unchanged.
     */
    public void updateToolbar() {
    }
}
