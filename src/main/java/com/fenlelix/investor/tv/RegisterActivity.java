/*
 * Registers a new account. The fields are validated locally, a waiting dialog is shown, and a
 * register request is sent that replies through mHandler. On success the per-user caches are
 * cleared and the user is saved through UserDao, the static CXContext fields and preferences. The
 * activity then broadcasts a connect request, sets result 102 and finishes. A LOGIN_FAILED reply
 * only dismisses the dialog.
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private Button btnRegister;
	private EditText etAccount;
	private EditText etPassword;
	private UserDao mUserDao;
	private WaitingDialog mWaitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);

		etAccount = (EditText) findViewById(R.id.et_account);
		etPassword = (EditText) findViewById(R.id.et_password);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(this);

		mWaitingDialog = new WaitingDialog(this);
	}

	/**
	 * Checks run in order and stop at the first failure, which shows its toast. Both lengths must
	 * be 6–20 inclusive: an account of length 5 or 21 fails, while 6 and 20 pass.
	 */
	private boolean isLegal() {
		boolean isVaild = true;
		if (StringUtil.isNull(etAccount.getText().toString())) {
			CXToast.showToast(this,
					getString(R.string.toast_user_name_isNull));
			isVaild = false;
		} else if (StringUtil.isNull(etPassword.getText().toString())) {
			CXToast.showToast(this, getString(R.string.toast_user_password_isNull));
			isVaild = false;
		} else if (!StringUtil.accountIsLegal(etAccount.getText().toString())) {
			CXToast.showToast(this,
					getString(R.string.toast_user_name_illegal));
			isVaild = false;
		} else if (etAccount.getText().toString().length() < 6
				|| etAccount.getText().toString().length() > 20) {
			CXToast.showToast(this, getString(R.string.toast_user_name_illegal));
			isVaild = false;
		} else if (etPassword.getText().toString().length() < 6
				|| etPassword.getText().toString().length() > 20) {
			CXToast.showToast(this, getString(R.string.toast_user_password_illegal));
			isVaild = false;
		}
		return isVaild;
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any other message code is ignored, so the waiting dialog stays up for it.
			switch (msg.what) {
			case UserRequest.COMMAND_REGISTER_SUCCESSED:
				UserInfo user = (UserInfo) msg.obj;
				// 清空用户相关的缓存数据
				CXCache.cachedMyAnalystId.clear();
				CXCache.cachedFansInfos.clear();
				// 缓存用户
				initLoginData(user);
				mWaitingDialog.dismiss();
				break;
			case UserRequest.LOGIN_FAILED:
				mWaitingDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * @param user
	 *            缓存注册后的用户信息
	 */
	private void initLoginData(UserInfo user) {
		mUserDao = new UserDao();
		// Account and password are read from the fields when the response arrives, not taken from
		// the request that was sent.
		user.setAccount(etAccount.getText().toString());
		user.setPassword(etPassword.getText().toString());
		mUserDao.createUser(user);// 创建用户数据
		CXContext.UID = user.getId();
		CXContext.TOKEN = user.getToken();
		CXContext.loginUser = user;
		PreferenceUtils.setPrefInt(this, "id", user.getId());
		PreferenceUtils.setPrefString(this, "token", user.getToken());
		PreferenceUtils.setPrefString(this, "account", user.getAccount());
		// The stored password is the result of hashPassword over account and password, not the
		// typed text.
		PreferenceUtils.setPrefString(this, "password", CXUtils.hashPassword(user.getAccount(), user.getPassword()));
		Toast.makeText(this, "注册成功!", Toast.LENGTH_SHORT).show();
		sendBroadcast(new Intent(
				CXBroadcastReceiver.LONG_CONNECT));
		// Result code 102 tells the calling activity that registration succeeded.
		setResult(102);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 注册
		case R.id.btn_register:
			// The request goes out only when validation passes; invalid input just shows a toast
			// and leaves the dialog hidden.
			if (isLegal()) {
				mWaitingDialog.show("正在注册");
				new UserRequest(this, mHandler).register(etAccount.getText()
						.toString(), etPassword.getText().toString());
			}
			break;
		}
	}
}
