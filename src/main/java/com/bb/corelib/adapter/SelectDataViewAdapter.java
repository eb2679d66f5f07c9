/*
 * Lists JSON rows, each with a radio button, with one row checked at a time; subclasses fill each
 * row through displayData. Each button's listener unchecks the last checked button and records the
 * new position. For a row other than the preselected index, it also posts the handler's
 * onSelectItem on the main thread after autoCloseDelay ms.
 */
package com.bb.corelib.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bb.corelib.R;
import com.bb.corelib.handler.ISelectDataViewHandler;
import com.bb.corelib.util.ListViewUtil;

import java.util.List;

import org.json.JSONObject;

public abstract class SelectDataViewAdapter extends ArrayAdapter<JSONObject> {

	private Context context;
	private int autoCloseDelay = 500;
	private ISelectDataViewHandler handler;
	int selectedIndex = -1;
	/**
	 * Currently checked position, -1 until a row has been checked.
	 */
	int selectedPosition = -1;
	/**
	 * Button checked last, kept so the next check can uncheck it.
	 */
	RadioButton radioButton;
	
	public SelectDataViewAdapter(Context context, int resource,
			List<JSONObject> objects, int selectedIndex, int autoCloseDelay, ISelectDataViewHandler handler) {
		super(context, resource, objects);
		this.context = context;
		this.handler = handler;
		this.autoCloseDelay = autoCloseDelay;
		this.selectedIndex = selectedIndex;
	}

	public SelectDataViewAdapter(Context context, List<JSONObject> objects, int selectedIndex, int autoCloseDelay, ISelectDataViewHandler handler) {
		super(context, R.layout.row_select_data, objects);
		this.context = context;
		this.handler = handler;
		this.autoCloseDelay = autoCloseDelay;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_select_data, parent, false);
		}

		final JSONObject data = getItem(position);
		final int pos = position;
		displayData(rowView, data);
		
		RadioButton rdbSelect = rowView.findViewById(R.id.rdb_select);
		// The listener is set before the setChecked calls below, so those calls run it too.
		// Example: with selectedIndex 1 and nothing checked yet, row 1 checks itself; pos equals
		// selectedIndex, so selectedPosition becomes 1 and no callback is posted.
		rdbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) return;
				boolean newCheck = false;
				if (pos != selectedIndex) {
					newCheck = true;
				}
				if (pos != selectedPosition && radioButton != null) {
					radioButton.setChecked(false);
				}
				selectedPosition = pos;
				radioButton = (RadioButton) buttonView;
				// Example: with selectedIndex 1, the user taps row 3; row 1 unchecks,
				// selectedPosition becomes 3, and onSelectItem(data, 3) runs after the delay. A
				// delay of 0 or less posts nothing.
				if (isChecked && newCheck && autoCloseDelay > 0) {
					final Handler mainHandler = new Handler(Looper.getMainLooper());
					
					mainHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							handler.onSelectItem(data, pos);
						}
					}, autoCloseDelay);
				}
			}
		});
		
		if (selectedIndex == position && selectedPosition == -1) {
			rdbSelect.setChecked(true);
		}
		
		if (selectedPosition != position) {
			rdbSelect.setChecked(false);
		} else {
			rdbSelect.setChecked(true);
			// A recycled view can show the checked row, so the tracked button follows it.
			if (radioButton != null && rdbSelect != radioButton) {
				radioButton = rdbSelect;
			}
		}
			
		return rowView;
	}
	
	public ISelectDataViewHandler getHandler()
	{
		return handler;
	}
	
	public JSONObject onSelectItem(int index, ListView listView)
	{
		// Checking the button runs the getView listener, which may post the callback when index
		// differs from selectedIndex.
		View rowView = ListViewUtil.getViewByPosition(index, listView);
		RadioButton radioButton = rowView.findViewById(R.id.rdb_select);
		radioButton.setChecked(true);
		selectedPosition = index;
		
		return getItem(index);
	}
	
	protected abstract void displayData(View convertView, JSONObject data);
}
