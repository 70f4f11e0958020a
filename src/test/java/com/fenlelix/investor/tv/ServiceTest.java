/*
 * Checks the background InvestorService end to end against the stub's long connection. A pushed
 * record of type 10010 must be stored as a message room, reported to InvestorService.mListeners,
 * played as a sound, vibrated, and shown as a notification that opens the forecast tab.
 * Connectivity and receiver broadcasts must stop and start the service. A visitor account
 * (identity 2) also logs in. Chats sent through the service binder reach only their named
 * receiver, and incoming chats are stored only when they are addressed to this user.
 * CXContext.sound and shake are static, so the test resets them in a finally block.
 */
package com.fenlelix.investor.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.fenlelix.investor.tv.dao.MessageDao;
import com.fenlelix.investor.tv.dao.MessageRoomDao;
import com.fenlelix.investor.tv.fragment.ForecastFragment;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.fenlelix.investor.tv.netPart.MyNetManager;
import com.fenlelix.investor.tv.receiver.CXBroadcastReceiver;
import com.fenlelix.investor.tv.service.IBackService;
import com.fenlelix.investor.tv.service.InvestorService;
import com.fenlelix.investor.tv.service.ServiceUtil;
import com.google.gson.JsonParser;
import com.zenmenix.investor.tv.model.MessageRoom;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.StubServer;

/** J12: the background service, and the rules its messages rest on. */
public class ServiceTest extends AppRun {

