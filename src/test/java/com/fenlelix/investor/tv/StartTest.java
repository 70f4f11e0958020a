/*
 * Starting the app registers a visitor account (identity 2), stores it in the local database and
 * in CXContext.visitor, and marks it as identity 2 on the stub. The main screen shows three live
 * rows from the stub's data and a clock whose text contains a weekday. Destroying the main
 * activity must end that clock's thread.
 */
package com.fenlelix.investor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlelix.investor.tv.dao.UserDao;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.zenmenix.investor.tv.model.UserInfo;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** J1: the start gets and stores a visitor, then opens the main screen with the live list. */
public class StartTest extends AppRun {

	@Test
	public void startStoresVisitorAndShowsLiveList() throws Exception {
		final MainActivity main = start();
		UserInfo visitor = new UserDao().getUserByIdentity(2);
		assertNotNull(visitor);
		assertEquals(visitor.getId(), CXContext.visitor.getId());
		assertEquals(2, stub.accounts.get(visitor.getId()).identity);
		final ViewGroup lives = (ViewGroup) main.findViewById(R.id.layout_content);
		waitFor("live list", () -> lives.getChildCount() == 3);
		assertEquals("黄金早盘直播：非农前瞻", ((TextView) lives.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		waitFor("clock", () -> ((TextView) main.findViewById(R.id.tv_time)).getText().toString().contains("星期"));
		assertTrue(main.findViewById(R.id.btn_menu_news).isShown());
		// The clock thread is read by reflection before destroy; the join waits at most 3 s, and
		// the thread must have ended by then.
		Thread clock = ReflectionHelpers.getField(main, "timeThread");
		destroy(main);
		clock.join(3000);
		assertFalse(clock.isAlive());
	}
}
