/*
 * Logs in through the More panel, then logs out from the main menu. Checks that the server token,
 * CXContext, preferences and the login panel are cleared. Checks that the long connection is
 * disconnected and then reconnected by broadcast, and that InvestorService is stopped and started
 * again.
 */
package com.fenlelix.investor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.zenmenix.investor.tv.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J9: logout from the main menu: server told, long connection dropped and reopened, login cleared. */
public class LogoutTest extends AccountRun {

	@Test
	public void logoutFromMenu() throws Exception {
		final MainActivity main = start();
		more(main);
		login(main, "tester01", "123456");
		// the More panel hears of the logout once, though it resumed again after the login
		assertEquals(1, MainActivity.mListeners.size());
		final Application app = RuntimeEnvironment.getApplication();
		startServices();
		// Cleared so that the logout's disconnect and connect are the only two broadcasts
		// recorded.
		shadowOf(app).clearBroadcastIntents();
		// Menu item 2 is the logout.
		shadowOf(main).clickMenuItem(2);
		waitFor("logout reply", () -> "注销网络请求成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(stub.account("tester01").token);
		assertEquals(-1, CXContext.UID);
		assertNull(CXContext.loginUser);
		// The defaults 0 and null differ from the expected -1 and "", so these checks pass only if
		// the logout writes those values.
		assertEquals(-1, PreferenceUtils.getPrefInt(app, "id", 0));
		assertEquals("", PreferenceUtils.getPrefString(app, "account", null));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_login).getVisibility());
		waitFor("reconnect", () -> shadowOf(app).getBroadcastIntents().size() == 2);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.prisara.investor.action.START_LONG_DISCONNECT", sent.get(0).getAction());
		assertEquals("com.prisara.investor.action.START_LONG_CONNECT", sent.get(1).getAction());
		waitFor("service restarted", () -> shadowOf(app).peekNextStartedService() != null);
		assertEquals("com.fenlelix.investor.tv.service.InvestorService", shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