	@Test
	public void receiverRunsServiceThatLogsInStoresAndAlerts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The last argument is the identity: 1 here, while the visitor test uses 2, the identity
		// StartTest looks visitors up by.
		StubServer.Account me = stub.addAccount("svc01", "123456", "推送用户", 1);
		storeUser(me);
		start();
		waitFor("long-connection login", () -> stub.longConn.connections(me.id) > 0);
		List<Integer> told = new CopyOnWriteArrayList<Integer>();
		// Each value the service reports to its listeners is recorded here in arrival order; a
		// copy-on-write list is used because the reports come from another thread.
		InvestorService.mListeners.add(told::add);
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		// Every media player gets a 500 ms duration and no preparation delay, so a created player
		// can reach STARTED; each player's shadow is collected for the later checks.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		CXContext.sound = true;
		CXContext.shake = true;
		try {
			// Content is itself a JSON string, escaped twice, that carries category 31 and the
			// text the room must show. AddTime is given in seconds.
			stub.longConn.push(me.id, 10010, "{\"RoomId\":7001,\"UsersId\":9,\"UsersName\":\"订阅提醒\",\"Pattern\":1,"
					+ "\"Content\":\"{\\\"category\\\":31,\\\"msg\\\":\\\"新预测：黄金看涨\\\"}\",\"AddTime\":1700000000}");
			// The four effects arrive asynchronously and in no fixed order, so the wait covers
			// them all at once: two listener reports, a started player and the first
			// notification's ticker.
			waitFor("alert", () -> told.size() == 2 && players.size() > 0 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED
					&& "新的预测".equals(shadowOf(notes).getAllNotifications().get(0).tickerText));
		} finally {
			// The flags are static, so they are reset even when the wait fails, and later tests
			// start silent and still.
			CXContext.sound = false;
			CXContext.shake = false;
		}
		// The listeners are told 3 first and then 2; the order is part of what is checked.
		assertEquals(List.of(3, 2), told);
		MessageRoom room = new MessageRoomDao().getRoomsById(me.id).get(0);
		assertEquals("新预测：黄金看涨", room.getContent());
		assertEquals(1, room.getNewsCount());
		// AddTime 1700000000 seconds becomes 1700000000000 ms, so the stored time was multiplied
		// by 1000.
		assertEquals(1700000000000L, room.getLatestTime().getTime());
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, players.get(0).getSourceUri());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// The vibration pattern is 100 ms on, 10 off, 100 on, 1000 off.
		assertArrayEquals(new long[] { 100, 10, 100, 1000 }, shadowOf(vibrator).getPattern());
		// Sending the notification's intent must bring up MainActivity with ForecastFragment in
		// its tab content.
		shadowOf(notes).getAllNotifications().get(0).contentIntent.send();
		assertTrue(next(MainActivity.class).getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof ForecastFragment);

		String service = InvestorService.class.getName();
		// With no active network, a connectivity broadcast stops the service; LONG_CONNECT then
		// starts it and LONG_DISCONNECT stops it again. Idling the main looper delivers the
		// broadcasts before the stopped and started queues are read.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.sendBroadcast(new Intent(CXBroadcastReceiver.LONG_CONNECT));
		app.sendBroadcast(new Intent(CXBroadcastReceiver.LONG_DISCONNECT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(service, shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(service, shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(service, shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void visitorIsLoggedInWithoutUser() throws Exception {
		StubServer.Account visitor = stub.addAccount("guest01", "654321", "游客", 2);
		storeUser(visitor);
		start();
		// A visitor account logs in on the long connection just like a user; no stored user of
		// identity 1 is needed.
		waitFor("visitor login", () -> stub.longConn.connections(visitor.id) > 0);
	}

	@Test
	public void chatsGoToTheirReceiverOnly() throws Exception {
		StubServer.Account me = stub.addAccount("svc02", "123456", "聊天用户", 1);
		storeUser(me);
		Robolectric.buildActivity(SplashActivity.class).setup();
		next(MainActivity.class);
		// Binds to the service directly so the test can call sendMessage through the IBackService
		// interface.
		IBackService binder = IBackService.Stub.asInterface(startServices().onBind(null));
		waitFor("long-connection login", () -> stub.longConn.connections(me.id) > 0);
		// Two more long-connection clients log in as ids 101 and 102; the try-with-resources block
		// closes both sockets.
		try (Peer analyst = new Peer(stub, 101); Peer other = new Peer(stub, 102)) {
			String json = "{\"RoomId\":7101,\"UsersId\":" + me.id + ",\"Pattern\":1,\"Content\":\"请教一下\"}";
			binder.sendMessage(me.id, 101, json);
			byte[] got = analyst.read(10013);
			// A 10013 record begins with two short strings, each a 2-byte length followed by its
			// bytes. The receiver therefore starts at 2 plus the sender's length: for a sender id
			// of 1002, that is offset 6. Digits are one byte each in UTF-8, so the string length
			// equals the byte length.
			assertEquals(String.valueOf(me.id), new String(MyNetManager.byteToShortString(got, 0), "UTF-8"));
			assertEquals("101", new String(MyNetManager.byteToShortString(got, 2 + String.valueOf(me.id).length()), "UTF-8"));
			assertEquals(json, ServiceUtil.parseMessage(got, 0));
			// Nothing is waiting on 102's socket, so the chat to 101 was not copied to it. The
			// check covers only bytes already received.
			assertTrue(other.idle());

			// One chat goes to 102 and one to this user. 102 must receive its own, and the app
			// must store only the one for room 7101.
			analyst.chat(102, "{\"RoomId\":7102,\"UsersId\":101,\"Pattern\":1,\"Content\":\"给别人\"}");
			analyst.chat(me.id, "{\"RoomId\":7101,\"UsersId\":101,\"Pattern\":1,\"Content\":\"给你\"}");
			assertEquals("给别人", JsonParser.parseString(ServiceUtil.parseMessage(other.read(10013), 0)).getAsJsonObject().get("Content").getAsString());
			waitFor("stored chat", () -> new MessageDao().getListByRoomId(7101).size() == 1);
			assertEquals("给你", new MessageDao().getListByRoomId(7101).get(0).getContent());
			assertEquals(0, new MessageDao().getListByRoomId(7102).size());
		}
	}
}
