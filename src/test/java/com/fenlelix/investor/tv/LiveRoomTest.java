/*
 * Drives the live room end to end against the stub server. Helpers set up a visitor or a logged-in
 * user, open an item of the main screen's live list and wait until LiveActivity has entered. A
 * second MyNetManager client plays another viewer on room ROOM + 1. The tests cover entering,
 * chatting, praising and live audio; history and other viewers' chat; the kick, refusal and
 * end-of-live paths; and the presenter's chart state. Lower-level tests feed frames built by
 * record and frame to MyNetReader, and bars built by bars and bar to the k-line indexes. Shared
 * state lives in CXContext and in the stub's room counters, so most room tests end by leaving and
 * comparing the counts with their earlier values.
 */
package com.fenlelix.investor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlelix.investor.tv.KLineDraw.KLineCandlestickLine;
import com.fenlelix.investor.tv.KLineDraw.KLineIndexBOLL;
import com.fenlelix.investor.tv.KLineDraw.KLineIndexKDJ;
import com.fenlelix.investor.tv.KLineDraw.KLineIndexMACD;
import com.fenlelix.investor.tv.KLineDraw.KLineItem;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.fenlelix.investor.tv.netPart.MyNetListener;
import com.fenlelix.investor.tv.netPart.MyNetManager;
import com.fenlelix.investor.tv.netPart.MyNetReadListener;
import com.fenlelix.investor.tv.netPart.MyNetReader;
import com.fenlelix.investor.tv.view.DialogConfirm;
import com.fenlelix.investor.tv.talking.MyAudioManager;
import com.fenlelix.investor.tv.talking.MyAudioManagerListener;
import com.zenmenix.investor.tv.model.ChatInfo;
import com.zenmenix.investor.tv.model.UserInfo;
import com.zenmenix.investor.tv.util.CXLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stub.StubServer;

/** J3: the live room over the long connection, the k-line chart and the live audio. */
public class LiveRoomTest extends AppRun {
	/**
	 * Room of the list's first item; item n opens room ROOM + n, and traffic from client() goes to
	 * ROOM + 1.
	 */
	static final long ROOM = 8001;

	/** What the start leaves (app initialised, screen width) with a visitor (identity 2) or a logged-in user. */
	static UserInfo user(String name, int identity) {
		CXLoader.initApp(RuntimeEnvironment.getApplication());
		CXContext.width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		// Every account made here has the password 123456 and uses its name as the nickname; the
		// id the stub returns becomes the UserInfo id.
		StubServer.Account a = stub.addAccount(name, "123456", name, identity);
		UserInfo u = new UserInfo();
		u.setId(a.id);
		u.setNickName(name);
		// Identity 2 fills only CXContext.visitor; any other identity sets UID and loginUser the
		// way a logged-in user has them.
		if (identity == 2) {
			CXContext.visitor = u;
		} else {
			CXContext.UID = a.id;
			CXContext.loginUser = u;
		}
		return u;
	}

