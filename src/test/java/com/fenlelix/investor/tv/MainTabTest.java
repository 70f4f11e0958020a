/*
 * Walks MainTabActivity's four tabs in order. For each it checks the tab's icon resource and that
 * its fragment becomes visible, then checks the weekday clock, the About page and the back-twice
 * exit. The exit calls System.exit, so a SecurityManager whose checkExit throws records the status
 * and keeps the test JVM running; the finally removes the manager. After the exit, the test checks
 * for the disconnect broadcast and for the end of the clock thread.
 */
package com.fenlelix.investor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlelix.investor.tv.fragment.ForecastFragment;
import com.fenlelix.investor.tv.fragment.LiveFragment;
import com.fenlelix.investor.tv.fragment.MoreFragment;
import com.fenlelix.investor.tv.fragment.NewsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** J14: the tabbed main screen MainTabActivity after the start: tabs and their fragments, clock, About, back twice exits. */
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public class MainTabTest extends AppRun {

	@Test
	public void tabsShowTheirFragmentsAndBackTwiceExits() throws Exception {
		start();
		final MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		final FragmentTabHost host = (FragmentTabHost) tab.findViewById(android.R.id.tabhost);
		// Icons and fragment classes are matched to the tabs by index 0 to 3.
		int[] icons = { R.drawable.tab_live_selector, R.drawable.tab_news_selector, R.drawable.tab_forecast_selector, R.drawable.tab_self_selector };
		Class<?>[] fragments = { LiveFragment.class, NewsFragment.class, ForecastFragment.class, MoreFragment.class };
		assertEquals(4, host.getTabWidget().getTabCount());
		for (int i = 0; i < 4; i++) {
			ImageView icon = (ImageView) host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.imageview);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			host.getTabWidget().getChildTabViewAt(i).performClick();
			final Class<?> type = fragments[i];
			waitFor("tab " + i, () -> {
				// The current fragment is found by the tab host's current tag, and it must be of
				// the expected class and visible.
				Fragment f = tab.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
				return type.isInstance(f) && f.isVisible();
			});
			// On the live tab the test also waits for its three items before clicking the next
			// tab.
			if (i == 0) {
				final ViewGroup lives = (ViewGroup) tab.findViewById(R.id.layout_content);
				waitFor("live list", () -> lives.getChildCount() == 3);
			}
		}
		waitFor("clock", () -> ((TextView) tab.findViewById(R.id.tv_time)).getText().toString().contains("星期"));

		Application app = RuntimeEnvironment.getApplication();
		tab.findViewById(R.id.btn_about).performClick();
		AboutWebActivity web = next(AboutWebActivity.class);
		assertEquals("file:///android_asset/about.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		tab.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(tab.isFinishing());
		final Integer[] exit = { null };
		System.setSecurityManager(new SecurityManager() {
			// An empty checkPermission lets every other permission check pass, including the reset
			// to null in finally.
			public void checkPermission(Permission p) {}
			public void checkExit(int status) {
				exit[0] = status;
				// Throwing stops the exit, and the status is kept for the assert.
				throw new SecurityException("exit blocked by the test");
			}
		});
		try {
			tab.onBackPressed();
			waitFor("exit", () -> exit[0] != null);
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, (int) exit[0]);
		assertTrue(tab.isFinishing());
		boolean disconnect = false;
		// The disconnect may be any of the recorded broadcasts, so all of them are scanned.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			disconnect |= "com.prisara.investor.action.START_LONG_DISCONNECT".equals(i.getAction());
		}
		assertTrue(disconnect);
		// The clock thread is read before destroy, which must end it within 3 s.
		Thread clock = ReflectionHelpers.getField(tab, "timeThread");
		destroy(tab);
		clock.join(3000);
		assertFalse(clock.isAlive());
	}
}
