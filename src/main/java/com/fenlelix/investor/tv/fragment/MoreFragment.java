/*
 * Runs a screen with two parts: a three-column grid of analysts loaded page by page through
 * CommonRequest, and a list of the user's message rooms read from MessageRoomDao. Both kinds of
 * result come back as messages to mHandler, which appends square pages via setList, updates the
 * followed-analyst ids in CXCache.cachedMyAnalystId, or swaps in the loaded room list. When
 * CXContext.UID is -1, login and register buttons take the place of the room list. Message 10011
 * rebuilds that part and reloads the grid from page 1; it is sent after logout and after a screen
 * returns result 101 or 102. The fragment joins the InvestorService and MainActivity listener
 * lists in onResume and leaves them in onDestroyView.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmenix.investor.tv.http.CommonRequest;
import com.zenmenix.investor.tv.model.MessageRoom;
import com.zenmenix.investor.tv.model.SquareAnalystInfo;
import com.zenmenix.investor.tv.util.CXLogger;
import com.zenmenix.investor.tv.util.CXToast;
import com.fenlelix.investor.tv.ChatActivity;
import com.fenlelix.investor.tv.LoginActivity;
import com.fenlelix.investor.tv.MainActivity;
import com.fenlelix.investor.tv.R;
import com.fenlelix.investor.tv.RegisterActivity;
import com.fenlelix.investor.tv.adapter.MyMessageAdapter;
import com.fenlelix.investor.tv.adapter.SquareAdapter;
import com.fenlelix.investor.tv.dao.MessageRoomDao;
import com.fenlelix.investor.tv.frame.constant.CXCache;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.fenlelix.investor.tv.receiver.CXBroadcastReceiver;
import com.fenlelix.investor.tv.service.InvestorService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MoreFragment extends Fragment implements View.OnClickListener,SquareAdapter.OnCareClickListener,CXBroadcastReceiver.EventHandler,
		InvestorService.NewsHandler, MainActivity.LogoutHandler {
	
	private View mView;
	private GridView mGridView;
	private ListView mListView;
	private TextView tvNotice;
	private Button btnLogin,btnRegister;
	private SquareAdapter mAdapter;
	private MyMessageAdapter mMessageAdapter;
	
	private List<SquareAnalystInfo> mSquareList;
	private List<MessageRoom> mRoomList;
	private MessageRoomDao mRoomDao;
	private LinearLayout mLayoutLogin, mLayoutMessage;
	private ProgressBar mProgressBar; 
	private static final int NUM_COLUMNS = 3;
	private static final int REQUEST_CODE =100;
	/**
	 * Twelve rows of NUM_COLUMNS per request; pageIndex starts at 1 and goes up by one for each
	 * further page.
	 */
	private static final int PAGE_SIZE = 36;
	private int pageIndex=1;
	private int mCategory=1;
	private String mKey="";
	/**
	 * True while the next square result should replace the cached list rather than be appended;
	 * setList clears it once a page arrives.
	 */
	private boolean isRefresh=true;
	/**
	 * Id of the analyst whose follow or unfollow request was sent last; the success messages apply
	 * their change to this id, and 0 means no click has happened yet.
	 */
	private int clickId=0;
	/**
	 * Grid position after which a selected item lies in the last row; see initLastItem.
	 */
	private int lastItemPosition =0;
	private boolean isLoading = false; // a page request is out: no other starts until it is answered
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_more, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		pageIndex = 1;
		isRefresh = true;
		// Marked as loading before the request so that grid selection cannot start page 2 while
		// page 1 is still out.
		isLoading = true;
		new CommonRequest(getActivity(), mHandler).getAnalystSquareList(PAGE_SIZE,pageIndex,mCategory,mKey);
		
	}

	private void initViews() {
		mProgressBar = (ProgressBar) mView.findViewById(R.id.progress);
		mLayoutLogin = (LinearLayout) mView.findViewById(R.id.layout_login);
		mLayoutMessage = (LinearLayout) mView.findViewById(R.id.layout_message);
		btnLogin = (Button) mView.findViewById(R.id.btn_login);
		btnRegister = (Button) mView.findViewById(R.id.btn_register);
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		// 设置方向按键
		btnLogin.setNextFocusUpId(R.id.btn_menu_more);
		btnRegister.setNextFocusUpId(R.id.btn_login);
		btnLogin.setNextFocusRightId(R.id.gridview_more);
		btnRegister.setNextFocusRightId(R.id.gridview_more);
		
		// 九宫格
		mSquareList = CXCache.cachedSquareInfos;
		if (mSquareList.size() == 0) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		mGridView = (GridView) mView.findViewById(R.id.gridview_more);
		mAdapter = new SquareAdapter(getActivity(),mSquareList);
		mAdapter.setCareClickListener(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setNumColumns(NUM_COLUMNS);
		mGridView.setNextFocusUpId(R.id.btn_menu_more);
		mGridView.setNextFocusLeftId(R.id.lv_message);

		mGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Moving focus into the last row asks for the next page, at most one request at a
				// time; with 36 items lastItemPosition is 32, so selecting 33, 34 or 35 loads page
				// 2.
				if(position>lastItemPosition && !isLoading){
					isLoading = true;
					pageIndex +=1;
					new CommonRequest(getActivity(), mHandler).getAnalystSquareList(PAGE_SIZE,pageIndex,mCategory,mKey);
				}
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//关注
				if (CXContext.UID == -1) {
					CXToast.showToast(getActivity(), "需要登录后才能关注分析师");
				} else {
					// Same follow toggle as OnCareClick: an id already in cachedMyAnalystId,
					// stored there as a string, is unfollowed, otherwise it is followed.
					int sid = mSquareList.get(position).getId();
					if (CXCache.cachedMyAnalystId.contains(sid + "")) {
						clickId = sid;
						new CommonRequest(getActivity(), mHandler).cancelCared(sid);
					} else {
						clickId = sid;
						new CommonRequest(getActivity(), mHandler).addCared(sid);
					}
				}
			}
		});
		
		// ListView
		tvNotice = (TextView) mView.findViewById(R.id.tv_notice);
		mListView = (ListView) mView.findViewById(R.id.lv_message);
		mListView.setNextFocusUpId(R.id.btn_menu_more);
		mListView.setNextFocusRightId(R.id.gridview_more);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mRoomList is the list last delivered by message 100, the same one given to the
				// adapter, so positions line up; the room's unread count is cleared before the
				// chat opens.
				MessageRoom room = mRoomList.get(position);
				mRoomDao.clearNewsCount(room.getRoomId());
				Intent intent = new Intent(getActivity(),ChatActivity.class);
				intent.putExtra("roomId", room.getRoomId());
				intent.putExtra("fromId", room.getFromId());
				intent.putExtra("name", room.getTitle());
				intent.putExtra("image", room.getRoomImageUrl());
				startActivity(intent);
			}
		});
		
		initRoom();
		initMyMessage();
		
	}
	
	/**
	 * Chooses between the login panel and the room list from CXContext.UID; rooms are loaded only
	 * when a user id is set.
	 */
	private void initMyMessage() {
		// 判断是否已经登录
		if(CXContext.UID==-1){
			mLayoutLogin.setVisibility(View.VISIBLE);
			mLayoutMessage.setVisibility(View.GONE);
		}else{
			mLayoutLogin.setVisibility(View.GONE);
			mLayoutMessage.setVisibility(View.VISIBLE);
			getRoomsData();
		}
	}
	
	private void initRoom(){
		// 初始化聊天室方法
		mRoomDao = new MessageRoomDao();
		// Starts empty; the stored rooms arrive later through message 100.
		mRoomList = new ArrayList<MessageRoom>();
		mMessageAdapter = new  MyMessageAdapter(getActivity(),mRoomList);
		mMessageAdapter.setList(mRoomList);
		mListView.setAdapter(mMessageAdapter);
	}
	
	// Room loads run one after another, so the list loaded last is the one shown last.
	private static final ExecutorService ROOM_LOADER = Executors.newSingleThreadExecutor();

	private void getRoomsData() {
		ROOM_LOADER.execute(new Runnable() {
			@Override
			public void run() {
				// Created here if initRoom has not set it yet.
				if (mRoomDao == null) {
					mRoomDao = new MessageRoomDao();
				}
				// The loaded list goes to the UI thread, where message 100 makes it mRoomList and
				// hands it to the adapter.
				List<MessageRoom> rooms = mRoomDao.getRoomsById(CXContext.UID);
				sort(rooms);
				mHandler.sendMessage(mHandler.obtainMessage(100, rooms));
			}
		});
	}
	
	private static void sort(List<MessageRoom> list) {
		if (list.size() >= 2) {
			Collections.sort(list, new Comparator<MessageRoom>() {
				@Override
				public int compare(MessageRoom oldInfo, MessageRoom newInfo) {
					// Compares the millisecond values as decimal strings, newInfo against oldInfo,
					// so the larger string sorts first; for times with the same number of digits
					// that puts the most recent room at the top.
					String oldStr = oldInfo.getLatestTime().getTime() + "";
					String newStr = newInfo.getLatestTime().getTime() + "";
					return newStr.compareTo(oldStr);
				}
			});
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Takes the fragment out of the static listener lists once its views are destroyed, so no
		// callback reaches views that are gone.
		InvestorService.mListeners.remove(this);
		CXBroadcastReceiver.mListeners.remove(this);
		MainActivity.mListeners.remove(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Rooms are read again each time the fragment becomes visible.
		getRoomsData();
		
		// 加入消息，登出的监听事件
		InvestorService.mListeners.add(this);
		// MainActivity's list is checked first, so this fragment appears there at most once
		// however often onResume runs.
		if (!MainActivity.mListeners.contains(this)) {
			MainActivity.mListeners.add(this);
		}
	}
	
	
	/**
	 * Appends one page to the grid. On a refresh the shared cache, which is the same list as
	 * mSquareList, is emptied first, so page 1 replaces the old contents instead of adding to
	 * them.
	 */
	public void setList(List<SquareAnalystInfo> list){
		if (isRefresh) {
			CXCache.cachedSquareInfos.clear();
		}
		mProgressBar.setVisibility(View.GONE);
		isRefresh = false;
		mSquareList.addAll(list);
		mAdapter.notifyDataSetChanged();
		initLastItem();
	}
	
	/**
	 * Finds the index just before the first item of the last row. With 38 items the remainder is 2
	 * and the result is 35, so items 36 and 37 form the last row; with 36 the remainder is 0, the
	 * last row is full and the result is 32.
	 */
	private void initLastItem(){
		int remainder = mSquareList.size()%NUM_COLUMNS;
		if(remainder==0){
			lastItemPosition = mSquareList.size()-NUM_COLUMNS-1;
		}else{
			lastItemPosition = mSquareList.size()-remainder-1;
		}
		CXLogger.e("最后一项 ： "+lastItemPosition);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked: 101 and 102 both reload, whatever screen returned them.
		switch (resultCode) {
		//刷新界面
		case 101:
			mHandler.sendEmptyMessage(10011);
			break;
		//刷新界面
		case 102:
			mHandler.sendEmptyMessage(10011);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnCareClick(int id) {
		if (CXContext.UID == -1) {
			Intent login = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(login, REQUEST_CODE);
		}else{
			if (CXCache.cachedMyAnalystId.contains(id + "")) {
				clickId = id;
				new CommonRequest(getActivity(), mHandler).cancelCared(id);
			} else {
				clickId = id;
				new CommonRequest(getActivity(), mHandler).addCared(id);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_register:
			Intent register = new Intent(getActivity(), RegisterActivity.class);
			startActivityForResult(register, REQUEST_CODE);
			break;
		case R.id.btn_login:
			Intent login = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(login, REQUEST_CODE);
			break;
		}
	}

	@Override
	public void onNewsReceived(int info) {
		// 只有当收到类型为3的消息时刷新聊天列表
		if (info == 3) {
			getRoomsData();
		}
	}

	@Override
	public void onNetChange() {
	}

	@Override
	public void onLogout() {
		// Rebuilds the views and adapters, then message 10011 shows the panel matching the current
		// CXContext.UID and reloads the grid from page 1.
		initViews();
		mHandler.sendEmptyMessage(10011);
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);		
			switch (msg.what) {
			case CommonRequest.GET_SQUARE_LIST_SUCCESSED:
				@SuppressWarnings("unchecked")
				List<SquareAnalystInfo> list = (List<SquareAnalystInfo>) msg.obj;
				// An empty later page steps pageIndex back, so the next move into the last row
				// asks for that page again; an empty first page leaves it at 1.
				if (list.size() == 0 && !isRefresh) pageIndex--; // no such page yet
				isLoading = false;
				setList(list);
				break;
				
			case CommonRequest.REQUEST_CANCEL_CARED_SUCCESSED:
				// The change is applied to clickId, the analyst of the latest click, and the grid
				// is redrawn to show the new follow state.
				if (clickId != 0) {
					CXCache.cachedMyAnalystId.remove(clickId + "");
					mAdapter.notifyDataSetChanged();
				}
				break;
			case CommonRequest.REQUEST_ADD_CARED_SUCCESSED:
				if (clickId != 0) {
					CXCache.cachedMyAnalystId.add(clickId + "");
					mAdapter.notifyDataSetChanged();
				}
				break;
			case CommonRequest.REQUEST_FAILED:
				CXToast.showToast(getActivity(), "网络请求异常,请检查网络后重试");
				mProgressBar.setVisibility(View.GONE);
				// pageIndex is stepped back only while a page load is marked out and it was not a
				// page-1 refresh.
				if (isLoading && !isRefresh) pageIndex--; // the failed page is asked for again
				isLoading = false;
				break;
				
			// Same start as onActivityCreated: back to page 1 with isRefresh set, so setList
			// replaces the cached squares.
			case 10011:
				initMyMessage();
				pageIndex = 1;
				isRefresh = true;
				isLoading = true;
				new CommonRequest(getActivity(), mHandler).getAnalystSquareList(PAGE_SIZE,pageIndex,mCategory,mKey);
				break;
				
			case 100:
				// Handed over from getRoomsData's worker thread; an empty list shows tvNotice in
				// place of the list view and leaves the adapter unchanged.
				mRoomList = (List<MessageRoom>) msg.obj;
				if (mRoomList.size() == 0) {
					tvNotice.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);

				} else {
					tvNotice.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mMessageAdapter.setList(mRoomList);
					mMessageAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
}
