/*
 * Both sides of a binder call that takes an int and returns a string. A service returns an
 * OdIdStub subclass that implements getOdId. A client passes the IBinder it receives to
 * asInterface, which yields the stub itself within one process and otherwise a Proxy that marshals
 * the call. Both sides depend on the same DESCRIPTOR, the same transaction code, and the order:
 * write the int, then read back the string.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The OdId service's binder interface, written in the shape that AIDL generates.
 */
public interface OdIdProxy extends IInterface {
    String getOdId(int appId) throws RemoteException;

    abstract class OdIdStub extends Binder implements OdIdProxy {
        private static final String DESCRIPTOR = "aidl.OdIdProxy";
        static final int TRANSACTION_getOdId = IBinder.FIRST_CALL_TRANSACTION;

        public OdIdStub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static OdIdProxy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof OdIdProxy ? (OdIdProxy) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Other codes, including system ones such as INTERFACE_TRANSACTION, go to Binder's
            // default handling.
            if (code != TRANSACTION_getOdId) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's interface token does not match
            // DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            String result = getOdId(data.readInt());
            // The reply starts with the no-exception marker that Proxy's readException consumes
            // before it reads the string.
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        private static final class Proxy implements OdIdProxy {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOdId(int appId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(appId);
                    remote.transact(TRANSACTION_getOdId, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply, before the
                    // string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool whether or not the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
