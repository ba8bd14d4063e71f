/*
 * Sends VVaveAction calls across a binder to the remote stub. Each method obtains a request parcel
 * and a reply parcel, then writes the interface token and its arguments and transacts with a fixed
 * code. It then rethrows any exception recorded in the reply and reads back one int. Both parcels
 * are recycled in finally, even when the call throws.
 */
package com.dorvira.vvave;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class VVaveActionProxy implements VVaveAction {
    private IBinder remote;

    VVaveActionProxy(IBinder binder) {
        remote = binder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public int applyNamed(int actionId, String packageName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int result;
        try {
            // The token must match the descriptor that VVaveActionStub checks with
            // enforceInterface, or the other side rejects the call.
            _data.writeInterfaceToken("com.dorvira.vvave.IVVaveAction");
            _data.writeInt(actionId);
            _data.writeString(packageName);
            // Code 1 selects applyNamed in onTransact, and codes 2 to 4 map the other methods the
            // same way; flags 0 makes the call wait for the reply.
            remote.transact(1, _data, _reply, 0);
            // readException must come before readInt because the stub writes the no-exception
            // marker first.
            _reply.readException();
            result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }

    @Override
    public int saveData() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int result;
        try {
            _data.writeInterfaceToken("com.dorvira.vvave.IVVaveAction");
            remote.transact(2, _data, _reply, 0);
            _reply.readException();
            result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }

    @Override
    public int applyValues(int actionId, int key1, int key2, int key3, int key4) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int result;
        try {
            _data.writeInterfaceToken("com.dorvira.vvave.IVVaveAction");
            // The five ints go in this order because onTransact reads them back by position, so
            // swapping two writes would silently swap the arguments.
            _data.writeInt(actionId);
            _data.writeInt(key1);
            _data.writeInt(key2);
            _data.writeInt(key3);
            _data.writeInt(key4);
            remote.transact(3, _data, _reply, 0);
            _reply.readException();
            result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }

    @Override
    public int applyValuesNamed(int actionId, int key1, int key2, int key3, int key4, String packageName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int result;
        try {
            _data.writeInterfaceToken("com.dorvira.vvave.IVVaveAction");
            _data.writeInt(actionId);
            _data.writeInt(key1);
            _data.writeInt(key2);
            _data.writeInt(key3);
            _data.writeInt(key4);
            // The string goes last, after the four keys, matching the read order of case 4.
            _data.writeString(packageName);
            remote.transact(4, _data, _reply, 0);
            _reply.readException();
            result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }
}
