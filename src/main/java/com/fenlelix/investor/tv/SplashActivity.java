/*
 * Runs at startup: it sets up the app, restores a stored login or clears a stale one, and makes
 * sure a visitor user exists. The visitor comes from the local UserDao or from a server request
 * whose reply reaches mHandler. Results go into static CXContext fields, which a timer task checks
 * after 2 seconds before opening MainActivity. Any failure in onCreate sends message 100, which
 * shows a toast and closes the screen.
 */
package com.fenlelix.investor.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;

import com.zenmenix.investor.tv.http.UserRequest;
import com.zenmenix.investor.tv.model.UserInfo;
import com.zenmenix.investor.tv.util.CXLoader;
import com.zenmenix.investor.tv.util.CXLogger;
import com.zenmenix.investor.tv.util.CXToast;
import com.zenmenix.investor.tv.util.PreferenceUtils;
import com.fenlelix.investor.tv.base.BaseActivity;
import com.fenlelix.investor.tv.dao.UserDao;
import com.fenlelix.investor.tv.frame.constant.CXContext;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
	private Timer timer=new Timer();
	private Intent mIntent;
	private UserDao mUserDao;
	/**
	 * Created during construction on the main thread, so messages sent from the timer thread or
	 * the request are handled on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UserRequest.COMMAND_GET_VISITOR_SUCCESSED:
				UserInfo user = (UserInfo) msg.obj;
				initLoginData(user);
				break;
			case 100:
				CXToast.showToast(SplashActivity.this, "用户初始化失败,请检查网络后重新开启!");
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, which is why this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_splash);
			CXLoader.initApp(this);
			initUser();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			CXContext.width = dm.widthPixels;
			CXContext.height = dm.heightPixels;
			mIntent=new Intent(SplashActivity.this,MainActivity.class);
			startMainActivity();
		} catch (Exception e) {
			mHandler.sendEmptyMessage(100);
		}
	}
	
	private void initUser() {
		int userid = PreferenceUtils.getPrefInt(this, "id", -1);
		String token = PreferenceUtils.getPrefString(this, "token", null);
		mUserDao = new UserDao();
		// A stored id with no matching local user is treated as stale.
		if (userid > 0) {
			UserInfo storedUser = mUserDao.getUserById(userid);
			if (storedUser != null) {
				CXContext.UID = userid;
				CXContext.TOKEN = token;
				CXContext.loginUser = storedUser;
			} else {
				// stored login is stale: reset it and retry as a logged-out user
				CXContext.UID = -1;
				PreferenceUtils.setPrefInt(this, "id", -1);
				PreferenceUtils.setPrefString(this, "token", "");
				// After the reset the stored id reads -1, so the recursive call goes straight to
				// the visitor lookup; the return stops that lookup from running twice.
				initUser();
				return;
			}
		}
		UserInfo visitor = mUserDao
				.getUserByIdentity(2);
		if (visitor == null) {
			// The reply arrives later as COMMAND_GET_VISITOR_SUCCESSED on mHandler, so the visitor
			// may still be unset when the timer fires.
			new UserRequest(this, mHandler).getVisitor();		
			
		} else {
			CXContext.visitor = visitor;
		}
	}

	private void initLoginData(UserInfo userInfo) {
		// A null visitor is only logged, leaving CXContext.visitor unset for the timer check.
		if (null == userInfo) {
			CXLogger.e("游客身份初始化异常");
			return;
		}
		mUserDao = new UserDao();
		mUserDao.createUser(userInfo);
		CXLogger.e("userInfo = " + userInfo);
		CXContext.visitor = userInfo;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling discards the pending task, so MainActivity isn't started after this screen is
		// destroyed.
		timer.cancel();
	}

	private void startMainActivity(){
		   TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread. Failure goes through mHandler so the
				// toast and finish happen on the main thread.
				if (CXContext.visitor == null && CXContext.UID == -1) {
					mHandler.sendEmptyMessage(100);
				} else {
					SplashActivity.this.startActivity(mIntent);
					finish();
				}
			}
		};
		timer.schedule(task, 2000);
	}
}
