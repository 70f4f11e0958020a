/*
 * Backs a grid of live broadcasts. Each cell shows the organisation image, the title, the analyst
 * nickname, the listener count and the start time as getChatTime text followed by 开始. Each cell is
 * inflated once and given a square image sized from LiveFragment1.ITEM_WIDTH. After that it is
 * recycled, with its ViewHolder kept in the view's tag.
 */
package com.fenlelix.investor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmenix.investor.tv.model.LiveInfo;
import com.zenmenix.investor.tv.util.CXImageLoader;
import com.fenlelix.investor.tv.R;
import com.fenlelix.investor.tv.fragment.LiveFragment1;
import com.prisara.dialog.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 直播单行网格，每项与 LiveFragment 的直播项相同
 */
public class LiveAdapter extends BaseAdapter {

	private List<LiveInfo> mList;
	private ImageLoader mImageLoader;
	private Context mContext;

	public LiveAdapter(Context context, List<LiveInfo> list) {
		this.mContext = context;
		this.mList = list;
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so getItem and getView are not reached.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview_live, null);
			// The size is set only when a cell is first inflated, and recycled cells keep it. For
			// example, an ITEM_WIDTH of 200 gives a 160 by 160 image.
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			// Square head image 40 px narrower than the grid column.
			holder.ivHead.setLayoutParams(new RelativeLayout.LayoutParams(LiveFragment1.ITEM_WIDTH - 40, LiveFragment1.ITEM_WIDTH - 40));
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.btnListener = (Button) convertView.findViewById(R.id.btn_listener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LiveInfo info = mList.get(position);
		mImageLoader.displayImage(info.getAnalystOrgImgUrl(), holder.ivHead, CXImageLoader.mOptions);
		holder.tvTitle.setText(info.getTitle());
		holder.tvName.setText(info.getAnalystNickName());
		// The count is turned into a String because setText(int) would look it up as a string
		// resource id.
		holder.btnListener.setText(info.getListenerCount() + "");
		// startTime must be non-null. A start earlier today at 09:30 reads "09:30 开始".
		holder.tvTime.setText(DateUtil.getChatTime(info.getStartTime().getTime()) + " 开始");
		return convertView;
	}

	public static class ViewHolder {
		ImageView ivHead;
		TextView tvTitle, tvName, tvTime;
		Button btnListener;
	}
}
