/*
 * Keeps up to three MyNetChannel connections (realtime, region and K-line), opened from
 * comma-separated entries in settings.properties, and passes their callbacks on to the registered
 * MyNetListener objects. InitTcpNet builds a single dispatcher that forwards hasError and hasData
 * to every entry of _listener under that list's lock. registerListener and cancelListener change
 * the same list under the same lock, so listeners can be added before or after init. pushSendData
 * picks the outgoing channel by data type. The remaining helpers convert between big-endian byte
 * arrays and short, int, long and float, and build or parse length-prefixed UTF-8 strings.
 */
package com.fenlelix.investor.tv.netPart;

import android.os.Handler;
import android.os.Message;

import com.fenlelix.investor.tv.base.BaseApplication;
import com.prisara.util.PropertiesUtils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

public class MyNetManager {
	/**
	 * pushSendData sends this type and 10004 on the K-line channel.
	 */
	public static final int DATA_TYPE_KLINE = 10003;// K线type

	/**
	 * MyNetReader reports reader failures with NET_ERROR_CODE_READ and NET_ERROR_CODE_UNDEFINE.
	 */
	public static final int NET_ERROR_CODE_UNDEFINE = 0x00000000;
	public static final int NET_ERROR_CODE_INIT = 0x00000001;
	public static final int NET_ERROR_CODE_READ = 0x00000002;
	public static final int NET_ERROR_CODE_WRITE = 0x00000003;
	/**
	 * NetHandler switches on this message code.
	 */
	public static final int HAND_MESSAGE_RECONNECT = 0x00000001;
	public static final int HAND_MESSAGE_HAS_DATA = 0x00000002;

	private NetHandler _handler = null;

	/**
	 * Holds (id, listener) pairs in registration order. It is also the lock that guards both this
	 * list and _listenerCount.
	 */
	private LinkedList<MyNetListenerElement> _listener = new LinkedList<MyNetListenerElement>();
	/**
	 * Holds the last id handed out. Ids start at 1 and only grow, so a cancelled id is never given
	 * out again.
	 */
	private int _listenerCount = 0;

	// 实时数据socket
	private MyNetChannel _channel = null;

	// 表示地区的socket
	private MyNetChannel _channel2 = null;

	// K线服务器的socket
	private MyNetChannel _channel3 = null;

	/**
	 * add listener
	 * 
	 * @return listener id
	 */
	public int registerListener(MyNetListener listener) {
		// Incrementing and appending under one lock gives each concurrent caller a distinct id.
		// For example, the first two calls return 1 and 2, and cancelling 1 does not make the next
		// id 1.
		synchronized (_listener) {
			_listenerCount++;
			MyNetListenerElement e = new MyNetListenerElement();
			e._id = _listenerCount;
			e._listener = listener;
			_listener.offerLast(e);
			return _listenerCount;
		}
	}

	/**
	 * Removes the first entry with this id. An unknown id leaves the list unchanged, and the
	 * method returns true either way.
	 */
	public boolean cancelListener(int listenerId) {
		synchronized (_listener) {
			for (int i = 0; i < _listener.size(); i++) {
				MyNetListenerElement e = _listener.get(i);
				if (e != null) {
					if (e._id == listenerId) {
						_listener.remove(e);
						break;
					}
				}
			}
		}
		return true;
	}

