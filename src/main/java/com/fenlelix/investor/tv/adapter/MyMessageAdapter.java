/*
 * Lists MessageRoom conversations with title, content, unread badge, latest time and room image.
 * Alongside the rooms it keeps an int array of per-row selection flags (0 unchecked, 1 checked).
 * setList replaces the rooms and resets that array to the new size, and the check helpers read or
 * write it. The constructor stores the list but not the array, so the selection methods need
 * setList to have run first.
 */
package com.fenlelix.investor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmenix.investor.tv.model.MessageRoom;
import com.zenmenix.investor.tv.util.CXImageLoader;
import com.fenlelix.investor.tv.R;
import com.prisara.dialog.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyMessageAdapter extends BaseAdapter{

	private List<MessageRoom> mList;
	
	/**
	 * Callback type for deleting a room, stored through setDeleteClickListener.
	 */
	public interface onDeleteClickListener{
		public void onDelete(MessageRoom room);
	}
	
	private ImageLoader mImageLoader;
	private Context mContext;
	private onDeleteClickListener deleteClickListener;
	
	public MyMessageAdapter(Context mContext, List<MessageRoom> mList) {
		this.mContext =  mContext;
		mImageLoader = ImageLoader.getInstance();
		this.mList = mList;
	}
	
	/**
	 * 记录每一项的选择状态
	 */
	private int[] itemState;
	
	/**
	 * Replaces the list and clears every selection. The list must not be null. An empty list gives
	 * an empty array, and isAllChecked then returns true.
	 */
	public void setList(List<MessageRoom> mList) {
		this.mList = mList;
		itemState = new int[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			itemState[i] = 0;
		}
	}
	
	public int[] getItemState() {
		return itemState;
	}
	
	public int getListSize(){
		return mList.size();
	}
	
	public void setDeleteClickListener(onDeleteClickListener listener){
		this.deleteClickListener = listener;
	}
	
	@Override
	public int getCount() {
		// There is no null guard here, so a null list fails on the first count.
		return mList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is stored as the view's tag and read back when a row is recycled.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.item_view_my_message, null);
			holder.mHeadImg = (ImageView) convertView.findViewById(R.id.iv_head_img);
			holder.mLayoutNoRead = (LinearLayout) convertView.findViewById(R.id.layout_no_read);
			holder.mCountNoRead = (TextView) convertView.findViewById(R.id.tv_message_count);
			holder.mType = (TextView) convertView.findViewById(R.id.tv_msg_type);
			holder.mContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
			holder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.mDustbin = (Button) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		MessageRoom info = mList.get(position);
		holder.mType.setText(info.getTitle());
		holder.mContent.setText(info.getContent());
		// A count of 0 hides the badge but keeps its space. Counts above 99 keep the number and
		// add a plus, so 150 shows as 150+.
		if(info.getNewsCount()==0){
			holder.mLayoutNoRead.setVisibility(View.INVISIBLE);
		}else{
			holder.mLayoutNoRead.setVisibility(View.VISIBLE);
			int noReadCount = info.getNewsCount();
			if(noReadCount>99){
				holder.mCountNoRead.setText(noReadCount+"+");
			}else{
				holder.mCountNoRead.setText(noReadCount+"");
			}
		}
		holder.mTime.setText(DateUtil.getChatTime(info.getLatestTime().getTime()));
		mImageLoader.displayImage(info.getRoomImageUrl(), holder.mHeadImg, CXImageLoader.mOptions);
		holder.mHeadImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		holder.mDustbin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	public static class ViewHolder{
		ImageView mHeadImg;
		LinearLayout mLayoutNoRead;
		TextView mCountNoRead,mType,mContent,mTime;
		Button mDustbin;
	}
	
	/**
	 * A checked row makes cb visible and unfocusable; otherwise cb is hidden but keeps its space.
	 * position must lie within itemState.
	 */
	public void updateBackground(final int position,View cb){
		if(itemState[position]==1){
			cb.setVisibility(View.VISIBLE);
			cb.setFocusable(false);
		}else{
			cb.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 取消所有选择
	 */
	public void uncheckAll(){
		for (int i = 0; i < itemState.length; i++) {
			itemState[i] = 0;
		}
	}
	
	/**
	 * 是否所有item都被选择
	 */
	public boolean isAllChecked(){
		// Any non-zero flag counts as checked here.
		for (int i : itemState) {
			if(i==0){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 选择所有
	 */
	public void checkAll(){
		for (int i = 0; i < itemState.length; i++) {
			itemState[i] = 1;
		}
	}
	
	/**
	 * 获取选择结果
	 */
	public int getCheckedItemCount(){
		// Only flags equal to 1 are counted, so a value such as 2 passes isAllChecked but is not
		// counted here.
		int count = 0;
		for (int i : itemState) {
			if(i==1){
				count++;
			}
		}
		return count;
	}
	
}
