/*
 * Abstract contract that pairs a tab's view and name with its fragment.
 */
package com.bb.corelib.object;

import android.support.v4.app.Fragment;
import android.view.View;

public abstract class TabFragment {

	public abstract View getTabView();
	public abstract Fragment getFragment();
	public abstract String getTabName();
}
