// Stand-in for AppIron's binder interface (see ../AppIron.java), which ai.sec.appiron.AppIronProxy implements.
package com.barun.appiron.android.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAppIronService extends IInterface {
    boolean run() throws RemoteException;
}
