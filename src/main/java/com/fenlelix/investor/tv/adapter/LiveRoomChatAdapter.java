/*
 * Binds the ChatInfo entries of a live room to list rows. getView chooses the right or left layout
 * from isSend and shows the time as HH:mm:ss. It hides the avatar and shows the sender name only
 * on incoming rows. An entry counts as voice when StringUtil.isNull rejects its sound URL; its
 * content is then replaced with spaces and a length label appears. Row backgrounds alternate
 * between two dark colours by position.
 */
package com.fenlelix.investor.tv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmenix.investor.tv.model.ChatInfo;
import com.zenmenix.investor.tv.util.StringUtil;
import com.fenlelix.investor.tv.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class LiveRoomChatAdapter extends BaseAdapter {

	private List<ChatInfo> mList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private Context mContext;

	public LiveRoomChatAdapter(Context context, List<ChatInfo> list) {
		this.mContext = context;
		mList = list;
		mImageLoader = ImageLoader.getInstance();
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, while getItem and getView index it without a check.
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
		 ChatInfo info = mList.get(position);
		boolean isSend = info.isSend();
		if (convertView == null || convertView.getTag(position) == null) {
			holder = new ViewHolder();
			if (isSend) {
				convertView = mInflater.inflate(R.layout.item_room_chat_right, null);
			} else {
				convertView = mInflater.inflate(R.layout.item_room_chat_left, null);
			}
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_datetime);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivHeadImage = (ImageView) convertView.findViewById(R.id.iv_head_image);
			holder.ivWave = (ImageView) convertView.findViewById(R.id.iv_wave);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_content);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvLength = (TextView) convertView.findViewById(R.id.tv_sound_length);
			convertView.setTag(position);
		} else {
			holder = (ViewHolder) convertView.getTag(position);
		}
		// A new SimpleDateFormat is built on each binding and formats getAddTime in the device's
		// default time zone.
		holder.tvTime.setText(new SimpleDateFormat("HH:mm:ss").format(info.getAddTime()));
		// The avatar is hidden on every row even though the holder still looks it up.
		holder.ivHeadImage.setVisibility(View.GONE);
		holder.tvTime.setVisibility(View.VISIBLE);
		if(isSend){
			holder.tvName.setVisibility(View.GONE);
		}else{
			holder.tvName.setVisibility(View.VISIBLE);
		}
		// The name gets a trailing " : " separator and is set even when the name view is hidden.
		holder.tvName.setText(info.getName()+" : ");
		if(!StringUtil.isNull(info.getSoundUrl())){
			info.setContent(getSoundContentLength(info.getSoundLength()));
			holder.tvLength.setVisibility(View.VISIBLE);
			holder.ivWave.setVisibility(View.VISIBLE);
			String soundLength = "";
			// Same length format as the other chat list: 59 shows as 59'' and 60 as 1'0''.
			if (info.getSoundLength() < 60) {
				soundLength = info.getSoundLength() + "''";
			} else {
				soundLength = info.getSoundLength() / 60 + "'" + info.getSoundLength() % 60 + "''";
			}
			holder.tvLength.setText(soundLength);
		} else {
			holder.tvLength.setVisibility(View.INVISIBLE);
			holder.ivWave.setVisibility(View.GONE);
		}
		holder.tvContent.setText(info.getContent());
		
		// Even positions get #2b2b2b and odd ones #2f2f2f. The colour is set on every bind, so a
		// recycled row always matches its new position.
		if(position%2==0){
			convertView.setBackgroundColor(Color.parseColor("#2b2b2b"));
		}else{
			convertView.setBackgroundColor(Color.parseColor("#2f2f2f"));
		}
		
		return convertView;
	}

	/**
	 * Returns len spaces; a len of zero or below returns an empty string.
	 */
	private String getSoundContentLength(int len) {
		String content = "";
		for (int i = 0; i < len; i++) {
			content += " ";
		}
		return content;
	}

	public static class ViewHolder {
		TextView tvTime;
		TextView tvName;
		ImageView ivHeadImage;
		ImageView ivWave;
		LinearLayout layout;
		TextView tvContent;
		TextView tvLength;
	}

}
