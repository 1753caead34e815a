/*
 * Defines the binder interface through which apps reach the shared account service: a version
 * query, login, logout and listing stored sessions. Stub is the service-side Binder that decodes
 * each transaction code and calls the implementation. Proxy is the client side that writes the
 * interface token and arguments into a Parcel, transacts and reads the reply. Both sides must
 * agree on argument order and on the 1/0 presence flag before every nullable Parcelable, or data
 * is misread.
 */
package com.velvilix.leoaccount.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velvilix.leoaccount.LeoApplicationInfo;

public interface ILeoAccountService extends IInterface {
	public int getVersion() throws RemoteException;

	public void login(LoginSession session, LeoApplicationInfo appInfo)
			throws RemoteException;

	public void logout(LeoApplicationInfo appInfo) throws RemoteException;

	public LoginSessionList getLoginSessions() throws RemoteException;

	public abstract static class Stub extends android.os.Binder implements
			ILeoAccountService {
		private static final String DESCRIPTOR = "com.velvilix.leoaccount.internal.ILeoAccountService";

		/**
		 * Transaction codes are offsets from FIRST_CALL_TRANSACTION; Stub and Proxy must use the
		 * same values, or calls reach the wrong case.
		 */
		static final int TRANSACT_GETVERSION = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACT_LOGIN = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACT_LOGOUT = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACT_GETLOGINSESSIONS = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;

		/**
		 * Construct the stub and attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ILeoAccountService interface,
		 * generating a proxy if needed.
		 */
		public static ILeoAccountService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A binder owned by this process yields the local Stub itself, so calls skip
			// parceling; a remote binder is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ILeoAccountService))) {
				return ((ILeoAccountService) iin);
			}
			return new ILeoAccountService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// INTERFACE_TRANSACTION is answered with the descriptor so the framework can check the
			// interface name.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACT_GETVERSION: {
				// enforceInterface throws SecurityException when the caller's token is not
				// DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				int version = getVersion();
				reply.writeNoException();
				reply.writeInt(version);
				return true;
			}
			case TRANSACT_LOGIN: {
				data.enforceInterface(DESCRIPTOR);
				// Each argument is preceded by an int flag, where zero means the caller passed
				// null; session and then appInfo are read in the order Proxy.login writes them.
				LoginSession session = (0 != data.readInt()) ? (LoginSession) LoginSession.CREATOR
						.createFromParcel(data) : null;
				LeoApplicationInfo info = (0 != data.readInt()) ? (LeoApplicationInfo) LeoApplicationInfo.CREATOR
						.createFromParcel(data) : null;
				this.login(session, info);
				reply.writeNoException();
				return true;

			}
			case TRANSACT_LOGOUT: {
				data.enforceInterface(DESCRIPTOR);
				LeoApplicationInfo info = (0 != data.readInt()) ? (LeoApplicationInfo) LeoApplicationInfo.CREATOR
						.createFromParcel(data) : null;
				this.logout(info);
				reply.writeNoException();
				return true;
			}
			case TRANSACT_GETLOGINSESSIONS: {
				data.enforceInterface(DESCRIPTOR);
				LoginSessionList sessionList = this.getLoginSessions();
				reply.writeNoException();
				// The reply carries the flag 1 followed by the list, or 0 for null, which is the
				// layout Proxy.getLoginSessions reads.
				if ((sessionList != null)) {
					reply.writeInt(1);
					sessionList.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			}
			// Codes not handled above are passed to Binder.onTransact.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ILeoAccountService {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public int getVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(Stub.TRANSACT_GETVERSION, _data,
							_reply, 0);
					// readException rethrows an exception the remote side wrote into the reply; a
					// reply started with writeNoException passes on.
					_reply.readException();
					int result = _reply.readInt();
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void login(LoginSession session, LeoApplicationInfo appInfo)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((session != null)) {
						_data.writeInt(1);
						session.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					if ((appInfo != null)) {
						_data.writeInt(1);
						appInfo.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					this.remote
							.transact(Stub.TRANSACT_LOGIN, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void logout(LeoApplicationInfo appInfo)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((appInfo != null)) {
						_data.writeInt(1);
						appInfo.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					this.remote.transact(TRANSACT_LOGOUT, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public LoginSessionList getLoginSessions() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				LoginSessionList result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(TRANSACT_GETLOGINSESSIONS, _data,
							_reply, 0);
					_reply.readException();
					if ((0 != _reply.readInt())) {
						result = (LoginSessionList) LoginSessionList.CREATOR
								.createFromParcel(_reply);
					} else {
						result = null;
					}
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}
	}
}
