/*
 * Binder stub for the result callback that is handed to the update service. Only transaction 1 is
 * handled: it reads an optional Bundle, calls onResult, then writes that Bundle back into the
 * reply.
 */
package com.vivo.third.jalsavel;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface for update results. It travels across processes under the descriptor string
 * "com.vivo.third.jalsavel.IUpdateListener".
 */
public interface UpdateListener extends IInterface {
    void onResult(Bundle bundle);

    public static abstract class UpdateListenerStub extends Binder implements UpdateListener {
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Attaching the interface lets a same-process queryLocalInterface return this object
         * instead of a proxy.
         */
        public UpdateListenerStub() {
            attachInterface(this, "com.vivo.third.jalsavel.IUpdateListener");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.vivo.third.jalsavel.IUpdateListener");
                // A leading int of 0 marks a null Bundle, which reaches onResult as null.
                Bundle _arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                onResult(_arg0);
                reply.writeNoException();
                if (_arg0 != null) {
                    reply.writeInt(1);
                    _arg0.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            // Binder's interface-descriptor query (IBinder.INTERFACE_TRANSACTION) is answered with
            // the descriptor; any other code goes to Binder.
            if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.vivo.third.jalsavel.IUpdateListener");
            return true;
        }
    }
}