	/**
	 * start net init
	 * 
	 * @return boolean
	 */
	public boolean InitTcpNet() {
		// Every listener gets each callback in registration order. This one dispatcher, and the
		// same list, serve all three channels.
		MyNetListener dispatcher = new MyNetListener() {
			@Override
			public void hasError(int err, String errMsg) {
				// The lock is held for the whole fan-out, so registerListener and cancelListener
				// on other threads wait until every listener has been called.
				synchronized (_listener) {
					for (int i = 0; i < _listener.size(); i++) {
						MyNetListenerElement e = _listener.get(i);
						if (e == null || e._listener == null) {
							continue;
						}
						e._listener.hasError(err, errMsg);
					}
				}
			}

			@Override
			public void hasData(short dataType, byte[] dataBuff, int offest) {
				synchronized (_listener) {
					for (int i = 0; i < _listener.size(); i++) {
						MyNetListenerElement e = _listener.get(i);
						if (e == null || e._listener == null) {
							continue;
						}
						e._listener.hasData(dataType, dataBuff, offest);
					}
				}
			}
		};
		// 打开实时数据socket
		String[] ips = PropertiesUtils.getPropertiesURL(BaseApplication.getInstance(), "settings.properties", "tcp_realtime").split(",");
		if (3 == ips.length) {
			if (ips[0] != null && ips[1] != null && ips[2] != null) {
				if (ips[0].equals("1")) {
					_channel = new MyNetChannel();

					String ip = ips[1];
					int port = Integer.parseInt(ips[2]);

					_channel.openChannel(ip, port);
					_channel.addListener(dispatcher);
				}
			}
		}

		// 打开表示地区的socket
		ips = PropertiesUtils.getPropertiesURL(BaseApplication.getInstance(), "settings.properties", "tcp_region").split(",");
		if (3 == ips.length) {
			if (ips[0] != null && ips[1] != null && ips[2] != null) {
				if (ips[0].equals("1")) {
					_channel2 = new MyNetChannel();

					String ip = ips[1];
					int port = Integer.parseInt(ips[2]);

					_channel2.openChannel(ip, port);
					_channel2.addListener(dispatcher);
				}
			}
		}
		// 打开表示地区的socket结束

		ips = PropertiesUtils.getPropertiesURL(BaseApplication.getInstance(), "settings.properties", "tcp_kline").split(",");
		// tcp_kline in settings.properties starts with "0", so _channel3 stays null and K-line sends
		// find no channel.
		if (3 == ips.length) {
			if (ips[0] != null && ips[1] != null && ips[2] != null) {
				// 打开K线socket开始
				if (ips[0].equals("1")) {
					_channel3 = new MyNetChannel();

					String ip = ips[1];
					int port = Integer.parseInt(ips[2]);

					_channel3.openChannel(ip, port);
					_channel3.addListener(dispatcher);
				}
			}
		}
		// 打开k线socket结束

		return true;
	}

	/**
	 * start net init
	 * 
	 * @return boolean
	 */
	public boolean InitNetHttp() {
		return true;
	}

	/**
	 * Posts HAND_MESSAGE_RECONNECT, with this manager as msg.obj, to _handler with a 200 ms delay.
	 * NetHandler then calls netReconnect on that manager.
	 */
	private void netReconnect() {
		Message msg = new Message();
		msg.what = HAND_MESSAGE_RECONNECT;
		msg.obj = this;
		_handler.sendMessageDelayed(msg, 200);
	}

