/*
 * Tests private chat against the stub server. A Peer connected as an analyst sends chat lines to
 * the user, the app lists them as rooms in MoreFragment, and ChatActivity shows the history, sends
 * text or voice and marks each sent message delivered or failed. Each test logs a new account in
 * through a stored login so the service connects, then opens a room and checks the screen, the
 * stored messages and what the peer reads. Holding the stub's longConn lock holds back its
 * feedback, so sends can be seen pending or failed first.
 */
package com.fenlelix.investor.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlelix.investor.tv.dao.MessageDao;
import com.fenlelix.investor.tv.frame.constant.CXConstants;
import com.fenlelix.investor.tv.dao.MessageRoomDao;
import com.fenlelix.investor.tv.service.InvestorService;
import com.fenlelix.investor.tv.service.ServiceUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.StubServer;

/** J11: private chat from MoreFragment's message rooms to ChatActivity. */
public class ChatTest extends AppRun {
	/**
	 * The id the analyst Peer uses, also written as UsersId in its lines.
	 */
	static final int ANALYST = 101;
	StubServer.Account me;
	MainActivity main;

	/**
	 * Builds a text line (Pattern 1) from `from` in `room`. Content is pasted in unescaped, so it
	 * must hold no quote or backslash. For example, chat(101, 5001, "hi", 0) gives
	 * {"RoomId":5001,"UsersId":101,…,"Content":"hi","AddTime":0}.
	 */
	static String chat(int from, int room, String content, long time) {
		return "{\"RoomId\":" + room + ",\"UsersId\":" + from + ",\"UsersName\":\"王分析师\",\"Pattern\":1,\"Content\":\""
				+ content + "\",\"AddTime\":" + time + "}";
	}

