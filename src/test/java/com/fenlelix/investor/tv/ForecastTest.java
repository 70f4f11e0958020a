/*
 * Tests the forecast tab against the stub server. It covers the first page of 20 rows, a row's
 * detail whose HTML content renders as styled text, praise clicks that the stub counts per
 * forecast, and paging once the D-pad reaches the last row, where a failed page shows a toast and
 * is asked for again. Each test starts the app and focuses the forecast menu button, then reads
 * the views and the stub's counters.
 */
package com.fenlelix.investor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmenix.investor.tv.model.ForecastInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

/** J5: forecasts by page, the detail with its HTML content, and praise counted by the stub. */
public class ForecastTest extends AppRun {
	private MainActivity main;

	/** The forecast tab, shown when its menu button takes the focus, with its first page (20). */
	private ListView openForecasts() throws Exception {
		main = start();
		main.findViewById(R.id.btn_menu_forecast).requestFocus();
		// The list is null until the tab shows, and a full first page is 20 rows.
		waitFor("forecasts page 1", () -> list() != null && list().getCount() == 20);
		return list();
	}

	private ListView list() {
		return (ListView) main.findViewById(R.id.lv_forecast);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Clicks the list's row and waits for the detail that it opens. */
	private static ForecastDetailActivity detail(ListView lv, int position) throws Exception {
		lv.performItemClick(lv.getChildAt(position), position, position);
		ForecastDetailActivity d = next(ForecastDetailActivity.class);
		// The detail hides its progress bar once its reply has been handled.
		waitFor("detail", () -> d.findViewById(R.id.progress).getVisibility() == View.GONE);
		return d;
	}

	@Test
	public void rowOpensDetailFromTheStub() throws Exception {
		ListView lv = openForecasts();
		View row = lv.getChildAt(1);
		assertEquals("原油反弹能否持续", text(row, R.id.tv_title));
		assertEquals("李晓梅", text(row, R.id.tv_name));
		// The detail's fields are read through its decor view.
		View d = detail(lv, 1).getWindow().getDecorView();
		assertEquals("原油反弹能否持续", text(d, R.id.tv_forecast_title));
		assertEquals("李晓梅", text(d, R.id.tv_forecast_name));
		// Formatted in the default time zone, as the screen is, so the check holds in any zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(1764946000000L), text(d, R.id.tv_forecast_time));
		assertEquals("原油反弹能否持续\n\n今日行情回顾与操作建议：逢低做多，严格止损。", text(d, R.id.tv_detail_content).trim());
		// The praise button shows the stub's count for this forecast, 3.
		assertEquals("3", text(d, R.id.btn_praise));
	}

	@Test
	public void contentIsHtmlAndPraiseIsCountedByTheStub() throws Exception {
		ForecastDetailActivity d = detail(openForecasts(), 0);
		Spanned content = (Spanned) ((TextView) d.findViewById(R.id.tv_detail_content)).getText();
		StyleSpan[] bold = content.getSpans(0, content.length(), StyleSpan.class);
		assertEquals(Typeface.BOLD, bold[0].getStyle());
		// The first bold span covers the title text.
		assertEquals("黄金日线分析：关注1980支撑", content.subSequence(content.getSpanStart(bold[0]), content.getSpanEnd(bold[0])).toString());
		// No HTML tag is left over as plain text.
		assertFalse(content.toString().contains("<"));
		// Each click raises the shown count and the stub's count for forecast 201 by one, so 1 and
		// then 2.
		for (int n = 1; n <= 2; n++) {
			final String shown = String.valueOf(n);
			d.findViewById(R.id.btn_praise).performClick();
			waitFor("praise " + n, () -> text(d.getWindow().getDecorView(), R.id.btn_praise).equals(shown));
			assertEquals(n, (int) stub.praises.get(201));
		}
	}

	@Test
	public void praiseOfADetailThatFailedToLoadIsCounted() throws Exception {
		ListView lv = openForecasts();
		// The stub lives for the whole class, so praise counts from earlier tests carry over.
		int before = stub.praises.get(201);
		// With 90362 failing, the detail's own load fails while the praise still goes through.
		stub.failing.add("90362");
		try {
			ForecastDetailActivity d = detail(lv, 0);
			d.findViewById(R.id.btn_praise).performClick();
			// This log line marks that the praise reply has been handled.
			waitFor("praise reply", () -> ShadowLog.getLogsForTag("investor").stream().anyMatch(l -> l.msg.equals("31123请求结束")));
			assertEquals(before + 1, (int) stub.praises.get(201));
			// With no detail loaded, the button keeps its label 赞 even though the stub counted the
			// praise.
			assertEquals("赞", text(d.getWindow().getDecorView(), R.id.btn_praise));
		} finally {
			stub.failing.remove("90362");
		}
	}

	@Test
	public void lastRowLoadsNextPageAndFailureShowsToast() throws Exception {
		final ListView lv = openForecasts();
		// Reaching the last row, 19, asks for page 2 under 90360, which fails with a toast.
		selectFailing("90360", main, lv, 19);
		ShadowToast.reset();
		// the failed page is asked for again
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		select(main, lv, 19);
		waitFor("page 2", () -> lv.getCount() == 22);
		// Page 2 adds 2 rows, from 20 to 22, and its first row has id 221.
		assertEquals(221, ((ForecastInfo) lv.getItemAtPosition(20)).getId());
		// At the new last row, 21, page 3 fails too, and the count stays at 22.
		selectFailing("90360", main, lv, 21);
		assertEquals(22, lv.getCount());
	}
}
