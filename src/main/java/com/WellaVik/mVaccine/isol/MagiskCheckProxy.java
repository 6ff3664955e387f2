/*
 * Client proxy for IMvcIsolService, used when the service runs in another process. isMagiskPresent
 * writes the descriptor token, issues transaction 1 and decodes the int that Stub.onTransact
 * writes back.
 */
package com.WellaVik.mVaccine.isol;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class MagiskCheckProxy implements IMvcIsolService {

    private IBinder binder;

    MagiskCheckProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    public String getInterfaceDescriptor() {
        return "com.WellaVik.mVaccine.b2b2c.IMvcIsolService";
    }

    @Override
    public boolean isMagiskPresent() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken("com.WellaVik.mVaccine.b2b2c.IMvcIsolService");
            this.binder.transact(IMvcIsolService.Stub.TRANSACTION_isMagiskPresent, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            // Both parcels come from a shared pool, so they are returned in finally even when
            // transact or readException throws.
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
