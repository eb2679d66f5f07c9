/*
 * Adapter that turns BaseMenu items into list rows, giving each item either a separator row or a
 * row showing its name. The constructors pass the items to ArrayAdapter, which answers getItem,
 * and also keep them in menuList for subclasses.
 */
package com.bb.corelib.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bb.corelib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseMenuAdapter extends ArrayAdapter<BaseMenu> {
	
	protected Context context;
	/**
	 * Set only by the constructors that take items and null after the first two. Array input is
	 * copied into a new ArrayList, while list input is kept by reference.
	 */
	protected List<BaseMenu> menuList;

	public BaseMenuAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
	}

	public BaseMenuAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
		this.context = context;
	}

	public BaseMenuAdapter(Context context, int resource, BaseMenu[] menuList) {
		super(context, resource, menuList);
		this.context = context;
		this.menuList = new ArrayList<BaseMenu>(Arrays.asList(menuList));
	}

	public BaseMenuAdapter(Context context, int resource, List<BaseMenu> menuList) {
		super(context, resource, menuList);
		this.context = context;
		this.menuList = menuList;
	}

	public BaseMenuAdapter(Context context, int resource, int textViewResourceId, BaseMenu[] menuList) {
		super(context, resource, textViewResourceId, menuList);
		this.context = context;
		this.menuList = new ArrayList<BaseMenu>(Arrays.asList(menuList));
	}

	public BaseMenuAdapter(Context context, int resource, int textViewResourceId, List<BaseMenu> menuList) {
		super(context, resource, textViewResourceId, menuList);
		this.context = context;
		this.menuList = menuList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row, so convertView is not reused. It is returned as is only
        // when getItem gives null, and in that case it may itself be null.
        View rowView = convertView;
		BaseMenu menu = getItem(position);
        if (menu != null) {
        	if (menu.isSeparator()) {
        		// Inflating with the parent but attachToRoot false gives the row the list's layout
        		// params and leaves adding it to the list.
        		rowView = inflater.inflate(R.layout.row_separator, parent, false);
        		// do not show highlight for separator
        		rowView.setOnClickListener(null);
        		// Setting a long-click listener, even null, turns long-clickable on, so the next
        		// line has to come after it to switch that back off.
        		rowView.setOnLongClickListener(null);
        		rowView.setLongClickable(false);
        	}
        	else {
        		rowView = inflater.inflate(R.layout.row_menu, parent, false);
        		TextView txvName = rowView.findViewById(R.id.txv_name);
        		txvName.setText(menu.getName());
        	}
        }
        
        return rowView;
	}

}
