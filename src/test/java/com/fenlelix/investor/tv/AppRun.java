package com.fenlelix.investor.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenlelix.investor.tv.dao.UserDao;
import com.fenlelix.investor.tv.fragment.MoreFragment;
import com.fenlelix.investor.tv.service.InvestorService;
import com.fenlelix.investor.tv.frame.constant.CXCache;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.fenlelix.investor.tv.receiver.CXBroadcastReceiver;
import com.prisara.service.UpdateAppService;
import com.zenmenix.investor.tv.frame.http.AsyncHttpRequest;
import com.zenmenix.investor.tv.model.UserInfo;
import com.zenmenix.investor.tv.util.CXLoader;
import com.zenmenix.investor.tv.util.PreferenceUtils;
import com.zenmenix.investor.tv.util.SoundManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import stub.StubServer;

/**
 * Base of the tests: starts the stub server (data file: -Dstub.data, else stubs/data.json) and
 * runs the app under Robolectric as Android would: from the launcher activity, handing on the
 * activities and the service that it starts, and waiting for replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	protected static StubServer stub;

	@BeforeClass
	public static void startStub() throws Exception {
		stub = StubServer.start(System.getProperty("stub.data", "stubs/data.json"));
	}

	@AfterClass
	public static void stopStub() {
		stub.stop();
	}

	/** Each test gets a new application; the app's static state starts anew with it. */
	@Before
	public void resetApp() {
		CXLoader.isInit = false;
		CXContext.UID = -1;
		CXContext.TOKEN = "";
		CXContext.loginUser = null;
		CXContext.visitor = null;
		CXContext.liveInfo = null;
		CXCache.clear();
		MainActivity.mListeners.clear();
		CXBroadcastReceiver.mListeners.clear();
		InvestorService.mListeners.clear();
		UpdateAppService.mUpdateListeners.clear();
		InvestorService.mMessageListeners.clear();
		InvestorService.mSendListeners.clear();
		ReflectionHelpers.setStaticField(SoundManager.class, "soundManager", null);
	}

	/**
	 * Ends a test once the replies and room loads that it set off are handled. One handled while the
	 * next test sets up lays out views before Robolectric has its ActivityThread, and that fails.
	 */
	@After
	public void settle() throws Exception {
		Set<?> running = ReflectionHelpers.getStaticField(AsyncHttpRequest.class, "running");
		waitFor("replies", running::isEmpty);
		ExecutorService rooms = ReflectionHelpers.getStaticField(MoreFragment.class, "ROOM_LOADER");
		rooms.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Starts the activity that the app asked for last, as Android would. */
	public static <T extends Activity> T next(Class<T> type) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		waitFor("start of " + type.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished activity's result back to the one that opened it, as Android would: pause, result, resume. */
	public static void back(Activity from, Activity to) {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(to);
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		in.callActivityOnResume(to);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pauses, stops and destroys a started activity, as Android does once it has finished. */
	public static void destroy(Activity activity) {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(activity);
		in.callActivityOnStop(activity);
		in.callActivityOnDestroy(activity);
	}

	/** Starts the service for each start the app asked for; returns the last one. */
	public static InvestorService startServices() {
		Application app = RuntimeEnvironment.getApplication();
		InvestorService service = null;
		Intent intent;
		shadowOf(Looper.getMainLooper()).idle();
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			service = Robolectric.buildService(InvestorService.class, intent).create().startCommand(0, 1).get();
		}
		return service;
	}

	/** Stores a stub account in the app's DB as its visitor (identity 2) or its stored login, for start() to restore. */
	public static void storeUser(StubServer.Account a) {
		Application app = RuntimeEnvironment.getApplication();
		CXLoader.initApp(app);
		UserInfo user = new UserInfo();
		user.setId(a.id);
		user.setAccount(a.account);
		user.setPassword(a.password);
		user.setNickName(a.nickName);
		user.setIdentity(a.identity);
		new UserDao().createUser(user);
		if (a.identity != 2) {
			PreferenceUtils.setPrefInt(app, "id", a.id);
		}
	}

	/** Moves a list's selection down with the D-pad, as a TV remote does, to the row given. */
	public static void select(Activity activity, ListView list, int position) {
		list.requestFocus();
		while (list.getSelectedItemPosition() < position) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Moves a list's selection to the row while the stub fails that CMDId ("news": the feed), and waits for the failure toast. */
	public static void selectFailing(String cmdId, Activity activity, ListView list, int position) throws Exception {
		stub.failing.add(cmdId);
		try {
			select(activity, list, position);
			waitFor("failure toast", () -> "网络请求异常,请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			stub.failing.remove(cmdId);
		}
	}

	/** The start: the launcher SplashActivity, then MainActivity and the long connection. */
	public static MainActivity start() throws Exception {
		// as on a device, the visitor reply is handled while the splash shows (its timer looks at 2 s)
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
		waitFor("visitor", () -> CXContext.visitor != null || CXContext.UID != -1);
		splash.start().postCreate(null).resume().visible();
		MainActivity main = next(MainActivity.class);
		startServices();
		return main;
	}
}
