/*
 * Shows an order history screen with two tabs, each holding an OrderListFragment, one for
 * completed and one for uncompleted orders, with a count in each tab label. Building the tabs
 * stores the label views and the list fragments in fields. onActivityCreated then selects the
 * default tab, creates the NetworkService and requests either the user's own or the company's
 * history, with this fragment as the handler. onReceiveResult splits the response into its
 * "completed" and "uncompleted" arrays and pushes each into its label and list. setMyOwnOrders and
 * setDefaultTab must be called before the view is created to take effect.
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
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.object.TabFragment;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.CollectionUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.NetworkService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderHistoryFragment extends BaseTabFragment implements IServiceResultHandler {
    /**
     * Assigned when the first tab's fragment is built, and read in onReceiveResult to receive the
     * completed orders.
     */
    OrderListFragment completeFragment;
    /**
     * Captured while the tab views are inflated; onReceiveResult overwrites their placeholder
     * counts with the real ones.
     */
    TextView txvRealized, txvNotRealized;
    NetworkService service;

    public IEmbeddedDialogHandler getEmbeddedDialogHandler() {
        return embeddedDialogHandler;
    }

    OrderListFragment uncompleteFragment;
    /**
     * Chooses both the screen title in onCreateView and which history request loadData sends.
     */
    boolean isMyOwnOrders = true;
    public void setMyOwnOrders(boolean myOwnOrders) {
        isMyOwnOrders = myOwnOrders;
    }

    /**
     * Stays 0 unless set, which opens the first tab.
     */
    int defaultTab;
    public void setDefaultTab(int defaultTab) {
        this.defaultTab = defaultTab;
    }

    /**
     * The cast requires the host to be a BaseNavigationDrawerActivity; any other host throws
     * ClassCastException here.
     */
    @Override public void onStart() {
        super.onStart();
        ((BaseNavigationDrawerActivity) activity).showBackButton(false);
    }

    @Override protected int getViewResId() {
        return R.layout.fragment_order_history;
    }

    @Override protected int getPagerResId() {
        return R.id.vp_order_history;
    }

    @Override protected int getTabResId() {
        return R.id.tab_layout;
    }

    @Override protected BaseOwnBackstackTabAdapter getAdapter() {
        return new BaseOwnBackstackTabAdapter(getChildFragmentManager()) ;
    }

    @Override protected List<TabFragment> getTabFragmentList() {
        // Returns the cached list on later calls, so the same TabFragment objects, and the fields
        // they fill, are reused.
        if (!CollectionUtil.isNullOrEmpty(tabFragments)) {
            return tabFragments;
        }

        TabFragment tabRealized = new TabFragment() {
            @Override public String getTabName() {
                return null;
            }

            @Override public View getTabView() {
                View v = LayoutInflater.from(context).inflate(R.layout.view_tab_text_only, null);
                txvRealized = v.findViewById(R.id.txv_name);
                // Starts at 0 in the formatted label until the server counts arrive.
                txvRealized.setText(String.format(getString(R.string.realized), 0));
                return v;
            }

            @Override public Fragment getFragment() {
                OrderListFragment frm = new OrderListFragment();
                frm.setDialogActivityHandler(dialogActivityHandler);
                frm.setEmbeddedDialogHandler(embeddedDialogHandler);
                frm.setAuthHandler(authHandler);
                frm.setMenuHandler(menuHandler);
                // Each call builds a new list fragment and replaces this reference, so results
                // always go to the latest one.
                completeFragment = frm;
                return frm;
            }
        };

        TabFragment tabNotRealized = new TabFragment() {
            @Override public String getTabName() {
                return null;
            }

            @Override public View getTabView() {
                View v = LayoutInflater.from(context).inflate(R.layout.view_tab_text_only, null);
                txvNotRealized = v.findViewById(R.id.txv_name);
                txvNotRealized.setText(String.format(getString(R.string.not_realized), 0));
                return v;
            }

            @Override public Fragment getFragment() {
                OrderListFragment frm = new OrderListFragment();
                frm.setDialogActivityHandler(dialogActivityHandler);
                frm.setEmbeddedDialogHandler(embeddedDialogHandler);
                frm.setAuthHandler(authHandler);
                frm.setMenuHandler(menuHandler);
                uncompleteFragment = frm;
                return frm;
            }
        };

        // The add order fixes the tab indexes that defaultTab refers to.
        tabFragments = new ArrayList<>();
        tabFragments.add(tabRealized);
        tabFragments.add(tabNotRealized);

        return tabFragments;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view and tabLayout are read right after this call, so super must run first.
        super.onCreateView(inflater, container, savedInstanceState);
        TextView txvTitle = view.findViewById(R.id.txv_title);
        if (isMyOwnOrders) {
            txvTitle.setText(getString(R.string.mn_my_orders));
        } else {
            txvTitle.setText(getString(R.string.orders));
        }

        // Fill gravity with fixed mode makes the two tabs share the full width equally.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Index 0 is the completed tab and 1 the uncompleted tab, following the add order in
        // getTabFragmentList. Only now, after super, does the pager have its adapter.
        viewPager.setCurrentItem(defaultTab);
        // Created before loadData, which uses it at once.
        service = new NetworkService(context);
        loadData();
    }

    private void loadData() {
        if (isMyOwnOrders) {
            // Both branches pass this fragment, so the response arrives in onReceiveResult.
            service.loadMyHistoryOrders(this);
        } else {
            service.loadCompanyHistoryOrders(this);
        }
    }

    @Override public void onReceiveResult(ServiceResult serviceResult) {
        // Dismissed on both the error and the success path.
        hideWaitingDialog();
        if (serviceResult.containsError()) {
            showAlert(serviceResult.toString());
        } else {
            JSONObject data = (JSONObject) serviceResult.getData();
            // The response object carries one array per tab under these two keys.
            List<JSONObject> dataList = JSONUtil.getJSONObjectList(data, "completed");
            List<JSONObject> dataListUncomplete = JSONUtil.getJSONObjectList(data, "uncompleted");
            // The reply can arrive after the fragment is detached, when getString would throw, so
            // the views are only touched while it is added.
            if (isAdded()) {
                // For example, a "completed" array with 3 entries formats the realized label with
                // 3.
                txvRealized.setText(String.format(getString(R.string.realized), dataList.size()));
                txvNotRealized.setText(String.format(getString(R.string.not_realized), dataListUncomplete.size()));
                completeFragment.setDataList(context, dataList);
                uncompleteFragment.setDataList(context, dataListUncomplete);
            }
        }
    }

    /**
     * This screen has no toolbar action, so the shared right button is hidden.
     */
    @Override public void updateToolbar() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            ImageButton btnRight = toolbar.findViewById(R.id.btn_toolbar_right);
            if (btnRight != null) {
                btnRight.setVisibility(View.INVISIBLE);
            }
        }
    }
}
