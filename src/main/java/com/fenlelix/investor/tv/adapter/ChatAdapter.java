/*
 * Binds a list of MessageInfo chat entries to list rows. getView picks the right or left layout
 * from getIsSend and caches the row's child views in a ViewHolder. It then sets the time, the
 * avatar, the send-status indicators and the content. Voice entries (pattern 2) get a length
 * label, and their content becomes spaces sized by the sound length. The constructor keeps the
 * caller's list by reference, so later changes to that list show up on the next layout pass.
 */
package com.fenlelix.investor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmenix.investor.tv.model.MessageInfo;
import com.zenmenix.investor.tv.util.CXBaseSoundPlayer;
import com.zenmenix.investor.tv.util.CXImageLoader;
import com.fenlelix.investor.tv.R;
import com.prisara.dialog.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

	private List<MessageInfo> mList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private Context mContext;
	private CXBaseSoundPlayer mPlayer;

	public ChatAdapter(Context context, List<MessageInfo> list) {
		this.mContext = context;
		mList = list;
		mImageLoader = ImageLoader.getInstance();
		mInflater = LayoutInflater.from(mContext);
	}

	public void setmPlayer(CXBaseSoundPlayer player) {
		this.mPlayer = player;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows, but getItem and getView still index the list directly.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so an id follows the slot, not the message.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		 MessageInfo info = mList.get(position);
		// A getIsSend value of 0 puts the message on the right; any other value uses the left
		// layout.
		boolean isSend = info.getIsSend() == 0;
		if (convertView == null || convertView.getTag(position) == null) {
			holder = new ViewHolder();
			if (isSend) {
				convertView = mInflater.inflate(R.layout.item_chat_right, null);
			} else {
				convertView = mInflater.inflate(R.layout.item_chat_left, null);
			}
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_datetime);
			holder.ivHeadImage = (ImageView) convertView.findViewById(R.id.iv_head_image);
			holder.ivWave = (ImageView) convertView.findViewById(R.id.iv_wave);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_content);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvLength = (TextView) convertView.findViewById(R.id.tv_sound_length);
			holder.pbChat = (ProgressBar) convertView.findViewById(R.id.pb_chat);
			holder.ivFail = (ImageView) convertView.findViewById(R.id.iv_send_fail);
			convertView.setTag(position);
		} else {
			holder = (ViewHolder) convertView.getTag(position);
		}
		holder.tvTime.setText(DateUtil.getChatTime(info.getAddTime()));
		// Universal Image Loader loads the avatar URL into the image view asynchronously, using
		// the shared options from CXImageLoader.
		mImageLoader.displayImage(info.getUsersHeadImg(), holder.ivHeadImage, CXImageLoader.mOptions);
		holder.ivHeadImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// Status 0 hides both indicators, 1 shows the progress bar and 2 shows the failure icon.
		// Any other value leaves the visibility the row already had.
		if(info.getStatus() == 0){
			holder.pbChat.setVisibility(View.GONE);
			holder.ivFail.setVisibility(View.GONE);
		}else if(info.getStatus() == 1){
			holder.pbChat.setVisibility(View.VISIBLE);
			holder.ivFail.setVisibility(View.GONE);
		}else if(info.getStatus() == 2){
			holder.pbChat.setVisibility(View.GONE);
			holder.ivFail.setVisibility(View.VISIBLE);
		}
		// Pattern 2 marks a voice entry. Its content is replaced with one space per unit of
		// getSoundLong, which widens the text bubble with the duration.
		if (info.getPattern() == 2) {
			// This overwrites the model's own content each time the row is bound.
			info.setContent(getSoundContentLength(info.getSoundLong()));
			holder.tvLength.setVisibility(View.VISIBLE);
			holder.ivWave.setVisibility(View.VISIBLE);
			String soundLength = "";
			// Under 60 the length shows as seconds, so 45 gives 45''. Otherwise it is split into
			// minutes and seconds, so 125 gives 2'5''.
			if (info.getSoundLong() < 60) {
				soundLength = info.getSoundLong() + "''";
			} else {
				soundLength = info.getSoundLong() / 60 + "'" + info.getSoundLong() % 60 + "''";
			}
			holder.tvLength.setText(soundLength);
		} else {
			// Non-voice rows keep the label's space (INVISIBLE) but drop the wave icon entirely
			// (GONE).
			holder.tvLength.setVisibility(View.INVISIBLE);
			holder.ivWave.setVisibility(View.GONE);
		}
		holder.tvContent.setText(info.getContent());
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	/**
	 * Builds a string of len spaces by repeated concatenation; a len of zero or below returns an
	 * empty string.
	 */
	private String getSoundContentLength(int len) {
		String content = "";
		for (int i = 0; i < len; i++) {
			content += " ";
		}
		return content;
	}

	/**
	 * Caches a row's child views so that binding does not repeat the findViewById lookups.
	 */
	public static class ViewHolder {
		TextView tvTime;
		ImageView ivHeadImage;
		ImageView ivWave;
		ImageView ivFail;
		LinearLayout layout;
		TextView tvContent;
		TextView tvLength;
		ProgressBar pbChat;
	}

}