	/** Opens a live session (item of the main screen's live list, room 8001 + item); waits until it is entered. */
	static LiveActivity open(int item) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewGroup lives = (ViewGroup) main.findViewById(R.id.layout_content);
		waitFor("live list", () -> lives.getChildCount() == 3);
		lives.getChildAt(item).performClick();
		final LiveActivity live = next(LiveActivity.class);
		// A successful entry shows a listener count other than "0", while a refused entry finishes
		// the activity instead; either one ends the wait, and kickAndRefusal relies on the second.
		waitFor("entered", () -> !"0".equals(text(live, R.id.btn_listener)) || live.isFinishing());
		return live;
	}

	static String text(LiveActivity live, int id) {
		return ((TextView) live.findViewById(id)).getText().toString();
	}

	static void send(LiveActivity live, String s) {
		((EditText) live.findViewById(R.id.et_input)).setText(s);
		live.findViewById(R.id.btn_send).performClick();
	}

	/** Another client of the stub (the app's own net classes): its 10005 records arrive in got. */
	static MyNetManager client(final List<String> got) {
		MyNetManager m = new MyNetManager();
		m.InitTcpNet();
		m.registerListener(new MyNetListener() {
			public void hasError(int err, String msg) {
			}

			// Only records of type 10005, the same type live() sends, are kept; they are decoded
			// with the platform charset.
			public void hasData(short type, byte[] data, int offset) {
				if (type == 10005) {
					got.add(new String(data));
				}
			}
		});
		return m;
	}

	/**
	 * Sends one type 10005 record to room ROOM + 1, where kind and command pick the action: the
	 * tests use 1/3 to enter, 1/5 to leave and 2/7 to chat. The outer JSON uses single quotes and
	 * json is pasted unescaped into its Json field, so json must contain no single quote.
	 */
	static void live(MyNetManager m, int kind, int command, String json) {
		m.pushSendData(("{'MsgId':0,'SendKind':" + kind + ",'SendCommand':" + command + ",'RoomNumber':" + (ROOM + 1)
				+ ",'Domain':'d','Json':'" + json + "'}").getBytes(), 10005);
	}

	@Test
	public void enterChatPraiseAudioLeave() throws Exception {
		// Every buffer written to any AudioTrack is collected here, so the test can see the
		// speaker's audio reach the room's player; the list is copy-on-write because writes may
		// come from threads other than the test's.
		final List<byte[]> played = new CopyOnWriteArrayList<byte[]>();
		ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> played.add(data);
		ShadowAudioTrack.addAudioDataListener(l);
		try {
			user("viewer1", 1);
			// The count is read first so that the later checks are relative to whatever the room
			// already holds.
			int before = stub.longConn.listeners(ROOM);
			final LiveActivity live = open(0);
			assertEquals(before + 1, stub.longConn.listeners(ROOM));
			// The listener button shows the room's count, one more than before.
			assertEquals(before + 1 + "", text(live, R.id.btn_listener));
			send(live, "你好");
			final ListView chat = (ListView) live.findViewById(R.id.lv_live);
			// The viewer's own message is the first row, marked isSend, and the input field is
			// cleared after sending.
			waitFor("own chat", () -> chat.getAdapter().getCount() == 1);
			ChatInfo c = (ChatInfo) chat.getAdapter().getItem(0);
			assertEquals("你好", c.getContent());
			assertTrue(c.isSend());
			assertEquals("", text(live, R.id.et_input));
			live.findViewById(R.id.btn_k_praise).performClick();
			// One click takes the shown praise count from nothing to "1".
			waitFor("praise", () -> "1".equals(text(live, R.id.btn_k_praise)));

			// The activity's single audio link to room 9001 must be up before a speaker starts on
			// that same room.
			waitFor("audio link", () -> stub.audio.links(9001) == 1);
			ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
				// a microphone: a chunk every 20 ms, until the collector closes
				public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return 0;
					}
					// Every sample is byte 7, so a played buffer that starts with 7 came from this
					// microphone and not from silence.
					Arrays.fill(b, off, off + len, (byte) 7);
					return len;
				}
			});
			// A collector on the stub's voice_ip and voice_port for room 9001 sends the recorded
			// chunks to the stub, and the test then expects them in the activity's player.
			MyAudioManager speaker = MyAudioManager.creatCollector(stub.settings.getProperty("voice_ip"),
					Integer.parseInt(stub.settings.getProperty("voice_port")), 9001, 101, null);
			// sendAudioDataError calls are counted, and none may occur while the audio flows.
			final AtomicInteger sendErrors = new AtomicInteger();
			speaker.addListener(new MyAudioManagerListener() {
				public void audioCanncelLinkOk() {}
				public void audioCanncelClose(int errorcode) {}
				public void sendAudioDataError() {
					sendErrors.incrementAndGet();
				}
				public void hasPlayError(int re) {}
			});
			try {
				assertTrue(speaker.start());
				waitFor("audio played", () -> played.stream().anyMatch(b -> b.length > 0 && b[0] == 7));
				assertEquals(0, sendErrors.get());
			} finally {
				// closeAudio runs in finally so that the recording thread stops even if the wait
				// fails.
				speaker.closeAudio();
			}
			// The collector's AudioRecord, read by reflection, must be released
			// (STATE_UNINITIALIZED) once closeAudio has run.
			AudioRecord mic = ReflectionHelpers.getField(ReflectionHelpers.getField(speaker, "_audioCollector"), "_Record");
			assertEquals(AudioRecord.STATE_UNINITIALIZED, mic.getState());

			leave(live);
			// Leaving must drop both the long-connection listener and the audio link.
			waitFor("left", () -> stub.longConn.listeners(ROOM) == before && stub.audio.links(9001) == 0);
			// The clock thread is taken before destroy, which must end it within 3 s.
			Thread clock = ReflectionHelpers.getField(live, "timeThread");
			destroy(live);
			clock.join(3000);
			assertFalse(clock.isAlive());
		} finally {
			// Both shadow hooks are static, so they are removed here; otherwise later tests would
			// keep recording into this list and reading this microphone.
			ShadowAudioTrack.removeAudioDataListener(l);
			ShadowAudioRecord.clearSource();
		}
	}

	@Test
	public void countsHistoryAndOthersChat() throws Exception {
		user("viewer2", 1);
		final List<String> got = new CopyOnWriteArrayList<String>();
		MyNetManager other = client(got);
		// The other client enters ROOM + 1 and chats before this viewer opens item 1, so that chat
		// arrives as history.
		live(other, 1, 3, "{\"identity\":3,\"account\":2001,\"nickname\":\"other\"}");
		waitFor("other entered", () -> stub.longConn.listeners(ROOM + 1) == 1);
		live(other, 2, 7, "{\"accountFrom\":2001,\"chatMsg\":\"早\",\"nickName\":\"other\",\"chartTime\":1765032460000}");
		final LiveActivity live = open(1);
		// The count covers the other client plus this viewer.
		assertEquals("2", text(live, R.id.btn_listener));
		final ListView chat = (ListView) live.findViewById(R.id.lv_live);
		waitFor("history", () -> chat.getAdapter().getCount() == 1);
		ChatInfo h = (ChatInfo) chat.getAdapter().getItem(0);
		assertEquals("早", h.getContent());
		assertEquals("other", h.getName());
		assertFalse(h.isSend());
		// The history entry's addTime is taken from chartTime, in milliseconds.
		assertEquals(1765032460000L, h.getAddTime().getTime());
		// The other client receives a record whose Json, escaped inside the outer JSON, carries
		// status 101 once this viewer is in.
		waitFor("others told", () -> got.toString().contains("\\\"status\\\":101"));

		live(other, 2, 7, "{\"accountFrom\":2001,\"chatMsg\":\"看多\",\"nickName\":\"other\",\"chartTime\":1765032470000}");
		waitFor("others chat", () -> chat.getAdapter().getCount() == 2);
		assertEquals("看多", ((ChatInfo) chat.getAdapter().getItem(1)).getContent());
		// After the other client leaves, the room holds only this viewer; after it enters again,
		// the shown count reaches 3.
		live(other, 1, 5, "{\"identity\":3,\"account\":2001,\"nickname\":\"other\"}");
		waitFor("other left", () -> stub.longConn.listeners(ROOM + 1) == 1);
		live(other, 1, 3, "{\"identity\":3,\"account\":2001,\"nickname\":\"other\"}");
		waitFor("told of another", () -> "3".equals(text(live, R.id.btn_listener)));
		// The other client leaves once more, so that this client no longer has a viewer in ROOM +
		// 1 when this viewer leaves.
		live(other, 1, 5, "{\"identity\":3,\"account\":2001,\"nickname\":\"other\"}");
		leave(live);
	}

	@Test
	public void kickAndRefusal() throws Exception {
		UserInfo u = user("visitor3", 2);
		int before = stub.longConn.listeners(ROOM);
		LiveActivity live = open(0);
		// Command 23 with bybooterid set to this user's id removes the viewer: the activity
		// finishes, shows the kick toast and the count returns to its earlier value.
		stub.longConn.roomCommand(ROOM, 23, "{\"bybooterid\":" + u.getId() + "}");
		waitFor("kicked", () -> live.isFinishing());
		assertEquals("抱歉，该直播分析师请您离开房间！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, stub.longConn.listeners(ROOM));
		// The next entry of the same user is refused: open returns once the activity finishes,
		// with the refusal toast and no change to the count.
		LiveActivity again = open(0);
		waitFor("refused", () -> again.isFinishing());
		assertEquals("抱歉，该直播分析师拒绝您加入房间！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, stub.longConn.listeners(ROOM));
	}

	@Test
	public void liveEndedDialog() throws Exception {
		user("viewer4", 1);
		int before = stub.longConn.listeners(ROOM);
		LiveActivity live = open(0);
		// Command 11 with active 12 ends the live, and the activity answers with a DialogConfirm
		// whose confirm button leaves the room.
		stub.longConn.roomCommand(ROOM, 11, "{\"active\":12}");
		waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogConfirm);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("直播已结束,立即退出直播间吗?", ((TextView) d.findViewById(R.id.content)).getText().toString());
		assertEquals("立即退出", ((TextView) d.findViewById(R.id.btn_confirm)).getText().toString());
		d.findViewById(R.id.btn_confirm).performClick();
		// The confirm click finishes the activity at once, but the room count drops
		// asynchronously, hence the wait.
		assertTrue(live.isFinishing());
		waitFor("left", () -> stub.longConn.listeners(ROOM) == before);
	}

	@Test
	public void emptyChatAndVisitorChat() throws Exception {
		user("visitor5", 2);
		LiveActivity live = open(0);
		// An empty message is refused with a toast, while a visitor's real message starts
		// LoginActivity instead of a chat.
		send(live, "");
		assertEquals("发送内容不能为空!", ShadowToast.getTextOfLatestToast());
		send(live, "你好");
		assertEquals(LoginActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
		leave(live);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void chartFollowsPresenter() throws Exception {
		user("viewer6", 1);
		final LiveActivity live = open(0);
		// _klines is private, so it is read by reflection. The same list instance is watched while
		// states arrive, so the checks below pass only if the chart refills that list in place.
		java.lang.reflect.Field f = com.fenlelix.investor.tv.KLineDraw.KLineView.class.getDeclaredField("_klines");
		f.setAccessible(true);
		final LinkedList<KLineItem> k = (LinkedList<KLineItem>) f.get(live.findViewById(R.id.KLineView));
		// Presenter "101" selects XAG with cycle 6. The labels then show silver and the daily
		// period, and 30 bars load, the last with the close and time from the stub.
		stub.longConn.presenterState(ROOM, "101", 0, state("XAG", 6));
		waitFor("kind", () -> text(live, R.id.tv_class).equals("品种：现货白银") && k.size() == 30);
		assertEquals("周期：日线", text(live, R.id.tv_category));
		assertEquals(25.03f, k.getLast()._close, 0.001);
		assertEquals(251118000000L, k.getLast()._time);
		// A second state switches to XAU with cycle 1, one minute; the list is refilled, again 30
		// bars, rather than grown.
		stub.longConn.presenterState(ROOM, "101", 1, state("XAU", 1));
		waitFor("period", () -> text(live, R.id.tv_category).equals("周期：1分钟") && k.getLast()._time == 251206092900L);
		assertEquals("品种：现货黄金", text(live, R.id.tv_class));
		assertEquals(30, k.size());
		assertEquals(2031.24f, k.getLast()._close, 0.001);
		leave(live);
	}

	/** Back, then the confirm dialog's confirm: leaves the room. */
	static void leave(LiveActivity live) {
		// Back only asks for confirmation; the dialog's confirm button does the leaving, after
		// which the activity must be finishing.
		live.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(live.isFinishing());
	}

	/** Server frames: a frame's records are split, a record past the frame's end is dropped, an error status is no data. */
	@Test
	public void framesSplitIntoRecords() throws Exception {
		final List<String> got = new CopyOnWriteArrayList<String>();
		MyNetReader reader = new MyNetReader();
		reader.addListener(new MyNetReadListener() {
			public void hasNetError(int err, String msg) {
				got.add("error " + err + " " + msg);
			}

			public void hasData(short type, byte[] data, int offset) {
				got.add(type + " " + new String(data, StandardCharsets.UTF_8));
			}
		});
		// The first record's data is a live-room JSON with an escaped Json string nested inside.
		byte[] json = "{\"SendKind\":1,\"SendCommand\":17,\"Json\":\"{\\\"count\\\":3}\"}".getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		// Frame 1's body is flag 0 plus two records, 1 + (8 + json) + (8 + 3) = 20 + json bytes,
		// so both records fit and both are delivered.
		in.write(frame(ByteBuffer.allocate(20 + json.length).put((byte) 0).put(record(10005, json, 0)).put(record(10002, "XAU".getBytes(), 0))));
		// Frame 2's body holds 1 + 10 bytes, but its record claims 10 + 20 = 30 bytes, past the
		// frame's end, so it is dropped with nothing reported.
		in.write(frame(ByteBuffer.allocate(11).put((byte) 0).put(record(10005, "{}".getBytes(), 20))));
		// Flag 5 makes the body an error: a 4-byte length followed by "busy", 1 + 4 + 4 = 9 bytes,
		// reported as error 5 with that message.
		in.write(frame(ByteBuffer.allocate(9).put((byte) 5).putInt(4).put("busy".getBytes())));
		in.write(new byte[] { 1, 2 }); // stray bytes: the next frame's flag is found after them
		// Frame 5's body is 1 + (8 + 3) = 12 bytes and is delivered as 10002 XAG once the stray
		// bytes are skipped.
		in.write(frame(ByteBuffer.allocate(12).put((byte) 0).put(record(10002, "XAG".getBytes(), 0))));
		reader.setInputStream(new ByteArrayInputStream(in.toByteArray()));
		// the stream's end is told as a read error, once the records before it are handled
		waitFor("records and the end", () -> got.size() == 5);
		// The end-of-stream error (code 2, null message) is removed first, and the rest must match
		// in stream order.
		assertTrue(got.remove("error 2 null"));
		assertEquals(Arrays.asList("10005 " + new String(json, StandardCharsets.UTF_8), "10002 XAU", "error 5 busy", "10002 XAG"), got);
		reader.close();

		// a failing stream is told once, and reading ends
		got.clear();
		// Reads are counted to prove that the reader stops after the first IOException instead of
		// reading again.
		final int[] reads = { 0 };
		reader.setInputStream(new java.io.InputStream() {
			public int read() throws java.io.IOException {
				reads[0]++;
				throw new java.io.IOException("connection reset");
			}
		});
		// The reader thread, read by reflection, must finish within 3 s of the failure.
		Thread readerThread = ReflectionHelpers.getField(reader, "_reader");
		readerThread.join(3000);
		assertFalse(readerThread.isAlive());
		assertEquals(Arrays.asList("error 2 null"), got);
		assertEquals(1, reads[0]);
	}

	/** The chart's indexes and candles: KDJ over a flat and a rising window, MACD's newest bar, BOLL's midline label, a one-price candle. */
	@Test
	public void chartIndexesAndCandles() {
		KLineIndexKDJ kdj = new KLineIndexKDJ();
		kdj.setKline(bars(10, 10, 10, 10, 10, 10, 10, 10));
		// Eight flat bars have equal highs and lows, and K at index 3 stays at 50.
		assertEquals(50f, ((float[]) ReflectionHelpers.getField(kdj, "_arCurves_K"))[3], 0.01);
		kdj.setKline(new ArrayList<KLineItem>(Arrays.asList(bar(9, 10, 9.5f), bar(11, 12, 12))));
		// Over the two bars the low is 9, the high 12 and the close 12, so RSV is 100 and K =
		// 2/3·50 + 1/3·100 = 66.67, matching the usual KDJ smoothing.
		assertEquals(66.67f, ((float[]) ReflectionHelpers.getField(kdj, "_arCurves_K"))[1], 0.01);

		// ShadowLegacyCanvas records the rects and text drawn on this bitmap's canvas, so the
		// draws can be counted and inspected.
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		KLineIndexMACD macd = new KLineIndexMACD();
		macd.setKline(bars(10, 11, 12, 13, 14));
		macd.drawMacd(canvas, 0, 0, 400, 200, 40);
		// Five bars lead to five rects from drawMacd.
		assertEquals(5, drawn.getRectPaintHistoryCount());

		// The history is reset before each index, so counts and positions start at that index's
		// first draw.
		drawn.resetCanvasHistory();
		KLineIndexBOLL boll = new KLineIndexBOLL();
		ArrayList<KLineItem> band = new ArrayList<KLineItem>();
		for (int i = 0; i < 25; i++) {
			// With 25 identical bars (low 9, high 11, close 10), the first text drawn is the
			// midline label, 10 with two decimals.
			band.add(bar(9, 11, 10));
		}
		boll.setKline(band);
		boll.draw(canvas, 0, 0, 400, 200, 40);
		assertEquals("10.00", drawn.getDrawnTextEvent(0).text);

		drawn.resetCanvasHistory();
		KLineCandlestickLine candle = new KLineCandlestickLine();
		candle.setKline(bars(10));
		candle.drawLine(canvas, 0, 0, 400, 200, 40);
		// A one-price candle's first rect has its top at 200, the height passed to drawLine.
		assertEquals(200f, drawn.getDrawnRect(0).top, 0);
	}

	/** Bars of one price each: high, low, open and close. */
	static ArrayList<KLineItem> bars(float... prices) {
		ArrayList<KLineItem> l = new ArrayList<KLineItem>();
		for (float p : prices) {
			l.add(bar(p, p, p));
		}
		return l;
	}

	static KLineItem bar(float low, float high, float close) {
		KLineItem k = new KLineItem();
		k._low = low;
		k._max = high;
		k._open = close;
		k._close = close;
		return k;
	}

	/** A record: size (with its 8 header bytes, plus extra claimed bytes), type, count, order, data. */
	static byte[] record(int type, byte[] data, int extra) {
		// Example: data "XAU" gives an 11-byte record whose size field is 11 + extra, so a
		// positive extra claims more bytes than are written. Every record uses 0x0100 for its last
		// two header bytes.
		return ByteBuffer.allocate(8 + data.length).putInt(8 + data.length + extra).putShort((short) type).putShort((short) 0x0100).put(data).array();
	}

	static byte[] frame(ByteBuffer body) {
		// The 15 header bytes end with the body length, which is the buffer's capacity, so any
		// bytes left unwritten in body go out as zeros.
		return ByteBuffer.allocate(15 + body.capacity()).putInt(0xCAFEBABE).put((byte) 1).putInt(7).putInt(body.capacity())
				.put((byte) 1).put((byte) 0).put(body.array()).array();
	}

	/**
	 * Builds a type 7 state change listing one state, itself a JSON string, with market type "1",
	 * the given kind and the k-line cycle.
	 */
	static String state(String kind, int cycle) {
		return "{\"changeStates\":[7],\"states\":[\"{\\\"type\\\":7,\\\"markettype\\\":\\\"1\\\",\\\"kindtype\\\":\\\"" + kind
				+ "\\\",\\\"klinecycle\\\":" + cycle + "}\"]}";
	}
}
