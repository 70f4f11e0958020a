// Stand-in for the service's live-audio server: links join a room (8-byte room id), each frame (4-byte length + bytes) reaches the room's other links.
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioRelay {
	private final Map<Socket, Long> links = new HashMap<Socket, Long>();
	private final StubServer stub;
	private ServerSocket server;
	private Thread acceptor;

	public AudioRelay(StubServer stub) {
		this.stub = stub;
	}

	public void start() throws IOException {
		server = new ServerSocket(Integer.parseInt(stub.settings.getProperty("voice_port")), 50,
				InetAddress.getByName(stub.settings.getProperty("voice_ip")));
		acceptor = LongConnServer.daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						LongConnServer.daemon(new Runnable() {
							public void run() {
								relay(s);
							}
						});
					}
				} catch (IOException e) {
				}
			}
		});
	}

	public synchronized void stop() {
		try {
			server.close();
			acceptor.join(5000); // the port is free once the accepting thread has left accept()
		} catch (IOException | InterruptedException e) {
		}
		for (Socket s : links.keySet()) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		links.clear();
	}

	/** Number of links in a room. */
	public synchronized int links(long room) {
		return Collections.frequency(links.values(), room);
	}

	private void relay(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			long room = in.readLong();
			synchronized (this) {
				links.put(s, room);
			}
			while (true) {
				byte[] b = new byte[in.readInt()];
				in.readFully(b);
				List<Socket> to = new ArrayList<Socket>();
				synchronized (this) {
					for (Map.Entry<Socket, Long> e : links.entrySet()) {
						if (e.getValue() == room && e.getKey() != s) {
							to.add(e.getKey());
						}
					}
				}
				for (Socket o : to) {
					try {
						synchronized (o) {
							DataOutputStream out = new DataOutputStream(o.getOutputStream());
							out.writeInt(b.length);
							out.write(b);
							out.flush();
						}
					} catch (IOException e) {
					}
				}
			}
		} catch (IOException e) {
		}
		synchronized (this) {
			links.remove(s);
		}
		try {
			s.close();
		} catch (IOException e) {
		}
	}
}
