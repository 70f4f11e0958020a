/*
 * Signs a user in with account and password. Input must be non-empty; the local UserDao is tried
 * first, then a network UserRequest, and both end as a LOGIN_SUCCESSED message to mHandler. On
 * success, room caches are cleared, the user is saved to the DAO, CXContext and preferences, a
 * LONG_CONNECT broadcast is sent, and the activity returns result 101.
 */
package com.fenlelix.investor.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmenix.investor.tv.http.UserRequest;
import com.zenmenix.investor.tv.model.UserInfo;
import com.zenmenix.investor.tv.util.CXToast;
import com.zenmenix.investor.tv.util.CXUtils;
import com.zenmenix.investor.tv.util.PreferenceUtils;
import com.zenmenix.investor.tv.util.StringUtil;
import com.fenlelix.investor.tv.base.BaseActivity;
import com.fenlelix.investor.tv.dao.UserDao;
import com.fenlelix.investor.tv.frame.constant.CXCache;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.fenlelix.investor.tv.receiver.CXBroadcastReceiver;
import com.fenlelix.investor.tv.view.WaitingDialog;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText etAccount, etPassword;
	private Button btnLogin, btnRegister;

	/**
	 * Checked before any network call; it also stores the user after each successful login.
	 */
	private UserDao mUserDao;
	private WaitingDialog mWaitingDialog;

	private static final int REQUEST_CODE=0x64;//跳转注册页的请求码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_secondary_login);

		initView();

		mWaitingDialog = new WaitingDialog(this);
	}

	private void initView() {
		mUserDao = new UserDao();
		etAccount = (EditText) findViewById(R.id.et_account);
		etPassword = (EditText) findViewById(R.id.et_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnRegister = (Button) findViewById(R.id.btn_register);

		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
	}

	/**
	 * Checks the account first, so only one toast is shown even when both fields are empty.
	 */
	private boolean isLegal() {
		if (StringUtil.isNull(etAccount.getText().toString())) {
			CXToast.showToast(this, getString(R.string.toast_user_name_isNull));
			return false;
		} else if (StringUtil.isNull(etPassword.getText().toString())) {
			CXToast.showToast(this, getString(R.string.toast_user_password_isNull));
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (resultCode){
			case 102:
				setResult(101);
				etAccount.setText(CXContext.loginUser.getAccount());
				etPassword.setText(CXContext.loginUser.getPassword());
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivityForResult(intent,REQUEST_CODE);
			break;
		case R.id.btn_login:
			if (isLegal()) {
				mWaitingDialog.show("正在登录");
				String account = etAccount.getText().toString();
				String password = etPassword.getText().toString();
				// A local hit skips the network and posts the same success message as UserRequest,
				// so both paths share one handler case.
				UserInfo user = mUserDao.login(account, password);
				if (user != null) {
					Message msg = new Message();
					msg.what=UserRequest.LOGIN_SUCCESSED;
					msg.obj=user;
					mHandler.sendMessage(msg);
				} else {
					// UserRequest reports back through mHandler with LOGIN_SUCCESSED or
					// LOGIN_FAILED.
					new UserRequest(this,mHandler).login(account, password);
				}
				
			}
			break;
		}
	}

	private void initLoginData(UserInfo user) {
		// The typed account and password overwrite whatever the returned user held, before the
		// user is stored.
		user.setAccount(etAccount.getText().toString());
		user.setPassword(etPassword.getText().toString());
		mUserDao.createUser(user);
		CXContext.UID = user.getId();
		CXContext.TOKEN = user.getToken();
		CXContext.loginUser = user;
		
		PreferenceUtils.setPrefInt(this, "id", user.getId());
		PreferenceUtils.setPrefString(this, "token", user.getToken());
		PreferenceUtils.setPrefString(this, "account", user.getAccount());
		// Preferences keep the id, token and account as typed. The password is stored only as
		// CXUtils.hashPassword of account and password.
		PreferenceUtils.setPrefString(this, "password", CXUtils.hashPassword(user.getAccount(), user.getPassword()));
		Toast.makeText(this, "登录成功!", Toast.LENGTH_SHORT).show();
		
		// CXContext is filled before this broadcast, so code reading it afterwards sees the new
		// UID and token.
		Intent intent =new Intent(CXBroadcastReceiver.LONG_CONNECT);
        sendBroadcast(intent);
        
        setResult(101);
		finish();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UserRequest.COMMAND_REGISTER_SUCCESSED:
				Toast.makeText(LoginActivity.this, "注册成功!", Toast.LENGTH_SHORT).show();
				break;
			case UserRequest.LOGIN_FAILED:
				// A failure only closes the waiting dialog; the fields stay filled for another
				// try.
				mWaitingDialog.dismiss();
				break;
			case UserRequest.LOGIN_SUCCESSED:
				UserInfo user = (UserInfo) msg.obj;
				// 清除直播间缓存
				CXCache.cachedMyAnalystId.clear();
				CXCache.cachedFansInfos.clear();
				// Caches are cleared before the new user is installed.
				initLoginData(user);
				mWaitingDialog.dismiss();
				break;
			default:
				break;
			}
		}

	};

}