	/**
	 * Being static, it keeps no reference to an outer manager; the manager travels in msg.obj
	 * instead.
	 */
	private static class NetHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HAND_MESSAGE_RECONNECT:
				MyNetManager net = (MyNetManager) msg.obj;
				net.netReconnect();
				break;

			}
		}

	}

	/**
	 * push a data package in send list
	 * 
	 * @param data
	 * @return boolean
	 */
	public boolean pushSendData(byte[] data, int dataType) {
		// Types 10003 and 10004 go to _channel3, 10005 goes to _channel2, and any other type goes
		// to _channel. A null target channel means the packet is dropped. The (short) cast
		// compares only the low 16 bits, so 75539 (10003 + 65536) also goes to the K-line channel.
		synchronized (this) {
			if (DATA_TYPE_KLINE == (short) dataType || 10004 == (short) dataType) {
				if (_channel3 != null) {
					_channel3.pushSendData(data, dataType);
				}
			} else if (10005 == (short) dataType) {
				if (_channel2 != null) {
					_channel2.pushSendData(data, dataType);
				}
			} else {
				if (_channel != null) {
					_channel.pushSendData(data, dataType);
				}
			}
		}
		return false;
	}

	/**
	 * 4byte to int
	 */
	public static int byteToInt(byte[] b) {
		// Reads big-endian, with b[0] as the most significant byte. Each mask strips the sign
		// extension from the promoted byte. Example: {0x00,0x00,0x01,0x02} gives 258. Fewer than
		// four bytes throws ArrayIndexOutOfBoundsException.
		return b[0] << 24 & 0xFF000000 | b[1] << 16 & 0xFF0000 | b[2] << 8
				& 0xFF00 | b[3] & 0xFF;
	}

	/**
	 * 4byte to int
	 */
	public static int byteToInt(byte[] b, int offest) {
		// Same as byteToInt(byte[]), but reads the four bytes starting at offest.
		return b[0 + offest] << 24 & 0xFF000000 | b[1 + offest] << 16
				& 0xFF0000 | b[2 + offest] << 8 & 0xFF00 | b[3 + offest] & 0xFF;
	}

	/**
	 * 2byte to short
	 */
	public static short byteToShort(byte[] b) {
		// The result is signed: {0xFF,0xFE} gives 0xFFFE, which the cast turns into -2.
		return (short) (b[0] << 8 & 0xFF00 | b[1] & 0xFF);
	}

	public static short byteToShort(byte[] b, int offest) {
		return (short) (b[0 + offest] << 8 & 0xFF00 | b[1 + offest] & 0xFF);
	}

	/**
	 * Writes big-endian, high byte first: i = 0 shifts by 8. Example: 258 gives {0x01,0x02}, the
	 * inverse of byteToShort.
	 */
	public static byte[] shortToByte(short s) {
		int temp = s;
		int targetLen = 2;
		byte[] targets = new byte[targetLen];
		for (int i = 0; i < targetLen; i++) {
			int offset = (targets.length - 1 - i) * 8;
			targets[i] = (byte) ((temp >>> offset) & 0xFF);
		}
		return targets;
	}

	public static byte[] intToByte(int n) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Shifts by 24, 16, 8 and 0. The byte cast keeps only the low 8 bits, so no mask is
			// needed. Example: 258 gives {0,0,1,2}.
			b[i] = (byte) (n >> (24 - i * 8));
		}
		return b;
	}

	/** * 将float转成byte[] */
	public static byte[] float2byte(float f) {
		// 把float转换为byte[]
		int fbit = Float.floatToIntBits(f);
		// Uses the raw IEEE 754 bits, for example 1.0f gives 0x3F800000 and so {0x3F,0x80,0,0}.
		// byte2float reverses this.
		return intToByte(fbit);
	}

	/** * 将byte[]转成float */
	public static float byte2float(byte[] b, int index) {
		byte[] fb = new byte[4];
		// Needs index + 4 <= b.length, otherwise arraycopy throws.
		System.arraycopy(b, index, fb, 0, 4);
		int l = byteToInt(fb);
		return Float.intBitsToFloat(l);
	}

	public static long bytes2Long(byte[] b) {
		// Each byte is cast to long before shifting, because an int shift distance is taken mod 32
		// and a shift by 56 would wrap. The 0xff mask removes sign extension.
		return ((((long) b[0] & 0xff) << 56) | (((long) b[1] & 0xff) << 48)
				| (((long) b[2] & 0xff) << 40)
				| (((long) b[3] & 0xff) << 32)
				| (((long) b[4] & 0xff) << 24)
				| (((long) b[5] & 0xff) << 16)
				| (((long) b[6] & 0xff) << 8) | (((long) b[7] & 0xff) << 0));
	}

	public static long bytes2Long(byte[] b, int offest) {
		return ((((long) b[0 + offest] & 0xff) << 56)
				| (((long) b[1 + offest] & 0xff) << 48)
				| (((long) b[2 + offest] & 0xff) << 40)
				| (((long) b[3 + offest] & 0xff) << 32)
				| (((long) b[4 + offest] & 0xff) << 24)
				| (((long) b[5 + offest] & 0xff) << 16)
				| (((long) b[6 + offest] & 0xff) << 8) | (((long) b[7 + offest] & 0xff) << 0));
	}

	public static byte[] long2Bytes(long num) {
		// The big-endian inverse of bytes2Long: the byte cast keeps the low 8 bits of each shifted
		// value.
		byte[] bRet = { (byte) (num >> 56), (byte) (num >> 48),
				(byte) (num >> 40), (byte) (num >> 32), (byte) (num >> 24),
				(byte) (num >> 16), (byte) (num >> 8), (byte) (num >> 0) };
		return bRet;
	}

	/**
	 * append byte to one end
	 * 
	 * @param byte_1
	 * @param byte_2
	 * @return merged bytes
	 */
	public byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
		// Returns a new array holding byte_1 followed by byte_2; neither input is changed. A null
		// argument throws NullPointerException.
		byte[] byte_3 = new byte[byte_1.length + byte_2.length];
		System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
		System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
		return byte_3;
	}

	/**
	 * Reads a 4-byte big-endian length at offest, then that many bytes after it. A zero or
	 * negative length gives an empty array. Example: {0,0,0,2,'h','i'} gives {'h','i'}.
	 */
	public static byte[] byteToLongString(byte[] buff, int offest) {
		byte[] strBuff;
		int len = byteToInt(buff, offest);
		if (len <= 0) {
			strBuff = new byte[0];
		} else {
			strBuff = new byte[len];
			System.arraycopy(buff, offest + 4, strBuff, 0, len);
		}

		return strBuff;
	}

	/**
	 * The length is read as a signed short, so it can be at most 32767. A prefix with the top bit
	 * set reads as negative and gives an empty array.
	 */
	public static byte[] byteToShortString(byte[] buff, int offest) {
		byte[] strBuff;
		int len = byteToShort(buff, offest);
		if (len <= 0) {
			strBuff = new byte[0];
		} else {
			strBuff = new byte[len];
			System.arraycopy(buff, offest + 2, strBuff, 0, len);
		}

		return strBuff;
	}

	/**
	 * Produces a 4-byte big-endian length followed by the UTF-8 bytes; for example, "hi" gives
	 * {0,0,0,2,0x68,0x69}. Null or empty input gives four zero bytes, which byteToLongString reads
	 * back as an empty array.
	 */
	public static byte[] longStringToByte(String str) {
		byte[] strBuff;
		if (str == null || str.length() <= 0) {
			strBuff = new byte[4];
			strBuff[0] = 0;
			strBuff[1] = 0;
			strBuff[2] = 0;
			strBuff[3] = 0;
		} else {
			byte[] tempbuff;
			try {
				tempbuff = str.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				strBuff = new byte[4];
				strBuff[0] = 0;
				strBuff[1] = 0;
				strBuff[2] = 0;
				strBuff[3] = 0;
				return strBuff;
			}
			if (tempbuff.length <= 0) {
				strBuff = new byte[4];
				strBuff[0] = 0;
				strBuff[1] = 0;
				strBuff[2] = 0;
				strBuff[3] = 0;
			} else {
				strBuff = new byte[tempbuff.length + 4];
				byte[] lenbuff = intToByte(tempbuff.length);
				System.arraycopy(lenbuff, 0, strBuff, 0, 4);
				System.arraycopy(tempbuff, 0, strBuff, 4, tempbuff.length);
			}
		}

		return strBuff;
	}

	/**
	 * Unlike longStringToByte, null or empty input gives zero bytes with no length prefix. Only
	 * strings up to 32767 UTF-8 bytes round-trip through byteToShortString, because the length is
	 * stored as a short.
	 */
	public static byte[] shortStringToByte(String str) {
		byte[] strBuff;
		if (str == null || str.length() <= 0) {
			strBuff = new byte[0];
		} else {
			byte[] tempbuff;
			try {
				tempbuff = str.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				strBuff = new byte[0];
				return strBuff;
			}
			if (tempbuff.length <= 0) {
				strBuff = new byte[0];
			} else {
				strBuff = new byte[tempbuff.length + 2];
				byte[] lenbuff = shortToByte((short) tempbuff.length);
				System.arraycopy(lenbuff, 0, strBuff, 0, 2);
				System.arraycopy(tempbuff, 0, strBuff, 2, tempbuff.length);
			}
		}

		return strBuff;
	}
}
