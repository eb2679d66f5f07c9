/*
 * Support-library base for list screens. It holds a ListView for subclasses to assign and a
 * mutable list of JSON rows that starts empty.
 */
package com.bb.corelib.fragment.v4;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseListFragment extends BaseFragment
{
	protected ListView listView;
    protected List<JSONObject> dataList = new ArrayList<>();


}
