/*
 * Stand-in for Google Play's in-app billing service interface (the AIDL
 * com.android.vending.billing.IInAppBillingService, billing API v3), with the Stub/Proxy pair that
 * AIDL generates. Only the methods BillingHelper calls.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IInAppBillingService) {
                return (IInAppBillingService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes past consumePurchase, which the real service gives to its later methods, go to
            // Binder's default onTransact here, and it answers false for them.
            if (code < TRANSACTION_isBillingSupported || code > TRANSACTION_consumePurchase) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int apiVersion = data.readInt();
            String packageName = data.readString();
            Bundle bundle = null;
            switch (code) {
                case TRANSACTION_isBillingSupported:
                    reply.writeNoException();
                    reply.writeInt(isBillingSupported(apiVersion, packageName, data.readString()));
                    return true;
                case TRANSACTION_consumePurchase:
                    reply.writeNoException();
                    reply.writeInt(consumePurchase(apiVersion, packageName, data.readString()));
                    return true;
                case TRANSACTION_getSkuDetails: {
                    String type = data.readString();
                    Bundle skus = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    bundle = getSkuDetails(apiVersion, packageName, type, skus);
                    break;
                }
                case TRANSACTION_getBuyIntent:
                    bundle = getBuyIntent(apiVersion, packageName, data.readString(),
                            data.readString(), data.readString());
                    break;
                default:
                    bundle = getPurchases(apiVersion, packageName, data.readString(),
                            data.readString());
                    break;
            }
            reply.writeNoException();
            Proxy.writeBundle(reply, bundle);
            return true;
        }

        private static class Proxy implements IInAppBillingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type)
                    throws RemoteException {
                Parcel data = start(apiVersion, packageName);
                data.writeString(type);
                return callForInt(TRANSACTION_isBillingSupported, data);
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type,
                                        Bundle skusBundle) throws RemoteException {
                Parcel data = start(apiVersion, packageName);
                data.writeString(type);
                writeBundle(data, skusBundle);
                return callForBundle(TRANSACTION_getSkuDetails, data);
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) throws RemoteException {
                Parcel data = start(apiVersion, packageName);
                data.writeString(sku);
                data.writeString(type);
                data.writeString(developerPayload);
                return callForBundle(TRANSACTION_getBuyIntent, data);
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type,
                                       String continuationToken) throws RemoteException {
                Parcel data = start(apiVersion, packageName);
                data.writeString(type);
                data.writeString(continuationToken);
                return callForBundle(TRANSACTION_getPurchases, data);
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
                    throws RemoteException {
                Parcel data = start(apiVersion, packageName);
                data.writeString(purchaseToken);
                return callForInt(TRANSACTION_consumePurchase, data);
            }

            private static Parcel start(int apiVersion, String packageName) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(apiVersion);
                data.writeString(packageName);
                return data;
            }

            static void writeBundle(Parcel parcel, Bundle bundle) {
                if (bundle != null) {
                    parcel.writeInt(1);
                    bundle.writeToParcel(parcel, 0);
                } else {
                    parcel.writeInt(0);
                }
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private int callForInt(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private Bundle callForBundle(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
