/*
 * Client-side Binder proxy that sends one call with no arguments to a remote service through the
 * IBinder passed in, and returns the service's boolean answer.
 */
package ai.sec.appiron;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.barun.appiron.android.service.IAppIronService;

public class AppIronProxy implements IAppIronService {
	private IBinder binder;
	
	public AppIronProxy(IBinder binder) {
		this.binder = binder;
	}
	
	@Override
	public IBinder asBinder() {
		return binder;
	}
	
	public String getInterfaceDescriptor() {
        return "com.barun.appiron.android.service.IAppIronService";
    }

	@Override
	public boolean run() throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("com.barun.appiron.android.service.IAppIronService");
            // Flags 0 make this a blocking two-way call, and readException then rethrows any error
            // the service wrote before the int result, where any nonzero value means true.
            this.binder.transact(1, _data, _reply, 0);
            _reply.readException();
            _result = 0 != _reply.readInt();

        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return _result;
	}
}
