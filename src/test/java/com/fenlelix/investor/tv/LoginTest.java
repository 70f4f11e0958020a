/*
 * Tests login from the More panel. A successful login stores the user in CXContext, in preferences
 * and in the local UserDao, broadcasts the long-connection start and switches the panel. A second
 * test covers the field rules and a wrong password. It then shows that an account stored on the
 * device still logs in with its old password after the server changes it.
 */
package com.fenlelix.investor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.fenlelix.investor.tv.dao.UserDao;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.zenmenix.investor.tv.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J7: login from the More panel; its field, stored-account and server rules. */
public class LoginTest extends AccountRun {

	@Test
	public void loginFromMorePanelStoresTheUser() throws Exception {
		final MainActivity main = start();
		more(main);
		Application app = RuntimeEnvironment.getApplication();
		// Broadcasts are cleared first, so the login's broadcast is the first one recorded.
		shadowOf(app).clearBroadcastIntents();
		LoginActivity login = login(main, "tester01", "123456");
		// 101 is the result code set on success, and 1001 is tester01's id in the stub data.
		assertEquals(101, shadowOf(login).getResultCode());
		assertEquals(1001, CXContext.UID);
		assertEquals(stub.account("tester01").token, CXContext.TOKEN);
		assertEquals("测试用户", CXContext.loginUser.getNickName());
		assertEquals(1001, PreferenceUtils.getPrefInt(app, "id", -1));
		assertEquals(CXContext.TOKEN, PreferenceUtils.getPrefString(app, "token", ""));
		assertNotNull(new UserDao().login("tester01", "123456"));
		// The password is stored as plain text neither in UserDao nor in preferences; because the
		// preference default is the plain password, a missing key would fail the check too.
		assertNotEquals("123456", new UserDao().getUserById(1001).getPassword());
		assertNotEquals("123456", PreferenceUtils.getPrefString(app, "password", "123456"));
		assertEquals("com.prisara.investor.action.START_LONG_CONNECT", shadowOf(app).getBroadcastIntents().get(0).getAction());
		waitFor("message panel", () -> main.findViewById(R.id.layout_message).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.layout_login).getVisibility());
	}

	@Test
	public void fieldRulesWrongPasswordAndStoredAccount() throws Exception {
		MainActivity main = start();
		more(main);
		stub.addAccount("stored01", "123456", "存储用户", 1);
		main.findViewById(R.id.btn_login).performClick();
		final LoginActivity login = next(LoginActivity.class);
		assertEquals("用户名不能为空", fill(login, "", "123456", R.id.btn_login));
		// A password made of one space counts as empty.
		assertEquals("密码不能为空", fill(login, "stored01", " ", R.id.btn_login));
		final String failed = login.getString(com.prisara.R.string.toast_login_failed);
		fill(login, "stored01", "654321", R.id.btn_login);
		waitFor("failure toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the activity stays open, the latest dialog is no longer showing and no
		// one is logged in.
		assertFalse(login.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
		assertEquals(-1, CXContext.UID);
		fill(login, "stored01", "123456", R.id.btn_login);
		waitFor("login from the server", login::isFinishing);
		// the server takes another password now: the account stored on this device still logs in
		stub.account("stored01").password = "abcdef";
		main.findViewById(R.id.btn_login).performClick();
		final LoginActivity stored = next(LoginActivity.class);
		fill(stored, "stored01", "123456", R.id.btn_login);
		waitFor("stored login", stored::isFinishing);
		assertEquals(101, shadowOf(stored).getResultCode());
	}
}
