// Stand-in for the native live-audio library behind com.meldalia.live.LiveClient: a Robolectric shadow whose audio links go to the stub's AudioRelay.
package stub;

import com.meldalia.live.LiveClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(LiveClient.class)
public class ShadowLiveClient {
	private static final AtomicLong lastClient = new AtomicLong();
	private static final Map<Long, LiveClient.LiveClientListener> clients = new ConcurrentHashMap<Long, LiveClient.LiveClientListener>();
	// The app uses the client handle as the link handle, so links are kept by client.
	private static final Map<Long, Socket> links = new ConcurrentHashMap<Long, Socket>();

	@Implementation
	protected static long createClient(LiveClient.LiveClientListener clientInterface, long id) {
		long client = lastClient.incrementAndGet();
		clients.put(client, clientInterface);
		return client;
	}

	@Implementation
	protected static void deleteClient(long client) {
		deleteAudioLink(client);
		clients.remove(client);
	}

	@Implementation
	protected static boolean setAudioEncoder(long audioLink, short type, long samples) {
		return clients.containsKey(audioLink);
	}

	@Implementation
	protected static boolean setAudioDecoder(long audioLink, short type, long samples) {
		return clients.containsKey(audioLink);
	}

	// lip is a zero-terminated address; remoteUserId is the room the link joins.
	@Implementation
	protected static boolean createAudioLink(final long client, byte[] lip, int lport, long remoteUserId, byte[] token,
			boolean bTcp, byte[] dtmf) {
		final LiveClient.LiveClientListener listener = clients.get(client);
		int n = 0;
		while (n < lip.length && lip[n] != 0) {
			n++;
		}
		try {
			final Socket s = new Socket(new String(lip, 0, n, "UTF-8"), lport);
			new DataOutputStream(s.getOutputStream()).writeLong(remoteUserId);
			links.put(client, s);
			LongConnServer.daemon(new Runnable() {
				public void run() {
					listener.onAudioLinkOk(client);
					try {
						DataInputStream in = new DataInputStream(s.getInputStream());
						while (true) {
							byte[] b = new byte[in.readInt()];
							in.readFully(b);
							listener.onAudioLinkRecv(client, b, b.length);
						}
					} catch (IOException e) {
						if (links.remove(client, s)) {
							listener.onAudioLinkClose(client, -1);
						}
					}
				}
			});
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Implementation
	protected static boolean sendAudioData(long audioLink, byte[] data) {
		Socket s = links.get(audioLink);
		if (s == null) {
			return false;
		}
		try {
			synchronized (s) {
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				out.writeInt(data.length);
				out.write(data);
				out.flush();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Implementation
	protected static void deleteAudioLink(long audioLink) {
		Socket s = links.remove(audioLink);
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
