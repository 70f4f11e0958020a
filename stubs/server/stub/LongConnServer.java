// Stand-in for the service's long-connection TCP servers (real-time, region and K-line channels of MyNetManager).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LongConnServer {
	private final StubServer stub;
	private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
	private final List<Thread> acceptors = new ArrayList<Thread>();
	private final Map<String, Set<Conn>> users = new HashMap<String, Set<Conn>>();
	private final Map<Long, Room> rooms = new HashMap<Long, Room>();

	private static class Room {
		int praises;
		Map<Conn, String> members = new LinkedHashMap<Conn, String>(); // connection -> account
		JsonArray history = new JsonArray();
		Set<String> kicked = new HashSet<String>();
	}

	private class Conn {
		final Socket socket;
		String user;

		Conn(Socket socket) {
			this.socket = socket;
		}

		// Server frame: 15-byte head, status byte 0, one record (size incl. 8 header bytes, type, count, order, data).
		synchronized void send(int type, byte[] data) {
			ByteBuffer b = ByteBuffer.allocate(15 + 1 + 8 + data.length);
			b.putInt(0xCAFEBABE).put((byte) 1).putInt(0).putInt(1 + 8 + data.length).put((byte) 1).put((byte) 0);
			b.put((byte) 0).putInt(8 + data.length).putShort((short) type).put((byte) 1).put((byte) 0).put(data);
			try {
				OutputStream out = socket.getOutputStream();
				out.write(b.array());
				out.flush();
			} catch (IOException e) {
				close(this);
			}
		}
	}

	public LongConnServer(StubServer stub) {
		this.stub = stub;
	}

	/** Listens on every channel of settings.properties whose first field is "1". */
	public void start() throws IOException {
		for (String key : new String[] { "tcp_realtime", "tcp_region", "tcp_kline" }) {
			String[] v = stub.settings.getProperty(key).split(",");
			if (!v[0].equals("1")) {
				continue;
			}
			final ServerSocket ss = new ServerSocket(Integer.parseInt(v[2]), 50, InetAddress.getByName(v[1]));
			servers.add(ss);
			acceptors.add(daemon(new Runnable() {
				public void run() {
					try {
						while (true) {
							final Conn c = new Conn(ss.accept());
							daemon(new Runnable() {
								public void run() {
									read(c);
								}
							});
						}
					} catch (IOException e) {
					}
				}
			}));
		}
	}

	public void stop() {
		for (ServerSocket ss : servers) {
			try {
				ss.close();
			} catch (IOException e) {
			}
		}
		servers.clear();
		joinAll(acceptors);
		synchronized (this) {
			for (Set<Conn> set : new ArrayList<Set<Conn>>(users.values())) {
				for (Conn c : new ArrayList<Conn>(set)) {
					close(c);
				}
			}
			for (Room r : rooms.values()) {
				for (Conn c : new ArrayList<Conn>(r.members.keySet())) {
					close(c);
				}
			}
		}
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	// A closed server socket frees its port only once its accepting thread has left accept().
	static void joinAll(List<Thread> threads) {
		for (Thread t : threads) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
			}
		}
		threads.clear();
	}

	private synchronized void close(Conn c) {
		try {
			c.socket.close();
		} catch (IOException e) {
		}
		if (c.user != null && users.containsKey(c.user)) {
			users.get(c.user).remove(c);
		}
		for (Room r : rooms.values()) {
			r.members.remove(c);
		}
	}

	// Client frame: CA FE BA BE, command, session, length, count, order, then records as in the server frame.
	private void read(Conn c) {
		try {
			DataInputStream in = new DataInputStream(c.socket.getInputStream());
			while (true) {
				byte[] head = new byte[15];
				in.readFully(head);
				ByteBuffer h = ByteBuffer.wrap(head);
				if (h.getInt() != 0xCAFEBABE) {
					break;
				}
				byte[] body = new byte[h.getInt(9)];
				in.readFully(body);
				ByteBuffer b = ByteBuffer.wrap(body);
				while (b.remaining() >= 8) {
					int size = b.getInt();
					short type = b.getShort();
					b.getShort();
					byte[] data = new byte[size - 8];
					b.get(data);
					handle(c, type, data);
				}
			}
		} catch (Exception e) {
		}
		close(c);
	}

	private synchronized void handle(Conn c, short type, byte[] data) {
		ByteBuffer b = ByteBuffer.wrap(data);
		switch (type) {
		case 10001:
		case 10012: // login: 4-byte length + user id text
			String id = text(b, b.getInt());
			if (c.user != null && !c.user.equals(id)) {
				users.get(c.user).remove(c);
			}
			c.user = id;
			if (!users.containsKey(id)) {
				users.put(id, new HashSet<Conn>());
			}
			users.get(id).add(c);
			break;
		case 10013: // chat: short-string sender, short-string receiver, long-string JSON
			text(b, b.getShort());
			int n = deliver(text(b, b.getShort()), 10013, data);
			c.send(10014, new byte[] { (byte) (n > 0 ? 1 : 0) });
			break;
		case 10005:
			live(c, JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject());
			break;
		case 10002:
			c.send(10002, kline(JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject()));
			break;
		case 10016: // presenter state: 8-byte room id first
			toRoom(b.getLong(), 20005, data);
			break;
		}
	}

	private static String text(ByteBuffer b, int len) {
		byte[] t = new byte[len];
		b.get(t);
		return new String(t, StandardCharsets.UTF_8);
	}

	private int deliver(String user, int type, byte[] data) {
		Set<Conn> set = users.get(user);
		if (set == null) {
			return 0;
		}
		for (Conn c : new ArrayList<Conn>(set)) {
			c.send(type, data);
		}
		return set.size();
	}

	private void toRoom(long number, int type, byte[] data) {
		Room r = rooms.get(number);
		if (r != null) {
			for (Conn c : new ArrayList<Conn>(r.members.keySet())) {
				c.send(type, data);
			}
		}
	}

	private static byte[] liveMsg(int kind, int command, long room, JsonObject json, int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("MsgId", 0);
		o.addProperty("SendKind", kind);
		o.addProperty("SendCommand", command);
		o.addProperty("RoomNumber", room);
		o.addProperty("Domain", "video.host.example");
		o.addProperty("Json", json.toString());
		o.addProperty("Code", code);
		o.addProperty("Msg", msg);
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	private void live(Conn c, JsonObject req) {
		long number = req.get("RoomNumber").getAsLong();
		int command = req.get("SendCommand").getAsInt();
		JsonObject json = JsonParser.parseString(req.get("Json").getAsString()).getAsJsonObject();
		if (!rooms.containsKey(number)) {
			rooms.put(number, new Room());
		}
		Room r = rooms.get(number);
		switch (command) {
		case 3: // enter
			String account = json.get("account").getAsString();
			if (r.kicked.contains(account)) {
				c.send(10005, liveMsg(1, 3, number, new JsonObject(), -8118, "refused"));
				return;
			}
			JsonObject told = new JsonObject();
			told.addProperty("status", 101);
			told.addProperty("account", account);
			toRoom(number, 10005, liveMsg(1, 9, number, told, 0, ""));
			r.members.put(c, account);
			JsonObject counts = new JsonObject();
			counts.addProperty("praises", r.praises);
			counts.addProperty("lineuses", r.members.size());
			c.send(10005, liveMsg(1, 18, number, counts, 0, ""));
			JsonObject history = new JsonObject();
			history.addProperty("count", r.history.size());
			history.addProperty("chart_records", r.history.toString());
			c.send(10005, liveMsg(1, 12, number, history, 0, ""));
			break;
		case 5: // leave
			r.members.remove(c);
			break;
		case 7: // chat: relayed to the room; history keeps the time in seconds
			toRoom(number, 10005, liveMsg(2, 7, number, json, 0, ""));
			JsonObject record = json.deepCopy();
			record.addProperty("chartTime", json.get("chartTime").getAsLong() / 1000);
			r.history.add(record);
			break;
		case 16: // praise
			r.praises++;
			JsonObject count = new JsonObject();
			count.addProperty("count", r.praises);
			toRoom(number, 10005, liveMsg(1, 17, number, count, 0, ""));
			break;
		case 11: // analyst: room state (active 12 = live ended)
		case 23: // analyst: kick bybooterid
			roomCommand(number, command, json.toString());
			break;
		}
	}

	/** What the analyst's 10005 command does: 11 {"active":12} ends the live, 23 {"bybooterid":id} kicks a user. */
	public synchronized void roomCommand(long number, int command, String json) {
		if (!rooms.containsKey(number)) {
			rooms.put(number, new Room());
		}
		Room r = rooms.get(number);
		JsonObject o = JsonParser.parseString(json).getAsJsonObject();
		toRoom(number, 10005, liveMsg(1, command, number, o, 0, ""));
		if (command == 23) {
			String kicked = o.get("bybooterid").getAsString();
			r.kicked.add(kicked);
			r.members.values().removeIf(kicked::equals);
		}
	}

	/** Sends the presenter's k-line states (JSON as KLineView builds it) to the room as 20005, as a 10016 would. */
	public synchronized void presenterState(long number, String user, int counter, String json) {
		byte[] u = user.getBytes(StandardCharsets.UTF_8), j = json.getBytes(StandardCharsets.UTF_8);
		toRoom(number, 20005, ByteBuffer.allocate(20 + u.length + j.length).putLong(number).putInt(u.length).put(u)
				.putInt(counter).putInt(j.length).put(j).array());
	}

	/** Members now in a live room (RoomNumber = LiveInfo.soundRoomId). */
	public synchronized int listeners(long number) {
		return rooms.containsKey(number) ? rooms.get(number).members.size() : 0;
	}

	/** Connections logged in (10001/10012) as a user. */
	public synchronized int connections(int user) {
		Set<Conn> set = users.get(String.valueOf(user));
		return set == null ? 0 : set.size();
	}

	/** Pushes a 10010 (subscription) or 10011 (system) message, a MessageInfo JSON, to a user's connections. */
	public synchronized int push(int user, int type, String json) {
		byte[] to = String.valueOf(user).getBytes(StandardCharsets.UTF_8), j = json.getBytes(StandardCharsets.UTF_8);
		return deliver(String.valueOf(user), type, ByteBuffer.allocate(9 + to.length + j.length).putShort((short) 1)
				.put((byte) '0').putShort((short) to.length).put(to).putInt(j.length).put(j).array());
	}

	// Answer from the data file: klines.<kcode>.<ktype> = [[time, open, high, low, close], ...], the last knum of them.
	private byte[] kline(JsonObject req) {
		String kcode = req.get("kcode").getAsString();
		String ktype = req.get("ktype").getAsString();
		JsonArray all = new JsonArray();
		JsonObject klines = stub.data.getAsJsonObject("klines");
		if (klines != null && klines.has(kcode) && klines.getAsJsonObject(kcode).has(ktype)) {
			all = klines.getAsJsonObject(kcode).getAsJsonArray(ktype);
		}
		int from = Math.max(0, all.size() - req.get("knum").getAsInt());
		byte[] code = kcode.getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(1 + 2 + code.length + 1 + 4 + 24 * (all.size() - from));
		b.put(req.get("mtype").getAsByte()).putShort((short) code.length).put(code).put(req.get("ktype").getAsByte());
		b.putInt(all.size() - from);
		for (int i = from; i < all.size(); i++) {
			JsonArray k = all.get(i).getAsJsonArray();
			b.putFloat(k.get(2).getAsFloat()).putFloat(k.get(3).getAsFloat()).putFloat(k.get(1).getAsFloat())
					.putFloat(k.get(4).getAsFloat()).putLong(k.get(0).getAsLong());
		}
		return b.array();
	}
}
