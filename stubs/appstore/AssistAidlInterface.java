// Stand-in for the app store's assist AIDL interface (device-side app "com.bbk.appstore", bound with action
// "com.bbk.appstore.assist.IAssistAidlInterface"). Only the call the app makes, installApk, is declared; a run
// binds a service whose binder extends Stub. The real descriptor is unknown, so the bind action is used.
package appstore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AssistAidlInterface extends IInterface {
    String DESCRIPTOR = "com.bbk.appstore.assist.IAssistAidlInterface";

    int installApk(String path, boolean silent) throws RemoteException;

    abstract class Stub extends Binder implements AssistAidlInterface {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AssistAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AssistAidlInterface) {
                return (AssistAidlInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int result = installApk(data.readString(), data.readInt() != 0);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements AssistAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int installApk(String path, boolean silent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    data.writeInt(silent ? 1 : 0);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
