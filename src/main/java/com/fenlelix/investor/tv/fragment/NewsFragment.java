/*
 * Shows a paged news list on a TV screen and reads the titles aloud with the iFlytek speech
 * synthesizer. Pages come back from CommonRequest as messages to mHandler, which puts them into a
 * list that is the same object as CXCache.cachedNewsInfos. Picking a row or pressing the play
 * button starts speech at that row. onCompleted then moves on to the next row until the list ends.
 * The play button's icon and the title line change only through PLAY and PAUSE messages, while the
 * int state field tracks idle, playing or paused.
 */
package com.fenlelix.investor.tv.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmenix.investor.tv.http.CommonRequest;
import com.zenmenix.investor.tv.model.NewsInfo;
import com.zenmenix.investor.tv.util.CXToast;
import com.fenlelix.investor.tv.R;
import com.fenlelix.investor.tv.adapter.NewsAdapter;
import com.fenlelix.investor.tv.frame.constant.CXCache;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechSynthesizer;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.speech.SynthesizerListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own synthesizer callback and as the click listener for the play button.
 */
public class NewsFragment extends Fragment implements SynthesizerListener,View.OnClickListener{
	private View mView;
	private SharedPreferences mSharedPreferences;
	private LinearLayout mLayoutNews;
	private Button btnPlay;
	private TextView tvContent;
	private ListView mListView;
	private List<NewsInfo> mList;
	private NewsAdapter mAdapter;
	/**
	 * This is the 1-based page number last requested. It goes up by one per load-more and is
	 * rolled back when that page fails or comes back empty.
	 */
	private int mPageIndex = 1;
	private boolean isRefresh = true;//上啦刷新
	private ProgressBar mProgressBar;
	/**
	 * This is the adapter position of the last row visible on screen. onScroll keeps it current so
	 * that onItemSelected can tell when the selection has reached the bottom.
	 */
	private int lastItem;
	private boolean isLoading = false; // a page request is out: no other starts until it is answered
	private ImageView ivUp;
	private ImageView ivDown;
	/**
	 * This is the row being spoken. onCompleted advances it, and the PLAY message reads it to show
	 * that row's title.
	 */
	private int index;
	/**
	 * These are message codes for mHandler that switch the button between its pause and play
	 * icons.
	 */
	private static final int PLAY = 1009;
	private static final int PAUSE = 1010;
	private int state = 0; // 0未鼠标点击播放,1播放,2暂停
	/**
	 * This field is static, so all instances share one synthesizer. It is created here and again
	 * lazily in synthetizeInSilence if it is null.
	 */
	public static SpeechSynthesizer     mSpeechSynthesizer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_news, null);
		// Logs in to the speech service with the app id before any synthesis. Failures are only
		// logged by loginListener.
		SpeechUser.getUser().login(getActivity(), null, null, "appid=" + getString(R.string.app_id), loginListener);
		// This app-private preference file supplies the voice, speed, volume and pitch used for
		// each utterance.
		mSharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(),
				Context.MODE_PRIVATE);
		// 1.创建SpeechSynthesizer对象
        mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(getActivity());
		return mView;
	}

	/**
	 * Restarts paging from page 1 with isRefresh set, so the first reply replaces the cached list
	 * instead of appending to it. isLoading blocks load-more until that reply arrives.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		isRefresh = true;
		mPageIndex = 1;
		isLoading = true;
		state = 0;
		index = 0;
		new CommonRequest(getActivity(), mHandler).getNews(mPageIndex);
	}

	/**
	 * Binds the views and sets their D-pad focus neighbours. It points the adapter at the shared
	 * cached list so that news loaded earlier shows at once while the refresh runs.
	 */
	private void initViews() {
		mProgressBar = (ProgressBar)mView.findViewById(R.id.progress);
		mLayoutNews = (LinearLayout)mView.findViewById(R.id.layout_news);
		btnPlay = (Button)mView.findViewById(R.id.btn_play);
		btnPlay.setNextFocusLeftId(R.id.btn_menu_live);
		btnPlay.setNextFocusRightId(R.id.lv_news);
		btnPlay.setNextFocusUpId(R.id.btn_menu_news);
		btnPlay.setOnClickListener(this);
		tvContent = (TextView)mView.findViewById(R.id.tv_news_content);
		ivUp = (ImageView)mView.findViewById(R.id.iv_up);
		ivDown = (ImageView)mView.findViewById(R.id.iv_down);
		ivUp.setVisibility(View.INVISIBLE);
		ivDown.setVisibility(View.INVISIBLE);
		// This assigns a reference to the cache list, not a copy. Clearing the cache in
		// setNewsList therefore also empties mList and the adapter's data.
		mList = CXCache.cachedNewsInfos;
		if(mList.size()>0){
			tvContent.setText(mList.get(0).getTitle());
		}
		if(mList.size()==0){
			mProgressBar.setVisibility(View.VISIBLE);
		}
		mListView = (ListView)mView.findViewById(R.id.lv_news);
		mAdapter = new NewsAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		mListView.setNextFocusLeftId(R.id.btn_play);
		mListView.setNextFocusRightId(R.id.btn_menu_forecast);
		mListView.setNextFocusUpId(R.id.btn_menu_news);
		//当播放时用户点击列表的某个item时切换相应的播放内容
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Speech starts from the clicked row. onCompleted then keeps reading from that row
				// downward.
				synthetizeInSilence(position);
				state = 1;
				index =  position;
				mHandler.sendEmptyMessage(PLAY);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// For example, with firstVisibleItem 4 and 6 rows visible, lastItem is 9.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
		mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// When the remote moves the selection onto the bottom visible row, the next page
				// is requested. This happens only once per outstanding request.
				if (position == lastItem && !isLoading) {// 选中与完全显示Item一样项时刷新加载
					//添加更多
					isLoading = true;
					isRefresh = false;
					mPageIndex++;
					new CommonRequest(getActivity(), mHandler).getNews(mPageIndex);
				}
				// The up arrow hides at the first row. The down arrow, once shown, stays visible.
				if(position==0){
					ivUp.setVisibility(View.INVISIBLE);
				}else {
					ivUp.setVisibility(View.VISIBLE);
					ivDown.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the fragment.
	 * Network replies and speech callbacks reach the views only through these messages.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CommonRequest.REQUEST_FAILED:
				CXToast.showToast(getActivity(), "网络请求异常,请检查网络后重试");
				mProgressBar.setVisibility(View.GONE);
				if (!isRefresh) mPageIndex--; // the failed page is asked for again
				isLoading = false;
				break;
			case CommonRequest.GET_NEWS_SUCCESSED:
				List<NewsInfo> infos = (List<NewsInfo>) msg
						.obj;
				if ((infos == null || infos.size() == 0) && !isRefresh) mPageIndex--; // no such page yet
				isLoading = false;
				setNewsList(infos);
				break;
			// This shows the title of the row at index and swaps the button to its pause icon. It
			// does not start speech itself.
			case PLAY:
				if(mList.get(index)!=null)
				tvContent.setText(mList.get(index).getTitle());
				btnPlay.setBackgroundResource(R.drawable.btn_news_pause_selector);
				break;
			case PAUSE:
				btnPlay.setBackgroundResource(R.drawable.btn_news_play_selector);
			}
		}
	};

	/**
	 * A null list leaves everything as it is. A non-null reply is appended, and on a refresh the
	 * old entries are cleared first. Once any reply is handled, isRefresh is false and later pages
	 * append.
	 */
	private void setNewsList(List<NewsInfo> list) {
		if(list!=null){
			if(isRefresh){
				CXCache.cachedNewsInfos.clear();
				if(list.size()>0){
					tvContent.setText(list.get(0).getTitle());
				}
			}
			isRefresh = false;
			mList.addAll(list);
			mAdapter.notifyDataSetChanged();
			ivDown.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			// The check is posted so that it runs after the list has laid out the new rows. If
			// every item fits on screen as a child view, focus moves to the list.
			mListView.post(new Runnable() {
				
				@Override
				public void run() {
					if(mList.size()==mListView.getChildCount()){
						mListView.requestFocus();
					}
				}
			});
		}
	}
	/**
	 * 新闻数播放
	 * @param position
	 */
	private void synthetizeInSilence(int position) {
        // Reads the current voice settings on every call, so preference changes apply to the next
        // row spoken. Speed, volume and pitch default to 50 and are passed as decimal strings.
        String text;
        if (null == mSpeechSynthesizer) {
            mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(getActivity());
        }
        //2.合成参数设置
        mSpeechSynthesizer.setParameter("voice_name", mSharedPreferences.getString(getString(R.string.preference_key_tts_role),getString(R.string.preference_default_tts_role)));
      //设置合成语速
      		int speed = mSharedPreferences.getInt(getString(R.string.preference_key_tts_speed), 50);
      		mSpeechSynthesizer.setParameter("speed", "" + speed);
      	//设置合成音量
    		int volume = mSharedPreferences.getInt(getString(R.string.preference_key_tts_volume), 50);
    		mSpeechSynthesizer.setParameter("volume", "" + volume);
      	//设置合成音调
    		int pitch = mSharedPreferences.getInt(getString(R.string.preference_key_tts_pitch), 50);
    		mSpeechSynthesizer.setParameter("pitch", "" + pitch);
    		// The spoken text is the relative time, two tabs, then the title, for example "今天
    		// 09:30\t\tTitle".
    		long timestamp = mAdapter.getItem(position).getTimestamp();
    		text = newsTime(timestamp)+"\t\t"+mAdapter.getItem(position).getTitle();
        //3.开始合成
        mSpeechSynthesizer.startSpeaking(text, this);
    }
	 /**
	  * The login result is only logged. Synthesis is started whether or not login succeeded.
	  */
	 private SpeechListener loginListener = new SpeechListener() {

	        @Override
	        public void onEvent(int eventType, Bundle params) {

	        }

	        @Override
	        public void onData(byte[] data) {

	        }

	        @Override
	        public void onCompleted(SpeechError error) {
	            if (null != error) {
	                Log.d("xwl", "error = "+error.toString());
	            }
	        }
	    };
	@Override
	public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		
	}
	/**
	 * An utterance that finishes cleanly starts the next row. With 3 rows and index 2, the test 2
	 * < 2 fails, so playback stops and the play icon returns. Any error also stops playback.
	 */
	@Override
	public void onCompleted(SpeechError error) {
		if(error==null){
			if(index<mList.size()-1){//如果目录未到最后一条新闻条目时
				index++;
				synthetizeInSilence(index);
				state = 1;
				mHandler.sendEmptyMessage(PLAY);
			}else {
				state = 0;
				mHandler.sendEmptyMessage(PAUSE);
			}
		}else if(error!=null){
			state = 0;
			mHandler.sendEmptyMessage(PAUSE);
		}
	}
	@Override
	public void onSpeakBegin() {
		
	}
	/**
	 * A pause reported by the synthesizer also sets state 2, so the next button press resumes.
	 */
	@Override
	public void onSpeakPaused() {
		state = 2;
	}
	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {
		
	}
	@Override
	public void onSpeakResumed() {
		
	}
	/**
	 * Formats the timestamp and makes it relative. A parse failure is printed and yields an empty
	 * string.
	 */
	private String newsTime(long timestamp){
		String crossTime = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The timestamp is in seconds, so it is multiplied by 1000 for the millisecond value
			// that the formatter expects.
			String time = sdf.format(timestamp*1000);
			crossTime = formatDateTime(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return crossTime;
	}
	/**
	 * Builds midnight today, midnight yesterday and midnight two days ago from the current clock.
	 * Setting DATE to a negative offset rolls back across month boundaries because Calendar is
	 * lenient by default.
	 */
	private String  formatDateTime(String timeStr) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if (timeStr == null || "".equals(timeStr)) {
			return "";
		}
		Date time = sdf.parse(timeStr);
		Calendar pre = Calendar.getInstance();
		Calendar predate = Calendar.getInstance();
		Calendar preBefoDate = Calendar.getInstance();

		// 获取今天的日期
		Calendar cal = Calendar.getInstance();
		// 设置为今天
		predate.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		predate.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		predate.set(Calendar.DATE, cal.get(Calendar.DATE));
		predate.set(Calendar.HOUR_OF_DAY, 0);
		predate.set(Calendar.MINUTE, 0);
		predate.set(Calendar.SECOND, 0);

		// 设置为前一天
		pre.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		pre.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		pre.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
		pre.set(Calendar.HOUR_OF_DAY, 0);
		pre.set(Calendar.MINUTE, 0);
		pre.set(Calendar.SECOND, 0);

		// 设置为前两天
		preBefoDate.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		preBefoDate.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		preBefoDate.set(Calendar.DATE, cal.get(Calendar.DATE) - 2);
		preBefoDate.set(Calendar.HOUR_OF_DAY, 0);
		preBefoDate.set(Calendar.MINUTE, 0);
		preBefoDate.set(Calendar.SECOND, 0);
		// After this line, cal holds the news time, and the reference calendars stay at their
		// midnights.
		cal.setTime(time);
		// For example, 09:30 today becomes "今天  09:30" and 18:00 yesterday becomes "昨天  18:00".
		// The time part is taken after the single space in "yyyy-MM-dd HH:mm".
		if (cal.after(predate)) {// 在今天之后
			timeStr =  "今天  " + timeStr.split(" ")[1];
			
		} else if (cal.before(predate) && cal.after(pre)) {//在今天之前并在前一天之后
			timeStr = "昨天  " + timeStr.split(" ")[1];
		} else if (cal.before(predate) && cal.after(preBefoDate)) {
			timeStr = "前天  " + timeStr.split(" ")[1];
		}
		// Anything older than the day before yesterday keeps its full "yyyy-MM-dd HH:mm" form.
		return timeStr;
	 }
	 /**
	  * Leaving the screen ends speech and resets state to 0, so the next press starts again from
	  * the first row.
	  */
	 @Override
	    public void onStop() {
		 state = 0;
	        if( null != mSpeechSynthesizer && mSpeechSynthesizer.isSpeaking() ){
	        	mSpeechSynthesizer.stopSpeaking();
	        }
	        super.onStop();
	    }

	/**
	 * The play button cycles through three states. In state 0 it starts from row 0 if there are
	 * rows, in state 1 it pauses, and in state 2 it resumes. Each press sends the matching icon
	 * message.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_play:
			if(state==0){
				if(mList.size()>0){
					synthetizeInSilence(0);
					state = 1;
					mHandler.sendEmptyMessage(PLAY);
				}
			}else if(state==1){
				mHandler.sendEmptyMessage(PAUSE);
				// 暂停播放
				mSpeechSynthesizer.pauseSpeaking();
				state = 2;
				
			}else if(state==2){
				
				mHandler.sendEmptyMessage(PLAY);
				// 继续合成播放
				mSpeechSynthesizer.resumeSpeaking();
				state = 1;
			}
			break;
		}
	}
}
