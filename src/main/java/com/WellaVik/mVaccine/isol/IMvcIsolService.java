/*
 * Declares a Binder interface with one query, isMagiskPresent, together with its server-side Stub.
 * A service subclasses Stub and answers the call in onTransact. Clients call asInterface, which
 * returns the Stub itself when the binder lives in the same process and otherwise wraps the binder
 * in MagiskCheckProxy, whose descriptor and transaction code must match the ones here.
 */
package com.WellaVik.mVaccine.isol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMvcIsolService extends IInterface {

    boolean isMagiskPresent() throws RemoteException;

    static abstract class Stub extends Binder implements IMvcIsolService {
        static final int TRANSACTION_isMagiskPresent = 1;
        private static final String DESCRIPTOR = "com.WellaVik.mVaccine.b2b2c.IMvcIsolService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMvcIsolService asInterface(IBinder binder) {
            IInterface iInterface;
            if (binder == null) {
                return null;
            }
            // queryLocalInterface only finds an object that attachInterface registered under this
            // same descriptor, as the Stub constructor does.
            if ((iInterface = binder.queryLocalInterface(DESCRIPTOR)) != null
                    && iInterface instanceof IMvcIsolService) {
                return (IMvcIsolService) iInterface;
            }
            return new MagiskCheckProxy(binder);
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
                case TRANSACTION_isMagiskPresent:
                    // enforceInterface throws SecurityException when the caller's interface token
                    // differs from DESCRIPTOR, so a mismatched proxy fails here before
                    // isMagiskPresent runs.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isMagiskPresent();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
