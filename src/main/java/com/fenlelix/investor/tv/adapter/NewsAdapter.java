/*
 * Backs the news flash list. Each row shows a title and the publish time as chat-style relative
 * text, and rows are recycled through a ViewHolder kept in the view's tag. getItem returns
 * NewsInfo directly, so callers need no cast.
 */
package com.fenlelix.investor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmenix.investor.tv.model.NewsInfo;
import com.fenlelix.investor.tv.R;
import com.prisara.dialog.DateUtil;

import java.util.List;

/**
 * 快讯列表
 */
public class NewsAdapter extends BaseAdapter {

	private List<NewsInfo> mList;
	private Context mContext;

	public NewsAdapter(Context context, List<NewsInfo> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list is reported as empty.
		return mList == null ? 0 : mList.size();
	}

	/**
	 * NewsFragment reads the title and timestamp to speak from here.
	 */
	@Override
	public NewsInfo getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_news, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The time conversion below multiplies in long arithmetic. For example, a timestamp of
		// 86,400 becomes 86,400,000 ms before getChatTime picks a format.
		NewsInfo info = mList.get(position);
		holder.tvTitle.setText(info.getTitle());
		// The timestamp is in seconds.
		holder.tvTime.setText(DateUtil.getChatTime(info.getTimestamp() * 1000));
		return convertView;
	}

	public static class ViewHolder {
		TextView tvTitle, tvTime;
	}
}
