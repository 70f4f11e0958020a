/*
 * Tests the news tab. Its first page of ten items loads when the news menu button takes focus.
 * Selecting the last row loads the next page, and a page that failed is asked for again. Speech
 * reads items through TextToSpeech one after another. speech() rebuilds the text expected for an
 * old item, spoken() returns what the last TextToSpeech instance said, and the tests compare the
 * two position by position.
 */
package com.fenlelix.investor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlelix.investor.tv.fragment.NewsFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenmenix.investor.tv.model.NewsInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** J4: the news feed by page, read aloud through the iflytek stand-in (spoken by TextToSpeech). */
public class NewsTest extends AppRun {
	/**
	 * Set by openNews; list() and the tests reach the views through it.
	 */
	private MainActivity main;

	/** The news tab, shown when its menu button takes the focus, with its first page. */
	private ListView openNews() throws Exception {
		main = start();
		main.findViewById(R.id.btn_menu_news).requestFocus();
		// list() can be null until the tab is shown, so the wait checks for that first.
		waitFor("news page 1", () -> list() != null && list().getCount() == 10);
		return list();
	}

	private ListView list() {
		// The list is looked up on each call, because the view only appears once the tab is shown.
		return (ListView) main.findViewById(R.id.lv_news);
	}

	private static List<String> spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	/** The text synthetizeInSilence builds for an item older than the day before yesterday. */
	private static String speech(ListView lv, int position) {
		NewsInfo info = (NewsInfo) lv.getItemAtPosition(position);
		// Timestamps are in seconds, hence the times 1000, and the date, two tabs and the title
		// together form the spoken text.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(info.getTimestamp() * 1000) + "\t\t" + info.getTitle();
	}

	@Test
	public void playReadsHeadlinesWithPauseAndResume() throws Exception {
		ListView lv = openNews();
		assertEquals("现货黄金小幅走高（第1条）", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		main.findViewById(R.id.btn_play).performClick();
		// Play reads item 0. A second click stops the speech, and idling the main looper shows
		// that nothing more is spoken while stopped.
		assertEquals(speech(lv, 0), spoken().get(0));
		main.findViewById(R.id.btn_play).performClick();
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, spoken().size());
		main.findViewById(R.id.btn_play).performClick();
		// Playing again starts item 0 over instead of resuming inside it, and then moves on to
		// item 1.
		assertEquals(speech(lv, 0), spoken().get(1));
		waitFor("next item", () -> spoken().size() > 2);
		assertEquals(speech(lv, 1), spoken().get(2));
	}

	@Test
	public void lastRowLoadsNextPageAndFailureShowsToast() throws Exception {
		final ListView lv = openNews();
		// Row 9 is the last of page 1, and selecting it loads page 2.
		select(main, lv, 9);
		waitFor("page 2", () -> lv.getCount() == 20);
		assertEquals("现货黄金小幅走高（第11条）", ((NewsInfo) lv.getItemAtPosition(10)).getTitle());
		selectFailing("news", main, lv, 19);
		// The failing request leaves the count at 20.
		assertEquals(20, lv.getCount());
		// the failed page is asked for again
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		select(main, lv, 19);
		// Page 3 holds the stub's last 5 items, for 25 in all.
		waitFor("page 3", () -> lv.getCount() == 25);
	}

	@Test
	public void clickedRowIsReadThenTheNextUntilTheLast() throws Exception {
		ListView lv = openNews();
		select(main, lv, 8);
		// Down and up of the centre key click row 8. Row 8 is read, then row 9, and speech stops
		// at row 9, the last loaded row.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		waitFor("the last item", () -> spoken().size() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(speech(lv, 8), spoken().get(0));
		assertEquals(speech(lv, 9), spoken().get(1));
		assertEquals(2, spoken().size());
		assertFalse(NewsFragment.mSpeechSynthesizer.isSpeaking());
		// Play after that starts again from item 0.
		main.findViewById(R.id.btn_play).performClick();
		assertEquals(speech(lv, 0), spoken().get(2));
	}

	@Test
	public void timesOfTodayAndYesterdayAreNamed() throws Exception {
		// Noon today is turned into seconds; the same time one day earlier serves as yesterday.
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		JsonObject today = new JsonObject(), yesterday = new JsonObject();
		today.addProperty("title", "今日快讯");
		today.addProperty("timestamp", noon.getTimeInMillis() / 1000);
		noon.add(Calendar.DATE, -1);
		yesterday.addProperty("title", "昨日快讯");
		yesterday.addProperty("timestamp", noon.getTimeInMillis() / 1000);
		JsonArray news = stub.data.getAsJsonArray("news");
		// Both items are added at the end of the stub's news but are shown first and second, today
		// above yesterday; the finally removes them so other tests see the original feed.
		news.add(yesterday);
		news.add(today);
		try {
			ListView lv = openNews();
			// The list shows only the time for today and adds a prefix for yesterday, while the
			// spoken text uses its own form with two spaces.
			assertEquals("12:00", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
			assertEquals("昨天 12:00", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_time)).getText().toString());
			lv.performItemClick(lv.getChildAt(1), 1, 1);
			assertEquals("昨天  12:00\t\t昨日快讯", spoken().get(0));
			lv.performItemClick(lv.getChildAt(0), 0, 0);
			assertEquals("今天  12:00\t\t今日快讯", spoken().get(1));
		} finally {
			news.remove(today);
			news.remove(yesterday);
		}
	}
}
