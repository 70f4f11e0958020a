/*
 * Backs the analyst square grid. Each cell shows the nickname, intro and head image, plus a follow
 * button whose label depends on whether the analyst's id is in CXCache.cachedMyAnalystId. A tap on
 * the button passes the analyst id to the OnCareClickListener set through setCareClickListener.
 * The adapter never changes that cache itself, so a label changes only when the grid is rebound.
 */
package com.fenlelix.investor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmenix.investor.tv.model.SquareAnalystInfo;
import com.zenmenix.investor.tv.util.CXImageLoader;
import com.fenlelix.investor.tv.R;
import com.fenlelix.investor.tv.frame.constant.CXCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 分析师广场九宫格
 */
public class SquareAdapter extends BaseAdapter {

	/**
	 * Receives the id of the analyst whose follow button was tapped.
	 */
	public interface OnCareClickListener {
		public void OnCareClick(int id);
	}

	private List<SquareAnalystInfo> mList;
	private ImageLoader mImageLoader;
	private Context mContext;
	/**
	 * Stays null until setCareClickListener is called, and taps before then are ignored.
	 */
	private OnCareClickListener careClickListener;

	public SquareAdapter(Context context, List<SquareAnalystInfo> list) {
		this.mContext = context;
		this.mList = list;
		mImageLoader = ImageLoader.getInstance();
	}

	public void setCareClickListener(OnCareClickListener listener) {
		this.careClickListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview_square, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvIntro = (TextView) convertView.findViewById(R.id.tv_content);
			holder.btnCare = (Button) convertView.findViewById(R.id.btn_care);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SquareAnalystInfo info = mList.get(position);
		holder.tvName.setText(info.getNickName());
		holder.tvIntro.setText(info.getIntro());
		mImageLoader.displayImage(info.getHeadImageUrl(), holder.ivHead, CXImageLoader.mOptions);
		// Followed ids are cached as strings; MoreFragment refreshes this adapter after 201/202.
		if (CXCache.cachedMyAnalystId.contains(info.getId() + "")) {
			// Reached when the id's text form is cached; for example, analyst 15 matches the entry
			// "15". Both branches set the label, so a recycled cell never keeps the previous
			// analyst's state.
			holder.btnCare.setText("已关注");
		} else {
			holder.btnCare.setText("关注");
		}
		// A new listener is set on every bind and captures this row's final info, so a recycled
		// button reports the current analyst rather than the one it was created for.
		holder.btnCare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (careClickListener != null) {
					careClickListener.OnCareClick(info.getId());
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		ImageView ivHead;
		TextView tvName, tvIntro;
		Button btnCare;
	}
}
