/*
 * Reads framed packages from an InputStream on one thread and decodes them on another. NetReader
 * steps through a state machine: it scans for a four-byte flag, reads an 11-byte header, then
 * reads the body in chunks of up to 8192 bytes, queueing each complete MyDataResponsePackage in
 * _receiveData. DataResponser polls that queue and checks the status byte at the start of each
 * body. It either splits the body into typed items for hasData or reports hasNetError with the
 * server's message. Packages handled while no listener is set are discarded, so addListener should
 * come before setInputStream.
 */
package com.fenlelix.investor.tv.netPart;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public class MyNetReader {
	/**
	 * In every step, subSetp 1 allocates a buffer, subSetp 2 reads until the buffer is full, and
	 * subSetp 3 acts on what was read.
	 */
	private static final int READ_STEP_FLAG = 0x00000001;
	private static final int READ_STEP_HEAD = 0x00000002;
	private static final int READ_STEP_BODY = 0x00000003;
	/**
	 * A body larger than this is read in several calls and gathered in a ByteArrayOutputStream.
	 */
	private static final int READ_CHUNK_SIZE = 8192;

	private MyNetReadListener _listener = null;

	private DataInputStream _input = null;

	/**
	 * Volatile because close() sets it on the caller's thread while both worker threads read it in
	 * their loops.
	 */
	private volatile boolean _close = false; // 需要关闭线程标志

	// The threads of the latest setInputStream; those of an earlier stream leave _close alone and end.
	private volatile Thread _reader = null; // 读取报文的线程
	private volatile Thread _responser = null; // 处理返回数据的线程

	private LinkedList<MyDataResponsePackage> _receiveData = new LinkedList<MyDataResponsePackage>();
	/**
	 * With a single permit it works as a mutex: pollData and pushReceiveData each hold it around
	 * one queue access.
	 */
	private final Semaphore available = new Semaphore(1);

	/**
	 * If a blocked read then fails with IOException, NetReader ends without reporting an error,
	 * because _close is already set.
	 */
	public void close() {
		_close = true;
		try {
			if (_input != null) {
				_input.close();
			}
		} catch (IOException e) {
		}
	}

	public void addListener(MyNetReadListener listener) {
		// Replaces any previous listener; only one is kept, and both threads read it each time
		// they use it.
		this._listener = listener;
	}

	/**
	 * set the input stream and start the reading threads
	 * 
	 * @param input
	 * @return boolean
	 */
	public boolean setInputStream(InputStream input) {
		try {
			_input = new DataInputStream(input);
		} catch (Exception e) {
			return false;
		}

		// 打开读取线程及数据处理线程
		this._close = false;

		NetReader reader = new NetReader();
		DataResponser responser = new DataResponser();

		_responser = new Thread(responser);
		_responser.start();

		_reader = new Thread(reader);
		_reader.start();

		return true;
	}

	/**
	 * Returns the oldest package, or null when the queue is empty or the thread is interrupted
	 * while waiting for the permit.
	 */
	public MyDataResponsePackage pollData() {
		try {
			available.acquire();
		} catch (InterruptedException e1) {
			return null;
		}

		MyDataResponsePackage rece = null;

		if (this._receiveData.size() > 0) {
			rece = this._receiveData.pollFirst();
		}

		available.release(); // 释放一个信号量

		return rece;
	}

	/**
	 * Returns false, dropping the package, if interrupted while waiting for the permit.
	 */
	private boolean pushReceiveData(MyDataResponsePackage pack) {
		try {
			available.acquire();
		} catch (InterruptedException e1) {
			return false;
		}

		this._receiveData.offerLast(pack);

		available.release(); // 释放一个信号量

		return true;
	}

	private class DataResponser implements Runnable {

		@Override
		public void run() {
			// Ends once closed and the queue is drained, so packages read before the end are handled.
			while (true) {
				// Null means the queue is empty; the thread then sleeps 50 ms before polling
				// again.
				MyDataResponsePackage pack = pollData();
				if (pack == null) {
					if (_close || _responser != Thread.currentThread()){
						break;
					}
					
					try {
						Thread.sleep(50);
						continue;
					} catch (InterruptedException e) {
						break;
					}
				}
				
				// Zero-length packages leave the queue without any callback.
				if (pack.packageLen > 0) {
					//如果返回值不为零，说明出错
					byte status = pack.dataBody[0];
					// The body is status byte 0 followed by items. Each item has a 4-byte length,
					// a 2-byte type, a count byte and an order byte, then its data; the length
					// includes those 8 bytes. Example: packageLen 13 and body {0, 0,0,0,12,
					// 0x27,0x13, 1,1, a,b,c,d} give bodysize 12, type 10003 and 4 data bytes,
					// leaving count at 13.
					if (0 == status) {
						if (_listener == null) {
							continue;
						}

						int count = 1;  //前面1byte是status
						while (count < pack.packageLen) {
							// Fewer than 8 remaining bytes cannot hold an item header, so they are
							// ignored.
							if (pack.packageLen - count < 8) {
								break;
							}
							//数据的长度
							byte[] bodysizebuff = new byte[4];
							System.arraycopy(pack.dataBody, count, bodysizebuff,
									0, 4);
							int bodysize = MyNetManager.byteToInt(bodysizebuff);
							count += 4;

							//data type
							byte[] typebuff = new byte[2];
							System.arraycopy(pack.dataBody, count, typebuff, 0, 2);
							count += 2;
							short dataType = MyNetManager.byteToShort(typebuff);
							count += 1;  //jump package count
							count += 1;  //jump package order 

							int dataisze = bodysize - 8;
							// A length under 8, or one that runs past the body, stops the scan;
							// items already delivered stay delivered.
							if (dataisze < 0 || dataisze > pack.packageLen - count) {
								break;
							}
							byte[] databuff = new byte[dataisze];
							System.arraycopy(pack.dataBody, count, databuff, 0, dataisze);
							count += dataisze;

							// Each item is copied into its own array, so it is passed with offset
							// 0.
							_listener.hasData(dataType, databuff, 0);
						}
					} else {
						if (_listener == null) {
							continue;
						}

						//得到错误消息
						String errMsg = null;
						// A nonzero status is followed by a 4-byte message length and a UTF-8
						// message. The message is used only if that length is exactly packageLen -
						// 5; otherwise errMsg stays null. Example: packageLen 8 with length 3
						// yields a 3-byte message.
						if (pack.packageLen >= 5) {
							byte[] b = new byte[4];
							System.arraycopy(pack.dataBody, 1, b, 0, 4);
							int msglen = MyNetManager.byteToInt(b);
							if (msglen > 0 && msglen == pack.packageLen - 5) {
								try{
									byte[] msgbuff = new byte[pack.packageLen - 5];
									System.arraycopy(pack.dataBody, 5, msgbuff, 0,
											pack.packageLen - 5);
									errMsg = new String(msgbuff, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									errMsg = e.getMessage();
								}
							}
						}

						// The status byte is widened to int, so values from 0x80 up arrive as
						// negative codes.
						_listener.hasNetError(status, errMsg);
					}
				}
			}
		}
	}

	// 数据读取线程
	private class NetReader implements Runnable {

		@Override
		public void run() {
			
			// The state lives in locals that persist across iterations; each iteration performs
			// one step with at most one read call.
			int setp = READ_STEP_FLAG;
			int subSetp = 1;
			byte[] databuff = null;
			ByteArrayOutputStream body = null;
			int count = 0;
			MyDataResponsePackage pack = null;
			
			while (!_close) {
				try {
					if (READ_STEP_FLAG == setp) {
						//读flag阶段
						if (1 == subSetp) {
							databuff = new byte[4];
							subSetp = 2;
							count = 0;
						} else if (2 == subSetp) {
							// read may return fewer bytes than asked for, so count accumulates
							// until all 4 have arrived.
							int readCount = _input.read(databuff, count, 4 - count);
							if (-1 != readCount) {
								count += readCount;
								if (4 == count) {
									subSetp = 3;
									count = 0;
								}
							} else {
								// 流已结束，退出读取线程
								break;
							}
						} else if (3 == subSetp) {
							// On a mismatch the window slides left by one byte and only one more
							// byte is read (count 3). This lets the flag be found at any byte
							// offset.
							if (databuff[0] == (byte)0xCA && databuff[1] == (byte)0xFE &&
									databuff[2] == (byte)0xBA && databuff[3] == (byte)0xBE) {

								//读取到了flag
								pack = new MyDataResponsePackage();
								setp = READ_STEP_HEAD;
								subSetp = 1;
							} else {
								//数据错误，丢掉第一个字节，再读一个字节重新比对
								System.arraycopy(databuff, 1, databuff, 0, 3);
								subSetp = 2;
								count = 3;
							}
						}
					} else if (READ_STEP_HEAD == setp) {
						//读head阶段
						if (1 == subSetp) {
							// The big-endian header is 1 command byte, a 4-byte session, a 4-byte
							// length, 1 package-count byte and 1 order byte.
							databuff = new byte[11];  //总长度是11
							subSetp = 2;
							count = 0;
						} else if (2 == subSetp) {
							int readCount = _input.read(databuff, count, 11 - count);
							if (-1 != readCount) {
								count += readCount;
								if (11 == count) {
									subSetp = 3;
									count = 0;
								}
							} else {
								// 流已结束，退出读取线程
								break;
							}
						} else if (3 == subSetp) {
							int offest = 0;
							pack.command = databuff[offest]; // 返回状态
							offest += 1;

							byte[] session = new byte[4];
							System.arraycopy(databuff, offest, session, 0, 4);
							pack.session = MyNetManager.byteToInt(session);
							offest += 4;

							byte[] len = new byte[4];
							System.arraycopy(databuff, offest, len, 0, 4);
							pack.packageLen = MyNetManager.byteToInt(len);
							offest += 4;

							pack.packageCount = databuff[offest]; // 总包数
							offest += 1;

							pack.packageOrder = databuff[offest]; // 包序号

							offest += 1;

							// A negative length discards the header and resumes scanning for the
							// flag.
							if (pack.packageLen < 0) {
								//数据错误，清空重新开始
								setp = READ_STEP_FLAG;
								subSetp = 1;
								count = 0;
							} else if (0 == pack.packageLen) {
								//数据长度为空，直接加入队列设置为下次读flag
								pushReceiveData(pack);
								setp = READ_STEP_FLAG;
								subSetp = 1;
							} else {
								//数据体需要继续读，数据长度为packageLen
								setp = READ_STEP_BODY;
								subSetp = 1;
							}
						}
					} else if (READ_STEP_BODY == setp) {
						//读包体阶段
						if (1 == subSetp) {
							// Example: a packageLen of 20000 gives an 8192-byte buffer, read in
							// pieces of at most 8192, 8192 and 3616 bytes.
							int chunk = Math.min(pack.packageLen, READ_CHUNK_SIZE);
							databuff = new byte[chunk];
							body = new ByteArrayOutputStream(chunk);
							subSetp = 2;
							count = 0;
						} else if (2 == subSetp) {
							// Asking for no more than the remaining length keeps the read from
							// consuming bytes of the next package.
							int readCount = _input.read(databuff, 0,
									Math.min(databuff.length, pack.packageLen - count));
							if (-1 != readCount) {
								body.write(databuff, 0, readCount);
								count += readCount;
								if (count == pack.packageLen) {
									pack.dataBody = body.toByteArray();
									body = null;
									subSetp = 3;
									count = 0;
								}
							} else {
								// 流已结束，退出读取线程
								break;
							}
						} else if (3 == subSetp) {
							pushReceiveData(pack);
							
							//重新设置为读flag阶段
							setp = READ_STEP_FLAG;
							subSetp = 1;
							count = 0;
						}
					}
				} catch (NullPointerException e) {
					// Reported as NET_ERROR_CODE_READ unless closed. The loop then continues in
					// the same state.
					e.printStackTrace();
					if (_close) {
						break;
					}

					if (_listener != null) {
						_listener.hasNetError(
								MyNetManager.NET_ERROR_CODE_READ, null);
					}
				} catch (IOException e) {
					// A failed stream does not recover: reading ends, and the error is told below.
					e.printStackTrace();
					break;
				}catch(Exception e){
					// Reported as NET_ERROR_CODE_UNDEFINE unless closed. The loop continues in the
					// same state.
					e.printStackTrace();
					if (_close) {
						break;
					}

					if (_listener != null) {
						_listener.hasNetError(
								MyNetManager.NET_ERROR_CODE_UNDEFINE, null);
					}
				}
			}
			// The stream ended or failed without close(): the responser ends once the queue is
			// drained, and the channel is told, so it reconnects.
			if (!_close && _reader == Thread.currentThread()) {
				_close = true;
				if (_listener != null) {
					_listener.hasNetError(MyNetManager.NET_ERROR_CODE_READ, null);
				}
			}
		}

	}
}
