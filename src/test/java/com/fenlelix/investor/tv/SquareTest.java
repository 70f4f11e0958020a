/*
 * Exercises the analyst square grid in the More panel. Following from a card first needs a login:
 * the card tap only toasts, while the follow button opens the login screen. After login, follows
 * and unfollows appear both on the card's button and in stub.follows, keyed by user id. Selecting
 * the last row loads the next page with a single request. Follow state belongs to each user, so
 * logging out and in as another user starts from that user's own follows.
 */
package com.fenlelix.investor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.fenlelix.investor.tv.frame.constant.CXCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenmenix.investor.tv.frame.http.AsyncHttpRequest;
import com.zenmenix.investor.tv.model.SquareAnalystInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** J6: the analyst square in the More panel: follow and unfollow, login first, paging. */
public class SquareTest extends AccountRun {

	@Test
	public void followFromSquare() throws Exception {
		final MainActivity main = start();
		GridView grid = more(main);
		// The first page shows four analyst cards.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("王建华", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		// Logged out, tapping the card only toasts; the follow button (next line) is what leads to
		// the login screen.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("需要登录后才能关注分析师", ShadowToast.getTextOfLatestToast());
		grid.getChildAt(0).findViewById(R.id.btn_care).performClick();
		final LoginActivity login = next(LoginActivity.class);
		fill(login, "tester01", "123456", R.id.btn_login);
		waitFor("login", login::isFinishing);
		back(login, main);
		grid.getChildAt(0).findViewById(R.id.btn_care).performClick();
		waitFor("followed", () -> care(main, 0).equals("已关注"));
		// tester01 follows under id 1001 on the stub, and the set must hold exactly analyst 101.
		assertEquals(new HashSet<>(Arrays.asList(101)), stub.follows.get(1001));
		// Once logged in, tapping a followed card unfollows, leaving the set empty rather than
		// removed.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitFor("unfollowed", () -> care(main, 0).equals("关注"));
		assertTrue(stub.follows.get(1001).isEmpty());
	}

	@Test
	public void pagesOnTheLastRow() throws Exception {
		// Copies of the first analyst with ids 201 to 240 are appended, 40 more, giving enough
		// entries for a second page. stub.data is shared, so the finally block trims the array
		// back to its first 5 entries.
		JsonArray analysts = stub.data.getAsJsonArray("analysts");
		for (int id = 201; id <= 240; id++) {
			JsonObject a = analysts.get(0).getAsJsonObject().deepCopy();
			a.addProperty("id", id);
			a.addProperty("nickName", "分析师" + id);
			analysts.add(a);
		}
		try {
			final GridView grid = more(start());
			// The first page holds 36 cards; the second page brings the count to 44, ending with
			// the analyst with id 240 at index 43.
			waitFor("first page", () -> grid.getAdapter().getCount() == 36);
			// Both last-row selections are made while the stub is held, so the second one arrives
			// while the first page request is still unanswered.
			synchronized (stub) { // the stub answers once both selections in the last row are made
				grid.setSelection(33);
				shadowOf(Looper.getMainLooper()).idle();
				grid.setSelection(34);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The static running set of AsyncHttpRequest must be empty too, so no request is still
			// in flight when the log lines are counted.
			waitFor("second page", () -> grid.getAdapter().getCount() == 44
					&& ((Set<?>) ReflectionHelpers.getStaticField(AsyncHttpRequest.class, "running")).isEmpty());
			// Exactly two page requests are logged, the first page and one more, so the second
			// last-row selection started no duplicate.
			assertEquals(2, ShadowLog.getLogsForTag("investor").stream().filter(l -> l.msg.startsWith("90390请求开始")).count());
			assertEquals("分析师240", ((SquareAnalystInfo) grid.getAdapter().getItem(43)).getNickName());
		} finally {
			while (analysts.size() > 5) {
				analysts.remove(5);
			}
		}
	}

	@Test
	public void followStateIsPerUser() throws Exception {
		final MainActivity main = start();
		GridView grid = more(main);
		int one = stub.addAccount("fans0001", "123456", "粉丝一", 1).id, two = stub.addAccount("fans0002", "123456", "粉丝二", 1).id;
		// User one already follows analyst 101 on the server before logging in.
		stub.follows.put(one, new HashSet<>(Arrays.asList(101)));
		login(main, "fans0001", "123456");
		// Waits until the login has loaded user one's follows into the cache, so logging out must
		// then clear them from the card.
		waitFor("followed list cached", () -> CXCache.cachedMyAnalystId.contains("101"));
		// Menu item 2 logs out; the card must fall back to the unfollowed label.
		shadowOf(main).clickMenuItem(2);
		waitFor("logged out", () -> care(main, 0).equals("关注"));
		login(main, "fans0002", "123456");
		grid.getChildAt(0).findViewById(R.id.btn_care).performClick();
		waitFor("followed", () -> care(main, 0).equals("已关注"));
		// User two's follow is stored under user two's id, and user one's set is left as it was.
		assertEquals(new HashSet<>(Arrays.asList(101)), stub.follows.get(two));
		assertEquals(new HashSet<>(Arrays.asList(101)), stub.follows.get(one));
	}
}
