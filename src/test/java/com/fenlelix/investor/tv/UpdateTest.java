/*
 * Covers the version check at start. When the stub's version data is newer, a DialogVersion shows
 * the number, time and notes. "Update now" asks for UpdateAppService with type 2000, and the test
 * runs that service itself. The download reports progress in notification 18 and ends with an
 * install intent for a 65536-byte apk. The same file arrives when the response has no length. A
 * current version only toasts, and a failed download reports its failure and installs nothing. The
 * tests change stub.data's version, so a copy is taken once before the class and restored after
 * each test.
 */
package com.fenlelix.investor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fenlelix.investor.tv.frame.constant.CXConstants;
import com.fenlelix.investor.tv.view.DialogVersion;
import com.fenlelix.investor.tv.view.WaitingDialog;
import com.google.gson.JsonObject;
import com.prisara.dialog.DateUtil;
import com.prisara.service.UpdateAppListener;
import com.prisara.service.UpdateAppService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** J13: the version check at the start; a newer version is downloaded through UpdateAppService and installed. */
public class UpdateTest extends AppRun {
	private static JsonObject version;

	@BeforeClass
	public static void keepVersion() {
		// A deep copy is kept, because tests change the live object with addProperty.
		version = stub.data.getAsJsonObject("version").deepCopy();
	}

	@After
	public void restoreVersion() {
		// A fresh copy is put back each time, so a test's changes never reach the kept one.
		stub.data.add("version", version.deepCopy());
	}

	private static DialogVersion versionDialog() throws Exception {
		// Waits until the latest dialog is the version dialog; another dialog shown in the
		// meantime keeps the wait going.
		waitFor("version dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogVersion);
		return (DialogVersion) ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** "Update now", then runs the UpdateAppService start that the dialog asked for, as Android would. */
	private static void updateNow(DialogVersion dialog) {
		dialog.findViewById(R.id.dialog_btn_yes).performClick();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Other services the app started come first in the queue and are skipped until the
		// UpdateAppService start appears.
		do {
			intent = shadowOf(app).getNextStartedService();
		} while (!intent.getComponent().getClassName().equals(UpdateAppService.class.getName()));
		assertEquals(2000, intent.getIntExtra("type", 0));
		// Robolectric only records a started service, so the service is built with that intent,
		// then created and started with flags 0 and start id 1.
		Robolectric.buildService(UpdateAppService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		start();
		DialogVersion dialog = versionDialog();
		assertEquals("2.0.0", text(dialog, R.id.dialog_tv_version_code));
		// The version time is in milliseconds and is shown through DateUtil's format.
		assertEquals(DateUtil.format(new Date(1765000000000L)), text(dialog, R.id.dialog_tv_version_time));
		assertEquals("新增解盘点赞\n优化直播室音频\n修复若干问题\n", text(dialog, R.id.dialog_tv_message));
		final Application app = RuntimeEnvironment.getApplication();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final List<Integer> shown = new ArrayList<Integer>();
		UpdateAppService.mUpdateListeners.add(new UpdateAppListener() {
			public void onStart() {}
			public void onUpdate(int progress) {
				// At each progress step, notification 18's remote view is inflated and must read
				// the same percent the listener was given.
				TextView tv = (TextView) shadowOf(nm).getNotification(18).contentView.apply(app, null).findViewById(R.id.tv_progress);
				assertEquals("下载中" + progress + "%", tv.getText().toString());
				shown.add(progress);
			}
			public void onComplete() {}
			public void onFail() {}
		});
		updateNow(dialog);
		waitFor("install", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(CXConstants.DOWNLOAD_APP_PATH, "investor-tv-2.0.0.apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals(65536, apk.length());
		// More than one progress step must be seen; the message lists the steps if not.
		assertTrue(shown.toString(), shown.size() > 1);
		// Once the download ends, its progress notification is removed.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		WaitingDialog waiting = (WaitingDialog) ShadowDialog.getLatestDialog();
		// The last dialog is the waiting dialog, showing completion, and it is already dismissed.
		assertEquals("升级完成", text(waiting, R.id.content));
		assertFalse(waiting.isShowing());
	}

	@Test
	public void downloadWithoutLengthIsInstalled() throws Exception {
		start();
		DialogVersion dialog = versionDialog();
		// With a chunked response no Content-Length is sent, and the whole 65536 bytes must still
		// be saved; the flag is reset in finally.
		stub.chunked = true;
		try {
			updateNow(dialog);
			final Application app = RuntimeEnvironment.getApplication();
			waitFor("install", () -> shadowOf(app).peekNextStartedActivity() != null);
			assertEquals(65536, new File(CXConstants.DOWNLOAD_APP_PATH, "investor-tv-2.0.0.apk").length());
		} finally {
			stub.chunked = false;
		}
	}

	@Test
	public void currentVersionOnlyTellsSo() throws Exception {
		// A version number of "1" is not newer, so only the toast appears and no dialog is ever
		// shown.
		stub.data.getAsJsonObject("version").addProperty("versionDesNo", "1");
		start();
		waitFor("toast", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedDownloadShowsItsFailure() throws Exception {
		start();
		DialogVersion dialog = versionDialog();
		// The dialog has already appeared, so only the download is pointed at a file name the stub
		// answers with a failure.
		stub.data.getAsJsonObject("version").addProperty("file", "gone.apk");
		updateNow(dialog);
		waitFor("failure toast", () -> "财信新版本下载失败".equals(ShadowToast.getTextOfLatestToast()));
		WaitingDialog waiting = (WaitingDialog) ShadowDialog.getLatestDialog();
		assertEquals("升级失败", text(waiting, R.id.content));
		assertFalse(waiting.isShowing());
		// A failed download must start no install activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
