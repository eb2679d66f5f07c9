/*
 * Adds a ListView field to the framework base fragment, for list screens to assign.
 */
package com.bb.corelib.fragment;

import android.widget.ListView;

public abstract class BaseListFragment extends BaseFragment
{
	protected ListView listView;


}
