/*
 * Forms the receiving side of VVaveAction: subclasses such as ServiceBinder supply the four
 * methods. onTransact unpacks incoming parcels, calls those methods and writes back the results.
 * asInterface gives callers either the same-process object itself or a VVaveActionProxy around a
 * foreign binder, so client code uses one interface either way.
 */
package com.dorvira.vvave;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class VVaveActionStub extends Binder implements VVaveAction {
    public VVaveActionStub() {
        // Registering under the descriptor lets queryLocalInterface on this binder return this
        // object, which is what asInterface checks.
        attachInterface(this, "com.dorvira.vvave.IVVaveAction");
    }

    public static VVaveAction asInterface(IBinder obj) {
        VVaveAction result;
        if (obj == null) {
            result = null;
        } else {
            IInterface iIn = obj.queryLocalInterface("com.dorvira.vvave.IVVaveAction");
            // A binder from another process has no local interface, so it is wrapped in a proxy
            // that marshals calls into parcels. A local match is cast and called directly.
            if (iIn == null || !(iIn instanceof VVaveAction)) {
                result = new com.dorvira.vvave.VVaveActionProxy(obj);
            } else {
                result = ((VVaveAction) iIn);
            }
        }
        return result;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Each case checks the token and reads arguments in the order the proxy wrote them. It
        // then writes the no-exception marker and the int result, and returns true to mark the
        // code as handled.
        switch (code) {
            case 1: {
                data.enforceInterface("com.dorvira.vvave.IVVaveAction");
                int actionId = data.readInt();
                String packageName = data.readString();
                int result = applyNamed(actionId, packageName);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 2: {
                data.enforceInterface("com.dorvira.vvave.IVVaveAction");
                int resultCode = saveData();
                reply.writeNoException();
                reply.writeInt(resultCode);
                return true;
            }
            case 3: {
                data.enforceInterface("com.dorvira.vvave.IVVaveAction");
                int actionId = data.readInt();
                int key1 = data.readInt();
                int key2 = data.readInt();
                int key3 = data.readInt();
                int key4 = data.readInt();
                int result = applyValues(actionId, key1, key2, key3, key4);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 4: {
                data.enforceInterface("com.dorvira.vvave.IVVaveAction");
                int actionId = data.readInt();
                int key1 = data.readInt();
                int key2 = data.readInt();
                int key3 = data.readInt();
                int key4 = data.readInt();
                String pkgValue = data.readString();
                int result = applyValuesNamed(actionId, key1, key2, key3, key4, pkgValue);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            // This code replies with the descriptor string, and any unlisted code falls through to
            // Binder's default handling.
            case 1598968902: {
                reply.writeString("com.dorvira.vvave.IVVaveAction");
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
