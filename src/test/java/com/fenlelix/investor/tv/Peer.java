package com.fenlelix.investor.tv;

import com.fenlelix.investor.tv.netPart.MyNetManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import stub.StubServer;

/** Another user's long-connection client (e.g. an analyst's app): logs in, sends chats, reads what the stub relays. */
class Peer implements AutoCloseable {
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	private final int id;

	Peer(StubServer stub, int id) throws Exception {
		String[] v = stub.settings.getProperty("tcp_realtime").split(",");
		this.id = id;
		socket = new Socket(v[1], Integer.parseInt(v[2]));
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		byte[] uid = String.valueOf(id).getBytes("UTF-8");
		send(10012, join(MyNetManager.intToByte(uid.length), uid));
		AppRun.waitFor("login of " + id, () -> stub.longConn.connections(id) > 0);
	}

	static byte[] join(byte[]... parts) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			b.write(p);
		}
		return b.toByteArray();
	}

	void send(int type, byte[] data) throws IOException {
		out.writeInt(0xCAFEBABE);
		out.write(new byte[] { 1, 0, 0, 0, 0 });
		out.writeInt(8 + data.length);
		out.write(new byte[] { 1, 0 });
		out.writeInt(8 + data.length);
		out.writeShort(type);
		out.writeShort(0);
		out.write(data);
		out.flush();
	}

	/** A chat (10013): sender id, receiver id, JSON, as ServiceUtil.parseMessage reads it. */
	void chat(int to, String json) throws IOException {
		send(10013, join(MyNetManager.shortStringToByte("" + id), MyNetManager.shortStringToByte("" + to),
				MyNetManager.longStringToByte(json)));
	}

	/** The data of the next record of that type the stub sends (15-byte head, status byte, record). */
	byte[] read(int type) throws IOException {
		while (true) {
			in.readFully(new byte[16]);
			byte[] data = new byte[in.readInt() - 8];
			short t = in.readShort();
			in.readFully(new byte[2]);
			in.readFully(data);
			if (t == type) {
				return data;
			}
		}
	}

	boolean idle() throws IOException {
		return in.available() == 0;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
