/*
 * Binder contract for the remote update service, with checkUpdate as transaction 1 and startUpdate
 * as transaction 2. asInterface returns a local implementation when the binder lives in this
 * process and otherwise wraps it in UpdateServiceProxy. The proxy writes the interface token, a
 * null flag with the optional Bundle, and the listener's binder, then sends the call and rethrows
 * any remote exception from the reply.
 */
package com.vivo.third.jalsavel;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UpdateService extends IInterface {
    void checkUpdate(Bundle bundle, UpdateListener updateListener) throws RemoteException;

    void startUpdate(Bundle bundle, UpdateListener updateListener) throws RemoteException;

    public static abstract class UpdateServiceStub extends Binder implements UpdateService {
        public static UpdateService getDefaultImpl() {
            return UpdateServiceProxy.defaultImpl;
        }

        /**
         * A null binder gives null, which callers such as handleRequest treat as "not connected".
         */
        public static UpdateService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.vivo.third.jalsavel.IUpdateService");
            if (iin != null && (iin instanceof UpdateService)) {
                return (UpdateService) iin;
            }
            return new UpdateServiceProxy(obj);
        }

        private static class UpdateServiceProxy implements UpdateService {
            /**
             * Used only when transact returns false; it stays null unless something outside the
             * shown code assigns it.
             */
            public static UpdateService defaultImpl;
            private IBinder remote;

            UpdateServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void checkUpdate(Bundle bundle, UpdateListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The write order here, token, null flag, Bundle, binder, must match what the
                    // service reads for transaction 1.
                    _data.writeInterfaceToken("com.vivo.third.jalsavel.IUpdateService");
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // When transact succeeds, readException rethrows any exception the service
                    // sent back; otherwise the call falls back to defaultImpl if one is set.
                    if (this.remote.transact(1, _data, _reply, 0) || UpdateServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        UpdateServiceStub.getDefaultImpl().checkUpdate(bundle, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startUpdate(Bundle bundle, UpdateListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.third.jalsavel.IUpdateService");
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Same layout as checkUpdate, sent as transaction 2.
                    if (this.remote.transact(2, _data, _reply, 0) || UpdateServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        UpdateServiceStub.getDefaultImpl().startUpdate(bundle, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
