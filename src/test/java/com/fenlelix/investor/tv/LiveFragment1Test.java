/*
 * Robolectric test that hosts LiveFragment1 in a plain FragmentActivity for a visitor and checks
 * that the stub's three live items are laid out side by side in one row, with the second item's
 * title and listener count shown.
 */
package com.fenlelix.investor.tv;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenlelix.investor.tv.fragment.LiveFragment1;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J14: LiveFragment1 shows the live list as a one-row grid when a FragmentActivity hosts it. */
public class LiveFragment1Test extends AppRun {

	@Test
	public void liveListAsOneRowGrid() throws Exception {
		LiveRoomTest.user("visitor", 2);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow adds the fragment synchronously, so its grid view already exists for the
		// findViewById just below.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LiveFragment1()).commitNow();
		final GridView grid = (GridView) host.findViewById(R.id.gridview_live);
		waitFor("grid", () -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
		assertEquals(3, grid.getNumColumns());
		// Equal tops for the first and third cells prove that all three share one row.
		assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
		assertEquals("原油库存数据解读", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("86", ((TextView) grid.getChildAt(1).findViewById(R.id.btn_listener)).getText().toString());
		assertEquals(View.VISIBLE, host.findViewById(R.id.iv_right).getVisibility());
	}
}
