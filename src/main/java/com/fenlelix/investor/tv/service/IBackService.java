/*
 * Defines a Binder interface with two calls in the shape AIDL produces: login with an id, and
 * sendMessage with sender id, receiver id and a JSON string. The service side extends Stub, which
 * decodes incoming transactions into those calls. asInterface gives a client either that Stub
 * directly or a Proxy that packs each call into Parcels. Both sides share DESCRIPTOR and the
 * transaction codes, and must write and read arguments in the same order.
 */
package com.fenlelix.investor.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 长连接服务的绑定接口（AIDL 生成代码的形式）
 */
public interface IBackService extends IInterface {

	public static abstract class Stub extends Binder implements IBackService {
		private static final String DESCRIPTOR = "com.fenlelix.investor.tv.service.IBackService";

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
			// returns it instead of a proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * 同一进程内返回服务端对象本身，跨进程时返回代理
		 */
		public static IBackService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IBackService) {
				return (IBackService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_login:
				// Checks the interface token written by Proxy before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				this.login(data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_sendMessage:
				data.enforceInterface(DESCRIPTOR);
				// Arguments are read in the order Proxy wrote them: fromId, toId, then the JSON
				// string.
				int fromId = data.readInt();
				int toId = data.readInt();
				this.sendMessage(fromId, toId, data.readString());
				reply.writeNoException();
				return true;
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBackService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void login(int id) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(id);
					// With flags 0 the call blocks until the reply arrives, and readException
					// rethrows any exception the service reported.
					mRemote.transact(Stub.TRANSACTION_login, data, reply, 0);
					reply.readException();
				} finally {
					// Both parcels return to the pool even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void sendMessage(int fromId, int toId, String json) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(fromId);
					data.writeInt(toId);
					data.writeString(json);
					mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * Numbering starts at FIRST_CALL_TRANSACTION, which keeps these codes apart from system
		 * codes such as INTERFACE_TRANSACTION.
		 */
		static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 1;
	}

	/**
	 * 登录长连接
	 */
	public void login(int id) throws RemoteException;

	/**
	 * 发送聊天消息
	 */
	public void sendMessage(int fromId, int toId, String json) throws RemoteException;
}
