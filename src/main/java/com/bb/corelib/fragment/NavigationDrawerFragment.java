package com.bb.corelib.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bb.corelib.R;
import com.bb.corelib.menu.BaseMenuAdapter;

/**
 * Drawer panel: a list of menus above a footer. The activity declares it in its layout and calls
 * setUp with the drawer layout; a selected menu is reported to the activity through
 * {@link NavigationDrawerCallbacks}. The left button of the activity's toolbar opens and closes
 * the drawer, or goes back while showBackButton(true) is in force.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when a menu in the navigation drawer is selected.
         */
        void onNavigationDrawerMenuSelected(int position);
    }

    private NavigationDrawerCallbacks callbacks;

    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private Toolbar toolbar;
    private ListView drawerListView;
    private View footer;

    @Override
    @SuppressLint("NewApi")
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView = view.findViewById(R.id.list_view);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        footer = view.findViewById(R.id.view_footer);
        return view;
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        // The activity's own toolbar, if its layout has one, carries the drawer button.
        toolbar = getActivity().findViewById(R.id.toolbar);
        showBackButton(false);
    }

    /**
     * The menus to list. A click on a row selects it.
     */
    public void setMenuAdapter(BaseMenuAdapter adapter) {
        drawerListView.setAdapter(adapter);
    }

    /**
     * Marks the menu at this position, closes the drawer and reports the menu to the activity.
     */
    public void selectItem(int position) {
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerMenuSelected(position);
        }
    }

    /**
     * The view below the menus, holding the txv_cgu and txv_legal links.
     */
    public View getFooter() {
        return footer;
    }

    /**
     * True shows the back icon, which goes back in the activity; false shows the drawer icon,
     * which opens and closes the drawer.
     */
    public void showBackButton(boolean show) {
        if (toolbar == null) {
            return;
        }
        if (show) {
            toolbar.setNavigationIcon(R.mipmap.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            toolbar.setNavigationIcon(R.mipmap.ic_drawer);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerLayout.isDrawerOpen(fragmentContainerView)) {
                        drawerLayout.closeDrawer(fragmentContainerView);
                    } else {
                        drawerLayout.openDrawer(fragmentContainerView);
                    }
                }
            });
        }
    }

    /**
     * Removes the toolbar's left button until showBackButton is called again.
     */
    public void hideLeftButton() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * @param enable false locks the drawer closed against swipes; the drawer button still opens
     *               it.
     */
    public void enableSwipeGesture(boolean enable) {
        drawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
