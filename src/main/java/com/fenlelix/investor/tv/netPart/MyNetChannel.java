/*
 * Keeps one TCP connection alive and sends traffic through a reader and a writer. openChannel
 * builds both, routes their errors to raise the reconnect flag, and starts a background thread.
 * Every five seconds, if the flag is set, that thread closes and reopens the socket and gives the
 * new streams to the reader and writer. Data and errors go straight to the single listener, so
 * addListener must be called before any callback fires.
 */
package com.fenlelix.investor.tv.netPart;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class MyNetChannel {
	
	private static final int _timeout = 5000;
	
	private String _ip = null;
	private int _port = 0;
	
	private Socket _socket = null;
	private SocketAddress _remoteAddress = null;
	
	private MyNetReader _netReader = null;
	private MyNetWriter _netWriter = null;
	
	private MyNetListener _listener = null;
	
	/**
	 * Volatile because the channel thread reads these flags while callbacks, which may run on
	 * other threads, set them.
	 */
	private volatile boolean _isColse = false;
	private volatile boolean _isReconnect = false;
	
	public boolean openChannel(String ip, int port) {
		_ip = ip;
		_port = port;
		
		_remoteAddress = new InetSocketAddress(_ip, _port);
		
		System.out.println("open tcp success!!!!!!!!!");
        
		_netReader = new MyNetReader();
		_netReader.addListener(new MyNetReadListener() {
			
			@Override
			public void hasNetError(int err, String errMsg) {
				_listener.hasError(err, errMsg);
				System.out.println("ERROR " + err);
				if (!_isReconnect) {
					_isReconnect = true;
				}
			}
			
			@Override
			public void hasData(short dataType, byte[] dataBuff, int offest) {
				_listener.hasData(dataType, dataBuff, offest);
			}
		});
		_netWriter = new MyNetWriter();
		_netWriter.addListener(new MyNetWriteListener() {
			@Override
			public void hasNetError(int err, String errMsg) {
				_listener.hasError(err, errMsg);
				System.out.println("ERROR " + err);
				if (!_isReconnect) {
					_isReconnect = true;
				}
			}
		});
		
		// Forces the first connect attempt on the background thread. The method returns true
		// before any connection exists.
		_isReconnect = true;
		
		NetChannel cc = new NetChannel();
		new Thread(cc).start();
		
		return true;
	}
	
	public void addListener(MyNetListener listener) {
		_listener = listener;
	}
	
	private boolean openTcp() {
		boolean flag = false;
		
		_socket = new Socket();
		try {
			// A failed or timed-out connect is swallowed and reported only as false, so the
			// channel thread tries again on a later pass.
			_socket.connect(_remoteAddress, _timeout);
			flag = true;
		} catch (IllegalArgumentException | IOException e) {
		}
		
		return flag;
	}
	
	private boolean closeTcp() {
		if (_netReader != null) {
			_netReader.close();
		}
		if (_netWriter != null) {
			_netWriter.close();
		}
		if (_socket != null) {
			try {
				_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	public boolean pushSendData(byte[] data, int dataType) {
		MyDataRequestPackage pack = new MyDataRequestPackage();
		pack.command = 1;
		pack.packageCount = 1;
		pack.packageOrder = 0;
		
		pack.dataBody = data;
		// Cast to short, so large values wrap: a dataType of 70000 arrives as 4464.
		pack.dataType = (short) dataType;

		_netWriter.pushData(pack);
		
		return true;
	}
	
	private class NetChannel implements Runnable {
		@Override
		public void run() {
			
			while (!_isColse) {
				
				// When openTcp fails, the flag stays set, so the attempt repeats after the next
				// five-second sleep.
				if (_isReconnect) {
					try {
						closeTcp();
						if (openTcp()) {
							_netReader.setInputStream(_socket.getInputStream());
							_netWriter.setOutputStream(_socket.getOutputStream());
					        
					        _isReconnect = false;
						}
					} catch (IOException e) {
						
						_isReconnect = true;
					}
				}
				
				try {
					Thread.sleep(_timeout);
				} catch (InterruptedException e) {
				}
			}
		}
		
	}
}
