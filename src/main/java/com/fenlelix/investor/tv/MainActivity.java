/*
 * Runs a TV home screen with four tab buttons that swap the fragment shown in tab_content when
 * they gain focus. Each fragment is created on first focus and then reused. A background
 * TimeThread posts message 10001 every second, and mHandler redraws the clock on the UI thread.
 * The same handler receives the results of the version check, fans and logout requests. onResume
 * subscribes this activity to the receiver and service listener lists and onDestroy unsubscribes
 * it. Logout clears the stored credentials and the static login state, reconnects after 500 ms and
 * notifies every registered LogoutHandler.
 */
package com.fenlelix.investor.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmenix.investor.tv.http.CommonRequest;
import com.zenmenix.investor.tv.http.UserRequest;
import com.zenmenix.investor.tv.model.FansInfo;
import com.zenmenix.investor.tv.model.VersionInfo;
import com.zenmenix.investor.tv.util.CXToast;
import com.zenmenix.investor.tv.util.PreferenceUtils;
import com.fenlelix.investor.tv.fragment.ForecastFragment;
import com.fenlelix.investor.tv.fragment.LiveFragment;
import com.fenlelix.investor.tv.fragment.MoreFragment;
import com.fenlelix.investor.tv.fragment.NewsFragment;
import com.fenlelix.investor.tv.frame.constant.CXCache;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.fenlelix.investor.tv.receiver.CXBroadcastReceiver;
import com.fenlelix.investor.tv.service.InvestorService;
import com.fenlelix.investor.tv.view.DialogConfirm;
import com.fenlelix.investor.tv.view.DialogVersion;
import com.prisara.dialog.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
		CXBroadcastReceiver.EventHandler, InvestorService.NewsHandler , View.OnFocusChangeListener{

	private Button btnLive;
	private Button btnNews;
	private Button btnForecast;
	private Button btnMore;
	
	private TextView tvTime;
	private Button btnAbout;
	private FragmentManager mFragmentManager;
	/**
	 * Replaced with a fresh transaction before each use, because a committed transaction cannot be
	 * committed again.
	 */
	private FragmentTransaction mTransaction;

	private LiveFragment mLiveFragment;
	private NewsFragment mNewsFragment;
	private ForecastFragment mForecastFragment;
	private MoreFragment mMoreFragment;
	
	private DialogConfirm confirmDialog;
	private DialogVersion dialogVersion;
	/**
	 * Static, so it is shared by every instance and outlives the activity; onOptionsItemSelected
	 * calls each entry's onLogout.
	 */
	public static ArrayList<LogoutHandler> mListeners = new ArrayList<LogoutHandler>();
	private Thread timeThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		timeThread = new TimeThread();
		timeThread.start();
		
		mFragmentManager = getSupportFragmentManager();
		mTransaction = mFragmentManager.beginTransaction();
		if (mLiveFragment == null) {
			mLiveFragment = new LiveFragment();
		}
		mTransaction.replace(R.id.tab_content, mLiveFragment);
		mTransaction.commit();
		// 通知点开时显示它所说的页签：按钮得到焦点后 onFocusChange 换上它的页面
		final Button tab = new Button[] { btnLive, btnNews, btnForecast, btnMore }[getIntent().getIntExtra("index", 0)];
		// Focus is requested only after the view is attached. That focus fires onFocusChange, so
		// index 2, for example, replaces the live fragment with the forecast fragment.
		tab.post(new Runnable() {
			@Override
			public void run() {
				tab.requestFocus();
			}
		});
		sendBroadcast(new Intent(
				CXBroadcastReceiver.LONG_CONNECT));
		// The result comes back to mHandler as CHECK_SUCCESSED.
		new CommonRequest(this, mHandler).checkVersion();
	}
	
	private void initViews() {
		tvTime = (TextView) findViewById(R.id.tv_time);
		btnAbout = (Button) findViewById(R.id.btn_about);
		btnLive = (Button) findViewById(R.id.btn_menu_live);
		btnNews = (Button) findViewById(R.id.btn_menu_news);
		btnForecast = (Button) findViewById(R.id.btn_menu_forecast);
		btnMore = (Button) findViewById(R.id.btn_menu_more);
		
		btnAbout.setOnClickListener(this);
		btnLive.setOnClickListener(this);
		btnNews.setOnClickListener(this);
		btnForecast.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		
		btnLive.setOnFocusChangeListener(this);
		btnNews.setOnFocusChangeListener(this);
		btnForecast.setOnFocusChangeListener(this);
		btnMore.setOnFocusChangeListener(this);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 and 3 are the values onOptionsItemSelected switches on; the order arguments 0
		// and 1 list logout first.
		menu.add(0, 2, 0, "注销账号");
		menu.add(0, 3, 1, "关于我们");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 2:
			// Sends the logout request; on success mHandler only shows a toast, and the local
			// reset below does not wait for it.
			new UserRequest(this, mHandler).logout();
			
			sendBroadcast(new Intent(CXBroadcastReceiver.LONG_DISCONNECT));
			restoreSharePref();
			// The timer's single task reconnects 500 ms after the disconnect broadcast, on the
			// timer's own thread, and then cancels the timer so the thread ends.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					sendBroadcast(new Intent(CXBroadcastReceiver.LONG_CONNECT));
					timer.cancel();
				}
			};
			timer.schedule(task, 500);
			// Listeners run synchronously on the UI thread in the order they were added.
			if(mListeners.size() > 0){
				for (LogoutHandler handler : mListeners) {
					handler.onLogout();
				}
			}
			break;
		case 3:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		}
		return true;
	}

	/**
	 * Writes logged-out values under the same preference keys that RegisterActivity fills: id -1
	 * and empty strings for token, account and password.
	 */
	private void restoreSharePref() {
		PreferenceUtils.setPrefInt(this, "id", -1);
		PreferenceUtils.setPrefString(this, "token", "");
		PreferenceUtils.setPrefString(this, "account", "");
		PreferenceUtils.setPrefString(this, "password", "");
		CXContext.loginUser = null;
		CXContext.UID = -1;
		CXContext.TOKEN = "";
		CXCache.cachedMyAnalystId.clear();
		CXCache.cachedFansInfos.clear();
	}

	/**
	 * Created while the activity is being constructed on the main thread, so TimeThread's messages
	 * run on the UI thread and may touch tvTime.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UserRequest.COMMAND_LOGOUT_SUCCESSED:
				CXToast.showToast(MainActivity.this, "注销网络请求成功");
				break;
			case CommonRequest.CHECK_SUCCESSED:
				VersionInfo version = (VersionInfo) msg.obj;
				// A nature of 0 only shows a toast; any other value opens the update dialog built
				// from this VersionInfo.
				if (version.getNature() == 0) {
					CXToast.showToast(MainActivity.this, "当前已是最新版本");
				} else {
					dialogVersion = new DialogVersion(MainActivity.this, version);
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
				// from DateUtil for the current Calendar.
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
		// These registrations let broadcast and service events reach this activity; onDestroy
		// removes them.
		CXBroadcastReceiver.mListeners.add(this);
		InvestorService.mListeners.add(this);
		// Fans are fetched only while the cache is empty. The reply arrives as GET_FANS_SUCCESSED
		// and is cached through cacheMyAnalyst.
		if(CXCache.cachedFansInfos.size() == 0){
			new CommonRequest(this, mHandler).getFans(
					2000,
					1,"");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting wakes the sleep in TimeThread, which then returns.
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

	// 确认后退出程序
	@Override
	public void onBackPressed() {
		// The dialog is built once and reused; its texts are set again after every show.
		if (confirmDialog == null) {
			confirmDialog = new DialogConfirm(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击取消
					confirmDialog.dismiss();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击确定
					confirmDialog.dismiss();

					// Confirming clears the cache, finishes the activity and ends the whole
					// process.
					CXCache.clear();
					finish();
					System.exit(0);
				}
			});
		}
		confirmDialog.show();
		confirmDialog.setContent("确定要退出财信吗？");
		confirmDialog.setConfirmText("以后再来");
		confirmDialog.setCancelText("再待会儿");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_about:
			startActivity(new Intent(MainActivity.this, AboutActivity.class));
			break;
		}
	}

	/**
	 * Sleeps before each tick, so the first clock update appears about one second after onCreate.
	 */
	public class TimeThread extends Thread {
		@Override
		public void run() {
			do {
				try {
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

	public interface LogoutHandler {
		void onLogout();
	}

	/**
	 * A transaction is begun on every focus change but committed only when focus is gained; on
	 * focus loss it is dropped uncommitted.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		mTransaction = mFragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.btn_menu_live:
			if(hasFocus){
				if (mLiveFragment == null) {
					mLiveFragment = new LiveFragment();
				}
				// Reusing the stored instance keeps the same fragment object across tab switches.
				mTransaction.replace(R.id.tab_content, mLiveFragment);
				mTransaction.commit();
			}
			break;
		case R.id.btn_menu_news:
			if(hasFocus){
				if (mNewsFragment == null) {
					mNewsFragment = new NewsFragment();
				}
				mTransaction.replace(R.id.tab_content, mNewsFragment);
				mTransaction.commit();
			}
			break;
		case R.id.btn_menu_forecast:
			if(hasFocus){
				if (mForecastFragment == null) {
					mForecastFragment = new ForecastFragment();
				}
				mTransaction.replace(R.id.tab_content, mForecastFragment);
				mTransaction.commit();
			}
			break;
		case R.id.btn_menu_more:
			if(hasFocus){
				if (mMoreFragment == null) {
					mMoreFragment = new MoreFragment();
				}
				mTransaction.replace(R.id.tab_content, mMoreFragment);
				mTransaction.commit();
			}
			break;
		}
	}
}
