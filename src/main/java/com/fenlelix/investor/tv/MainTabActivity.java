/*
 * Runs an alternative main screen on a FragmentTabHost, which creates the four tab fragments from
 * the class array. It adds a once-a-second clock, version and fans message handling, and listener
 * registration in onResume and onDestroy. Leaving takes two back presses within 2000 ms; the
 * second press disconnects and exits the process 500 ms later.
 */
package com.fenlelix.investor.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmenix.investor.tv.http.CommonRequest;
import com.zenmenix.investor.tv.model.FansInfo;
import com.zenmenix.investor.tv.model.VersionInfo;
import com.zenmenix.investor.tv.util.CXToast;
import com.fenlelix.investor.tv.base.BaseActivity;
import com.fenlelix.investor.tv.fragment.ForecastFragment;
import com.fenlelix.investor.tv.fragment.LiveFragment;
import com.fenlelix.investor.tv.fragment.MoreFragment;
import com.fenlelix.investor.tv.fragment.NewsFragment;
import com.fenlelix.investor.tv.frame.constant.CXCache;
import com.fenlelix.investor.tv.receiver.CXBroadcastReceiver;
import com.fenlelix.investor.tv.service.InvestorService;
import com.fenlelix.investor.tv.view.DialogVersion;
import com.prisara.dialog.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainTabActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener,
		CXBroadcastReceiver.EventHandler, InvestorService.NewsHandler {

	private LayoutInflater layoutInflater;
	private FragmentTabHost mTabHost;

	/**
	 * This array and the image and text arrays are parallel by index. The tab count comes from
	 * this array, so the other two need at least as many entries.
	 */
	private Class fragmentArray[] = { LiveFragment.class, NewsFragment.class,
			ForecastFragment.class, MoreFragment.class };

	// 存放图片数组
	private int mImageViewArray[] = { R.drawable.tab_live_selector,
			R.drawable.tab_news_selector, R.drawable.tab_forecast_selector,
			R.drawable.tab_self_selector };

	// Tab选项卡的文字
	private String mTextviewArray[] = { "直播", "快讯", "预测", "更多"};

	private TextView tvTime;
	private Button btnAbout;
	private DialogVersion dialogVersion;
	private Thread timeThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_actionbar);

		timeThread = new TimeThread();
		timeThread.start();
		tvTime = (TextView) findViewById(R.id.tv_time);
		btnAbout = (Button) findViewById(R.id.btn_about);
		btnAbout.setOnClickListener(this);
		
		sendBroadcast(new Intent(
				CXBroadcastReceiver.LONG_CONNECT));
		layoutInflater = LayoutInflater.from(this);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
			}
		});
		// Must run before addTab, which uses the fragment manager and the tab_content container
		// set here.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.tab_content);

		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标和内容
			TabHost.TabSpec tabSpec = mTabHost
					.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// 设置Tab按钮的背景
			mTabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(null);
			// Gives the tab views distinct ids one apart, offset by their index i.
			mTabHost.getTabWidget().getChildAt(i).setId(0x7f02007a + i);
		}
		mTabHost.setCurrentTab(0);
	}

	/**
	 * 给Tab按钮设置图标
	 */
	private View getTabItemView(int index) {
		// Inflated with no parent; the tab host attaches it as the indicator.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		return view;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	/**
	 * Created on the main thread, so the clock messages from TimeThread update tvTime on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CommonRequest.CHECK_SUCCESSED:
				VersionInfo version = (VersionInfo) msg.obj;
				// A nature of 0 means no update and only shows a toast; any other value shows the
				// update dialog.
				if (version.getNature() == 0) {
					CXToast.showToast(MainTabActivity.this, "当前已是最新版本");
				} else {
					dialogVersion = new DialogVersion(MainTabActivity.this, version);
					dialogVersion.show();
				}
				break;
			case 1000:
				int code = (Integer) msg.obj;
				break;
			case CommonRequest.GET_FANS_SUCCESSED:
				List<FansInfo> infos = (List<FansInfo>) msg.obj;
				CXCache.cacheMyAnalyst(infos);
				break;
			case 10001:
				// 更新系统时间
				long sysTime = System.currentTimeMillis();
				// Builds the date and time in the pattern, then a space, then the weekday text
				// from DateUtil.
				CharSequence sysTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(sysTime)) + " "+ DateUtil.getCNDayOfWeek(Calendar.getInstance());
				tvTime.setText(sysTimeStr);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		CXBroadcastReceiver.mListeners.add(this);
		InvestorService.mListeners.add(this);
		// Fans are requested only when the cache is empty; the reply is cached by the handler
		// under GET_FANS_SUCCESSED.
		if(CXCache.cachedFansInfos.size() == 0){
			new CommonRequest(this, mHandler).getFans(
					2000,
					1,"");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting the sleep makes TimeThread return and stop posting ticks.
		timeThread.interrupt();
		CXBroadcastReceiver.mListeners.remove(this);
		InvestorService.mListeners.remove(this);
	}
	
	@Override
	public void onNetChange() {

	}

	@Override
	public void onNewsReceived(int type) {

	}

	// 再按一次退出程序
	@Override
	public void onBackPressed() {
		// exitTime starts at 0, so the first press always shows the toast. After a press at time
		// t, a press at t+1500 exits, while one at t+2500 shows the toast again and resets
		// exitTime.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
			return;
		} else {
			sendBroadcast(new Intent(
					CXBroadcastReceiver.LONG_DISCONNECT));
			
			// The cache clear, finish and process exit run 500 ms after the disconnect broadcast,
			// on the timer thread.
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					CXCache.clear();
					finish();
					System.exit(0);
				}
			};
			timer.schedule(task, 500);
		}
	}
	private long exitTime = 0;
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Logs every focus change; the switch takes no action for any id.
		Log.e("prisara", "hasFocus + "+ hasFocus);
		switch(v.getId()){
		case R.id.btn_menu_live:
			
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 关于按钮
		case R.id.btn_about:
			startActivity(new Intent(MainTabActivity.this, AboutWebActivity.class));
			break;
		}
	}
	
	public class TimeThread extends Thread {
		@Override
		public void run() {
			do {
				try {
					// Each tick sleeps first, so the first update comes one second after start.
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = 10001;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					return; // onDestroy stops the clock
				}
			} while (true);
		}
	}
}
