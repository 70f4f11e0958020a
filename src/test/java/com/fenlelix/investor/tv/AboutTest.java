package com.fenlelix.investor.tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;

/** J10: About from the main screen's button and menu (the web About from MainTabActivity: MainTabTest). */
public class AboutTest extends AppRun {

	@Test
	public void aboutFromMainButtonAndMenu() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.btn_about).performClick();
		AboutActivity about = next(AboutActivity.class);
		assertEquals("投资者TV", ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		shadowOf(main).clickMenuItem(3);
		next(AboutActivity.class);
	}
}
