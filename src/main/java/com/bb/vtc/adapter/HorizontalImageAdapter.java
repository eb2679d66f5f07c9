/*
 * Binds a list of JSON objects to image rows. Each position reads the string under imageKey from
 * its object, turns it into a URL with Configuration.getPageUrl, and has the shared ImageLoader
 * show it in the row's ImageView. The row count is the list's size.
 */
package com.bb.vtc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.util.Configuration;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * One image per item, loaded from the item's imageKey path through Configuration.getPageUrl.
 */
public class HorizontalImageAdapter extends RecyclerView.Adapter<HorizontalImageAdapter.ViewHolder> {
	/**
	 * Held by reference, so changes to the caller's list are read at the next bind.
	 */
	private final List<JSONObject> dataList;
	private final String imageKey;
	private final Context context;

	public HorizontalImageAdapter(List<JSONObject> dataList, String imageKey, Context context) {
		this.dataList = dataList;
		this.imageKey = imageKey;
		this.context = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View rowView = LayoutInflater.from(context).inflate(R.layout.row_horizontal_image, parent, false);
		return new ViewHolder(rowView);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		String imagePath = JSONUtil.getString(dataList.get(position), imageKey);
		// displayImage returns at once and the image appears when the load finishes.
		ImageLoader.getInstance().displayImage(Configuration.getInstance(context).getPageUrl(imagePath, false), holder.imvImage);
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView imvImage;

		ViewHolder(View itemView) {
			super(itemView);
			// Found once per holder, so binding skips the view lookup.
			imvImage = itemView.findViewById(R.id.imv_image);
		}
	}
}
