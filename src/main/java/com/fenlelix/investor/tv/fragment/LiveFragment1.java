/*
 * Shows live sessions in a GridView forced into one horizontal row inside a HorizontalScrollView,
 * fed by LiveAdapter. onActivityCreated runs setValue once on the empty list, then requests page
 * 1. On a non-empty success, mHandler appends the results, and setValue builds a fresh adapter and
 * resizes the grid to hold every item. mHandler handles only the success message.
 */
package com.fenlelix.investor.tv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmenix.investor.tv.http.CommonRequest;
import com.zenmenix.investor.tv.model.LiveInfo;
import com.fenlelix.investor.tv.R;
import com.fenlelix.investor.tv.adapter.LiveAdapter;
import com.fenlelix.investor.tv.frame.constant.CXContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播：
 */
public class LiveFragment1 extends Fragment {
	private View mView;
	
	private HorizontalScrollView mScrollView;
	private GridView mGridView;  
	
	private List<LiveInfo> mLiveInfos;  
	private LiveAdapter mAdapter;
	
	private static final int PAGE_SIZE = 50;
	private int pageIndex = 1;
	private int analystId = 0;
	private ImageView ivLeft,ivRight;
	/**
	 * Column width, fixed when the class loads; in integer maths a width of 1920 gives (1920 - 80)
	 * / 4 = 460.
	 */
	public static final int ITEM_WIDTH = (int) (CXContext.width - 80)/4 ;  
	
	
	/* (non-Javadoc)直播
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_live_1, null);
		return mView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initViews();
		// Gives the grid an adapter over the still-empty list while the request is out.
		setValue();
		new CommonRequest(getActivity(),mHandler).getLiveInfoList(PAGE_SIZE,pageIndex,analystId);
	}

	
	private void initViews() {
		mScrollView = (HorizontalScrollView)mView.findViewById(R.id.h_scrollview);
		mScrollView.setHorizontalScrollBarEnabled(false);
		mGridView = (GridView)mView.findViewById(R.id.gridview_live);
		ivLeft = (ImageView)mView.findViewById(R.id.iv_left);
		ivRight = (ImageView)mView.findViewById(R.id.iv_right);
		ivLeft.setVisibility(View.INVISIBLE);
		ivRight.setVisibility(View.INVISIBLE);
    	
		mLiveInfos = new ArrayList<LiveInfo>();
		// The right arrow is visible before any data arrives; only the left arrow stays hidden.
		ivRight.setVisibility(View.VISIBLE);
	}
	
	
	
	
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case CommonRequest.GET_LIVE_LIST_SUCCESSED:
				List<LiveInfo> list = (List<LiveInfo>)msg.obj;
				// Empty results change nothing; the grid keeps its adapter and width.
				if(list.size()==0){
					break;
				}
				setLiveList(list);
				break;
			}
		}
	};
	
	private void setLiveList(List<LiveInfo> list){
		if(list != null){
			// Appends to earlier items; setValue then rebuilds the adapter over the whole list.
			mLiveInfos.addAll(list);
			setValue();
			ivRight.setVisibility(View.VISIBLE);
		}
	}

	
	// Lays the grid out as a single row wide enough for every item
	private void setValue(){
    	mAdapter = new LiveAdapter(getActivity(), mLiveInfos);
		mGridView.setAdapter(mAdapter);
		
		
		// Width is count × (ITEM_WIDTH + 40): 5 items at 460 give 2500, and zero items, as on the
		// first call, give 0. With one column per item and NO_STRETCH, the grid stays a single row
		// that the scroll view pans.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mAdapter.getCount() * (ITEM_WIDTH+40), LinearLayout.LayoutParams.MATCH_PARENT);
		mGridView.setLayoutParams(params);
		mGridView.setColumnWidth(ITEM_WIDTH);
		mGridView.setHorizontalSpacing(10);
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mGridView.setNumColumns(mAdapter.getCount());
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
