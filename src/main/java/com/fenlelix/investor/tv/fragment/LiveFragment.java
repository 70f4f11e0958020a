/*
 * Shows live sessions as a hand-built horizontal row of focusable tiles for remote navigation.
 * onActivityCreated sets up the views and sends one list request. mHandler shows the prompt text
 * on failure or an empty list; otherwise it hands the list to setLiveList, which rebuilds every
 * tile through initLiveView. Each tile's id is ITEM_LIVE_FLAG plus its index. These ids link
 * left/right focus between neighbours and let the focus listener spot the first and last tiles to
 * hide the edge arrows.
 */
package com.fenlelix.investor.tv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmenix.investor.tv.http.CommonRequest;
import com.zenmenix.investor.tv.model.LiveInfo;
import com.zenmenix.investor.tv.util.CXImageLoader;
import com.fenlelix.investor.tv.LiveActivity;
import com.fenlelix.investor.tv.R;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.prisara.dialog.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播：
 */
public class LiveFragment extends Fragment {
	private View mView;
	private LinearLayout layoutContent;
	
	private LayoutInflater mInflater = null;
	
	private List<LiveInfo> mLiveInfos;  
	private static final int PAGE_SIZE = 50;
	private int pageIndex = 1;
	private int mCounts = 0;
	private int analystId = 0;
	
	private ImageLoader mImageLoader; 
	private ProgressBar mProgressBar;
	private ImageView ivLeft,ivRight;
	private TextView tvPrompt;
	
	/**
	 * Base for tile view ids: tile i gets 8888 + i.
	 */
	private final static int ITEM_LIVE_FLAG = 8888;
	/**
	 * Fixed once when the class loads, from CXContext.width at that moment. In integer maths, a
	 * width of 1920 gives (1920 - 70) / 4 = 462.
	 */
	private final static int ITEM_WIDTH = (int)(CXContext.width - 70)/4;

	/* (non-Javadoc)直播
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_live, null);
		
		return mView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initViews();
		// Only page 1 is requested; pageIndex never changes in this class.
		new CommonRequest(getActivity(),mHandler).getLiveInfoList(PAGE_SIZE,pageIndex,analystId);
	}
	
	
	
	private void initViews() {
		mProgressBar = (ProgressBar) mView.findViewById(R.id.progress);
		mProgressBar.setVisibility(View.VISIBLE);
		ivLeft = (ImageView)mView.findViewById(R.id.iv_left);
		ivRight = (ImageView)mView.findViewById(R.id.iv_right);
		ivLeft.setVisibility(View.INVISIBLE);
		ivRight.setVisibility(View.INVISIBLE);
		tvPrompt = (TextView)mView.findViewById(R.id.iv_prompt);
		tvPrompt.setVisibility(View.INVISIBLE);
		
		mImageLoader = ImageLoader.getInstance();
		
		mInflater = LayoutInflater.from(getActivity());
		mLiveInfos = new ArrayList<LiveInfo>();
		layoutContent = (LinearLayout)mView.findViewById(R.id.layout_content);
	}
	
	
	
	
	
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case CommonRequest.GET_LIVE_LIST_SUCCESSED:
				List<LiveInfo> list = (List<LiveInfo>)msg.obj;
				// An empty result shows the prompt instead of tiles.
				if(list.size()==0){
					mProgressBar.setVisibility(View.GONE);
					tvPrompt.setVisibility(View.VISIBLE);
					break;
				}
				setLiveList(list);
				break;
			case CommonRequest.REQUEST_FAILED:
				mProgressBar.setVisibility(View.GONE);
				tvPrompt.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	/**
	 * Replaces rather than appends: old infos and tile views are dropped first, so tile ids
	 * restart at ITEM_LIVE_FLAG.
	 */
	private void setLiveList(List<LiveInfo> list){
		if(list != null){
			mLiveInfos.clear();
			layoutContent.removeAllViews();
			mProgressBar.setVisibility(View.GONE);
			mLiveInfos.addAll(list);
			initLiveView();
			ivRight.setVisibility(View.VISIBLE);
		}
	}

	
	
	private void initLiveView() {
		if(mLiveInfos.size()==0){
			return;
		}
		for(int i=0;i < mLiveInfos.size(); i++){
			final LiveInfo info = mLiveInfos.get(i);
			final View view = mInflater.inflate(R.layout.item_gridview_live, null);
		    // Example: tile 3 gets id 8891, with left focus 8890 and right focus 8892.
		    view.setId(ITEM_LIVE_FLAG + i);
			
		    ImageView ivHead = (ImageView)view.findViewById(R.id.iv_head);
		    // The head image is 40 smaller than the tile each way.
		    RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(ITEM_WIDTH-40, ITEM_WIDTH-40);
		    ivHead.setLayoutParams(headParams);
		    mImageLoader.displayImage(info.getAnalystOrgImgUrl(), ivHead, CXImageLoader.mOptions);
		    
		    TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
		    TextView tvName = (TextView)view.findViewById(R.id.tv_name);
		    TextView tvTime = (TextView)view.findViewById(R.id.tv_time);
		    Button btnListener = (Button)view.findViewById(R.id.btn_listener);
		    tvTitle.setText(info.getTitle());
		    tvName.setText(info.getAnalystNickName());
		    btnListener.setText(info.getListenerCount() + "");
		    // The start time is turned into milliseconds and formatted by DateUtil.getChatTime.
		    tvTime.setText(DateUtil.getChatTime(info.getStartTime().getTime()) + " 开始");
		    
		    
		    // A width of ITEM_WIDTH - 10 plus 5 margin on each side makes each tile take exactly
		    // ITEM_WIDTH across.
		    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ITEM_WIDTH-10, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			view.setLayoutParams(params);
			view.setNextFocusUpId(R.id.btn_menu_live);
			view.setNextFocusLeftId(ITEM_LIVE_FLAG + i - 1);
			view.setNextFocusRightId(ITEM_LIVE_FLAG + i + 1);
			view.setFocusable(true);
			view.setSelected(false);
			view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The chosen session reaches LiveActivity through the static
                	// CXContext.liveInfo, not the Intent, so it is set before startActivity.
                	CXContext.liveInfo = info;
                	startActivity(new Intent(getActivity(),LiveActivity.class));
                }
            });
			
			view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Example with 3 tiles, ids 8888–8890: focusing 8890 hides the right arrow and
					// leaves the left arrow as it was, while 8889 shows both. Only the focused
					// tile shows its shortcut play button.
					if(hasFocus){
						if(view.getId()== ITEM_LIVE_FLAG){
							ivLeft.setVisibility(View.INVISIBLE);
							if (mLiveInfos.size() == 1) ivRight.setVisibility(View.INVISIBLE); // the only item is the last too
						}else if(view.getId() == ITEM_LIVE_FLAG + mLiveInfos.size()-1){
							ivRight.setVisibility(View.INVISIBLE);
						}else{
							ivLeft.setVisibility(View.VISIBLE);
							ivRight.setVisibility(View.VISIBLE);
						}
						view.findViewById(R.id.btn_shortcut_play).setVisibility(View.VISIBLE);
					}else{
						view.findViewById(R.id.btn_shortcut_play).setVisibility(View.INVISIBLE);
					}
				}
			});
			layoutContent.addView(view);
		}
	}
	
	
	
	
	/**
	 * No reload on resume; the row keeps what the first request returned.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
