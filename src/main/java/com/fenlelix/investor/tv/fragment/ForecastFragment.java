/*
 * Shows a paged forecast list in a ListView driven by a TV remote, using the shared
 * CXCache.cachedForecastInfos list as its data. onActivityCreated asks for page 1. Selecting the
 * last visible row asks for the next page, and mHandler receives each reply. isLoading lets only
 * one page request be out at a time. isRefresh marks a first-page load, which empties the cache
 * before appending. pageIndex is stepped back when a later page fails or comes back empty.
 */
package com.fenlelix.investor.tv.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zenmenix.investor.tv.http.CommonRequest;
import com.zenmenix.investor.tv.http.ForcastRequest;
import com.zenmenix.investor.tv.model.ForecastInfo;
import com.zenmenix.investor.tv.util.CXToast;
import com.fenlelix.investor.tv.ForecastDetailActivity;
import com.fenlelix.investor.tv.R;
import com.fenlelix.investor.tv.adapter.ForecastAdapter;
import com.fenlelix.investor.tv.frame.constant.CXCache;

import java.util.List;

public class ForecastFragment extends Fragment  {

	private View mView;  
	private ListView mListView;
	
	private List<ForecastInfo> mList;
	private ForecastAdapter mAdapter;
	
	private ProgressBar mProgressBar;
	
	private ImageView ivUp,ivDown;
	
	
	private static final int PAGE_SIZE = 20;
	/**
	 * 1-based number of the last page requested; it rises before each next-page request.
	 */
	private int pageIndex = 1;
	/**
	 * True while the pending load is page 1, whose rows replace the list instead of extending it.
	 */
	private boolean isRefresh = true;
	private int analystId = 0;
	/**
	 * Position of the last row on screen, kept by the scroll listener and checked by the selection
	 * listener.
	 */
	private int lastItem;
	private boolean isLoading = false; // a page request is out: no other starts until it is answered
	
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_forecast, null);
		return mView;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initViews();
		
		// Always starts again as a refresh of page 1. isLoading is raised first so a selection
		// event before the reply cannot send a second request.
		isRefresh = true;
		pageIndex = 1;
		isLoading = true;
		new ForcastRequest(getActivity(),mHandler).getForecastList(PAGE_SIZE,pageIndex,analystId);
	}

	
	
	
	
	private void initViews() {
		mProgressBar = (ProgressBar) mView.findViewById(R.id.progress);
		ivUp = (ImageView)mView.findViewById(R.id.iv_up);
		ivDown = (ImageView)mView.findViewById(R.id.iv_down);
		ivUp.setVisibility(View.INVISIBLE);
		ivDown.setVisibility(View.INVISIBLE);
		// mList is the cache list itself, so clearing CXCache.cachedForecastInfos in
		// setForecastList also empties what the adapter shows. Rows already cached appear at once,
		// without the spinner.
		mList = CXCache.cachedForecastInfos;
		if(mList.size()==0){
			mProgressBar.setVisibility(View.VISIBLE);
		}
		
		mListView = (ListView)mView.findViewById(R.id.lv_forecast);
    	
		mAdapter = new ForecastAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		
		mListView.setNextFocusLeftId(R.id.btn_menu_news);
		mListView.setNextFocusRightId(R.id.btn_menu_more);
		
		mListView.setNextFocusUpId(R.id.btn_menu_forecast);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(),ForecastDetailActivity.class);
				intent.putExtra("id", mList.get(position).getId());
				intent.putExtra("title", mList.get(position).getTitle());
				startActivity(intent);
			}
		});
		mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Load the next page when the last visible item is selected
				if (position == lastItem && !isLoading) {
				    // Example: with rows 0–7 on screen, lastItem is 7; selecting row 7 raises
				    // pageIndex from 1 to 2 and requests page 2.
				    isLoading = true;
				    isRefresh = false;
		        	pageIndex++;
		        	new ForcastRequest(getActivity(), mHandler).getForecastList(PAGE_SIZE, pageIndex, analystId);
				}
				
				// The up arrow hides only on the top row; this listener never hides the down
				// arrow.
				if(position == 0){
					ivUp.setVisibility(View.INVISIBLE);
				}else{
					ivUp.setVisibility(View.VISIBLE);
					ivDown.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Example: first visible 12 and 8 visible gives lastItem 19.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				
			}
			
		});
		
	}
	
	
	
	
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// isLoading is dropped in both cases so a later last-row selection can send the next
			// request.
			case CommonRequest.REQUEST_FAILED:
				CXToast.showToast(getActivity(), "网络请求异常,请检查网络后重试");
				mProgressBar.setVisibility(View.GONE);
				if (!isRefresh) pageIndex--; // the failed page is asked for again
				isLoading = false;
				break;
			case ForcastRequest.GET_FORECAST_LIST_SUCCESSED:
				List<ForecastInfo> list = (List<ForecastInfo>) msg.obj;
				// A null later page is also rolled back; setForecastList then ignores it, leaving
				// isRefresh unchanged.
				if ((list == null || list.size() == 0) && !isRefresh) pageIndex--; // no such page yet
				isLoading = false;
				setForecastList(list);
				break;
			}
		}
	};
	
	
	
	
	
	/**
	 * On a refresh it clears the cache, which is mList, so page 1 replaces older cached rows
	 * instead of doubling them. isRefresh is then cleared so later pages append. The down arrow
	 * appears after any non-null page, even an empty one.
	 */
	private void setForecastList(List<ForecastInfo> list){
		if(list != null){
            if(isRefresh){
            	CXCache.cachedForecastInfos.clear();
            }
			isRefresh = false;
			mList.addAll(list);
			mAdapter.notifyDataSetChanged();
			ivDown.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		}
	}
	

}
