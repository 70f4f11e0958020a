package com.fenlelix.investor.tv;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import org.robolectric.shadows.ShadowToast;

/** Shared steps of the account and analyst tests: the More panel, the account forms. */
public abstract class AccountRun extends AppRun {

	static GridView grid(MainActivity main) {
		return (GridView) main.findViewById(R.id.gridview_more);
	}

	/** Focuses the More menu button, as the D-pad does; returns the analyst grid once it shows. */
	static GridView more(final MainActivity main) throws Exception {
		main.findViewById(R.id.btn_menu_more).requestFocus();
		waitFor("analyst square", () -> grid(main) != null && grid(main).getChildCount() > 0);
		return grid(main);
	}

	/** The text of the follow button of the analyst at this grid position. */
	static String care(MainActivity main, int position) {
		return ((Button) grid(main).getChildAt(position).findViewById(R.id.btn_care)).getText().toString();
	}

	/** Fills in the account form, clicks its button and returns the toast it gives at once (or null). */
	static String fill(Activity form, String account, String password, int button) {
		ShadowToast.reset();
		((EditText) form.findViewById(R.id.et_account)).setText(account);
		((EditText) form.findViewById(R.id.et_password)).setText(password);
		form.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in from the More panel's login button and hands the result back to the main screen. */
	static LoginActivity login(MainActivity main, String account, String password) throws Exception {
		main.findViewById(R.id.btn_login).performClick();
		final LoginActivity login = next(LoginActivity.class);
		fill(login, account, password, R.id.btn_login);
		waitFor("login", login::isFinishing);
		back(login, main);
		return login;
	}
}
