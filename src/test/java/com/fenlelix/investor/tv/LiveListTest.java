/*
 * Tests the live list on the main screen's tab in two cases. A filled list shows its rows, and
 * clicking a row opens LiveActivity with that item's sound and video rooms. An empty or failed
 * load shows the prompt image with no rows. The liveTab and text helpers are also used by other
 * tests; liveTab sets up a visitor (identity 2) before it builds MainActivity.
 */
package com.fenlelix.investor.tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** J2: the live list of the main screen (31180). */
public class LiveListTest extends AppRun {

	static View liveTab() {
		LiveRoomTest.user("visitor", 2);
		return Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tab_content);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void liveListOpensRoom() throws Exception {
		View tab = start().findViewById(R.id.tab_content);
		final ViewGroup lives = (ViewGroup) tab.findViewById(R.id.layout_content);
		waitFor("live list", () -> lives.getChildCount() == 3);
		View item = lives.getChildAt(2);
		assertEquals("白银短线机会实盘讲解", text(item, R.id.tv_title));
		assertEquals("张志强", text(item, R.id.tv_name));
		assertEquals("52", text(item, R.id.btn_listener));
		// While there are rows, the prompt is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.iv_prompt).getVisibility());
		item.performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
		// The click also stores the item's rooms in CXContext.liveInfo; the third item carries
		// 8003 for sound and 9003 for video.
		assertEquals(8003, CXContext.liveInfo.getSoundRoomId());
		assertEquals(9003, CXContext.liveInfo.getVideoRoomId());
	}

	@Test
	public void emptyOrFailedListShowsPrompt() throws Exception {
		JsonArray all = stub.data.getAsJsonArray("lives");
		// The stub's live array is swapped for an empty one and put back in finally, so later
		// tests see the original three items again.
		stub.data.add("lives", new JsonArray());
		try {
			final View tab = liveTab();
			waitFor("prompt", () -> tab.findViewById(R.id.iv_prompt).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, tab.findViewById(R.id.progress).getVisibility());
			assertEquals(0, ((ViewGroup) tab.findViewById(R.id.layout_content)).getChildCount());
		} finally {
			stub.data.add("lives", all);
		}
		// Stopping the stub makes the same request fail. The finally starts a new stub from the
		// stub.data property (default stubs/data.json) and assigns it to the shared stub field
		// that later tests use.
		stub.stop();
		try {
			final View tab = liveTab();
			waitFor("prompt", () -> tab.findViewById(R.id.iv_prompt).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, tab.findViewById(R.id.progress).getVisibility());
			assertEquals(0, ((ViewGroup) tab.findViewById(R.id.layout_content)).getChildCount());
		} finally {
			stub = StubServer.start(System.getProperty("stub.data", "stubs/data.json"));
		}
	}
}
