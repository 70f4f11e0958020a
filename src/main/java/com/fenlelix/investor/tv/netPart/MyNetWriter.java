/*
 * Queues outgoing request packages and sends them from a background thread. Each package is framed
 * with a 15-byte header and an 8-byte body descriptor. pushData appends to a list guarded by a
 * one-permit semaphore. The writer thread reads the head with getData, writes the framed bytes and
 * removes the head with removeFirst only after the write succeeds. setOutputStream must be called
 * before anything is sent; each call starts a new writer thread, and an older thread stops once it
 * no longer matches _writer.
 */
package com.fenlelix.investor.tv.netPart;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public class MyNetWriter {

	public MyNetWriter(){

	}

	private MyNetWriteListener	_listener	= null;



	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void addListener(MyNetWriteListener listener){
		_listener = listener;
	}

	private DataOutputStream _output = null;
	// The writer of the latest setOutputStream; one of an earlier stream ends.
	private volatile NetWriter _writer = null;
	private volatile boolean _close = false;

	private LinkedList<MyDataRequestPackage> _sendDataBuff = new LinkedList<MyDataRequestPackage>();

	public void close(){
		try {
			_close = true;
			if(_output!=null){
				_output.close();
			}
		} catch (IOException e) {

		}
	}

	public boolean setOutputStream(OutputStream output){
		try {
			_output = new DataOutputStream(output);
		} catch (Exception e1) {
			return false;
		}
		_close = false;
		_writer = new NetWriter();
		Thread writerThread = new Thread(_writer);
		writerThread.start();

		return true;
	}

	/**
	 * Used as a lock: every access to _sendDataBuff acquires this single permit and releases it
	 * afterwards.
	 */
	private final Semaphore available = new Semaphore(1);

	/**
	 * Returns false without queuing the package if the thread is interrupted while waiting for the
	 * lock.
	 */
	public boolean pushData(MyDataRequestPackage pack){
		try {
			available.acquire();
		} catch (InterruptedException e) {
			return false;
		}
		_sendDataBuff.offerLast(pack);
		available.release();

		return true;
	}

	/**
	 * Reads the head without removing it, so a package whose write fails stays first and is tried
	 * again on the next pass. Returns null when the queue is empty or the wait is interrupted.
	 */
	private MyDataRequestPackage getData(){
		MyDataRequestPackage pack = null;
		try {
			available.acquire();
		} catch (InterruptedException e) {
			return null;
		}
		if(_sendDataBuff.size()>0){
			pack = _sendDataBuff.getFirst();
		}
		available.release();
		return pack;
	}

	private boolean removeFirst(){
		try {
			available.acquire();
		} catch (InterruptedException e) {
			return false;
		}
		if(_sendDataBuff.size()>0){
			_sendDataBuff.removeFirst();
		}
		available.release();
		return true;
	}

	/**
	 * Incremented once per send attempt, so a retried package goes out with a new id; the first
	 * package carries 1.
	 */
	private int SessionId = 0;
	private class NetWriter implements Runnable{

		@Override
		public void run() {
			// The loop ends on close or when a newer NetWriter has replaced this one.
			while(!_close && _writer == this){
				MyDataRequestPackage pack = getData();
				if (pack != null) {
					int count = 0;
					//命令头
					byte[] head = new byte[15];
					// Bytes 0-3 hold a fixed marker and byte 4 the command.
					head[0] = -54;
					head[1] = -2;
					head[2] = -70;
					head[3] = -66;
					count += 4;
					head[count] = pack.command;
					count += 1;
					//鉴定编号 +1
					SessionId += 1;
					// Session id at bytes 5-8, then the length at 9-12, the package count at 13
					// and the package order at 14.
					System.arraycopy(MyNetManager.intToByte(SessionId), 0, head, count, 4);
					count += 4;
					//数据包的长度
					int bodylen = 8;
					// The length counts the 8-byte descriptor plus the data. A 20-byte dataBody
					// gives 28, and the buffer below is 43 bytes.
					if(pack.dataBody!=null&&pack.dataBody.length > 0){
						bodylen += pack.dataBody.length;
					}
					System.arraycopy(MyNetManager.intToByte(bodylen), 0, head, count, 4);
					count += 4;
					//数据包的总数量
					head[count] = pack.packageCount;
					count += 1;
					//此数据包是第函数据包
					head[count] = pack.packageOrder;

					count = 0;
					//实际内容描述
					byte[] bodydsc = new byte[8];
					//包体长度
					System.arraycopy(MyNetManager.intToByte(bodylen), 0, bodydsc, count, 4);
					count += 4;
					//包体的包类型
					System.arraycopy(MyNetManager.shortToByte(pack.dataType),0,bodydsc,count,2);
					count += 2;
					//原始包长度(不带加密)
					//0为不加密
					bodydsc[count] = 0x00;
					count += 1;
					bodydsc[count] = 0x00;

					count = 0;
					// The total size is the 15-byte header plus bodylen, which already includes
					// the descriptor.
					byte[] sendbuff = new byte[bodylen+15];
					System.arraycopy(head, 0, sendbuff, count, 15);
					count += 15;
					System.arraycopy(bodydsc, 0, sendbuff, count, 8);
					count += 8;
					if(pack.dataBody!=null&&pack.dataBody.length > 0){
						System.arraycopy(pack.dataBody, 0, sendbuff, count, pack.dataBody.length);
					}
					try {
						_output.write(sendbuff);
						// Runs only after a successful write. On failure the package stays queued
						// and the listener is told on each failed attempt, unless close has been
						// called.
						removeFirst();
					} catch (NullPointerException e){
						if((!_close) && _listener != null){
							_listener.hasNetError(MyNetManager.NET_ERROR_CODE_WRITE, null);
						}
					} catch (IOException e) {
						if((!_close) && _listener != null){
							_listener.hasNetError(MyNetManager.NET_ERROR_CODE_WRITE, null);
						}
					} catch (Exception e1){
						if((!_close) && _listener != null){
							_listener.hasNetError(MyNetManager.NET_ERROR_CODE_UNDEFINE, null);
						}
					}

				} else {
					if (_close) {
						break;
					} else {
						try {
							// Polls every 50 ms while the queue is empty.
							Thread.sleep(50);
						} catch (InterruptedException e) {}
					}
				}

			}
		}

	}


}
