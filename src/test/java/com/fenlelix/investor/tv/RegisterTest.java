/*
 * Drives registration through the app's own screens, reached either from the More panel or from
 * the login screen. The first test checks that a new account becomes the current user in
 * CXContext, in preferences and in the local database, with the password never kept as typed. The
 * second test feeds each rejected input to the form and reads back the message fill returns. It
 * also checks that an existing name only toasts, and that a valid form returns to login with both
 * fields filled in.
 */
package com.fenlelix.investor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.fenlelix.investor.tv.dao.UserDao;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.zenmenix.investor.tv.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J8: register from the More panel; the field rules, an existing account, the login form filled in. */
public class RegisterTest extends AccountRun {

	@Test
	public void registerFromMorePanelLogsIn() throws Exception {
		final MainActivity main = start();
		more(main);
		main.findViewById(R.id.btn_register).performClick();
		final RegisterActivity register = next(RegisterActivity.class);
		fill(register, "newuser01", "abc123", R.id.btn_register);
		waitFor("register", register::isFinishing);
		// Registering from the More panel finishes with result code 102; the path through the
		// login screen instead leaves the login activity with 101.
		assertEquals(102, shadowOf(register).getResultCode());
		int id = stub.account("newuser01").id;
		assertEquals(id, CXContext.UID);
		assertEquals(id, PreferenceUtils.getPrefInt(RuntimeEnvironment.getApplication(), "id", -1));
		// The stored password must differ from what was typed, so a form that stores the plain
		// text fails here.
		assertNotEquals("abc123", new UserDao().getUserById(id).getPassword());
		// The default passed in is the typed password itself, so a missing "password" preference
		// fails this assertion just as a plain-text one would.
		assertNotEquals("abc123", PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "password", "abc123"));
		back(register, main);
		// Back on the main screen, the login layout must go, which shows the registered user is
		// now treated as logged in.
		waitFor("message panel", () -> main.findViewById(R.id.layout_login).getVisibility() == View.GONE);
	}

	@Test
	public void fieldRulesExistingAccountAndLoginForm() throws Exception {
		MainActivity main = start();
		more(main);
		main.findViewById(R.id.btn_login).performClick();
		LoginActivity login = next(LoginActivity.class);
		login.findViewById(R.id.btn_register).performClick();
		final RegisterActivity register = next(RegisterActivity.class);
		String name = "用户名须为6到20位，且不能含非法字符", password = "密码须为6到20位";
		// A lone space counts as an empty name, so the name is not simply checked for length.
		assertEquals("用户名不能为空", fill(register, " ", "abc123", R.id.btn_register));
		assertEquals("密码不能为空", fill(register, "newuser02", "", R.id.btn_register));
		// Boundary cases follow: a space and "!" are illegal characters, "user5" is 5 characters
		// (below 6), and the next name is 21 (above 20).
		assertEquals(name, fill(register, "new user!", "abc123", R.id.btn_register));
		assertEquals(name, fill(register, "user5", "abc123", R.id.btn_register));
		assertEquals(name, fill(register, "user56789012345678901", "abc123", R.id.btn_register));
		// Passwords of 5 characters ("abc12") and 21 characters ("abc" plus 18 digits) sit just
		// outside the 6 to 20 range.
		assertEquals(password, fill(register, "newuser02", "abc12", R.id.btn_register));
		assertEquals(password, fill(register, "newuser02", "abc123456789012345678", R.id.btn_register));
		// None of the rejected forms may reach the server, so no account exists under the name
		// they used.
		assertNull(stub.account("newuser02"));
		// tester01 is an account the stub already holds; the screen must stay open and only toast.
		fill(register, "tester01", "abc123", R.id.btn_register);
		waitFor("existing account toast", () -> "该账号已经存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		// A 12-character password sits inside the range, so this form succeeds.
		fill(register, "newuser02", "abc123456789", R.id.btn_register);
		waitFor("register", register::isFinishing);
		back(register, login);
		assertEquals("newuser02", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
		assertEquals("abc123456789", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
		assertEquals(101, shadowOf(login).getResultCode());
	}
}
