/*
 * Defines a host service that callers reach over Android Binder: they read and set a token, reset
 * state, and pass byte arrays in to be transformed or restored. The nested Stub is the receiving
 * side. A concrete subclass supplies the five methods, and onTransact unpacks each incoming
 * Parcel, calls the matching method and writes its result back. Callers must use the same
 * descriptor string and transaction codes as the Stub.
 */
package com.leo.game.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHostBinder extends IInterface {
    String getToken() throws RemoteException;

    void setToken(String token) throws RemoteException;

    void reset() throws RemoteException;

    byte[] transformBytes(byte[] content) throws RemoteException;

    byte[] restoreBytes(byte[] content) throws RemoteException;

    public abstract static class Stub extends Binder implements IHostBinder {
        private static final String DESCRIPTOR =
                "com.leo.game.gamecenter.IHostBinder";

        /**
         * Codes are numbered upward from FIRST_CALL_TRANSACTION in this order: transformBytes,
         * restoreBytes, getToken, setToken, reset. A caller that uses a different numbering would
         * reach the wrong method.
         */
        private static final int TRANSACTION_transformBytes = IBinder.FIRST_CALL_TRANSACTION;

        private static final int TRANSACTION_restoreBytes = IBinder.FIRST_CALL_TRANSACTION + 1;

        private static final int TRANSACTION_getToken = IBinder.FIRST_CALL_TRANSACTION + 2;

        private static final int TRANSACTION_setToken = IBinder.FIRST_CALL_TRANSACTION + 3;

        private static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 4;

        /**
         * Registers this object under DESCRIPTOR, so a same-process queryLocalInterface lookup can
         * return it directly.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case first checks that the caller wrote this interface's token. It then runs
            // the method and writes an empty exception header before any result, which is the
            // layout a proxy reads with readException followed by the value.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_getToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getToken();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setToken: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setToken(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reset: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reset();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_transformBytes: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray yields null when the sender wrote a null array, so
                    // implementations may receive null here.
                    byte[] _result = transformBytes(data.createByteArray());
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_restoreBytes: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = restoreBytes(data.createByteArray());
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
            }

            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
