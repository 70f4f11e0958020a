package com.fenlelix.investor.tv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start (README): runs the app from its launcher activity against the stub server and prints
 * what the main screen shows. Not part of the test run: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppRun {

	@Test
	public void run() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		final MainActivity main = start();
		final ViewGroup lives = (ViewGroup) main.findViewById(R.id.layout_content);
		waitFor("live list", () -> lives.getChildCount() > 0);
		Thread.sleep(1200);
		waitFor("clock", () -> ((TextView) main.findViewById(R.id.tv_time)).length() > 0);
		System.out.println("==== " + main.getClass().getSimpleName());
		print(main.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + (group.getId() == R.id.layout_content ? "  " : ""));
			}
		}
	}
}