	/** A new user's stored login, the start, its service (bound by ChatActivity) logged in. */
	void startAs(String account) throws Exception {
		// Identity 1 makes storeUser keep this account as the stored login rather than the
		// visitor, so the start logs in as it.
		me = stub.addAccount(account, "123456", "聊天用户", 1);
		storeUser(me);
		Robolectric.buildActivity(SplashActivity.class).setup();
		main = next(MainActivity.class);
		InvestorService service = startServices();
		// Robolectric binds nothing by itself; this hands ChatActivity's bindService the binder of
		// the service that was just started.
		shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(main, InvestorService.class), service.onBind(null));
		// Sends only get answers once the service's long connection has logged in at the stub.
		waitFor("long-connection login", () -> stub.longConn.connections(me.id) > 0);
	}

	/** Shows MoreFragment and waits for its message rooms, the newest one showing that content. */
	ListView rooms(String newest) throws Exception {
		// The More panel shows when its button takes focus, as with the D-pad.
		main.findViewById(R.id.btn_menu_more).requestFocus();
		waitFor("rooms", () -> main.findViewById(R.id.lv_message) != null);
		ListView rooms = (ListView) main.findViewById(R.id.lv_message);
		// Row 0 is the newest room. Waiting on its content, not just the count, lets a later push
		// be awaited even when rooms already exist.
		waitFor("newest room", () -> rooms.getAdapter().getCount() > 0
				&& text(rooms.getAdapter().getView(0, null, rooms), R.id.tv_msg_content).equals(newest));
		return rooms;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void roomOpensChatThatSendsAndReceives() throws Exception {
		startAs("chat01");
		try (Peer analyst = new Peer(stub, ANALYST)) {
			// The line arrives before the panel opens, so the room is created from it.
			analyst.chat(me.id, chat(ANALYST, 5001, "您好，有什么可以帮您？", System.currentTimeMillis()));
			ListView rooms = rooms("您好，有什么可以帮您？");
			assertEquals(1, rooms.getAdapter().getCount());
			View row = rooms.getAdapter().getView(0, null, rooms);
			assertEquals("王分析师", text(row, R.id.tv_msg_type));
			assertEquals("您好，有什么可以帮您？", text(row, R.id.tv_msg_content));
			// One unread line in the room.
			assertEquals("1", text(row, R.id.tv_message_count));
			rooms.performItemClick(row, 0, 0);
			ChatActivity chat = next(ChatActivity.class);
			ListView lines = (ListView) chat.findViewById(R.id.lv_chat);
			// The opened room loads its stored history, which is the one incoming line.
			waitFor("history", () -> lines.getAdapter().getCount() == 1);
			assertEquals("您好，有什么可以帮您？", text(lines.getAdapter().getView(0, null, lines), R.id.tv_content));

			chat.findViewById(R.id.btn_send).performClick();
			// Empty input is refused with a toast, and nothing is sent.
			assertEquals("请输入内容...", ShadowToast.getTextOfLatestToast());
			((TextView) chat.findViewById(R.id.et_input)).setText("想问问黄金走势");
			synchronized (stub.longConn) { // the stub answers once the screen has shown the message, as on a device
				chat.findViewById(R.id.btn_send).performClick();
				waitFor("shown", () -> lines.getAdapter().getCount() == 2);
			}
			// Reads what reached the analyst for 10013 and decodes its JSON from offset 0.
			byte[] sent = analyst.read(10013);
			JsonObject json = JsonParser.parseString(ServiceUtil.parseMessage(sent, 0)).getAsJsonObject();
			assertEquals("想问问黄金走势", json.get("Content").getAsString());
			assertEquals(me.id, json.get("UsersId").getAsInt());
			assertEquals(5001, json.get("RoomId").getAsInt());
			// Index 1 is the sent line, after the incoming one. Status 0 means its feedback has
			// come back.
			waitFor("delivered", () -> new MessageDao().getListByRoomId(5001).get(1).getStatus() == 0);
			View mine = lines.getAdapter().getView(1, null, lines);
			// Once delivered, neither the spinner nor the failure mark shows.
			assertEquals(View.GONE, mine.findViewById(R.id.pb_chat).getVisibility());
			assertEquals(View.GONE, mine.findViewById(R.id.iv_send_fail).getVisibility());

			analyst.chat(me.id, chat(ANALYST, 5001, "短期看涨", System.currentTimeMillis()));
			waitFor("reply", () -> lines.getAdapter().getCount() == 3);
			assertEquals("短期看涨", text(lines.getAdapter().getView(2, null, lines), R.id.tv_content));

			synchronized (stub.longConn) { // no feedback for two sends: each is marked failed, not the last one twice
				((TextView) chat.findViewById(R.id.et_input)).setText("还在吗");
				chat.findViewById(R.id.btn_send).performClick();
				((TextView) chat.findViewById(R.id.et_input)).setText("请讲");
				chat.findViewById(R.id.btn_send).performClick();
				// Rows 3 and 4 are the two sends. Each must show its own failure mark while the
				// lock keeps the feedback back.
				waitFor("both failed", () -> lines.getAdapter().getCount() == 5
						&& lines.getAdapter().getView(3, null, lines).findViewById(R.id.iv_send_fail).getVisibility() == View.VISIBLE
						&& lines.getAdapter().getView(4, null, lines).findViewById(R.id.iv_send_fail).getVisibility() == View.VISIBLE);
			} // the late feedbacks mark each its own message delivered
			// skip(3) leaves the two late sends. Each must reach status 0 and lose its mark after
			// the lock is released.
			waitFor("both delivered", () -> new MessageDao().getListByRoomId(5001).stream().skip(3).allMatch(m -> m.getStatus() == 0)
					&& lines.getAdapter().getView(3, null, lines).findViewById(R.id.iv_send_fail).getVisibility() == View.GONE
					&& lines.getAdapter().getView(4, null, lines).findViewById(R.id.iv_send_fail).getVisibility() == View.GONE);
		}
	}

	@Test
	public void sendWithoutFeedbackIsMarkedFailed() throws Exception {
		startAs("chat02");
		try (Peer analyst = new Peer(stub, 105)) { // whom the app's unsent message would reach when it reconnects
			analyst.chat(me.id, chat(105, 5002, "在吗", System.currentTimeMillis()));
			ListView rooms = rooms("在吗");
			rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, 0);
		}
		ChatActivity chat = next(ChatActivity.class);
		ListView lines = (ListView) chat.findViewById(R.id.lv_chat);
		waitFor("history", () -> lines.getAdapter().getCount() == 1);
		// With the stub's long connection stopped, no feedback can come.
		stub.longConn.stop();
		try {
			((TextView) chat.findViewById(R.id.et_input)).setText("在的");
			chat.findViewById(R.id.btn_send).performClick();
			waitFor("failed", () -> lines.getAdapter().getView(1, null, lines).findViewById(R.id.iv_send_fail).getVisibility() == View.VISIBLE);
			// Status 2 is the stored mark of a failed send.
			assertEquals(2, new MessageDao().getListByRoomId(5002).get(1).getStatus());
		} finally {
			// Restarted so the later tests in the class have a long connection.
			stub.longConn.start();
		}
	}

	@Test
	public void sendBeforeTheServiceIsBoundIsMarkedFailed() throws Exception {
		startAs("chat05");
		try (Peer analyst = new Peer(stub, ANALYST)) {
			analyst.chat(me.id, chat(ANALYST, 5003, "在吗", System.currentTimeMillis()));
			ListView rooms = rooms("在吗");
			// Binding to the service now fails, so ChatActivity has no service to send through.
			shadowOf(main.getApplication()).declareComponentUnbindable(new ComponentName(main, InvestorService.class));
			rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, 0);
			ChatActivity chat = next(ChatActivity.class);
			ListView lines = (ListView) chat.findViewById(R.id.lv_chat);
			waitFor("history", () -> lines.getAdapter().getCount() == 1);
			((TextView) chat.findViewById(R.id.et_input)).setText("在的");
			chat.findViewById(R.id.btn_send).performClick();
			waitFor("failed", () -> lines.getAdapter().getCount() == 2
					&& lines.getAdapter().getView(1, null, lines).findViewById(R.id.iv_send_fail).getVisibility() == View.VISIBLE);
			// The failed send is stored with status 2 here too.
			assertEquals(2, new MessageDao().getListByRoomId(5003).get(1).getStatus());
		}
	}

	@Test
	public void roomsNewestFirstWithUnreadCounts() throws Exception {
		startAs("chat03");
		main.findViewById(R.id.btn_menu_more).requestFocus();
		// The notice view shows once MoreFragment has laid out, before any line arrives.
		waitFor("notice", () -> main.findViewById(R.id.tv_notice) != null && main.findViewById(R.id.tv_notice).isShown());
		long now = System.currentTimeMillis();
		try (Peer analyst = new Peer(stub, ANALYST)) {
			// Room 5101 gets one older line and room 5102 two newer ones, so 5102 lists first with
			// count 2.
			analyst.chat(me.id, chat(ANALYST, 5101, "早盘观点", now - 60000));
			analyst.chat(me.id, chat(ANALYST, 5102, "午盘观点", now - 30000));
			analyst.chat(me.id, chat(ANALYST, 5102, "午盘补充", now - 20000));
			ListView rooms = rooms("午盘补充");
			assertEquals(2, rooms.getAdapter().getCount());
			assertEquals("2", text(rooms.getAdapter().getView(0, null, rooms), R.id.tv_message_count));
			// Pushed by the stub itself, with AddTime given as now / 1000. The test still expects
			// 5101 on top, with its count raised to 2.
			stub.longConn.push(me.id, 10011, chat(ANALYST, 5101, "系统通知：早盘更新", now / 1000));
			rooms("系统通知：早盘更新");
			View row = rooms.getAdapter().getView(0, null, rooms);
			assertEquals("2", text(row, R.id.tv_message_count));
			rooms.performItemClick(row, 0, 0);
			ChatActivity chat = next(ChatActivity.class);
			// Opening a room resets its unread count to 0.
			assertEquals(0, new MessageRoomDao().getListByRoomId(5101).get(0).getNewsCount());
			ListView lines = (ListView) chat.findViewById(R.id.lv_chat);
			waitFor("history", () -> lines.getAdapter().getCount() == 2);
			// Lines for another room and for the open one: only the latter joins the chat, yet the
			// open room's count still rises to 1 until back.
			analyst.chat(me.id, chat(ANALYST, 5102, "别的房间", now));
			analyst.chat(me.id, chat(ANALYST, 5101, "本房间", now));
			waitFor("incoming", () -> lines.getAdapter().getCount() == 3);
			assertEquals("本房间", text(lines.getAdapter().getView(2, null, lines), R.id.tv_content));
			assertEquals(1, new MessageRoomDao().getListByRoomId(5101).get(0).getNewsCount());
			chat.onBackPressed();
			// Back clears the open room's count again; room 5102 had 2 and gains 1, giving 3.
			assertEquals(0, new MessageRoomDao().getListByRoomId(5101).get(0).getNewsCount());
			assertEquals(3, new MessageRoomDao().getListByRoomId(5102).get(0).getNewsCount());
		}
	}

	@Test
	public void voiceIsRecordedSentAndPlayed() throws Exception {
		// Makes the app see a mounted sdcard, so sound files can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		// Keeps the shadow of each MediaPlayer created, to find the one that plays the file.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		startAs("chat04");
		// These bytes go out Base64 in SoundUrl, and the recording is later filled with them too.
		byte[] sound = "#!AMR\n0123456789".getBytes("UTF-8");
		long time = System.currentTimeMillis();
		try (Peer analyst = new Peer(stub, ANALYST)) {
			analyst.chat(me.id, "{\"RoomId\":5201,\"UsersId\":101,\"UsersName\":\"王分析师\",\"Pattern\":2,\"SoundUrl\":\""
					+ Base64.getEncoder().encodeToString(sound) + "\",\"SoundLong\":3,\"AddTime\":" + time + "}");
			// A voice line shows in the room list as [语音消息].
			ListView rooms = rooms("[语音消息]");
			rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, 0);
			ChatActivity chat = next(ChatActivity.class);
			ListView lines = (ListView) chat.findViewById(R.id.lv_chat);
			waitFor("history", () -> lines.getChildCount() == 1);
			// SoundLong 3 is shown as 3''.
			assertEquals("3''", text(lines.getChildAt(0), R.id.tv_sound_length));
			// A received voice is saved as <room>_<AddTime>.arm in the sound folder.
			String file = CXConstants.SOUND_PATH + "5201_" + time + ".arm";
			// first selected while the player can't load it; selected again, it is loaded anew and plays
			lines.performItemClick(lines.getChildAt(0), 0, 0);
			Object player = ReflectionHelpers.getField(chat, "mPlayer");
			// The first load ends once the file exists and the player's download flag is down
			// again.
			waitFor("failed load", () -> Files.exists(Paths.get(file)) && !(Boolean) ReflectionHelpers.getField(player, "isDownloading"));
			// Gives the shadow player a 3000 ms length for the file, so the second click can load
			// and start it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
			lines.performItemClick(lines.getChildAt(0), 0, 0);
			waitFor("playing", () -> players.stream().anyMatch(p -> DataSource.toDataSource(file).equals(p.getDataSource())
					&& p.getState() == ShadowMediaPlayer.State.STARTED));
			assertArrayEquals(sound, Files.readAllBytes(Paths.get(file)));

			// Switches the input to the hold-to-speak button.
			chat.findViewById(R.id.btn_switch).performClick();
			View speak = chat.findViewById(R.id.btn_speak);
			speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// A press released at once is refused as too short, and nothing is sent.
			assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
			speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			long pressed = System.currentTimeMillis();
			// The chat's recorder object holds the MediaRecorder in use in its own mRecorder
			// field.
			MediaRecorder mic = ReflectionHelpers.getField(ReflectionHelpers.getField(chat, "mRecorder"), "mRecorder");
			String recording = shadowOf(mic).getOutputPath();
			assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(mic).getState());
			assertTrue(recording.startsWith(CXConstants.SOUND_PATH) && recording.endsWith(".arm"));
			Files.write(Paths.get(recording), sound); // what the microphone gives
			// Holds the press at least 1 s so the recording is not refused as too short.
			waitFor("a second of recording", () -> System.currentTimeMillis() - pressed >= 1000);
			speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// Releasing the button sends the voice, which the analyst then reads.
			JsonObject json = JsonParser.parseString(ServiceUtil.parseMessage(analyst.read(10013), 0)).getAsJsonObject();
			assertEquals(2, json.get("Pattern").getAsInt());
			// SoundLong is in whole seconds, so after the 1 s hold it is at least 1.
			assertTrue(json.get("SoundLong").getAsInt() >= 1);
			// The MIME decoder skips line breaks, so Base64 that the app wrapped still decodes to
			// the same bytes.
			assertArrayEquals(sound, Base64.getMimeDecoder().decode(json.get("SoundUrl").getAsString()));
		}
	}
}
