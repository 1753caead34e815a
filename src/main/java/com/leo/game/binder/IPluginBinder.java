/*
 * Exposes a plugin's version, name and enabled flag across process boundaries through Android
 * Binder. Stub is the service side: a subclass implements the three getters, and onTransact
 * dispatches incoming transaction codes to them. asInterface turns an IBinder into an
 * IPluginBinder. It hands back the local object when one is attached in this process, and
 * otherwise wraps the binder in Proxy, which packs each call into a Parcel, sends it through
 * transact and reads the reply. Proxy and Stub must agree on the descriptor, the codes and the
 * order of values in each reply.
 */
package com.leo.game.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPluginBinder extends IInterface {
    String getVersion() throws RemoteException;

    String getName() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    public abstract static class Stub extends Binder implements IPluginBinder {
        private static final String DESCRIPTOR =
                "com.leo.game.gamecenter.IPluginBinder";

        /**
         * isEnabled takes the first user code, and getVersion and getName follow it by one each.
         * Proxy sends these same constants, so reordering them on one side alone breaks the
         * mapping.
         */
        private static final int TRANSACTION_isEnabled = IBinder.FIRST_CALL_TRANSACTION;

        private static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 1;

        private static final int TRANSACTION_getName = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. queryLocalInterface only finds an object when the binder
         * was attached in this process, so otherwise the caller gets a new Proxy.
         */
        public static IPluginBinder asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPluginBinder))) {
                return ((IPluginBinder) iin);
            }
            return new IPluginBinder.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_isEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isEnabled();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false, and Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side wrapper. Each method follows the same sequence: obtain two Parcels, write
         * the token, transact, readException, read the result, then recycle.
         */
        private static class Proxy implements IPluginBinder {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than the proxy itself.
                return mRemote;
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so the thread waits until the remote
                    // onTransact has returned.
                    mRemote.transact(IPluginBinder.Stub.TRANSACTION_isEnabled, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    _reply.readException();

                    _result = (0 != _reply.readInt());
                } finally {
                    // Both Parcels return to the pool even when transact or readException throws,
                    // and they must not be touched after recycle.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    // Null if the service returned a null string.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }
}
