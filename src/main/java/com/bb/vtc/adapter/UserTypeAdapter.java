/*
 * Renders each JSON item as a list row that shows its "name" text and a check image. The check
 * image is visible only when the supplied ListView reports that position as checked, so each row's
 * look follows the list's own choice state.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;

import java.util.List;

import org.json.JSONObject;

public class UserTypeAdapter extends ArrayAdapter<JSONObject> {
	private final Context context;
	/**
	 * getView reads the checked state from this list on every call, so it must be the ListView
	 * this adapter is attached to for the check mark to match the selection.
	 */
	private ListView listView;

	public UserTypeAdapter(Context context, List<JSONObject> dataList, ListView listView) {
		super(context, R.layout.row_user_type, dataList);
		this.context = context;
		this.listView = listView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_user_type, parent, false);
		}

		JSONObject data = getItem(position);

		TextView txvName = rowView.findViewById(R.id.txv_name);
		txvName.setText(JSONUtil.getString(data, "name"));
		
		ImageView imvCheck = rowView.findViewById(R.id.imv_check);
		// Both branches set visibility because a reused row may still carry the previous row's
		// state. INVISIBLE rather than GONE keeps the image's space, so the row layout does not
		// shift when the selection changes.
		if (listView.isItemChecked(position)){
			imvCheck.setVisibility(View.VISIBLE);
		}else{
			imvCheck.setVisibility(View.INVISIBLE);
		}
		
		return rowView;
	}
}
