/*
 * Feeds a ListView with forecast rows. Each row shows the title, the analyst name, a relative time
 * from DateUtil.getChatTime and a head image that the shared ImageLoader loads asynchronously with
 * CXImageLoader's cached options. Each row view is inflated once and then recycled through a
 * ViewHolder stored as the view's tag.
 */
package com.fenlelix.investor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmenix.investor.tv.model.ForecastInfo;
import com.zenmenix.investor.tv.util.CXImageLoader;
import com.fenlelix.investor.tv.R;
import com.prisara.dialog.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 预测列表
 */
public class ForecastAdapter extends BaseAdapter {

	/**
	 * Held by reference, so a caller that changes the list must call notifyDataSetChanged.
	 */
	private List<ForecastInfo> mList;
	private ImageLoader mImageLoader;
	private Context mContext;

	public ForecastAdapter(Context context, List<ForecastInfo> list) {
		this.mContext = context;
		this.mList = list;
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView never asks getView for a row.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ForecastInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_forecast, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			// The holder is stored as the view's tag, so a recycled view skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ForecastInfo info = mList.get(position);
		holder.tvTitle.setText(info.getTitle());
		holder.tvName.setText(info.getAnalystName());
		// addTime must be non-null: its milliseconds go to getChatTime, which chooses the today,
		// yesterday, this-year or full-date format.
		holder.tvTime.setText(DateUtil.getChatTime(info.getAddTime().getTime()));
		// Also runs for recycled views, so the ImageView is rebound to this row's URL.
		mImageLoader.displayImage(info.getHeadImageUrl(), holder.ivHead, CXImageLoader.mOptions);
		return convertView;
	}

	public static class ViewHolder {
		ImageView ivHead;
		TextView tvTitle, tvName, tvTime;
	}
}
